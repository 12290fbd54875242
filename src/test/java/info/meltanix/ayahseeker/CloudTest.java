/*
 * Runs the cloud flow against a parse-server reached through a local socket proxy whose requests
 * can be held back. The test first cancels the login. It then opens a second activity, pauses the
 * first without a user, and signs up in the second one's dialog. It checks three things: a pause
 * on a slow network returns at once, the saved record matches the preferences, and a record edited
 * on the server is taken over on resume.
 */
package info.meltanix.ayahseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import info.meltanix.parse.ParseUtils;
import info.meltanix.quran.text.QuranicTextList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Login dialog and sync with the local parse-server. One flow: only the first pause in a process
 * ends the login prompts.
 */
public class CloudTest extends AppTest {
	/** While set, the proxy holds each request to the parse-server back for 3 s, as a slow network. */
	private static volatile boolean slow;

	/** Points the app's Parse address at a proxy on this machine that forwards to the parse-server. */
	private static void slowableServer() throws Exception {
		// The Parse address comes from the manifest meta-data, and Robolectric's mutable package
		// info is edited in place. The test calls this before building any activity, so later
		// reads of the meta-data see only the proxy.
		Bundle settings = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		URI server = URI.create(settings.getString("info.meltanix.parse.SERVER"));
		// Port 0 asks the system for any free port, and binding to loopback keeps the proxy local.
		// The original path is appended, so only host and port change.
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		settings.putString("info.meltanix.parse.SERVER", "http://127.0.0.1:" + proxy.getLocalPort() + server.getPath());
		// The accept loop never ends on its own. Each client gets its own upstream socket and one
		// thread per direction. Only the client-to-server direction is a request that slow can
		// delay.
		forward(() -> {
			while (true) {
				Socket client = proxy.accept();
				Socket upstream = new Socket(server.getHost(), server.getPort());
				forward(() -> copy(client, upstream, true));
				forward(() -> copy(upstream, client, false));
			}
		});
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so the socket and sleep calls in the
	 * lambdas need no try blocks.
	 */
	private interface Forwarding {
		void run() throws Exception;
	}

	/**
	 * The thread is a daemon, so a blocked accept or read never keeps the test JVM alive. Any
	 * exception is dropped, which is how a closed socket quietly ends a copy.
	 */
	private static void forward(Forwarding forwarding) {
		Thread thread = new Thread(() -> {
			try {
				forwarding.run();
			} catch (Exception e) {}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Copies one direction until end of stream. The finally closes both sockets, so when either
	 * side hangs up, the copier for the other direction fails out of its read.
	 */
	private static void copy(Socket from, Socket to, boolean request) throws IOException, InterruptedException {
		byte[] buffer = new byte[8192];
		try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
			int n;
			while ((n = in.read(buffer)) > 0) {
				// slow is read for each chunk, so a request that arrives in two reads while it is
				// set waits about 6 s in all.
				if (request && slow) {
					Thread.sleep(3000);
				}
				out.write(buffer, 0, n);
				out.flush();
			}
		} finally {
			from.close();
			to.close();
		}
	}

	/** Launches without AppTest.launch's cancel; the login dialog shows. */
	private AlertDialog startWithLoginDialog() {
		// setup runs create, start and resume. The inherited controller and activity are replaced,
		// so later helper calls act on this new activity.
		controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
		activity = controller.get();
		assertTrue(ParseUtils.isDialogShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private EditText searchField() {
		return (EditText) activity.findViewById(R.id.SearchField);
	}

	@Test
	public void cancelGoesOnThenSignUpSavesOnPauseAndResumeTakesNewerRecord() throws Exception {
		slowableServer();
		startWithLoginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> QuranicTextList.getTextByOrder(0) != null);
		searchField().setText("mercy");
		waitFor(() -> resultList().getCount() > 0);
		assertNull(ParseUser.getCurrentUser());

		// Nobody paused yet, so the next launch asks again; the first one pauses without a user.
		ActivityController<MainActivity> cancelled = controller;
		AlertDialog dialog = startWithLoginDialog();
		cancelled.pause();
		// nanoTime gives a new user name on each run, since a name already taken on the server
		// would make sign-up fail.
		String name = "user" + System.nanoTime();
		((EditText) dialog.findViewById(R.id.EditText_UserName)).setText(name);
		((EditText) dialog.findViewById(R.id.EditText_Password)).setText("secret");
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> resultList().getCount() > 0);
		assertEquals(name, ParseUser.getCurrentUser().getUsername());

		searchField().setText("light");
		// On a slow network the pause does not wait for the save.
		slow = true;
		// Each request waits 3 s in the proxy, so a pause that returns in under 2 s cannot have
		// waited for the save to arrive.
		long pausing = System.currentTimeMillis();
		controller.pause();
		assertTrue(System.currentTimeMillis() - pausing < 2000);
		slow = false;
		// The test treats a nonzero lastSync as the end of the save, so the query below finds the
		// record.
		waitFor(() -> MainActivity.pref.getLong("lastSync", 0) > 0);
		ParseObject record = ParseQuery.getQuery("AyahSeeker").whereEqualTo("user", ParseUser.getCurrentUser()).getFirst();
		assertEquals("light", record.getString("inputString"));
		assertEquals(MainActivity.pref.getBoolean("Exact", false), record.getBoolean("exact"));
		assertEquals(MainActivity.pref.getInt("TranslationText", 28), record.getInt("translationText"));

		// Saving from the test makes the server copy newer than the local state, so resume should
		// copy it into the preferences and the search field.
		record.put("inputString", "heaven");
		record.put("exact", true);
		record.put("translationText", 4);
		record.save();
		controller.resume();
		assertEquals("heaven", MainActivity.pref.getString("inputString", null));
		assertTrue(MainActivity.pref.getBoolean("Exact", false));
		assertEquals(4, MainActivity.pref.getInt("TranslationText", 28));
		assertEquals("heaven", searchField().getText().toString());
	}

	@After
	public void logOut() {
		// Parse keeps the current user for the whole process, so logging out stops it leaking into
		// later tests.
		ParseUser.logOut();
	}
}

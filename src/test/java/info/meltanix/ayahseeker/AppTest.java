/*
 * Base class for Robolectric tests of MainActivity. Before each test it deletes the app's storage
 * folder. start builds and resumes the activity with an intent and dismisses the login prompt;
 * launch also waits for a text to be loaded. waitFor alternates between running the main looper
 * and really sleeping, so that background threads can finish downloads while the posted work still
 * runs. After each test a resumed activity is paused so its polling thread ends.
 */
package info.meltanix.ayahseeker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import info.meltanix.parse.ParseUtils;
import info.meltanix.quran.text.QuranicTextList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launches MainActivity as the launcher does and waits on its threads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RealSleep.class)
public abstract class AppTest {
	/**
	 * SystemClock.sleep really sleeps, as on a device; Robolectric's only moves its clock, which
	 * turns the activity's polling thread into a busy loop that floods the main looper.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				// An interrupt only cuts the sleep short.
				Thread.sleep(millis);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Both are set by start and read by the tests and by the pause after each test.
	 */
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	/** Each test starts with empty storage, as on a first start. */
	@Before
	public void clearStorage() throws IOException {
		Path folder = new File(Environment.getExternalStorageDirectory(), "AyahSeeker").toPath();
		if (Files.exists(folder)) {
			try (Stream<Path> paths = Files.walk(folder)) {
				// Reverse order puts deeper paths first, so files and subfolders are deleted
				// before the folders that hold them.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** Pausing ends the activity's polling thread, which would go on spinning otherwise. */
	@After
	public void pauseActivity() {
		// Pausing a test's activity only when it is still resumed avoids pausing twice.
		if (activity != null && activity.isResumed()) {
			controller.pause();
		}
	}

	protected static Intent launcherIntent() {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent of this package, as a launcher would send it.
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	/** Launches and cancels the login dialog when it shows. */
	protected MainActivity start(Intent intent) {
		// The text list is static: a text of the last test must not pass for this one's.
		QuranicTextList.removeAll();
		// setup runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		if (ParseUtils.isDialogShowing()) {
			// The negative button cancels the login prompt, so the test goes on without logging
			// in.
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		return activity;
	}

	/** Starts and waits until a text is ready. */
	protected MainActivity launch(Intent intent) {
		start(intent);
		// A text at position 0 means the activity has finished loading one.
		waitFor(() -> QuranicTextList.getTextByOrder(0) != null);
		return activity;
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is 20 000 ms of wall time.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				// A timeout throws AssertionError, which is an Error, so the catch below lets it
				// pass unwrapped.
				assertTrue("timed out", System.currentTimeMillis() < end);
				// idleFor advances the looper clock by 20 ms and runs the tasks that become due;
				// the real sleep gives background threads time to progress.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions thrown by the condition fail the test with their cause attached.
			throw new AssertionError(e);
		}
		// Runs whatever was posted during the last wait, so the test sees a settled UI.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ListView resultList() {
		// The list that shows search results.
		return (ListView) activity.findViewById(R.id.ResultList);
	}
}

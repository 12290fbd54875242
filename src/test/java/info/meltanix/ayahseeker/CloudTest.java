package info.meltanix.ayahseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import info.meltanix.parse.ParseUtils;
import info.meltanix.quran.text.QuranicTextList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Login dialog and sync with the local parse-server. One flow: only the first pause in a process
 * ends the login prompts.
 */
public class CloudTest extends AppTest {

	/** Launches without AppTest.launch's cancel; the login dialog shows. */
	private AlertDialog startWithLoginDialog() {
		controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
		activity = controller.get();
		assertTrue(ParseUtils.isDialogShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private EditText searchField() {
		return (EditText) activity.findViewById(R.id.SearchField);
	}

	@Test
	public void cancelGoesOnThenSignUpSavesOnPauseAndResumeTakesNewerRecord() throws ParseException {
		startWithLoginDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> QuranicTextList.getTextByOrder(0) != null);
		searchField().setText("mercy");
		waitFor(() -> resultList().getCount() > 0);
		assertNull(ParseUser.getCurrentUser());

		// Nobody paused yet, so the next launch asks again; the first one pauses without a user.
		ActivityController<MainActivity> cancelled = controller;
		AlertDialog dialog = startWithLoginDialog();
		cancelled.pause();
		String name = "user" + System.nanoTime();
		((EditText) dialog.findViewById(R.id.EditText_UserName)).setText(name);
		((EditText) dialog.findViewById(R.id.EditText_Password)).setText("secret");
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> resultList().getCount() > 0);
		assertEquals(name, ParseUser.getCurrentUser().getUsername());

		searchField().setText("light");
		controller.pause();
		ParseObject record = ParseQuery.getQuery("AyahSeeker").whereEqualTo("user", ParseUser.getCurrentUser()).getFirst();
		assertEquals("light", record.getString("inputString"));
		assertEquals(MainActivity.pref.getBoolean("Exact", false), record.getBoolean("exact"));
		assertEquals(MainActivity.pref.getInt("TranslationText", 28), record.getInt("translationText"));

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
		ParseUser.logOut();
	}
}

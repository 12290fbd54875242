/*
 * Tests the verse dialog opened by a long click on a search result. The checks cover the source
 * and text shown, copying to the clipboard, the share chooser, stepping through verses within a
 * section, and playing a recitation. The play tests check that the verse file is downloaded, that
 * a second press stops playback, that a finished recitation stays alive as paused and is revived
 * by the next press, and that pausing the activity ends it. Media duration is set through
 * Robolectric's ShadowMediaPlayer so playback either outlasts the test or completes within it.
 */
package info.meltanix.ayahseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import info.meltanix.quran.Quran;
import info.meltanix.salat.recitation.QuranReciterList;
import info.meltanix.salat.recitation.imam.DhikrImam;
import info.meltanix.salat.recitation.imam.Imam;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AyahViewTest extends AppTest {
	/**
	 * The dialog of the view opened last; the text and click helpers read it.
	 */
	private Dialog dialog;

	/** Launches with the query in the search field and long clicks the first result. */
	private AyahView open(String query) {
		// The query is given to the activity through the inputString extra.
		launch(launcherIntent().putExtra("inputString", query));
		waitFor(() -> resultList().getCount() > 0);
		// The listener is called directly for position 0, the first result.
		resultList().getOnItemLongClickListener().onItemLongClick(resultList(), null, 0, 0);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AyahView") != null);
		AyahView view = (AyahView) activity.getSupportFragmentManager().findFragmentByTag("AyahView");
		dialog = view.getDialog();
		return view;
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		dialog.findViewById(id).performClick();
	}

	private static MediaPlayer player() {
		// Reads the private player of the alive imam by reflection.
		return ReflectionHelpers.getField(Imam.getAliveImam(), "player");
	}

	@Test
	public void showsCopiesSharesAndStepsToNextVerse() {
		SearchResult result = open("light").result;
		// The first result for "light" is expected to be verse 2:17.
		assertEquals("2-Baqara : 17", text(R.id.SourceInfo_));
		assertEquals(result.getText(), text(R.id.TextInfo_));

		click(R.id.Button_Copy);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(result.toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(activity.getString(R.string.COPIED_TO_CLIPBOARD), ShadowToast.getTextOfLatestToast());

		click(R.id.Button_Share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(result.toString(), share.getStringExtra(Intent.EXTRA_TEXT));

		click(R.id.ImageButton_Next);
		// Next moves one verse within the section.
		assertEquals("2-Baqara : 18", text(R.id.SourceInfo_));
		assertTrue(text(R.id.TextInfo_).startsWith("Deaf, dumb and blind"));
	}

	@Test
	public void previousAndNextStopAtTheEndsOfTheSection() {
		open("merciful");
		// Previous stops at verse 1, so the result ends up on 1:1.
		click(R.id.ImageButton_Previous);
		assertEquals("1-Fatiha : 1", text(R.id.SourceInfo_));
		// Six clicks reach 1:7; the seventh finds no next verse in the section and must leave the
		// dialog on 1:7.
		for (int i = 0; i < 7; i++) {
			click(R.id.ImageButton_Next);
		}
		assertEquals("1-Fatiha : 7", text(R.id.SourceInfo_));
		assertTrue(text(R.id.TextInfo_).startsWith("The path of those"));
	}

	@Test
	public void playDownloadsAndPlaysAndSecondPressStops() {
		// Long enough not to end during the test.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		open("light");
		// Index 23 is 23 − 7 = 16 into section 2, so verse 17, the verse on screen.
		File file = QuranReciterList.getReciterByName("Abdullah Basfar").getFile(Quran.getVerse(23));
		// Storage was cleared before the test, so the recitation has to be downloaded.
		assertFalse(file.exists());

		click(R.id.ImageButton_Play);
		// The notice shows as soon as the button is pressed, before the download ends.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("being downloaded"));
		// Both must hold: the imam is still alive and its player exists, meaning playback started.
		waitFor(() -> Imam.getAliveImam() != null && player() != null);
		// The downloaded file must be longer than a bare 44-byte WAV header.
		assertTrue(file.length() > 44);
		assertTrue(player().isPlaying());

		click(R.id.ImageButton_Play);
		// The second press terminates the imam, which clears the alive mark.
		assertNull(Imam.getAliveImam());
	}

	@Test
	public void finishedRecitationIsRevivedAndOnPauseEndsIt() {
		// A 300 ms duration lets playback complete during the test.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		open("light");
		click(R.id.ImageButton_Play);
		DhikrImam imam = (DhikrImam) Imam.getAliveImam();
		// Completion sets paused without terminating the imam.
		waitFor(() -> imam.isPaused());
		// The same imam stays alive after completion.
		assertSame(imam, Imam.getAliveImam());
		assertFalse(player().isPlaying());

		click(R.id.ImageButton_Play);
		// The press revives the kept player instead of starting a new imam.
		assertFalse(imam.isPaused());
		assertTrue(player().isPlaying());

		// Pausing the activity ends the recitation, so no imam is left alive.
		controller.pause();
		assertNull(Imam.getAliveImam());
	}
}

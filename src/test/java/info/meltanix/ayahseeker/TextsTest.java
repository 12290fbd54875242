/*
 * Tests how the app gets its texts. On first start it copies the catalog files and bundled text
 * 28. A missing chosen text is downloaded, and a failed download falls back to 28. When nothing
 * can be stored the app closes, and a failed retrieveText leaves no file. Cases are set up by
 * writing catalog files straight into the text folder. The last test checks how verses are
 * numbered within sections.
 */
package info.meltanix.ayahseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.quran.Quran;
import info.meltanix.quran.QuranicVerse;
import info.meltanix.quran.text.QuranicTextList;
import info.meltanix.quran.text.QuranicTextManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TextsTest extends AppTest {

	/**
	 * Both values are committed to the default preferences, so the next launch reads them.
	 */
	private static void choose(int text, int runCount) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("TranslationText", text).putInt("runCount", runCount).commit();
	}

	private String firstResultOf(String query) {
		((EditText) activity.findViewById(R.id.SearchField)).setText(query);
		waitFor(() -> resultList().getCount() > 0);
		// Returns the first listed verse's text once results appear.
		return ((SearchResult) resultList().getItemAtPosition(0)).getText();
	}

	@Test
	public void firstStartCopiesCatalogAndBundledText() {
		launch(launcherIntent());
		for (String name : new String[] {"Files.txt", "FileLengths.txt", "FileCompletenesses.txt"}) {
			assertTrue(name, QuranicTextManager.getTextFile(name).exists());
		}
		// Text 28 is the one loaded first by default.
		assertEquals(28, QuranicTextList.getTextByOrder(0).getIdentifier().getID());
		assertTrue(firstResultOf("bismi").startsWith("In the name of Allah"));
	}

	@Test
	public void missingChosenTextIsDownloadedBeforeItIsSearched() {
		// Text 1, chosen on the first run, must be fetched before searching, so the first result
		// is already in that text.
		choose(1, 1);
		launch(launcherIntent());
		assertEquals(1, QuranicTextList.getTextByOrder(0).getIdentifier().getID());
		assertEquals("Bismi Allahi alrrahmani alrraheemi", firstResultOf("bismi"));
	}

	@Test
	public void failedDownloadFallsBackToTheBundledText() {
		choose(1, 2);
		// A later run keeps the catalog in storage; its address points where nothing answers.
		IOEssentials.write("1=http://127.0.0.1:9/texts/Transliteration.txt\n", QuranicTextManager.getTextFile("Files.txt"), false);
		// The listed length and the completeness flag enter text 1 in the catalog as a full text.
		IOEssentials.write("1=620214\n", QuranicTextManager.getTextFile("FileLengths.txt"), false);
		IOEssentials.write("1=true\n", QuranicTextManager.getTextFile("FileCompletenesses.txt"), false);
		launch(launcherIntent());
		// The failed fetch leaves the choice at 28, and the bundled English text is searched.
		assertEquals(28, MainActivity.getTranslationText());
		assertTrue(firstResultOf("bismi").startsWith("In the name of Allah"));
	}

	@Test
	public void withoutAnyTextTheAppSaysSoAndCloses() {
		// A file where the storage folder should be makes every copy fail.
		IOEssentials.write("", new File(Environment.getExternalStorageDirectory(), "AyahSeeker"), false);
		// The app finishes itself once no text can be copied, and it shows the no-internet
		// message.
		start(launcherIntent());
		waitFor(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.NO_INTERNET), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void retrieveTextLeavesNoFileOnFailure() {
		IOEssentials.write("1=http://127.0.0.1:8090/texts/Transliteration.txt\n", QuranicTextManager.getTextFile("Files.txt"), false);
		IOEssentials.write("1=5\n", QuranicTextManager.getTextFile("FileLengths.txt"), false);
		// 99 has no catalog entry. Text 1 has one, and its failure must remove the partial file as
		// well as leave no final file.
		assertFalse(QuranicTextManager.retrieveText(99));
		assertFalse(QuranicTextManager.retrieveText(1));
		assertFalse(QuranicTextManager.getTextFile("1.part").exists());
		assertFalse(QuranicTextManager.getTextFile(1).exists());
	}

	@Test
	public void versesKnowTheirSectionBounds() {
		// getVerse takes an index from zero over all verses. Index 6 is verse 7 of section 1, its
		// last, and index 7 starts section 2, whose next verse is index 8.
		QuranicVerse last = Quran.getVerse(6);
		assertEquals(1, last.getSectionNumber());
		assertEquals(7, last.getVerseNumber());
		assertNull(last.getNextVerseInSection());
		QuranicVerse first = Quran.getVerse(7);
		assertEquals(2, first.getSectionNumber());
		assertEquals(1, first.getVerseNumber());
		assertNull(first.getPreviousVerseInSection());
		assertEquals(8, first.getNextVerseInSection().getIndex());
		// 6235 is the last index, in section 114; 6236 is past the end and gives null.
		assertEquals(114, Quran.getVerse(6235).getSectionNumber());
		assertNull(Quran.getVerse(6236));
	}
}

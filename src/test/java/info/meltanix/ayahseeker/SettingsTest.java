/*
 * Changes settings through the dialog and through the activity, then checks that the search reruns
 * with the new choices and that they are stored. The first test compares with the prefix count
 * taken before the change and with SearchEngine's exact search. These agree only once the new text
 * is loaded.
 */
package info.meltanix.ayahseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;

import info.meltanix.core.search.SearchModifier;
import info.meltanix.quran.text.QuranicTextList;
import info.meltanix.quran.text.QuranicTextManager;
import info.meltanix.salat.recitation.QuranReciterList;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class SettingsTest extends AppTest {

	@Test
	public void settingsSearchAgainWithExactWordsInTheChosenTextAndStoreTheReciter() {
		launch(launcherIntent().putExtra("inputString", "light"));
		waitFor(() -> resultList().getCount() > 0);
		// Kept to show later that exact matching lists fewer verses than prefix matching did.
		int prefixCount = resultList().getCount();

		activity.findViewById(R.id.SettingsButton).performClick();
		// The settings dialog is a fragment that appears later and is found by its tag.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Settings") != null);
		AlertDialog dialog = (AlertDialog) ((SettingsDialog) activity.getSupportFragmentManager()
				.findFragmentByTag("Settings")).getDialog();
		((CheckBox) dialog.findViewById(R.id.CheckBox_Exact)).setChecked(true);
		Spinner texts = (Spinner) dialog.findViewById(R.id.Spinner_Text);
		assertEquals("English.txt", texts.getSelectedItem());
		// The transliteration's position in the list is not fixed, so items are matched by file
		// name.
		for (int i = 0; i < texts.getCount(); i++) {
			if ("Transliteration.txt".equals(texts.getItemAtPosition(i))) {
				texts.setSelection(i);
			}
		}
		((Spinner) dialog.findViewById(R.id.Spinner_Reciter)).setSelection(3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Text 1 is the transliteration chosen above. The first row must also match the engine's
		// exact search, which holds only after the rerun in the new text.
		waitFor(() -> MainActivity.getTranslationText() == 1 && resultList().getCount() > 0
				&& ((SearchResult) resultList().getItemAtPosition(0)).getText().equals(
						SearchEngine.searchPhrase("light", SearchModifier.CONTAINS_PHRASE_EXACTLY, activity).get(0).getText()));
		assertTrue(MainActivity.getExactWord());
		assertEquals(SearchEngine.searchPhrase("light", SearchModifier.CONTAINS_PHRASE_EXACTLY, activity).size(),
				resultList().getCount());
		assertTrue(resultList().getCount() < prefixCount);
		// The reciter is stored both as its index and as the name at that index in
		// QuranReciterList.
		assertEquals(3, MainActivity.pref.getInt("reciter", 0));
		assertEquals(QuranReciterList.getReciters()[3].getName(), MainActivity.pref.getString("reciterName", null));
	}

	@Test
	public void textFiftySevenIsAChangeFromTheDefaultText() throws IOException {
		launch(launcherIntent());
		// A copy of text 28 saved as file 57 puts text 57 in local storage, so choosing it needs
		// no download.
		Files.copy(QuranicTextManager.getTextFile(28).toPath(), QuranicTextManager.getTextFile(57).toPath());
		activity.set(57, false);
		assertEquals(57, MainActivity.getTranslationText());
		assertEquals(57, QuranicTextList.getTextByOrder(0).getIdentifier().getID());
	}
}

/*
 * Checks search both on screen and through SearchEngine itself: typed queries with their source
 * labels, OR queries, matching rules, ordering and the stop flag. Expected lists come from
 * searchPhrases with the same activity, so screen results are compared with the engine's own
 * output, not with fixed counts.
 */
package info.meltanix.ayahseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import info.meltanix.core.search.SearchModifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

	private void search(String query) {
		((EditText) activity.findViewById(R.id.SearchField)).setText(query);
	}

	/**
	 * Copies the rows in adapter order, so comparing with a list also checks the order.
	 */
	private List<SearchResult> listed() {
		List<SearchResult> results = new ArrayList<SearchResult>();
		for (int i = 0; i < resultList().getCount(); i++) {
			results.add((SearchResult) resultList().getItemAtPosition(i));
		}
		return results;
	}

	private List<SearchResult> find(SearchModifier modifier, String... phrases) {
		return SearchEngine.searchPhrases(phrases, modifier, activity);
	}

	@Test
	public void typedQueryListsVersesWithPositionsAndShortQueryClears() {
		launch(launcherIntent());
		search("Merciful");
		waitFor(() -> resultList().getCount() > 0);
		View row = resultList().getAdapter().getView(0, null, resultList());
		assertEquals("1-Fatiha : 1", ((TextView) row.findViewById(R.id.SourceInfo)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.TextInfo)).getText().toString().startsWith("In the name of Allah"));
		// The typed query is searched as a prefix in lower case, and the whole list, order
		// included, must be the engine's.
		assertEquals(find(SearchModifier.STARTS_WITH, "merciful"), listed());
		// The count toast can come after the rows appear, hence the wait.
		waitFor(() -> (resultList().getCount() + " results found.").equals(ShadowToast.getTextOfLatestToast()));

		// A one-letter query empties the list instead of searching.
		search("m");
		waitFor(() -> resultList().getCount() == 0);
		// The same query typed again is searched again.
		search("Merciful");
		waitFor(() -> resultList().getCount() > 0);
	}

	@Test
	public void orQueryListsTheUnionOfItsPhrases() {
		launch(launcherIntent());
		search("zakah OR light upon light");
		waitFor(() -> resultList().getCount() > 0);
		// Sets ignore order and merge verses found by both phrases. The size check shows that the
		// second phrase added verses.
		Set<SearchResult> union = new HashSet<SearchResult>(find(SearchModifier.STARTS_WITH, "zakah"));
		union.addAll(find(SearchModifier.STARTS_WITH, "light upon light"));
		assertEquals(union, new HashSet<SearchResult>(listed()));
		assertTrue(listed().size() > find(SearchModifier.STARTS_WITH, "zakah").size());
	}

	@Test
	public void searchRules() {
		launch(launcherIntent());
		// Prefix matching finds longer words; exact matching only the whole word.
		List<SearchResult> prefix = find(SearchModifier.STARTS_WITH, "merc");
		List<SearchResult> exact = find(SearchModifier.CONTAINS_PHRASE_EXACTLY, "mercy");
		// Every exact match must also be a prefix match, and the prefix must find strictly more.
		assertTrue(prefix.containsAll(exact) && prefix.size() > exact.size());
		assertTrue(find(SearchModifier.CONTAINS_PHRASE_EXACTLY, "merc").isEmpty());
		// Every word of a phrase must match.
		Set<SearchResult> both = new HashSet<SearchResult>(find(SearchModifier.STARTS_WITH, "zakah"));
		// The intersection of two one-word searches must equal the two-word phrase search. It must
		// not be empty, or the equality would prove nothing.
		both.retainAll(find(SearchModifier.STARTS_WITH, "prayer"));
		assertEquals(both, new HashSet<SearchResult>(find(SearchModifier.STARTS_WITH, "zakah prayer")));
		assertFalse(both.isEmpty());
		// A one-letter word matches nothing, and so neither does its phrase.
		assertTrue(find(SearchModifier.STARTS_WITH, "zakah a").isEmpty());
		// A word of the y block is found at its verse.
		assertTrue(find(SearchModifier.CONTAINS_PHRASE_EXACTLY, "yathrib").toString().contains("33-Ahzab : 13"));
		// Results of one verse sort as equal.
		assertEquals(0, new SearchResult("a", "1-Fatiha : 1", 0).compareTo(new SearchResult("b", "1-Fatiha : 1", 0)));
		// A stop request gives an empty list.
		SearchEngine.sigTerm = true;
		assertTrue(find(SearchModifier.STARTS_WITH, "light").isEmpty());
		// sigTerm is static, so it is cleared at once; otherwise later searches in the process
		// would come back empty.
		SearchEngine.sigTerm = false;
	}
}

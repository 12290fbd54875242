/*
 * Options that change how a search query is matched.
 */
package info.meltanix.core.search;

public enum SearchModifier {
	STARTS_WITH, CONTAINS_PHRASE_EXACTLY
}

/*
 * Regex-based text normalizers and splitters, all stateless and returning new strings or arrays.
 */
package info.meltanix.core.essentials;

import java.text.Normalizer;

/**
 * Text normalization shared by queries and the word index (tools/make-data.js applies the same
 * rules).
 */
public class StringEssentials {

	/** Deletes every character that is not a letter, a digit or white space. */
	public static String removeNonTextCharacters(final String text) {
		// For example "ayah-1!" becomes "ayah1".
		return text.replaceAll("[^\\p{L}\\p{N}\\s]", "");
	}

	/** Strips combining marks after canonical decomposition. */
	public static String removeDiacritics(final String text, final boolean keepArabic, final boolean keepCase) {
		// For example "é" decomposes into "e" and a combining accent, and the accent is dropped,
		// leaving "e".
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	public static String removeControlCharacters(final String text) {
		return text.replaceAll("\\p{Cc}", "");
	}

	/** Words between white space, without empty ones. */
	public static String[] splitWords(final String text) {
		String trimmed = text.trim();
		// Without the empty check, splitting "" would give one empty word; "  a  b " gives "a" and
		// "b".
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}

	/** Splits at the first separator: "abc=3;7" gives "abc" and "3;7". */
	public static String[] splitStatement(final String statement, final String separator) {
		// With no separator in the statement the array has a single element, which callers must
		// check for.
		return statement.split(java.util.regex.Pattern.quote(separator), 2);
	}
}

/*
 * Maps a flat verse index to a section and verse number by walking the fixed verse counts of the
 * 114 sections. Indexes run from 0, and section and verse numbers from 1.
 */
package info.meltanix.quran;

/**
 * The verses of the Quran in order: index 0 is 1:1 and index 6235 is 114:6.
 */
public class Quran {
	/** Verse counts of the 114 sections. */
	private static final int[] VERSE_COUNTS = {7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52,
			99, 128, 111, 110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88,
			75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18,
			12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20,
			15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6};

	public static int getVerseCount(final int sectionNumber) {
		// sectionNumber starts at 1; values outside 1 to 114 throw ArrayIndexOutOfBoundsException.
		return VERSE_COUNTS[sectionNumber - 1];
	}

	/** Null for an index outside 0 to 6235. */
	public static QuranicVerse getVerse(final int index) {
		int rest = index;
		// rest drops by each section's count until it fits. For index 23: section 1 has 7 verses,
		// so rest becomes 16; 16 < 286 gives section 2, verse 17. A negative index skips the loop
		// and returns null.
		for (int section = 1; index >= 0 && section <= VERSE_COUNTS.length; section++) {
			if (rest < VERSE_COUNTS[section - 1]) {
				return new QuranicVerse(index, section, rest + 1);
			}
			rest -= VERSE_COUNTS[section - 1];
		}
		return null;
	}
}

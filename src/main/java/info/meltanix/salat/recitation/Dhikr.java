/*
 * Holds the verse to be recited.
 */
package info.meltanix.salat.recitation;

import info.meltanix.quran.QuranicVerse;

/** What an imam recites: a verse. */
public class Dhikr {
	private final QuranicVerse verse;

	public Dhikr(final QuranicVerse verse) {
		this.verse = verse;
	}

	public QuranicVerse getVerse() {
		return verse;
	}
}

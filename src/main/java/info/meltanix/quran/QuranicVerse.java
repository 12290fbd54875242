/*
 * A verse's flat index, section number and verse number, with steps to its neighbours that never
 * leave its section.
 */
package info.meltanix.quran;

public class QuranicVerse {
	private final int index;
	private final int sectionNumber;
	private final int verseNumber;

	public QuranicVerse(final int index, final int sectionNumber, final int verseNumber) {
		this.index = index;
		this.sectionNumber = sectionNumber;
		this.verseNumber = verseNumber;
	}

	public int getIndex() {
		return index;
	}

	public int getSectionNumber() {
		return sectionNumber;
	}

	public int getVerseNumber() {
		return verseNumber;
	}

	/** Null when this is the last verse of its section. */
	public QuranicVerse getNextVerseInSection() {
		// The index moves by one only when the section has a later verse, so the last verse of a
		// section never steps into the next section.
		return (verseNumber < Quran.getVerseCount(sectionNumber)) ? Quran.getVerse(index + 1) : null;
	}

	/** Null when this is the first verse of its section. */
	public QuranicVerse getPreviousVerseInSection() {
		// Verse numbers start at 1, so verse 1 has no previous verse in its section.
		return (verseNumber > 1) ? Quran.getVerse(index - 1) : null;
	}

	public String toLongNotationString() {
		// For example, index 23 gives "Section 2, Verse 17".
		return "Section " + sectionNumber + ", Verse " + verseNumber;
	}
}

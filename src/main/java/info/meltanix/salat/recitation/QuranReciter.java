/*
 * A reciter identified by name, with the local file and the server address of each verse's
 * recitation.
 */
package info.meltanix.salat.recitation;

import info.meltanix.quran.QuranicVerse;

import java.io.File;
import java.util.Locale;

/**
 * A reciter, equal to another of the same name. Its recitations are kept, and served, in a folder
 * named after it, one file a verse.
 */
public class QuranReciter {
	private final String name;

	public QuranReciter(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private String getFileName(final QuranicVerse verse) {
		// Non-letters in the name become underscores, and the section and verse numbers are padded
		// to three digits: verse 2:17 of "Abdul Basit Abdus Samad" is
		// Abdul_Basit_Abdus_Samad/002017.wav. Locale.US keeps the digits ASCII.
		return name.replaceAll("[^A-Za-z]", "_") + "/"
				+ String.format(Locale.US, "%03d%03d.wav", verse.getSectionNumber(), verse.getVerseNumber());
	}

	/** The local audio file of that verse for this reciter. */
	public File getFile(final QuranicVerse verse) {
		// The same relative path is used under local storage and on the server, so a download
		// lands where getFile looks.
		return new File(RecitationManager.getStorageFolder(), getFileName(verse));
	}

	public String getAddress(final QuranicVerse verse) {
		return RecitationManager.getServerAddress() + getFileName(verse);
	}

	@Override
	public boolean equals(final Object obj) {
		// Equality and hashCode both use only the name, so they stay consistent.
		return obj instanceof QuranReciter && name.equals(((QuranReciter) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * Resolves files under the AyahSeeker folder in external storage. retrieveText makes sure a text
 * file exists: it looks up the text's address and expected byte length in two catalog files,
 * downloads into a part file, checks the size and only then renames the part file. getCatalog
 * parses a code=value file into an ordered map, which the settings dialog also uses.
 */
package info.meltanix.quran.text;

import android.os.Environment;

import info.meltanix.core.essentials.IOEssentials;
import info.meltanix.core.essentials.StringEssentials;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the texts and their catalog (Files.txt: code=address, FileLengths.txt: code=bytes) under
 * external storage, and downloads a missing text from its catalog address.
 */
public class QuranicTextManager {

	public static File getTextFile(final String name) {
		// Every text, catalog and part file lives in this one folder.
		return new File(new File(Environment.getExternalStorageDirectory(), "AyahSeeker"), name);
	}

	public static File getTextFile(final int code) {
		return getTextFile(code + ".txt");
	}

	/**
	 * True when the text is in storage, or was downloaded whole; false, leaving no file, on any
	 * failure.
	 */
	public static boolean retrieveText(final int code) {
		File file = getTextFile(code);
		// An existing file is taken as complete, since only a part file of the right size is ever
		// renamed to it.
		if (file.exists()) {
			return true;
		}
		String address = getCatalog("Files.txt").get(code);
		String length = getCatalog("FileLengths.txt").get(code);
		if (address == null || length == null) {
			return false;
		}
		// code + ".part" is a string, so the name has no .txt ending: code 5 downloads to 5.part
		// and becomes 5.txt.
		File part = getTextFile(code + ".part");
		try {
			// Checked in order: a failed download skips the size check, and a wrong size skips the
			// rename.
			if (IOEssentials.download(address, part) && part.length() == Long.parseLong(length)
					&& part.renameTo(file)) {
				return true;
			}
		} catch (NumberFormatException e) {}
		part.delete();
		return false;
	}

	/** The lines of a catalog file in storage as code to value, in file order; empty when unreadable. */
	public static Map<Integer, String> getCatalog(final String catalog) {
		Map<Integer, String> result = new LinkedHashMap<Integer, String>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(getTextFile(catalog)), "UTF-8"));
			for (String line; (line = br.readLine()) != null;) {
				String[] pair = StringEssentials.splitStatement(line, "=");
				// Lines without "=" are skipped.
				if (pair.length == 2) {
					result.put(Integer.valueOf(pair[0].trim()), pair[1].trim());
				}
			}
		} catch (IOException | NumberFormatException e) {
		} finally {
			IOEssentials.closeQuietly(br);
		}
		return result;
	}
}

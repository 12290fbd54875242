/*
 * Reads a bundled asset whole into memory and decodes it as UTF-8 text.
 */
package info.meltanix.core.essentials;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOEssentialsAndroid {

	/** The asset's text as UTF-8, or null when it can't be read. */
	public static String readString(final String assetPath, final Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IOEssentials.copy(in, out);
			// Decoding happens only once every byte has been read, so a multi-byte character is
			// never split across buffer reads.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			IOEssentials.closeQuietly(in);
		}
	}
}

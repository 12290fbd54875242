/*
 * File and stream helpers: writing text, downloading an address to a file, copying streams and
 * closing without errors. Write and download report failure as false instead of throwing, and both
 * use closeQuietly to release their streams on every path.
 */
package info.meltanix.core.essentials;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

public class IOEssentials {

	/**
	 * Writes the content as UTF-8, making missing parent folders. Returns false for null content or
	 * an I/O error.
	 */
	public static boolean write(final String content, final File file, final boolean append) {
		if (content == null) {
			return false;
		}
		Writer out = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
			out.write(content);
			// Closing inside the try reports a failed final flush as false; the second close in
			// finally then does nothing.
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/** Downloads the address into the file, making missing parent folders; on failure no file is left. */
	public static boolean download(final String address, final File file) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			in = new URL(address).openStream();
			out = new FileOutputStream(file);
			copy(in, out);
			out.close();
			return true;
		} catch (IOException e) {
			// The stream is closed before the delete so the file is no longer held open.
			closeQuietly(out);
			file.delete();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/** Copies the rest of the input into the output; closes neither. */
	public static void copy(final InputStream in, final OutputStream out) throws IOException {
		// The buffer holds 64 KiB; read returns -1 only at the end of the stream, so every chunk
		// up to then is written.
		byte[] buffer = new byte[65536];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Null is accepted and close errors are dropped, so this can run in finally blocks without
	 * hiding an earlier result.
	 */
	public static void closeQuietly(final Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {}
	}
}

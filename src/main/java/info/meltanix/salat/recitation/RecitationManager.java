/*
 * Static holder for the application context that the recitation classes need. It gives the local
 * recitation folder and reads the server address from the manifest meta-data.
 */
package info.meltanix.salat.recitation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Holds the application context for the recitation classes: where recitations are stored and the
 * recitation server's address (the manifest meta-data info.meltanix.recitation.SERVER).
 */
public class RecitationManager {
	private static Context context;

	public static void setContext(final Context c) {
		// Only the application context is kept, so no activity stays referenced by this static
		// field.
		context = c.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static File getStorageFolder() {
		// Reciters add their own subfolders under this folder.
		return new File(Environment.getExternalStorageDirectory(), "AyahSeeker/Recitations");
	}

	public static String getServerAddress() {
		try {
			// setContext must have run first; the value is read fresh on each call.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("info.meltanix.recitation.SERVER");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

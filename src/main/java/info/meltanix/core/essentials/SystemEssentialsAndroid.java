/*
 * Checks whether the ad-free key package is installed on the device.
 */
package info.meltanix.core.essentials;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemEssentialsAndroid {

	/** The ad-free purchase is a separate key package; the app is ad-free only while it is installed. */
	private static final String AD_FREE_KEY_PACKAGE = "info.meltanix.ayahseeker.key";

	public static boolean isAdFree(final Context context) {
		try {
			// Only the lookup matters; the returned info is not used, and flags 0 asks for nothing
			// extra.
			context.getPackageManager().getPackageInfo(AD_FREE_KEY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

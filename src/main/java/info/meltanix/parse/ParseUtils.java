/*
 * Connects to the Parse backend once per process, using values from the manifest meta-data, and
 * then checks whether a user is logged in. When nobody is logged in and prompts are still allowed,
 * it shows a login dialog that cannot be dismissed by touching outside it. The dialog either logs
 * in or signs up with the typed name and password, and shows itself again after each failure.
 * Static flags hold the state across activities: whether setup succeeded, whether prompts are
 * allowed and which dialog was shown last. isSuccessfulLogin and isStaff depend on that setup.
 */
package info.meltanix.parse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;

import info.meltanix.ayahseeker.R;

/**
 * Sets Parse up from the manifest meta-data (info.meltanix.parse.APPLICATION_ID and
 * info.meltanix.parse.SERVER) and asks for a login while nobody is logged in.
 */
public class ParseUtils {
	/**
	 * Set only after Parse.initialize returns, so a failed setup is tried again on the next call.
	 */
	private static boolean initialized = false;
	/**
	 * Once cleared, initialize never prompts again in this process.
	 */
	private static boolean persistentLogin = true;
	/**
	 * The dialog shown last, kept so that a second prompt is not opened over a showing one.
	 */
	private static AlertDialog dialog;

	/**
	 * Sets Parse up once; while nobody is logged in and persistent login is on, shows the login
	 * dialog.
	 */
	public static void initialize(final Activity activity) {
		if (!initialized) {
			try {
				Bundle settings = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				Parse.initialize(new Parse.Configuration.Builder(activity.getApplicationContext())
						.applicationId(settings.getString("info.meltanix.parse.APPLICATION_ID"))
						.server(settings.getString("info.meltanix.parse.SERVER"))
						.build());
				initialized = true;
			} catch (PackageManager.NameNotFoundException e) {
				// Without meta-data there is no setup, and also no login prompt.
				return;
			}
		}
		// The showing-dialog check keeps repeated initialize calls, for example from each activity
		// start, from stacking dialogs.
		if (persistentLogin && !isSuccessfulLogin() && !isDialogShowing()) {
			showLoginDialog(activity);
		}
	}

	private static void showLoginDialog(final Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.login_dialog, null);
		final EditText userName = (EditText) view.findViewById(R.id.EditText_UserName);
		final EditText password = (EditText) view.findViewById(R.id.EditText_Password);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				try {
					// The cancel button has no listener, so this handler only receives log in
					// (positive) or sign up (neutral).
					if (which == DialogInterface.BUTTON_POSITIVE) {
						ParseUser.logIn(userName.getText().toString(), password.getText().toString());
					} else {
						ParseUser user = new ParseUser();
						user.setUsername(userName.getText().toString());
						user.setPassword(password.getText().toString());
						user.signUp();
					}
				} catch (ParseException e) {
					// Asks again until the login succeeds or the user cancels.
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
					// The new dialog replaces the stored reference, so isDialogShowing follows the
					// latest prompt.
					showLoginDialog(activity);
				}
			}
		};
		dialog = new AlertDialog.Builder(activity)
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(R.string.LOG_IN, listener)
				.setNeutralButton(R.string.SIGN_UP, listener)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	public static boolean isSuccessfulLogin() {
		// initialized is checked first so ParseUser is never queried before Parse is set up.
		return initialized && ParseUser.getCurrentUser() != null;
	}

	public static ParseUser getCurrentUser() {
		return ParseUser.getCurrentUser();
	}

	public static boolean isStaff() {
		// Short-circuiting keeps getCurrentUser from being read when nobody is logged in.
		return isSuccessfulLogin() && getCurrentUser().getBoolean("staff");
	}

	/** No more login prompts in this process. */
	public static void disablePersistentLogin() {
		persistentLogin = false;
	}
}

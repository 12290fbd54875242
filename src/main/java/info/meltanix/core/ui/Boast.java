/*
 * Keeps one shared reference to the toast shown last, so that it can be cancelled when the next
 * one is shown.
 */
package info.meltanix.core.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast of which only one is on screen at a time: showing a new one cancels the last.
 */
public class Boast {
	/**
	 * Shared by every caller in the process; it is replaced on each show.
	 */
	private static Boast current;
	private final Toast toast;

	public Boast(final Toast toast) {
		this.toast = toast;
	}

	public static void showText(final Context context, final CharSequence text, final int duration) {
		new Boast(Toast.makeText(context, text, duration)).show();
	}

	public void show() {
		if (current != null) {
			// Cancelling the previous toast first keeps it from waiting in the queue behind the
			// new one.
			current.toast.cancel();
		}
		current = this;
		toast.show();
	}
}

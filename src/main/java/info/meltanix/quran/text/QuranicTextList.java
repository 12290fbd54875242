/*
 * A static, process-wide list of the texts in use, filled by code and read by position.
 */
package info.meltanix.quran.text;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The texts in use, in order; the first is the one searched. Shared between threads.
 */
public class QuranicTextList {
	/**
	 * Copy-on-write lets threads read while another thread clears or adds texts, without locking.
	 */
	private static final List<QuranicText> texts = new CopyOnWriteArrayList<QuranicText>();

	public static void addText(final int code) {
		texts.add(new QuranicText(new QuranicTextIdentifier(code)));
	}

	public static void removeAll() {
		texts.clear();
	}

	/** The text at that place, or null. */
	public static QuranicText getTextByOrder(final int order) {
		try {
			// A negative position or one past the end gives null instead of an exception.
			return texts.get(order);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}
}

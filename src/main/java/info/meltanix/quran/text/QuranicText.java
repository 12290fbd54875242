/*
 * Wraps a text identifier so that texts can be held in lists by their catalog code.
 */
package info.meltanix.quran.text;

/** A text of the Quran, known by its catalog code. */
public class QuranicText {
	private final QuranicTextIdentifier identifier;

	public QuranicText(final QuranicTextIdentifier identifier) {
		this.identifier = identifier;
	}

	public QuranicTextIdentifier getIdentifier() {
		return identifier;
	}
}

/*
 * A catalog code held as an int.
 */
package info.meltanix.quran.text;

public class QuranicTextIdentifier {
	private final int id;

	public QuranicTextIdentifier(final int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}
}

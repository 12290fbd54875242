/*
 * Keeps a single static reference to the imam reciting now; subclasses set and clear it.
 */
package info.meltanix.salat.recitation.imam;

/** The base of reciting imams; at most one is alive, the one reciting now. */
public abstract class Imam {
	/**
	 * Volatile, because worker threads and the main thread both read and write it.
	 */
	private static volatile Imam aliveImam;

	public static Imam getAliveImam() {
		return aliveImam;
	}

	protected void setAlive(final boolean alive) {
		if (alive) {
			aliveImam = this;
		} else if (aliveImam == this) {
			aliveImam = null;
		}
	}

	/** Stops reciting for good; safe to call more than once. */
	public abstract void terminate();
}

/*
 * The fixed set of reciters, in order.
 */
package info.meltanix.salat.recitation;

/** The reciters to choose from; the "reciter" preference is an index into this list. */
public class QuranReciterList {
	/**
	 * Positions in this array are saved as preferences, so reordering it changes which reciter
	 * saved settings point to.
	 */
	private static final QuranReciter[] reciters = {new QuranReciter("Abdullah Basfar"),
			new QuranReciter("Abdul Basit Abdus Samad"), new QuranReciter("Abdurrahman As-Sudais"),
			new QuranReciter("Mishary Rashid Alafasy"), new QuranReciter("Saad Al-Ghamdi"),
			new QuranReciter("Saud Al-Shuraim"), new QuranReciter("Maher Al-Muaiqly"),
			new QuranReciter("Mahmoud Khalil Al-Husary")};

	public static QuranReciter[] getReciters() {
		// Callers get a copy of the array, so they cannot reorder the shared one; the reciter
		// objects themselves are shared.
		return reciters.clone();
	}

	/** Null when no reciter has that name. */
	public static QuranReciter getReciterByName(final String name) {
		// The first exact, case-sensitive name match wins.
		for (QuranReciter reciter : reciters) {
			if (reciter.getName().equals(name)) {
				return reciter;
			}
		}
		return null;
	}
}

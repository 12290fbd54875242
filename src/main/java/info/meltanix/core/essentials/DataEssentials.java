/*
 * Small helpers for sets and number parsing; each returns a new object and leaves its arguments
 * unchanged.
 */
package info.meltanix.core.essentials;

import java.util.HashSet;
import java.util.Set;

public class DataEssentials {

	/** A new set of the elements that both sets hold. */
	public static <T> Set<T> getIntersection(final Set<T> first, final Set<T> second) {
		Set<T> result = new HashSet<T>(first);
		result.retainAll(second);
		return result;
	}

	public static Integer[] toIntegerArray(final String[] values) {
		Integer[] result = new Integer[values.length];
		for (int i = 0; i < values.length; i++) {
			// Surrounding spaces are tolerated, but any other non-number makes Integer.valueOf
			// throw NumberFormatException.
			result[i] = Integer.valueOf(values[i].trim());
		}
		return result;
	}
}

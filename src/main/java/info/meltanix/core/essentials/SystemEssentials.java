/*
 * A static front for java.util.logging under one shared logger name.
 */
package info.meltanix.core.essentials;

import java.util.logging.Level;

public class SystemEssentials {

	public static class Logger {
		private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("info.meltanix");

		public static void log(final Level level, final Throwable throwable) {
			// getMessage may be null, but the throwable itself is still passed along with its
			// stack trace.
			LOGGER.log(level, throwable.getMessage(), throwable);
		}
	}
}

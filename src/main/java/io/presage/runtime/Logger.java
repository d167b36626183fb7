/*
 * Every method ignores its arguments and returns 0, so log calls across the runtime produce no
 * output.
 */
package io.presage.runtime;

public final class Logger {

    public static int info(String tag, String message) {
		return 0;
	}

    public static int info(String tag, String message, Throwable throwable) {
		return 0;
	}

    public static int error(String tag, String message, Throwable throwable) {
		return 0;
	}

    public static int debug(String tag, String message) {
		return 0;
	}

    public static int verbose(String tag, String message) {
		return 0;
	}

    public static int warning(String tag, String message) {
		return 0;
	}
}

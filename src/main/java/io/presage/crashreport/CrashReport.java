/*
 * Holds one crash's app version, device details, exception type, message and stack frames. The
 * sender reads these fields one by one when it builds a JSON object for each report.
 */
package io.presage.crashreport;

import java.util.List;

public final class CrashReport {

    final String packageVersion;
    final String phoneModel;
    final String androidVersion;
    final String exceptionType;
    final String message;
    /**
     * Joined with newlines into the payload's stacktrace text, so the toString of each frame
     * becomes one line.
     */
    final List<StackTraceElement> stackTrace;
    private final String threadName;
    CrashReport cause;

    public CrashReport(String packageVersion, String phoneModel, String androidVersion,
            String exceptionType, String threadName, String message,
            List<StackTraceElement> stackTrace) {
        this.packageVersion = packageVersion;
        this.phoneModel = phoneModel;
        this.androidVersion = androidVersion;
        this.threadName = threadName;
        this.message = message;
        this.stackTrace = stackTrace;
        this.exceptionType = exceptionType;
    }
}

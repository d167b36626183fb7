/*
 * Contract for delivering a collection of crash reports for a package.
 */
package io.presage.crashreport;

import android.content.Context;

import java.util.Collection;

public interface CrashReportSink {
    void send(Collection<CrashReport> crashReport, String packageName, Context context);
}

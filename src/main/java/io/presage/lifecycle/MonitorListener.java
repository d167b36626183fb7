package io.presage.lifecycle;

/**
 * Receives ForegroundMonitor's signals. onBackground is the one sent when the app comes to the
 * front.
 */
public interface MonitorListener {
    void onForeground();

    void onBackground();

    void onHomeKey();
}

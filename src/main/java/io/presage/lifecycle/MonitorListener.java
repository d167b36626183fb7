package io.presage.lifecycle;

/**
 * Receives ForegroundMonitor's signals: onForeground when the app comes to the front, onBackground when none
 * of its activities is started any more.
 */
public interface MonitorListener {
    void onBackground();

    void onForeground();

    void onHomeKey();
}

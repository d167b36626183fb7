/*
 * Filled from the JSON answer; AppInfo copies both fields.
 */
package com.seldara.android.internal.data;

/**
 * The data of the server's session answer: the app's settings there.
 */
public final class Session {
    public int appId;
    public boolean skipButton;
}

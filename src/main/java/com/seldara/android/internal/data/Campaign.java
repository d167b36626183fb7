/*
 * Filled by the JSON reader. A null or empty extra url means the campaign has no such file; for
 * example, auxUrl "" makes hasAuxUrl false.
 */
package com.seldara.android.internal.data;

/**
 * A video ad campaign as the server lists it: the video, the optional extra files (the first
 * is the end card's image), and how many seconds pass before the exit button shows (negative:
 * never).
 */
public final class Campaign {
    public long id;
    public String videoUrl;
    public String auxUrl;
    public String aux2Url;
    public int closeButtonDelay;

    public boolean hasAuxUrl() {
        return auxUrl != null && !auxUrl.isEmpty();
    }

    public boolean hasAux2Url() {
        return aux2Url != null && !aux2Url.isEmpty();
    }
}

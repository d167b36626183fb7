/*
 * Stateless helpers for log tags, reading streams and converting server timestamps for display.
 */
package com.privinex.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class IoUtils {
    /**
     * The server's timestamps, in UTC.
     */
    static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private IoUtils() {
    }

    /**
     * Log tags are cut to 23 characters, the longest that Log accepts on older Android versions.
     */
    public static String makeLogTag(String simpleClassName) {
        String tag = "adscend_" + simpleClassName;
        // Example: "adscend_" plus "CountrySurveyFragment" is 29 characters, so it is cut to the
        // first 23.
        return tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at the end of the stream. Only the n bytes of each chunk are
            // copied, so short reads are handled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding the whole buffer at once keeps intact any multi-byte character split across
            // two chunks.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Shows a server timestamp in the device's time zone with the given pattern; a timestamp in
     * another form is returned as it is.
     */
    public static String formatDate(String timestamp, String pattern) {
        // New formatters are made on each call, because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat server = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The output formatter has no zone set, so it uses the device's default zone.
            return new SimpleDateFormat(pattern, Locale.US).format(server.parse(timestamp));
        } catch (ParseException e) {
            return timestamp;
        }
    }
}

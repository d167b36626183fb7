/*
 * Performs one blocking HTTP exchange with HttpURLConnection and packs the status code and the
 * body text into a Reply. SurveyAnswers.request turns that Reply into callbacks.
 */
package com.privinex.sdk.rest;

import com.privinex.sdk.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base of the SDK's HTTP clients. call() makes one blocking request; unlike a plain
 * getInputStream(), it keeps the status and the body of 4xx and 5xx replies.
 */
public class HttpBase {

    /**
     * Immutable pair of the HTTP status and the reply text. body is never null, because call
     * always passes either an empty string or the text that readStream decoded.
     */
    protected static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Sends json (when not null) as the request body; must run off the main thread.
     */
    protected static Reply call(String method, String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (json != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // try-with-resources closes the output stream once the UTF-8 bytes are written. That
            // ends the request body before the response is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request if it has not gone yet, and waits for the status line.
        // For a call with no json, this is where the connection is made.
        int status = conn.getResponseCode();
        // Statuses of 400 and up are read from the error stream, because getInputStream throws an
        // IOException for them. The error stream is null when such a reply has no body.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        return new Reply(status, in == null ? "" : IoUtils.readStream(in));
    }
}

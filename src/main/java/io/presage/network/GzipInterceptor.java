/*
 * An OkHttp interceptor that gzips request bodies on the way out and unzips responses whose
 * x-amz-meta-content-encoding header says gzip. Requests with no body, or with Content-Encoding
 * already set, go through unchanged. Both paths run the response through the same header check
 * before returning it.
 */
package io.presage.network;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okhttp3.internal.http.RealResponseBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

import io.presage.runtime.Logger;

import java.io.IOException;

final class GzipInterceptor implements Interceptor {
    public static final String TAG;

    static {
        TAG = "GzipInterceptor";
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        // Skipping bodies that already carry an encoding keeps a body from being compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            Response response = chain.proceed(originalRequest);
            // The match is on this header, not Content-Encoding, and ignores case, so GZIP also
            // matches.
            if (response.header("x-amz-meta-content-encoding") != null && response.header
                    ("x-amz-meta-content-encoding").equalsIgnoreCase("gzip")) {
                return decode(response);
            } else {
                return response;
            }
        }

        final RequestBody originalBody = originalRequest.body();
        // Copies the request, sets Content-Encoding to gzip and swaps in a body that streams the
        // original through gzip as it is written.
        final Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return originalBody.contentType();
                    }

                    @Override
                    public long contentLength() {
                        return -1; // We don't know the compressed length in advance!
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // GzipSink wraps the network sink, so compressed bytes are produced while
                        // the original body writes.
                        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                        originalBody.writeTo(gzipSink);
                        // Closing flushes the gzip trailer; without it the receiver gets an
                        // incomplete gzip stream.
                        gzipSink.close();
                    }
                })
                .build();
        Logger.info(TAG, String.valueOf(compressedRequest));
        Response response = chain.proceed(compressedRequest);
        if (response.header("x-amz-meta-content-encoding") != null && response.header
                ("x-amz-meta-content-encoding").equalsIgnoreCase("gzip")) {
            return decode(response);
        } else {
            return response;
        }
    }

    /**
     * Replaces the body with a decompressing view and removes headers that describe the compressed
     * bytes.
     */
    private static Response decode(Response response) throws IOException {
        if (response.body() == null) {
            return response;
        }

        GzipSource gzippedResponseBody = new GzipSource(response.body().source());
        // Content-Length and Content-Encoding describe the gzip data rather than the unzipped
        // stream, so they are dropped along with the trigger header.
        Headers strippedHeaders =
                response.headers().newBuilder()
                        .removeAll("Content-Encoding")
                        .removeAll("Content-Length")
                        .removeAll("x-amz-meta-content-encoding")
                        .build();
        Response.Builder builder = response.newBuilder()
                .headers(strippedHeaders);
        // -1 marks the length as unknown; decompression happens as the caller reads the body.
        builder.body(new RealResponseBody(
                strippedHeaders.get("Content-Type"), -1L,
                Okio.buffer(gzippedResponseBody)));
        return builder.build();
    }
}

package io.presage.network;

import a.ab;
import a.g_2;
import a.l;
import a.x;
import a.y;

import a.a.e.j_2;

import d.k;
import d.m;
import d.q;

import io.presage.runtime.Logger;

import java.io.IOException;

/**
 * Marks outgoing bodies with Content-Encoding gzip and unpacks responses whose
 * x-amz-meta-content-encoding is gzip.
 */
final class GzipInterceptor implements x {
    public static final String TAG;

    static {
        TAG = "d";
    }

    @Override
    public final l a(x.a_2 chain) throws IOException {
        final ab originalRequest = chain.a();
        // A request with no body, or one already carrying Content-Encoding, passes unchanged, so a
        // body is never encoded twice.
        if (originalRequest.d == null || originalRequest.a("Content-Encoding") != null) {
            l resp0 = chain.a(originalRequest);
            if (resp0.a("x-amz-meta-content-encoding") != null && resp0.a
                    ("x-amz-meta-content-encoding").equalsIgnoreCase("gzip")) {
                return decode(resp0);
            } else {
                return resp0;
            }
        }

        final a.a_2 originalBody = originalRequest.d;
        final ab compressedRequest = originalRequest.a()
                .a("Content-Encoding", "gzip")
                .a(originalRequest.b, new a.a_2() {
                    @Override
                    public g_2 a() {
                        return originalBody.a();
                    }

                    @Override
                    public long b() {
                        return -1; // We don't know the compressed length in advance!
                    }

                    @Override
                    public void a(d.d_2 sink) throws IOException {
                        d.d_2 gzipSink = m.a(new q(sink));
                        originalBody.a(gzipSink);
                        gzipSink.close();
                    }
                })
                .a();
        // Logs the request object itself, not its body.
        Logger.info(TAG, String.valueOf(compressedRequest));
        l resp1 = chain.a(compressedRequest);
        // The value comparison ignores case, so "GZIP" also triggers decoding.
        if (resp1.a("x-amz-meta-content-encoding") != null && resp1.a
                ("x-amz-meta-content-encoding").equalsIgnoreCase("gzip")) {
            return decode(resp1);
        } else {
            return resp1;
        }
    }

    private static l decode(l response) throws IOException {
        // A response with no body is returned as is.
        if (response.g == null) {
            return response;
        }

        k gzippedResponseBody = new k(response.g.c());
        // These headers describe the encoded body. They are dropped once the body is replaced by
        // the decoded stream.
        y strippedHeaders =
                response.f.b()
                        .a("Content-Encoding")
                        .a("Content-Length")
                        .a("x-amz-meta-content-encoding")
                        .a();
        l.a_2 builder = response.b()
                .a(strippedHeaders);
        builder.g = new j_2(
                strippedHeaders,
                m.a(gzippedResponseBody));
        return builder.a();
    }
}

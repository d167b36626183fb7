/*
 * Keeps one process-wide scheduler with a single daemon timer thread. A request passed to schedule
 * is sent again after strategy.delayBefore(1) milliseconds, and each failed try queues the next
 * one with the attempt count raised by one. Every try goes through the shared client field, which
 * must be set before the first delay runs out.
 */
package io.presage.retry;

import io.presage.network.HttpClientWrapper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends failed requests again through the debug-mode client that registered itself here, after the waits of their
 * BackoffStrategy, until one answers 200 or the strategy gives up.
 */
public final class RetryScheduler {
    private static final RetryScheduler INSTANCE = new RetryScheduler();

    public HttpClientWrapper client;
    /**
     * There is one thread, so tries never overlap; it is a daemon, so pending retries never keep
     * the process alive.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread worker = new Thread(runnable, "presage-retry");
        worker.setDaemon(true);
        return worker;
    });

    public static RetryScheduler getInstance() {
        return INSTANCE;
    }

    public void schedule(Request request, BackoffStrategy strategy) {
        schedule(request, strategy, 1);
    }

    private void schedule(Request request, BackoffStrategy strategy, int attempt) {
        // For a strategy that returns -1 from attempt 4 on, a request gets at most three retries.
        long delay = strategy.delayBefore(attempt);
        if (delay < 0) {
            return;
        }
        timer.schedule(() -> {
            boolean sent;
            // try-with-resources closes the response; any exception thrown by the send counts as a
            // failed try.
            try (Response response = client.execute(request)) {
                // Only 200 counts as sent, so 201 or 204 also lead to another try.
                sent = response.code() == 200;
            } catch (Exception e) {
                sent = false;
            }
            if (!sent) {
                // The recursion only queues a new timed task, so the stack does not grow across
                // attempts.
                schedule(request, strategy, attempt + 1);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}

package io.presage.retry;

/**
 * How long RetryScheduler waits before each new try of a failed request; handed in with the request
 * (HttpClientWrapper.sendRequest and execute).
 */
public interface BackoffStrategy {

    /** The wait in milliseconds before try number attempt (1 for the first retry); negative to give up. */
    long delayBefore(int attempt);
}

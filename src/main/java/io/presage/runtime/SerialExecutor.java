/*
 * Offers one shared Executor that hands every command to a single-thread executor service.
 */
package io.presage.runtime;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs what it is given one at a time, in order, on a background thread of its own (the tasks' work).
 */
public final class SerialExecutor implements Executor {
    private static final SerialExecutor INSTANCE = new SerialExecutor();

    /**
     * A single worker runs commands in submission order; as a daemon, it never keeps the process
     * alive.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
        Thread worker = new Thread(runnable, "presage-tasks");
        worker.setDaemon(true);
        return worker;
    });

    public static SerialExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        thread.execute(command);
    }
}

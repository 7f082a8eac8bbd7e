package app.executor;

import java.util.concurrent.Executors;

public final class ExecutorHolder extends ExecutorHolderBase {
    public static volatile ExecutorHolder instance;
    public final Object lock;

    // Kind 1 builds the inner instance with its own lock object; any other kind wraps a new kind-1 instance.
    public ExecutorHolder(int kind) {
        super(0);
        if (kind == 1) {
            lock = new Object();
            Executors.newFixedThreadPool(4, new PoolThreadFactory());
        } else {
            lock = new ExecutorHolder(1);
        }
    }

    public static ExecutorHolder getInstance() {
        // Fast path without locking; the volatile field makes a fully built instance visible to
        // other threads.
        if (instance != null) {
            return instance;
        }
        synchronized (ExecutorHolder.class) {
            // Checked again under the lock so that racing callers create only one instance.
            if (instance == null) {
                instance = new ExecutorHolder(0);
            }
        }
        return instance;
    }
}

/*
 * Names each new pool thread "executor-N", drawing N from an atomic counter so that threads
 * created at the same time never share a number.
 */
package app.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes the threads of {@link ExecutorHolder}'s pool, numbered in the order they start. */
public final class PoolThreadFactory implements ThreadFactory {

    public final AtomicInteger count = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable runnable) {
        // incrementAndGet returns the value after the increment, so the first thread is
        // executor-1, the second executor-2, and so on.
        return new Thread(runnable, "executor-" + count.incrementAndGet());
    }
}

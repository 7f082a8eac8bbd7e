/*
 * Checks that ExecutorHolder.getInstance returns one shared object even when eight threads first
 * call it at the same moment.
 */
package app.executor;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ExecutorHolderTest {

    @Test
    public void racingCallersShareOneInstance() throws Exception {
        // Clears the shared instance so every thread starts on the lazy-creation path.
        ExecutorHolder.instance = null;
        Set<ExecutorHolder> seen = ConcurrentHashMap.newKeySet();
        // Each thread blocks on this latch, and the single countDown releases all of them together
        // so their first calls overlap.
        CountDownLatch start = new CountDownLatch(1);
        Thread[] threads = new Thread[8];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                try {
                    start.await();
                } catch (InterruptedException e) {
                    return;
                }
                seen.add(ExecutorHolder.getInstance());
            });
            threads[i].start();
        }
        start.countDown();
        for (Thread thread : threads) {
            thread.join();
        }
        // A set size of one means no thread got a second instance, and the next check shows later
        // calls return that same one.
        assertEquals(1, seen.size());
        assertEquals(seen.iterator().next(), ExecutorHolder.getInstance());
    }
}

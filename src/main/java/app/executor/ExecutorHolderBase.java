/*
 * Base class of ExecutorHolder whose constructor takes the holder's kind and keeps no state.
 */
package app.executor;

/** Base of {@link ExecutorHolder}; the int is the holder's kind, as there. */
public class ExecutorHolderBase {

    public ExecutorHolderBase(int kind) {
    }
}

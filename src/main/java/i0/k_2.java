package i0;

/** Base of {@link app.executor.ExecutorHolder}; the int is the holder's kind, as there. */
public class k_2 {

    public k_2(int kind) {
    }
}

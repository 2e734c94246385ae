package r4;

/** Collector that ignores every emitted value. */
public final class y_2 implements q4.h_2 {
    /**
     * Shared instance. emit never suspends and drops the value.
     */
    public static final y_2 a = new y_2();

    @Override
    public Object emit(Object value, S3.c_2 continuation) {
        return O3.n_2.a;
    }
}

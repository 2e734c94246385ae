package r4;

/** Collector that forwards each emitted value to [a]. */
public final class C_2 implements q4.h_2 {
    public final p4.C_2 a;

    public C_2(p4.z_2 channel) {
        this.a = channel;
    }

    @Override
    public Object emit(Object value, S3.c_2 continuation) {
        // COROUTINE_SUSPENDED is passed through unchanged. Any other outcome becomes O3.n_2.a.
        Object result = a.e(continuation, value);
        return result == T3.a_2.COROUTINE_SUSPENDED ? result : O3.n_2.a;
    }
}

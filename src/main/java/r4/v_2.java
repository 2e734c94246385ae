package r4;

/** Context wrapper that delegates to [a] and carries the exception [b]. */
public final class v_2 implements S3.h_2 {
    /**
     * Every override delegates to a. None of them read b, which is only carried as a field.
     */
    public final S3.h_2 a;
    public final Throwable b;

    public v_2(S3.h_2 context, Throwable exception) {
        this.a = context;
        this.b = exception;
    }

    @Override
    public S3.h_2 minusKey(S3.g_2 key) {
        return a.minusKey(key);
    }

    @Override
    public S3.h_2 plus(S3.h_2 context) {
        return a.plus(context);
    }

    @Override
    public S3.f_2 get(S3.g_2 key) {
        return a.get(key);
    }

    @Override
    public Object fold(Object initial, c4.p_2 operation) {
        return a.fold(initial, operation);
    }
}

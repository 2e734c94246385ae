package r4;

/** Continuation with an empty context that ignores every result. */
public final class x_2 implements S3.c_2 {
    /**
     * Shared instance. resumeWith discards any result, including a failure.
     */
    public static final x_2 a = new x_2();

    @Override
    public void resumeWith(Object result) {
    }

    @Override
    public S3.h_2 getContext() {
        return S3.i.a;
    }
}

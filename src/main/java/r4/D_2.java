package r4;

/** Continuation that resumes [a] and reports it as its caller frame. */
public final class D_2 implements S3.c_2, U3.d_2 {
    public final h_2 a;
    public final S3.h_2 b;

    public D_2(h_2 state, S3.h_2 context) {
        this.a = state;
        this.b = context;
    }

    /**
     * Reports a as the caller frame, so frame walks pass through the h_2 state object.
     */
    @Override
    public U3.d_2 getCallerFrame() {
        return a;
    }

    @Override
    public S3.h_2 getContext() {
        return b;
    }

    @Override
    public void resumeWith(Object result) {
        // Forwards the result unchanged; this object keeps no state of its own.
        a.resumeWith(result);
    }
}

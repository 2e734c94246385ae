package r4;

/** Continuation of the suspending call to [c_2]'s `a`. */
public final class h_2 extends U3.c_2 {
    public Object a;
    public Object c;
    public S3.h_2 b;
    public Object d;
    public int e;

    public h_2(S3.c_2 completion) {
        super(completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        d = result;
        e |= Integer.MIN_VALUE;
        return c_2.a(null, null, null, null, this);
    }
}

package r4;

/** Continuation of the suspending `emit` of [s_2]. */
public final class r_2 extends U3.c_2 {
    public final s_2 b;
    public int c;
    public Object a;

    public r_2(s_2 instance, S3.c_2 completion) {
        super(completion);
        this.b = instance;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.a = result;
        this.c |= Integer.MIN_VALUE;
        return b.emit(null, this);
    }
}

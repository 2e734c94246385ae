package r4;

/** Continuation of the suspending `emit` of [n_2]. */
public final class m_2 extends U3.c_2 {
    public final n_2 c;
    public Object b;
    public int d;
    public Object a;

    public m_2(n_2 instance, S3.c_2 completion) {
        super(completion);
        this.c = instance;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.b = result;
        this.d |= Integer.MIN_VALUE;
        return c.emit(null, this);
    }
}

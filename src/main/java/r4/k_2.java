package r4;

/** Channel flow that collects its flow [d] straight into the given collector. */
public final class k_2 extends j_2 {
    public k_2(
            int capacity,
            S3.h_2 collectContext,
            p4.a_2 onBufferOverflow,
            q4.g_2 otherFlow) {
        super(capacity, collectContext, onBufferOverflow, otherFlow);
    }

    @Override
    public Object f(q4.h_2 collector, S3.c_2 continuation) {
        Object result = d.collect(collector, continuation);
        return result == T3.a_2.COROUTINE_SUSPENDED ? result : O3.n_2.a;
    }

    @Override
    public g_2 d(S3.h_2 context, int capacity, p4.a_2 onBufferOverflow) {
        return new k_2(capacity, context, onBufferOverflow, d);
    }

    @Override
    public q4.g_2 e() {
        return d;
    }
}

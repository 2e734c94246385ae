package r4;

/** Channel flow whose collection runs the block [e] through [o_2]. */
public final class p_2 extends j_2 {

    public final U3.i e;

    public p_2(c4.q_2 flowBody, q4.g_2 flow, S3.h_2 context, int capacity, p4.a_2 onBufferOverflow) {
        super(capacity, context, onBufferOverflow, flow);
        // Stored as U3.i and cast back to c4.q_2 when d(...) rebuilds the flow.
        this.e = (U3.i) flowBody;
    }

    @Override
    public g_2 d(S3.h_2 context, int capacity, p4.a_2 onBufferOverflow) {
        return new p_2((c4.q_2) e, d, context, capacity, onBufferOverflow);
    }

    @Override
    public Object f(q4.h_2 collector, S3.c_2 continuation) {
        o_2 block = new o_2(this, collector, null);
        Object result = n4.E_2.i(block, continuation);
        return result == T3.a_2.COROUTINE_SUSPENDED ? result : O3.n_2.a;
    }
}

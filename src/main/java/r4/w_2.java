package r4;

/** Flow that can be rebuilt with another context, capacity and overflow strategy. */
public interface w_2 extends q4.g_2 {
    q4.g_2 a(S3.h_2 context, int capacity, p4.a_2 onBufferOverflow);

    /**
     * Calls [a] on the instance, using the default for each argument whose bit is set in mask.
     */
    static q4.g_2 b(
            w_2 instance,
            o4.d_2 context,
            int capacity,
            p4.a_2 onBufferOverflow,
            int mask) {
        S3.h_2 fusedContext = context;
        if ((mask & 1) != 0) {
            fusedContext = S3.i.a;
        }
        if ((mask & 2) != 0) {
            capacity = -3;
        }
        if ((mask & 4) != 0) {
            onBufferOverflow = p4.a_2.SUSPEND;
        }
        return instance.a(fusedContext, capacity, onBufferOverflow);
    }
}

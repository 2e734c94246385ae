package r4;

import java.util.concurrent.CancellationException;

/** Cancellation exception that skips filling in its stack trace. */
public final class q_2 extends CancellationException {
    public q_2(String messageValue) {
        super(messageValue);
    }

    /**
     * The Throwable constructor calls this method, so each instance gets an empty stack trace and
     * no stack walk is made.
     */
    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}

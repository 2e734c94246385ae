// Stand-in for a camera-pipe camera session: its lock, closed flag and the pipe holding its controller.
package pipeline;

import java.util.concurrent.atomic.AtomicReference;

public class PipeSession {
    public final Object lock = new Object();
    public boolean closed;
    public final Pipe pipe = new Pipe();

    public static class Pipe {
        public final AtomicReference<Object> controllerRef = new AtomicReference<>();
    }
}

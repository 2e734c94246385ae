// Stand-in for a camera-pipe camera controller.
package pipecontrol;

public interface PipeController {
    void shutdown();
}

// Stand-in for androidx.camera.camera2.pipe.CameraPipe.ThreadConfig (stored only).
package pipeline;

public class ThreadConfig {
}

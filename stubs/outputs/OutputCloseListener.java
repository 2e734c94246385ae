// Stand-in for the surface processors' SurfaceOutput close-event lambda (stores its captures).
package outputs;

import processing.SurfaceOutput;

public class OutputCloseListener {
    private final int kind;
    private final Object processor;
    private final SurfaceOutput output;

    public OutputCloseListener(int kind, Object processor, SurfaceOutput output) {
        this.kind = kind;
        this.processor = processor;
        this.output = output;
    }
}

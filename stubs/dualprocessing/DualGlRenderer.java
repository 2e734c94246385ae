// Stand-in for CameraX DualOpenGlRenderer: two input textures.
package dualprocessing;

import processing.GlRenderer;

public class DualGlRenderer extends GlRenderer {
    public int primaryTextureId;
    public int secondaryTextureId;
}

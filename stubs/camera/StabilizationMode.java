// Stand-in for CameraX's stabilization mode enum.
package camera;

public enum StabilizationMode {
    UNSPECIFIED,
    OFF,
    ON,
    PREVIEW
}

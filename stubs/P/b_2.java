// Stand-in for CameraX's stabilization mode enum.
package P;

public enum b_2 {
    UNSPECIFIED,
    OFF,
    ON,
    PREVIEW
}

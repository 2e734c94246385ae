// Stand-in for androidx.camera.core.CameraInfo, as a type that may unwrap to an implementation.
package camera;

public interface TypeRef {
}

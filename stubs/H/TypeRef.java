// Stand-in for androidx.camera.core.CameraInfo, as a type that may unwrap to an implementation.
package H;

public interface TypeRef {
}

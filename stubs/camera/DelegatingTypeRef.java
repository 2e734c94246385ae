// Stand-in for androidx.camera.core.impl.CameraInfoInternal: a camera info that delegates to an implementation.
package camera;

public interface DelegatingTypeRef extends TypeRef {
    TypeRef getImplementation();
}

// Stand-in for camera-pipe's UnsafeWrapper: resolves itself to an object of the asked type.
package camera;

import kotlin.reflect.KClass;

public interface TypeResolver extends TypeRef {
    Object resolve(KClass<?> type);
}

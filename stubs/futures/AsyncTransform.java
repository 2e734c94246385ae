// Stand-in for CameraX/Guava AsyncFunction: turns an input into a future.
package futures;

import concurrent.ListenableResult;

public interface AsyncTransform {
    ListenableResult apply(Object input) throws Exception;
}

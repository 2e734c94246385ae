// Stand-in for CameraX AndroidImageReaderProxy: an image source (no camera device behind it).
package watchers;

import core.ImageSource;

public abstract class LifecycleWatcher implements ImageSource {
}

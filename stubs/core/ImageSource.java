// Stand-in for CameraX ImageReaderProxy.
package core;

import common.CapturedImage;

public interface ImageSource {
    CapturedImage acquireLatestImage();
}

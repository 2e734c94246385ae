// Stand-in for camera-pipe's camera-id scanning state.
package camera;

import java.util.ArrayList;
import java.util.Collection;

public class CameraIdScanner {
    public final Object lock = new Object();
    public boolean active;
    public Object current;
    public int retryCount;
    public final Collection<Object> pending = new ArrayList<>();
}

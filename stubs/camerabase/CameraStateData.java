// Stand-in for LiveData<CameraState>: keeps the observers registered forever.
package camerabase;

import java.util.LinkedHashSet;
import java.util.Set;

public class CameraStateData {
    private final Set<CameraStateObserver> observers = new LinkedHashSet<>();

    public synchronized void observeForever(CameraStateObserver observer) {
        observers.add(observer);
    }

    public synchronized void removeObserver(CameraStateObserver observer) {
        observers.remove(observer);
    }
}

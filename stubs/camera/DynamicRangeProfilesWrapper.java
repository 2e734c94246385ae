// Stand-in for camera-pipe-integration's DynamicRangeProfilesCompatApi33Impl: holds the platform DynamicRangeProfiles.
package camera;

import android.hardware.camera2.params.DynamicRangeProfiles;

public final class DynamicRangeProfilesWrapper {
    public final DynamicRangeProfiles profiles;

    public DynamicRangeProfilesWrapper(DynamicRangeProfiles profiles) {
        this.profiles = profiles;
    }
}

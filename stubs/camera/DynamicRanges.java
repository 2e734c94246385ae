// Stand-in for androidx.camera.camera2.pipe.integration.compat.DynamicRangeProfilesCompat: wraps the platform profiles.
package camera;

public final class DynamicRanges {
    public final Object impl;

    /** The int is the variant selector of the original class; it is not used. */
    public DynamicRanges(Object impl, int variant) {
        this.impl = impl;
    }
}

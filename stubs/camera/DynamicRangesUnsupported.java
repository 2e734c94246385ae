// Stand-in for camera-pipe-integration's DynamicRangeProfilesCompatBaseImpl: the answer when no profiles are known.
package camera;

public final class DynamicRangesUnsupported {
    public static final DynamicRanges UNSUPPORTED = new DynamicRanges(new Object(), 0);

    private DynamicRangesUnsupported() {
    }
}

// Stand-in for the event type a CameraX consumer receives.
package common;

public class CameraEvent {
}

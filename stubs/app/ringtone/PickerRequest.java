// Stand-in for the ringtone-picker Flutter plugin's state: the request code of its picker activity.
package app.ringtone;

public class PickerRequest {
    public final int requestCode;

    public PickerRequest(int requestCode) {
        this.requestCode = requestCode;
    }
}

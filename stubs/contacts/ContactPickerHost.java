// Stand-in for a flutter_contacts-like plugin's state: the request code of its contact picker.
package contacts;

public class ContactPickerHost {
    public final int pickRequestCode;

    public ContactPickerHost(int pickRequestCode) {
        this.pickRequestCode = pickRequestCode;
    }
}

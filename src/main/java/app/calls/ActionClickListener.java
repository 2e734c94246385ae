/*
 * Turns a click into an outside activity for one phone number: the action code picks between
 * adding a contact, opening a WhatsApp chat, calling and composing an SMS. Every branch sets
 * FLAG_ACTIVITY_NEW_TASK, which lets the intents start even when the stored Context is not an
 * Activity.
 */
package app.calls;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.compat.PermissionHelper;

public final class ActionClickListener implements View.OnClickListener {
    // 0: add contact, 1: WhatsApp, 2: call, other: SMS
    public final int action;
    public final String number;
    public final Context context;

    public ActionClickListener(Context context, int action, String number) {
        this.action = action;
        this.number = number;
        this.context = context;
    }

    /**
     * Fixes the action to 2, so a click starts a call, or opens the dialer when permission is
     * missing.
     */
    public ActionClickListener(Context context, String number) {
        this.action = 2;
        this.context = context;
        this.number = number;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                Intent intent = new Intent("android.intent.action.INSERT");
                intent.setType("vnd.android.cursor.dir/contact");
                intent.putExtra("phone", this.number);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);

                return;
            }
            case 1: {
                try {
                    // Keeps only digits, so spaces, dashes and a leading + are gone before the
                    // length check; e.g. "0555 111 22 33" gives "05551112233", which becomes
                    // "905551112233".
                    String cleanNumber = this.number.replaceAll("\\D", "");

                    // Local number with leading 0: replace it with the country code 90
                    if (cleanNumber.length() == 11 && cleanNumber.startsWith("0")) {
                        cleanNumber = "90" + cleanNumber.substring(1);
                    }

                    String uri = "https://api.whatsapp.com/send?phone=" + cleanNumber;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("CallerIdOverlay", "WhatsApp open failed", e);
                }
                return;
            }
            case 2: {
                Context context = this.context;
                String number = this.number;
                Intent intent;

                // With CALL_PHONE granted the call starts at once; otherwise ACTION_DIAL just
                // opens the dialer prefilled with the number.
                if (PermissionHelper.checkSelfPermission(context, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent("android.intent.action.CALL");
                } else {
                    intent = new Intent("android.intent.action.DIAL");
                }
                // fromParts encodes the number as the scheme-specific part, so a character such as
                // # is not read as a URI fragment.
                intent.setData(Uri.fromParts("tel", number, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return;
            }
            default: {
                // Every action code other than 0, 1 and 2 ends here.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", this.number, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);

                return;
            }
        }
    }
}

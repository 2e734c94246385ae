/*
 * Dismisses the caller overlay on click by calling postDismiss on the CallerIdOverlay it was built
 * with.
 */
package app.calls;

import android.view.View;

public final class CloseButtonListener implements View.OnClickListener {
    public final CallerIdOverlay ovl;

    public CloseButtonListener(CallerIdOverlay ovl) {
        this.ovl = ovl;
    }

    @Override
    public final void onClick(View view) {
        this.ovl.postDismiss();
    }
}

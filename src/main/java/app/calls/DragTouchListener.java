/*
 * Lets the user drag the overlay window. A down event records the window origin and the raw touch
 * point, and each later move places the window at origin plus finger offset, writing it to both
 * the layout params and posX/posY.
 */
package app.calls;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class DragTouchListener implements View.OnTouchListener {
    public int startX;
    public int startY;
    public float touchStartX;
    public float touchStartY;
    public boolean moved;
    public final CallerIdOverlay ovl;

    public DragTouchListener(CallerIdOverlay ovl) {
        this.ovl = ovl;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                WindowManager.LayoutParams layoutParams = ovl.layoutParams;
                this.startX = layoutParams.x;
                this.startY = layoutParams.y;
                this.touchStartX = motionEvent.getRawX();
                this.touchStartY = motionEvent.getRawY();
                this.moved = false;
                return true;
            }
            case MotionEvent.ACTION_UP:
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Raw coordinates are screen-based, so the window moving under the finger does not
                // skew the offset; e.g. down at (100,200) with the window at (0,0), then a move to
                // (110,203) gives offset (10,3) and x=10, y=3.
                int rawX = (int) (motionEvent.getRawX() - this.touchStartX);
                int rawY = (int) (motionEvent.getRawY() - this.touchStartY);
                // Start dragging only after the finger moved more than 6 px
                if (Math.abs(rawX) > 6 || Math.abs(rawY) > 6) {
                    // The flag stays set until the next down, so small moves later in the same
                    // drag still move the window.
                    this.moved = true;
                }
                if (this.moved) {
                    WindowManager.LayoutParams layoutParams = ovl.layoutParams;
                    int i = this.startX + rawX;
                    layoutParams.x = i;
                    int i2 = this.startY + rawY;
                    layoutParams.y = i2;
                    ovl.posX = i;
                    ovl.posY = i2;
                    try {
                        ovl.windowManager.updateViewLayout(ovl.overlayLayout, layoutParams);
                    } catch (Exception ex) { }
                }
                return true;
            }
            default:
                return false;
        }
    }
}

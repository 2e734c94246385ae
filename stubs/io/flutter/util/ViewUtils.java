// Stand-in for Flutter's ViewUtils: the view visitor and its "is the view of one of these types" test.
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    public interface ViewVisitor {
        boolean run(View view);
    }

    public static boolean b(Class<?>[] viewTypes, View view) {
        for (Class<?> type : viewTypes) {
            if (type.isInstance(view)) return true;
        }
        return false;
    }
}

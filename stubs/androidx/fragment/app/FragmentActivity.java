// Stand-in for androidx.fragment.app.FragmentActivity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}

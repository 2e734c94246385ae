/*
 * Answers a Flutter MethodChannel result for a customer sync. Mode 0 replies with a summary built
 * from the list size, so 3 items give "Synced 3 customers"; any other mode replies with the list
 * itself.
 */
package app.calls;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

public final class SyncResultTask implements Runnable {
        public final int mode;
public final MethodChannel.Result result;
public final ArrayList items;
public SyncResultTask(MethodChannel.Result result,ArrayList items,int mode
) {
            this.mode = mode;
            this.result = result;
            this.items = items;
        }
@Override public void run() {
    switch (mode) {
        case 0: {
            result.success(
                    "Synced " + items.size() + " customers"
            );
            break;
        }
        default: {
            result.success(
                    items
            );
            break;
        }
    }
}
        
    }

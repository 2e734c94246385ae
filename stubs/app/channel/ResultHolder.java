// Stand-in for a Flutter plugin's pending-result holder.
package app.channel;

import io.flutter.plugin.common.MethodChannel;

public class ResultHolder {
    public MethodChannel.Result result;
}

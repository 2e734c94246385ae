// Stand-in for an R8-merged Kotlin lambda class: one (Any?) -> Unit body per kind, working on target.
package lambdas

import androidx.concurrent.futures.CallbackToFutureAdapter
import filewatch.ChangeWatcher
import java.util.concurrent.CancellationException

class OneArgFunction(val target: Any?, val kind: Int) : (Any?) -> Unit {
    override fun invoke(input: Any?) {
        when (kind) {
            // The change watcher's callback: the list of changes goes to its event sink.
            7 -> (target as ChangeWatcher).eventSink?.success(input)
            // A Job's completion handler: its outcome completes the future's completer.
            10 -> {
                val completer = target as CallbackToFutureAdapter.Completer<Any?>
                when (input) {
                    null -> completer.set(null)
                    is CancellationException -> completer.setCancelled()
                    else -> completer.setException(input as Throwable)
                }
            }
        }
    }
}

// Stand-in for camera-pipe's "FetchData" suspend lambda: lists the camera ids and completes the future with them.
package pipe

import androidx.concurrent.futures.CallbackToFutureAdapter
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class FetchDataAction(
    private val fetcher: PresenceFetcher,
    private val completer: CallbackToFutureAdapter.Completer<Any?>,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            completer.set(fetcher.cameraManager.cameraIdList.toList())
        } catch (e: Exception) {
            completer.setException(e)
        }
    }
}

/*
 * Adapts a single target object to many callback interfaces, with the integer kind choosing which
 * behaviour a shared method such as onImageAvailable, execute, attachCompleter, handle, onMessage
 * or then runs. Some overrides only forward to target. Others do the work here: filtering camera
 * frames into a small buffer, reading and trimming event tables inside SQLite transactions,
 * posting a gzip-compressed JSON body over HttpURLConnection, wiring CallbackToFutureAdapter
 * completers into camera and surface shutdown, and answering Flutter method-channel calls about
 * caller-ID permissions, settings and customer data. Every branch casts target to the type it
 * expects, so a wrong kind and target pairing fails with ClassCastException when the callback
 * fires, not when the object is built. Customer-data method calls are handed, together with their
 * Result, to new threads, so onMethodCall returns without replying for them; the other method
 * branches call result themselves before returning.
 */
package app.callerid

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.calls.CallerIdOverlay
import app.calls.CustomerLookupTask
import app.calls.SalonDataTask
import app.task.PluginTask
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.debug.internal.DebugAppCheckProvider
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.encoders.EncodingException
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.lanlalio.salonpro.MainActivity
import com.lanlalio.salonpro.SaveTask
import app.settings.CallerIdSettings
import common.CameraCaptureSession2
import common.CameraEvent
import common.CapturedImage
import common.EventSink
import common.ImageResultHolder
import common.ListenerRegistry
import app.compat.PermissionHelper
import components.ComponentInstance
import components.ComponentSource
import concurrent.ListenableResult
import contexts.DeliveryContext
import core.AutoExposureState
import core.AutoFocusState
import core.AutoWhiteBalanceState
import core.BackendResponse
import core.CameraRegistry
import core.ImageListener
import core.ImageSource
import executors.Executors2
import factory.InstanceFactory
import framework.NoBackupSqliteOpenHelper
import functions.VoidFunction
import futures.AsyncTransform
import futures.FuturePropagation
import futures.ImmediateFutures
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.util.ViewUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lambdas.OneArgFunction
import logging.Logger2
import mapping.ValueMapper
import metrics.DropReason
import metrics.MetricsSnapshot
import payload.UploadResponse
import pipe.FetchDataAction
import pipe.ImageReaderHolder
import pipe.PresenceFetcher
import readers.RowReader
import scheduling.ChannelBinding
import scheduling.MetricsUploader
import sqlite.OpenHelper
import sqlite.OpenHelperConfig
import sqlite.OpenHelperFactory
import store.LocalEventStore
import support.HttpRequest
import support.MetricsBuilder
import support.StoreQuery
import surface.SettableResult
import surface.SurfaceOutputHandle
import synchronization.GuardedAction
import tags.CaptureState
import app.dispatch.TaskRunner
import transport.UploadBackend

/**
 * One callback object for many callback interfaces; [kind] selects the behaviour
 * and [target] is the object that behaviour works on.
 */
class OverlayShowTask(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : InstanceFactory,
    ViewUtils.ViewVisitor,
    GuardedAction,
    CallbackToFutureAdapter.Resolver<Any?>,
    EventSink,
    ImageListener,
    SuccessContinuation<Any?, Any?>,
    Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>,
    AsyncTransform,
    ValueMapper,
    BasicMessageChannel.MessageHandler<Any>,
    MethodChannel.MethodCallHandler,
    OpenHelperFactory {

    /**
     * Forwards the camera event unchanged; target must itself be an EventSink.
     */
    override fun accept(event: CameraEvent) {
        (target as EventSink).accept(event)
    }

    override fun apply(input: Any?): ListenableResult {
        // Treats target as a one-argument function; if that function returns anything other than a
        // ListenableResult, the cast throws ClassCastException here.
        return (target as (Any?) -> Any?).invoke(input) as ListenableResult
    }

    /**
     * Builds a SQLite open helper for the Context held in target, taking the database name and
     * callback from the config.
     */
    override fun create(config: OpenHelperConfig): OpenHelper {
        val context = target as Context
        val databaseName = config.name
        val callback = config.callback
        // A null or empty name is rejected before any helper is built, so a config with name ""
        // throws IllegalArgumentException instead of opening a nameless database.
        if (databaseName == null || databaseName.isEmpty()) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        // The config callback is passed through as it is; only the name is checked.
        return NoBackupSqliteOpenHelper(context, databaseName, callback, true, true)
    }

    /**
     * Kind 8 counts the image and forwards the reader to a capture session, kind 9 drains and
     * closes a stray image, and every other kind filters frames into the holder's ring buffer.
     */
    override fun onImageAvailable(imageReader: ImageSource) {
        when (kind) {
            8 -> {
                val session = target as CameraCaptureSession2
                // The counter is raised under the session lock and before onImageIncoming, so by
                // the time the session handles the reader the count already includes this image.
                synchronized(session.lock) {
                    session.pendingCount++
                }
                session.onImageIncoming(imageReader)
            }
            9 -> {
                try {
                    // Any image that reaches this listener is acquired only to be logged and
                    // closed at once.
                    val image = imageReader.acquireLatestImage()
                    val isImageNull = image == null
                    Logger2.debug("CaptureNode", "OnImageAvailableListener: mCurrentRequest ID = null, image.isNull = $isImageNull")
                    if (image != null) {
                        CallerIdSettings.checkMainThread()
                        Logger2.warn("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $image")
                        image.close()
                    }
                } catch (e: IllegalStateException) {
                    return
                }
            }
            else -> {
                // Frames pass into the buffer only when their capture metadata proves them usable;
                // all others are closed immediately.
                val holder = target as ImageReaderHolder
                try {
                    val image = imageReader.acquireLatestImage()
                    if (image != null) {
                        val ringBuffer = holder.ringBuffer
                        val tagBundle = image.getMetadata()
                        // If the metadata is not a CaptureState or has no capture result, isUsable
                        // stays false and the frame is closed below.
                        val cameraCaptureResult = (tagBundle as? CaptureState)?.captureResult
                        var oldestImage: CapturedImage? = null
                        // Only focused and fully converged frames are kept in the buffer
                        var isUsable = false
                        if (cameraCaptureResult != null) {
                            val afState = cameraCaptureResult.getFocusState()
                            val aeState = cameraCaptureResult.getExposureState()
                            val awbState = cameraCaptureResult.getWhiteBalanceState()
                            // Either locked or passive focus counts as focused, but exposure and
                            // white balance must both be CONVERGED; for example, LOCKED_FOCUSED
                            // with converged exposure and unconverged white balance is rejected.
                            val isFocused = afState == AutoFocusState.LOCKED_FOCUSED || afState == AutoFocusState.PASSIVE_FOCUSED
                            val isConverged = aeState == AutoExposureState.CONVERGED && awbState == AutoWhiteBalanceState.CONVERGED
                            isUsable = isFocused && isConverged
                        }
                        if (isUsable) {
                            // The lock held in ringBuffer.second guards the deque, so the size
                            // check, dequeue and insert happen as one step against other users of
                            // the buffer.
                            synchronized(ringBuffer.second) {
                                val deque = ringBuffer.first
                                // Once the deque holds 3 or more frames, dequeue is called first
                                // and its result kept; the new frame then goes to the front with
                                // addFirst.
                                if (deque.size >= 3) {
                                    oldestImage = ringBuffer.dequeue() as CapturedImage?
                                }
                                deque.addFirst(image)
                            }
                            // The dequeued frame is closed outside the lock, and only when
                            // ringBuffer.third is set and something was actually taken out.
                            if (ringBuffer.third != null && oldestImage != null) {
                                oldestImage!!.close()
                            }
                        } else {
                            // Rejected frames are closed at once rather than stored.
                            image.close()
                        }
                    }
                } catch (e: IllegalStateException) {
                    // The failure is written to Log.e only when Logger2 reports errors as
                    // loggable; otherwise it is dropped silently.
                    if (Logger2.isErrorLoggable()) {
                        Log.e("CXCP", "Failed to acquire latest image")
                    }
                }
            }
        }
    }

    /**
     * The source argument is ignored: every call returns the same instance stored in target.
     */
    override fun create(source: ComponentSource): Any {
        return target as ComponentInstance
    }

    /**
     * Kinds 2, 3 and 4 work on the local event store inside transactions; every other kind
     * schedules pending deliveries, and the result is a snapshot, a deleted-row count or null.
     */
    override fun execute(): Any? {
        return when (kind) {
            2 -> {
                val store = target as LocalEventStore
                // The builder's fields are set to empty starting values before RowReader fills it
                // from the dropped-event rows.
                val request = MetricsBuilder()
                request.start = null
                request.items = ArrayList<Any>()
                request.summary = null
                request.label = ""
                val messagesPerBackend = HashMap<Any, Any>()
                // The read runs in a transaction that is marked successful only after readCursor
                // returns; if it throws, endTransaction still runs in finally and the exception
                // propagates.
                val db = store.getDatabase()
                db.beginTransaction()
                val metrics: MetricsSnapshot
                try {
                    val cursor = db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", emptyArray<String>())
                    val query = RowReader(store, messagesPerBackend, request, 3)
                    metrics = LocalEventStore.readCursor(cursor, query) as MetricsSnapshot
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                metrics
            }
            3 -> {
                val store = target as LocalEventStore
                // Rows older than the configured age are expired; with now 1,000,000 ms and
                // maxAgeMs 600,000, the cutoff is 400,000, so a row at 399,999 goes and a row at
                // exactly 400,000 stays, because the test is strict.
                val nowMs = store.clock.getTime()
                val expireBeforeMs: Long = nowMs - store.config.maxAgeMs
                val db = store.getDatabase()
                db.beginTransaction()
                val rowsDeleted: Int
                try {
                    val selectionArgs = arrayOf<String>(expireBeforeMs.toString())
                    // Expired rows are counted per transport and recorded as MESSAGE_TOO_OLD
                    // before the delete, using the same cutoff argument and the same transaction,
                    // so the recorded counts cover exactly the rows deleted.
                    val cursor = db.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        selectionArgs
                    )
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        // The cursor is closed in finally, so it is released even when
                        // recordDropped throws.
                        cursor.close()
                    }
                    // delete returns how many rows it removed, and that count is the result of
                    // this branch.
                    rowsDeleted = db.delete("events", "timestamp_ms < ?", selectionArgs)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                rowsDeleted
            }
            4 -> {
                // Clearing the dropped-event counters and stamping the last upload time share one
                // transaction, so either both changes are committed or neither is.
                val store = (target as MetricsUploader).eventStore
                val db = store.getDatabase()
                db.beginTransaction()
                try {
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The current clock time is a Long, so concatenating it into the SQL yields a
                    // plain numeric literal.
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()).execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                null
            }
            else -> {
                val binding = target as ChannelBinding
                // Every DeliveryContext returned by the store query is scheduled with the same
                // arguments, 1 and false; an empty result schedules nothing.
                for (i in binding.store.runInTransaction(StoreQuery(3)) as Iterable<*>) {
                    val job = i as DeliveryContext
                    binding.scheduler.schedule(job, 1, false)
                }
                null
            }
        }
    }

    @Throws(IOException::class)
    fun sendRequest(request: HttpRequest): BackendResponse {
        val backend = target as UploadBackend
        val targetUrl = request.url
        val TAG = CallerIdSettings.getLogTag("CctTransportBackend")
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, String.format("Making request to: %s", targetUrl))
        }
        // The cast assumes an http or https URL; any other scheme fails here with
        // ClassCastException.
        val connection = targetUrl.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(backend.readTimeout)
        connection.setDoOutput(true)
        // Redirects are not followed automatically; 301, 302 and 307 are returned below together
        // with their Location so the caller can decide whether to retry.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        // The request body is gzip-compressed to match Content-Encoding, and Accept-Encoding lets
        // the server compress its reply, which is handled further down.
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is sent only when the request carries an API key.
        val apiKey = request.apiKey
        apiKey?.let { key ->
            connection.setRequestProperty("X-Goog-Api-Key", key)
        }
        try {
            // Closing the gzip stream at the end of its use block finishes the compressed data
            // before the connection's output stream is closed.
            connection.getOutputStream().use { outputStreamStrict ->
                GZIPOutputStream(outputStreamStrict).use { gzipOutputStream ->
                    val writer = BufferedWriter(OutputStreamWriter(gzipOutputStream))
                    backend.encoder.encode(request.body, writer)
                }
            }
        } catch (e: ConnectException) {
            CallerIdSettings.logError(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return BackendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            CallerIdSettings.logError(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return BackendResponse(500, null, 0L)
        } catch (e: EncodingException) {
            CallerIdSettings.logError(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return BackendResponse(400, null, 0L)
        } catch (e: IOException) {
            CallerIdSettings.logError(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return BackendResponse(400, null, 0L)
        }
        // Reading the status code is outside the try, so an IOException here propagates to the
        // caller under the declared @Throws.
        val responseCode = connection.getResponseCode()
        val statusTag = CallerIdSettings.getLogTag("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        CallerIdSettings.logDebug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        CallerIdSettings.logDebug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // A redirect is returned with its Location parsed into a URL and no delay; a missing
        // header makes the URL constructor throw.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val newLocation = connection.getHeaderField("Location")
            return BackendResponse(responseCode, URL(newLocation), 0L)
        }
        // Any other non-200 status, such as 404 or 503, is returned as it is, with no redirect and
        // a delay of 0.
        if (responseCode != 200) {
            return BackendResponse(responseCode, null, 0L)
        }
        return connection.getInputStream().use { inputStream ->
            val inputStreamMaybeReplacing: InputStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            inputStreamMaybeReplacing.use { stream ->
                val bufferedReader = BufferedReader(InputStreamReader(stream))
                // The delay reported to the caller is whatever UploadResponse parses from the body
                // of a 200 reply.
                BackendResponse(responseCode, null, UploadResponse.parse(bufferedReader).delayMillis)
            }
        }
    }

    override fun handle(provider: Provider<Any?>) {
        // Kind 16 hands target and provider to FirebaseAppCheckTokenProvider.a; every other kind
        // hands them to FirebaseAuthCredentialsProvider.b.
        when (kind) {
            16 -> FirebaseAppCheckTokenProvider.a(target as FirebaseAppCheckTokenProvider, provider)
            else -> FirebaseAuthCredentialsProvider.b(target as FirebaseAuthCredentialsProvider, provider)
        }
    }

    /**
     * CallbackToFutureAdapter calls this as soon as a future is created, and the returned string
     * serves as that future's debug tag; each branch stores the completer or arranges for
     * something else to complete it.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            6 -> {
                val holder = target as ImageResultHolder
                // The worker is stopped first; the listener registry is reset only if its lazy
                // holder was already initialized, so shutdown never creates the registry just to
                // clear it.
                holder.worker.stop()
                if (holder.lazyTracker.isInitialized()) {
                    val state = holder.lazyTracker.value as ListenerRegistry
                    synchronized(state.lock) {
                        state.listener.disable()
                        state.entries.clear()
                        // Disabling the listener, clearing entries and resetting lastValue to -1
                        // happen under one lock, so other threads never see a half-cleared
                        // registry.
                        state.lastValue = -1
                    }
                }
                val repository = holder.cameraRegistry
                // With no cameras registered, the existing deinit future is reused, or a completed
                // one is returned when there is none.
                val deferredShutdown: ListenableResult = synchronized(repository.lock) {
                    val cameraMap = repository.cameras
                    if (cameraMap.isEmpty()) {
                        repository.deinitFuture ?: ImmediateFutures.completed
                    } else {
                        var shutdownFuture: ListenableResult? = repository.deinitFuture
                        if (shutdownFuture == null) {
                            // getFuture calls attachCompleter straight away with kind 10, which
                            // stores the completer on the repository; because JVM monitors are
                            // reentrant, kind 10 taking repository.lock again here does not
                            // deadlock.
                            shutdownFuture = CallbackToFutureAdapter.getFuture(OverlayShowTask(repository, 10))
                            repository.deinitFuture = shutdownFuture
                        }
                        // Each camera is moved into releasingCameras before its release starts,
                        // and a listener built from the repository and that camera is attached to
                        // each release future on the direct executor.
                        repository.releasingCameras.addAll(repository.cameras.values)
                        for (camera in repository.cameras.values) {
                            camera.release().addListener(TaskRunner(15, repository, camera), Executors2.directExecutor())
                        }
                        // Clearing the map means a later call finds it empty and gets back the
                        // same deinit future instead of releasing the cameras a second time.
                        repository.cameras.clear()
                        shutdownFuture
                    }
                }
                // The outer completer is handed to a TaskRunner with the holder, which runs on the
                // holder's executor once the repository shutdown future finishes.
                deferredShutdown.addListener(TaskRunner(5, holder, completer), holder.executor)
                return "CameraX shutdownInternal"
            }
            10 -> {
                val repository = target as CameraRegistry
                synchronized(repository.lock) {
                    // The completer is stored under the repository lock, so code completing the
                    // deinit future reads it consistently.
                    repository.deinitCompleter = completer
                }
                return "CameraRepository-deinit"
            }
            11 -> {
                val future = target as ListenableResult
                // The false flag is passed straight to FuturePropagation.propagate, which links
                // the target future to the completer on the direct executor.
                FuturePropagation.propagate(false, future, completer, Executors2.directExecutor())
                return "nonCancellationPropagating[$future]"
            }
            12 -> {
                val future = target as SettableResult
                // The completer is kept on the settable result so that result can complete its own
                // future later.
                future.completer = completer
                return "SettableFuture hashCode: ${future.hashCode()}"
            }
            13 -> {
                val output = target as SurfaceOutputHandle
                // The completer stays on the surface output until its close path completes it.
                output.closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
            25 -> {
                val job = target as Job
                // When the coroutine Job finishes, its completion handler receives the completer,
                // tying the future to the Job's end.
                job.invokeOnCompletion(OneArgFunction(completer, 10))
                return "Job.asListenableFuture"
            }
            else -> {
                val presenceFetcher = target as PresenceFetcher
                // The fetch runs as a coroutine in the fetcher's own scope, and FetchDataAction
                // receives the completer so the future completes when the fetch does.
                presenceFetcher.scope.launch(block = FetchDataAction(presenceFetcher, completer, null))
                return "FetchData for PipeCameraPresence0"
            }
        }
    }

    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any>) {
        when (kind) {
            // Kind 22 sends the message and reply to GenerateInterfaces.a; every other kind sends
            // them to MultiFactoResolverHostApi.e.
            22 -> GeneratedAndroidFirebaseAuth.GenerateInterfaces.a(target as GeneratedAndroidFirebaseAuth.GenerateInterfaces, message, reply)
            else -> GeneratedAndroidFirebaseAuth.MultiFactoResolverHostApi.e(target as GeneratedAndroidFirebaseAuth.MultiFactoResolverHostApi, message, reply)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each method name below sends exactly one reply unless its work moves to a thread or
        // throws; an unknown name is answered with notImplemented.
        val activity = target as MainActivity
        when (call.method) {
            "requestPermissions" -> {
                val requestCode = 1
                // True is sent as soon as the request is issued, before the user answers, so it
                // does not mean the permission was granted.
                PermissionHelper.requestPermissions(activity, arrayOf("android.permission.READ_PHONE_STATE"), requestCode)
                result.success(true)
                return
            }
            "requestRuntimePermissions" -> {
                val permissions = ArrayList<String>()
                permissions.add("android.permission.READ_PHONE_STATE")
                permissions.add("android.permission.READ_CALL_LOG")
                permissions.add("android.permission.CALL_PHONE")
                // POST_NOTIFICATIONS is requested only on API 33 and above, where it is a runtime
                // permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions.add("android.permission.POST_NOTIFICATIONS")
                }
                PermissionHelper.requestPermissions(activity, permissions.toTypedArray(), 100)
                result.success(true)
                return
            }
            "checkPermissions" -> {
                val granted = PermissionHelper.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE")
                result.success(granted == PackageManager.PERMISSION_GRANTED)
                return
            }
            "checkAllPermissions" -> {
                val permsMap = HashMap<String, Any>()
                permsMap["readPhoneState"] = PermissionHelper.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
                permsMap["readCallLog"] = PermissionHelper.checkSelfPermission(activity, "android.permission.READ_CALL_LOG") == PackageManager.PERMISSION_GRANTED
                permsMap["callPhone"] = PermissionHelper.checkSelfPermission(activity, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED
                // Overlay permission is read from Settings rather than from the permission
                // checker.
                permsMap["overlay"] = Settings.canDrawOverlays(activity)

                val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
                permsMap["batteryOptimDisabled"] = pm != null && pm.isIgnoringBatteryOptimizations(activity.getPackageName())
                // Below API 33 notifications need no runtime grant, so they are reported as
                // allowed.
                permsMap["notifications"] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) (PermissionHelper.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) else true

                result.success(permsMap)
                return
            }
            "openBatterySettings" -> {
                // Opens the system prompt to exempt this package from battery optimisation;
                // NEW_TASK lets it start as its own task.
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + activity.getPackageName())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                result.success(true)
                return
            }
            "disableBatteryOptimizations" -> {
                try {
                    val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
                    if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                        intent.data = Uri.parse("package:" + activity.getPackageName())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(intent)
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                } catch (e: Exception) {
                    result.error("BATTERY_OPT_ERROR", e.message, null)
                }
                return
            }
            "syncCustomers" -> {
                val args = call.arguments as Map<String, Any>
                val customers = args["customers"] as List<Map<String, Any>>?
                val salonIdArg = if (args["salonId"] != null) args["salonId"].toString().trim() else null
                val effectiveSalonId = if (!salonIdArg.isNullOrEmpty()) {
                    salonIdArg
                } else {
                    CallerIdSettings.getActiveSalonId(activity)
                }
                if (!effectiveSalonId.isNullOrEmpty()) {
                    CallerIdSettings.setSalonId(activity, effectiveSalonId)
                }
                // The sync runs on a new thread and PluginTask gets the Result, so no reply is
                // sent from here.
                Thread(PluginTask(activity, customers, effectiveSalonId, result)).start()
                return
            }
            "setCallerIdEnabled" -> {
                // A missing enabled argument counts as true; only an explicit false disables
                // caller ID and dismisses any visible overlay.
                val enabled = (call.argument<Boolean>("enabled")) != false
                CallerIdSettings.setCallerIdEnabled(activity, enabled)
                if (!enabled) {
                    CallerIdOverlay.INSTANCE.postDismiss()
                }
                result.success(enabled)
                return
            }
            "getCustomerByPhoneNumber" -> {
                val phoneNumber = call.argument<String>("phoneNumber")
                // The phone-number lookup and the suffix lookup below use the same task and differ
                // only in their last argument.
                Thread(CustomerLookupTask(activity, phoneNumber, result, 1)).start()
                return
            }
            "findCustomerBySuffix" -> {
                val lastDigits = call.argument<String>("lastDigits")
                Thread(CustomerLookupTask(activity, lastDigits, result, 0)).start()
                return
            }
            "upsertCustomer" -> {
                val args = call.arguments<Map<String, Any>>()
                Thread(SaveTask(activity, args, result, 5)).start()
                return
            }
            "getCustomerCount" -> {
                // Count, call-log and delete-all requests all run SalonDataTask on new threads,
                // told apart only by the last argument.
                Thread(SalonDataTask(activity, result, 1)).start()
                return
            }
            "getCallLogs" -> {
                Thread(SalonDataTask(activity, result, 2)).start()
                return
            }
            "deleteAllCustomers" -> {
                Thread(SalonDataTask(activity, result, 0)).start()
                return
            }
            "deleteCustomerByPhone" -> {
                val phoneToDelete = call.argument<String>("phone")
                val salonArg = call.argument<String>("salonId")
                // A null or blank salonId falls back to the active one; unlike syncCustomers, a
                // given id is not trimmed and not saved.
                val resolvedSalonId = if (salonArg == null || salonArg.trim().isEmpty()) CallerIdSettings.getActiveSalonId(activity) else salonArg
                Thread(PluginTask(activity, phoneToDelete, resolvedSalonId, result)).start()
                return
            }
            "setActiveSalonId" -> {
                val salonIdParam = call.argument<String>("salonId")
                // A missing salonId is stored as an empty string.
                CallerIdSettings.setSalonId(activity, salonIdParam ?: "")
                result.success(true)
                return
            }
            "openOverlaySettings" -> {
                activity.requestOverlayPermission()
                result.success(true)
                return
            }
            "openNotificationSettings" -> {
                // The notification settings screen opens only on API 26 and above, but true is
                // returned either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                        putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    activity.startActivity(notificationIntent)
                }
                result.success(true)
                return
            }
            "openCallerIdPermissionSettings" -> {
                try {
                    val appDetailsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    appDetailsIntent.data = Uri.parse("package:" + activity.getPackageName())
                    appDetailsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(appDetailsIntent)
                } catch (ignored: Exception) {}
                activity.requestOverlayPermission()
                result.success(true)
                return
            }
            "testCallerIdCard" -> {
                val canOverlay = Settings.canDrawOverlays(activity)
                // Without overlay permission the call replies with an error and then asks for the
                // permission, so no card is shown this time.
                if (!canOverlay) {
                    result.error("NO_OVERLAY", "Diğer uygulamaların üzerinde gösterme izni gerekli", null)
                    activity.requestOverlayPermission()
                    return
                }
                val phoneNumber = call.argument<String>("phoneNumber")
                // A null or blank number is replaced by a fixed sample number, and the number is
                // trimmed before the card is shown.
                val testNumber = if (phoneNumber == null || phoneNumber.trim().isEmpty()) "0532 000 00 00" else phoneNumber
                try {
                    CallerIdOverlay.INSTANCE.showCallerId(activity, testNumber.trim(), "test")
                    result.success(true)
                } catch (e: Exception) {
                    result.error("TEST_FAILED", e.message, null)
                }
                return
            }
            "startCallerIdService" -> {
                // Starting only enables the setting; stopping also dismisses any card already on
                // screen.
                CallerIdSettings.setCallerIdEnabled(activity, true)
                result.success(null)
                return
            }
            "stopCallerIdService" -> {
                CallerIdSettings.setCallerIdEnabled(activity, false)
                CallerIdOverlay.INSTANCE.postDismiss()
                result.success(null)
                return
            }
            "hideCallerIdCard" -> {
                CallerIdOverlay.INSTANCE.postDismiss()
                result.success(true)
                return
            }
            "makeDirectCall" -> {
                val number = call.argument<String>("phoneNumber")
                // A null or empty number is rejected; otherwise ACTION_DIAL opens the dialer with
                // the number filled in and does not place the call.
                if (number != null && number.isNotEmpty()) {
                    val dialIntent = Intent(Intent.ACTION_DIAL)
                    dialIntent.data = Uri.parse("tel:$number")
                    activity.startActivity(dialIntent)
                    result.success(true)
                } else {
                    result.error("INVALID_ARGUMENT", "Telefon numarası gerekli", null)
                }
                return
            }
            else -> {
                // Unrecognised method names fall through to notImplemented.
                result.notImplemented()
                return
            }
        }
    }

    override fun run(view: View): Boolean {
        return ViewUtils.b(target as Array<Class<*>>, view)
    }

    /**
     * Kind 14 expects a String result, and every other kind an AppCheckToken; a result of the
     * wrong type throws ClassCastException before any delegate runs.
     */
    override fun then(result: Any?): Task<Any?> {
        return when (kind) {
            14 -> DebugAppCheckProvider.a(target as DebugAppCheckProvider, result as String)
            else -> DefaultFirebaseAppCheck.c(target as DefaultFirebaseAppCheck, result as AppCheckToken)
        } as Task<Any?>
    }

    override fun map(input: Any?): Any? {
        // The input is passed straight to the function stored in target, and its return value
        // becomes the mapped value.
        return (target as VoidFunction).invoke(input)
    }

    @Throws(FirebaseFirestoreException::class)
    override fun then(task: Task<Any?>): Any? {
        return Transaction.a(target as Transaction, task)
    }
}

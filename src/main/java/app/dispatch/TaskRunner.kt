/*
 * Dispatches a single deferred action picked by an integer kind, casting the stored target and
 * argument to the types that kind expects and making the matching call when run() executes. The
 * same Runnable serves unrelated work: cancelling coroutine scopes and WorkManager work, finishing
 * scheduled jobs, tearing down a camera presence source, wiring GL surfaces for single and dual
 * surface processors, diffing file hashes, and replying to Flutter method calls. Kind and both
 * values are fixed at construction, so each kind must be paired with matching object types; a
 * mismatch shows up as a ClassCastException only at run time. Any kind not matched, including
 * negative values, falls through to the final branch.
 */
package app.dispatch

import lambdas.OneArgFunction
import app.contacts.copyStream

import workstore.PreferenceEntry

import workops.SerialQueue
import workops.WorkCanceller

import logging.Logger2

import listeners.SurfaceRequestListener

import pipecontrol.PipeController

import watchers.LifecycleWatcher

import app.settings.CallerIdSettings
import common.CameraCaptureSession2
import common.ImageResultHolder
import camera.CameraUseCaseKey
import camera.ClosableResource
import camera.ListenerNotifier
import camera.PendingSurface
import camera.ShutdownableExecutor
import camera.SurfaceOutputEvent
import camera.SurfaceRequestReceiver

import core.ImageListener
import camerabase.CameraInfoHolder
import core.CameraHandle
import core.CameraRegistry
import camerabase.CameraStateObserver
import camerabase.DeferredSurface
import camerabase.ProviderState

import storage.SqliteQuery

import processing.SurfaceOutput
import processing.SurfaceProcessor
import processing.SurfaceReleaseCallback

import dualprocessing.DualSurfaceProcessor
import dualprocessing.DualSurfaceReleaseCallback

import glcheck.GlChecks

import outputs.OutputCloseListener

import filewatch.ChangeType
import filewatch.ChangeWatcher
import filewatch.FileChange

import contacts.ContactPickerHost

import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.graphics.SurfaceTexture
import android.provider.ContactsContract
import androidx.concurrent.futures.CallbackToFutureAdapter
import android.util.Log
import android.view.Surface

import androidx.fragment.app.FragmentActivity
import androidx.work.impl.WorkDatabase

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.firestore.core.ActivityScope

import io.flutter.plugin.common.MethodChannel

import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

import java.util.function.Consumer

import workmanager.WorkManagerCore

// Runs one of several deferred actions, chosen by kind, on target and argument.
class TaskRunner(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() { when (kind) {
        0 -> {
            // Both refs must already hold CoroutineScope instances; the second scope is cancelled
            // only if cancelling the first returns normally.
            val first = target as Ref.ObjectRef<*>
            val second = argument as Ref.ObjectRef<*>
            (first.element as CoroutineScope).cancel(null)
            (second.element as CoroutineScope).cancel(null)
        }
        // Cancels every work spec the query returns, then records when that happened.
        1 -> {
            val db = target as WorkDatabase
            val s = argument as WorkManagerCore
            val dao = db.workSpecDao()
            // The query binds no arguments, hence the zero count; it selects the id of each row
            // whose state is none of the three listed values.
            val query = SqliteQuery.obtain(0, "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5)")
            val database = dao.database
            // Checks that this query is not running inside a suspending transaction before the
            // database is touched.
            database.assertNotSuspendingTransaction()
            val cursor = database.query(query)
            // All ids are read into a list before any cancellation, so the cursor is closed and
            // the query released in finally even if reading throws.
            val ids = try {
                val list = ArrayList<String>(cursor.count)
                while (cursor.moveToNext()) { list.add(cursor.getString(0)) }
                list
            } finally {
                cursor.close()
                query.release()
            }
            // Cancellation starts only after the cursor is closed, and each id goes through the
            // same call that kind 2 uses for a single id.
            for (workSpecId in ids) { WorkCanceller.cancel(workSpecId, s) }
            // Stores wall-clock milliseconds under a fixed key, written only after every id has
            // been cancelled without an exception.
            db.preferenceDao().insertPreference(PreferenceEntry("last_cancel_all_time_ms", System.currentTimeMillis()))
        }
        2 -> {
            val s = target as WorkManagerCore
            // The UUID is passed in string form, the same form as the ids that kind 1 reads from
            // the table.
            WorkCanceller.cancel((argument as UUID).toString(), s)
        }
        // Passing false to jobFinished tells the job scheduler that this job does not need to be
        // rescheduled.
        3 -> { (target as JobInfoSchedulerService).jobFinished(argument as JobParameters,false) }
        // Kinds 4 and 7 differ only in which source object is handed to the listener.
        4 -> { (argument as ImageListener).onImageAvailable(target as LifecycleWatcher) }
        // Tears down a camera presence source, shuts down its executor and thread, then completes
        // the future that is waiting on this teardown.
        5 -> {
            val cameraNode = target as ImageResultHolder
            val completer = argument as CallbackToFutureAdapter.Completer<Any?>
            val state = cameraNode.presenceState
            // getAndSet makes the stop run once: only the first call clears the scanner, cancels
            // collection and closes the pipe session; later calls skip straight to the thread
            // shutdown and completion.
            if (!state.stopped.getAndSet(true)) {
                val scanner = state.cameraIdScanner
                // active is cleared before the lock is taken, then the current value, retry count
                // and pending queue are reset together under the scanner lock.
                scanner.active = false
                synchronized(scanner.lock) { scanner.current = null; scanner.retryCount = 0; scanner.pending.clear() }
                val presence = state.presenceFetcher
                Log.i("PipePresenceSrc", "Stopping camera ID flow collection.")
                // compareAndSet ensures the collection job is cancelled and dropped at most once,
                // even if another path also stops collection.
                if (presence.collecting.compareAndSet(true, false)) {
                    presence.collectionJob?.cancel(null)
                    presence.collectionJob = null
                }
                // Checking isInitialized first avoids creating the lazy session just to close it.
                if (state.pipeSession.isInitialized()) {
                    val existing = state.pipeSession.value
                    synchronized(existing.lock) {
                        // check throws IllegalStateException if the session is already closed, so
                        // a second close is an error rather than a no-op.
                        check(!existing.closed)
                        (existing.pipe.controllerRef.get() as PipeController).shutdown()
                        existing.closed = true
                    }
                }
            }
            // An executor of the shutdownable type is shut down under its lock, and only if not
            // already shut down, before the handler thread quits; other executor types are left
            // running.
            if (cameraNode.handlerThread != null) {
                val executor = cameraNode.executor
                if (executor is ShutdownableExecutor) {
                    synchronized(executor.lock) { if (!executor.delegate.isShutdown) { executor.delegate.shutdown() } }
                }
                cameraNode.handlerThread.quit()
            }
            // Reached after any teardown that returns normally, including when the state was
            // already stopped; if an earlier step throws, the completer is never set.
            completer.set(null)
        }
        // The argument resource is optional, and it is not closed if closing the target throws.
        6 -> {
            (target as ClosableResource).close()
            (argument as ClosableResource?)?.close()
        }
        7 -> { (argument as ImageListener).onImageAvailable(target as CameraCaptureSession2) }
        8 -> { (target as SurfaceRequestReceiver).onSurfaceRequested(argument as PendingSurface) }
        9 -> { copyStream(target as InputStream, argument as OutputStream) }
        // Kind 10 replies with argument as the success value; kind 11 reports argument as the
        // error message under a fixed code with no details.
        10 -> { (target as MethodChannel.Result).success(argument) }
        11 -> { (target as MethodChannel.Result).error("flutter_contacts_error", argument as String, null) }
        // Removes every cached entry whose camera id equals the camera id of any key in the set,
        // not only the exact keys. Example: the set holds a key for camera A, and the map has keys
        // for A preview, A capture and B preview; both A entries go and B stays.
        12 -> {
            val cameraRepo = target as ProviderState
            val r = argument as Set<CameraUseCaseKey>

            val cameraManager = cameraRepo.store
            // Must run on the main thread; this check comes before the lock is taken.
            CallerIdSettings.checkMainThread()
            synchronized(cameraManager.lock) {
                // Matches are collected first and removed after the key loop, because removing
                // from the map while iterating its keys can throw.
                val toRemove = ArrayList<CameraUseCaseKey>()
                for (ids in r) {
                    toRemove.clear()
                    for (key in cameraManager.cameraMap.keys) {
                        if ((key as CameraUseCaseKey).cameraId.equals(ids.cameraId)) { toRemove.add(key) }
                    }
                    for (key in toRemove) { cameraManager.cameraMap.remove(key) } } }
        }
        // Kind 14 registers the observer that kind 13 removes; kind 13 reaches the state through
        // the handle's camera info, kind 14 through the holder directly.
        13 -> { (target as CameraHandle).cameraInfo().cameraState().removeObserver(argument as CameraStateObserver) }
        14 -> { (target as CameraInfoHolder).cameraState().observeForever(argument as CameraStateObserver) }
        // Runs when a camera leaves the releasing set. When the set becomes empty, the pending
        // deinit is completed and both completer and future are cleared, so a later deinit starts
        // fresh; the !! requires a completer to exist at that point.
        15 -> {
            val listenerRegistry = target as CameraRegistry
            val listener = argument as CameraHandle
            synchronized(listenerRegistry.lock) { listenerRegistry.releasingCameras.remove(listener)
                if (listenerRegistry.releasingCameras.isEmpty()) {
                    listenerRegistry.deinitCompleter!!.set(null)
                    listenerRegistry.deinitCompleter = null
                    listenerRegistry.deinitFuture = null } } }
        // Blocks until the termination future finishes. On success, the shared used count drops by
        // one and the debug counts are printed; any failure is logged with the captured stack
        // trace and rethrown with the closed flag and use count, read under the surface lock.
        16 -> {
            val force = target as DeferredSurface
            val stackTrace = argument as String
            try {
                force.terminationFuture.get()
                force.printGlobalDebugCounts(
                    DeferredSurface.usedCount.decrementAndGet(),
                    DeferredSurface.totalCount.get(),
                    "Surface terminated"
                )
            } catch (e1: Exception) {
                Logger2.error("DeferrableSurface", "Unexpected surface termination for $force\nStack Trace:\n$stackTrace")
                synchronized(force.lock) {
                    val surface = force
                    throw IllegalArgumentException(
                        String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            surface,
                            surface.closed,
                            surface.useCount
                        ),
                        e1
                    )
                } } }
        // The latch is counted down in finally, so a thread awaiting it is released even when the
        // action throws.
        17 -> {
            val agent = target as Runnable
            val latch = argument as CountDownLatch
            try {
                agent.run()
            } finally {
                latch.countDown()
            } }
        // As in kind 17, the queue schedules its next task whether or not this task throws.
        18 -> { val runn = target as Runnable
            val leakManager = argument as SerialQueue
            try {
                runn.run()
            } finally {
                leakManager.scheduleNext()
            } }
        // The output's surface is obtained for the GL executor with a close listener, registered
        // with the renderer, then stored in outputSurfaces under its output.
        19 -> { val cam = target as SurfaceProcessor
            val output = argument as SurfaceOutput
            val surface2 = output.getSurface(
                cam.glExecutor,
                OutputCloseListener(1, cam, output)
            )
            cam.renderer.registerOutputSurface(surface2)
            cam.outputSurfaces.put(
                output,
                surface2
            ) }
        // Creates the input surface for a request; both GL checks must pass before the texture id
        // is used, and the SurfaceTexture is sized to the requested resolution.
        20 -> { val camx = target as SurfaceProcessor
            val request = argument as PendingSurface
            // inputCount rises before the checks, so it still counts a request whose check throws.
            camx.inputCount++
            val o = camx.renderer
            GlChecks.checkInitialized(o.initialized, true)
            GlChecks.checkGlThread(o.glThread)
            val oesTextureId = o.textureId
            val st = SurfaceTexture(oesTextureId)
            st.setDefaultBufferSize(
                request.resolution.width,
                request.resolution.height
            )
            val sur = Surface(st)
            val mExecutor = camx.glExecutor
            val listener = SurfaceRequestListener(8, camx, request)
            // Listener and executor are set and the transformation info is read under one lock;
            // info already present is delivered at once through the GL executor, and null info
            // sends nothing now.
            val info = synchronized(request.lock) { request.listener = listener
                request.listenerExecutor = mExecutor
                request.transformationInfo }
            info?.let {
                mExecutor.execute(ListenerNotifier(listener, it, 0))
            }
            request.provideSurface(
                sur,
                camx.glExecutor,
                SurfaceReleaseCallback(
                    camx,
                    request,
                    st,
                    sur
                )
            )
            // Frames from this texture are reported to the processor on its GL handler.
            st.setOnFrameAvailableListener(
                camx,
                camx.glHandler
            ) }
        21 -> {
            val identifier = target as SurfaceOutput
            val consumer = argument as AtomicReference<*>
            (consumer.get() as Consumer<SurfaceOutputEvent>).accept(
                SurfaceOutputEvent(
                    identifier
                )
            ) }
        // Dual form of kind 20: the request's primary flag picks which renderer texture id backs
        // the new SurfaceTexture and which field stores it; only the secondary texture gets a
        // frame listener here.
        22 -> { val ec = target as DualSurfaceProcessor
            val request = argument as PendingSurface
            ec.inputCount++
            val d = ec.renderer
            val isPrimary = request.isPrimary
            val size = request.resolution
            GlChecks.checkInitialized(d.initialized, true)
            GlChecks.checkGlThread(d.glThread)
            val texture = if (isPrimary) d.primaryTextureId else d.secondaryTextureId
            val surfaceTexture = SurfaceTexture(texture)
            surfaceTexture.setDefaultBufferSize(size.width, size.height)
            val surface = Surface(surfaceTexture)
            request.provideSurface(
                surface,
                ec.glExecutor,
                DualSurfaceReleaseCallback(
                    ec,
                    surfaceTexture,
                    surface
                )
            )
            if (isPrimary) { ec.primaryTexture = surfaceTexture } else { ec.secondaryTexture = surfaceTexture;
                surfaceTexture.setOnFrameAvailableListener(ec, ec.glHandler) }
            }
        // Same steps as kind 19 for the dual processor, with the close listener built with 2
        // instead of 1.
        23 -> { val ecw = target as DualSurfaceProcessor
            val outputw = argument as SurfaceOutput
            val surface2w = outputw.getSurface(
                ecw.glExecutor,
                OutputCloseListener(2, ecw, outputw)
            )
            ecw.renderer.registerOutputSurface(surface2w)
            ecw.outputSurfaces.put(outputw, surface2w) }
        // Example: old hashes {a:1, b:2, c:3} and new hashes {a:1, b:5, d:4} give ADDED d and
        // UPDATED b in the first loop, then REMOVED c; a produces nothing.
        24 -> { val manager = target as ChangeWatcher
            val hashes = argument as Map<String, Int?>
            val lw = manager.hashSource.value
            val callback = OneArgFunction(manager, 7)
            val newHashes = lw.computeHashes()
            // Compare the fresh hashes with the previous ones: added, updated, then removed entries
            val changes = ArrayList<FileChange>()
            for ((key, newHash) in newHashes) {
                if (!hashes.containsKey(key)) { changes.add(FileChange(ChangeType.ADDED, key)); continue }
                val oldHash = hashes[key]
                // A null old hash for a key that exists counts as changed.
                if (oldHash == null || oldHash != newHash) { changes.add(FileChange(ChangeType.UPDATED, key)) } }
            for (path in hashes.keys) { if (!newHashes.containsKey(path)) { changes.add(FileChange(ChangeType.REMOVED, path)) } }
            val filteredChanges = changes.toList()
            // The callback fires only when something changed, but lastHashes is replaced either
            // way, so the next diff starts from these hashes.
            filteredChanges.takeIf { !it.isEmpty() }
                ?.let { nonEmptyChanges -> callback.invoke(nonEmptyChanges) }
            manager.lastHashes = newHashes }
        25 -> { val mgr = target as ChangeWatcher
            val path = argument as String
            // Does nothing when no event sink is set.
            mgr.eventSink?.success(path) }
        // Opens the system contact picker; the pick is returned to the activity's onActivityResult
        // under the host's request code.
        26 -> { val activity = target as Activity
            val fallback = argument as ContactPickerHost
            val intent = Intent(Intent.ACTION_PICK).setType(ContactsContract.Contacts.CONTENT_TYPE)
            activity.startActivityForResult(intent, fallback.pickRequestCode) }
        27 -> { DefaultFirebaseAppCheck.a(target as DefaultFirebaseAppCheck, argument as AppCheckToken) }
        28 -> { DefaultFirebaseAppCheck.g(target as DefaultFirebaseAppCheck, argument as TaskCompletionSource<Void?>) }
        else -> { ActivityScope.a(target as FragmentActivity, argument as Runnable) } }
    }
}

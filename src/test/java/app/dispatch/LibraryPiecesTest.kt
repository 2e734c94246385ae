/*
 * Builds each library piece directly from hand-made inputs, runs one task or helper, and checks
 * what comes out: recorded channel replies, started intents, database rows, emitted events or
 * returned values. Rec collects every MethodChannel reply in order, so several tasks can share one
 * recorder and be compared as one list. The tests share only the Robolectric application context,
 * and each test builds its own databases, files, server and threads. TaskRunner, PluginTask and
 * OverlayShowTask are built with a different integer for each piece exercised, and the assertions
 * show which behaviour each integer reached.
 */
package app.dispatch

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics as CC
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.HandlerThread
import android.os.Looper
import android.provider.ContactsContract
import android.text.TextDirectionHeuristics as TD
import android.text.TextPaint
import android.util.Size
import android.util.SizeF
import androidx.concurrent.futures.CallbackToFutureAdapter as CFA
import androidx.work.impl.WorkDatabase
import app.bridge.ResultSink
import app.callerid.OverlayShowTask
import app.calls.ErrorResultTask
import app.channel.ResultHolder
import app.common.WorkSpec
import app.contacts.*
import app.ringtone.PickerRequest
import app.task.PluginTask
import app.text.TextLayoutParams
import app.utils.*
import app.work.WorkScheduler
import app.work.schedulers.WorkItem
import camera.*
import camerabase.*
import com.sun.net.httpserver.HttpServer
import common.*
import contacts.ContactPickerHost
import core.*
import dev.steenbakker.mobile_scanner.*
import dualprocessing.*
import filewatch.*
import hashing.HashScanner
import io.flutter.plugin.common.*
import java.io.*
import java.net.*
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.*
import java.util.zip.*
import kotlinx.coroutines.Job
import metrics.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import payload.LogBatch
import pipe.*
import pipecontrol.PipeController
import pipeline.PipeSession
import processing.*
import scheduling.*
import store.LocalEventStore
import support.HttpRequest
import tags.*
import transport.UploadBackend
import workmanager.WorkManagerCore

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    /**
     * A success is stored as ["ok", value] and an error as [code, message, details].
     * notImplemented stores nothing, so it leaves calls unchanged.
     */
    class Rec : MethodChannel.Result {
        val calls = ArrayList<List<Any?>>()
        override fun success(r: Any?) { calls += listOf("ok", r) }
        override fun error(c: String?, m: String?, d: Any?) { calls += listOf(c, m, d) }
        override fun notImplemented() {}
    }
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Wraps assertThrows so the body can be a plain Kotlin lambda that returns Unit.
     */
    private fun <T : Throwable> fails(c: Class<T>, f: () -> Unit) { assertThrows(c) { f() } }

    @Test fun repliesAndIntents() {
        val r = Rec()
        // With the result first, the reply has code "ERROR" and the exception's message. With the
        // exception first, each scanner exception gets its own code, and a plain IOException gets
        // the generic one.
        ErrorResultTask(r, Exception("boom")).run()
        listOf(AlreadyStarted(), CameraError(), NoCamera(), IOException()).forEach { ErrorResultTask(it, r).run() }
        assertEquals(listOf("ERROR", "MOBILE_SCANNER_ALREADY_STARTED_ERROR", "MOBILE_SCANNER_CAMERA_ERROR",
            "MOBILE_SCANNER_NO_CAMERA_ERROR", "MOBILE_SCANNER_GENERIC_ERROR"), r.calls.map { it[0] })
        assertEquals("boom", r.calls[0][1])
        r.calls.clear()
        val sb = StringBuilder("a")
        val t0 = PluginTask(r, "C0" as Any, "M0" as Any, sb, 0)
        // The append comes after t0 is built but before run, and the reply must equal the string
        // "ab", so the builder is read when run executes.
        sb.append("b"); t0.run()
        // The reply still reaches r through the holder, and with 7 the third value is the builder
        // itself rather than its text.
        PluginTask(ResultHolder().apply { result = r }, "C7" as Any, "M7" as Any, sb, 7).run()
        // Case 10 relays 5 as a success. Case 11 turns "m" into an error with code
        // flutter_contacts_error and null details.
        TaskRunner(10, r, 5).run()
        TaskRunner(11, r, "m").run()
        assertEquals(listOf(listOf("C0", "M0", "ab"), listOf("C7", "M7", sb), listOf("ok", 5),
            listOf("flutter_contacts_error", "m", null)), r.calls)
        r.calls.clear()
        // A started activity is needed because the next tasks launch activities, and its shadow
        // records each launch.
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sh = shadowOf(act)
        val uri = Uri.parse("https://example.com/x")
        PluginTask(act, uri, ResultSink(), r).run()
        sh.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(uri, it.data) }
        // Idling the main looper first lets a reply posted there arrive before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf("ok", null)), r.calls)
        // "Alarm" comes with an existing URI and expects ringtone type 4 with that URI passed
        // through. "bell" has none and expects type 7 with no existing-URI extra. Both use request
        // code 9 from PickerRequest.
        for ((kind, u) in listOf("Alarm" to "content://r/1", "bell" to null)) {
            PluginTask(act, PickerRequest(9), kind, MethodCall("m", mapOf("existingUri" to u)), 3).run()
            val f = sh.nextStartedActivityForResult
            assertEquals(9, f.requestCode)
            assertEquals(if (u == null) 7 else 4, f.intent.getIntExtra("android.intent.extra.ringtone.TYPE", 0))
            assertEquals(u, f.intent.getParcelableExtra("android.intent.extra.ringtone.EXISTING_URI", Uri::class.java)?.toString())
        }
        // Case 26 opens a contact pick with the request code held by ContactPickerHost.
        TaskRunner(26, act, ContactPickerHost(7)).run()
        sh.nextStartedActivityForResult.let {
            assertEquals(7, it.requestCode); assertEquals(Intent.ACTION_PICK, it.intent.action)
            assertEquals(ContactsContract.Contacts.CONTENT_TYPE, it.intent.type)
        }
    }

    @Test fun fileWatch() {
        val dir = Files.createTempDirectory("fw").toFile()
        // Each file's content is its own name, so the four files hash differently.
        val (a, b, c, d) = listOf("a", "b", "c", "d").map { File(dir, it).apply { writeText(it) }.path }
        val scanner = HashScanner(dir)
        val w = ChangeWatcher(lazyOf(scanner))
        val events = ArrayList<Any?>()
        w.eventSink = EventChannel.EventSink { events += it }
        // The map acts as the previous hashes. a matches its current hash and gets no event; b (0)
        // and c (null) differ and count as UPDATED; d is missing and counts as ADDED; "gone" is
        // not on disk and counts as REMOVED. All four changes arrive together in one event.
        TaskRunner(24, w, mapOf(a to scanner.computeHashes()[a], b to 0, c to null, "gone" to 1)).run()
        assertEquals(setOf("UPDATED $b", "UPDATED $c", "ADDED $d", "REMOVED gone"),
            (events.single() as List<*>).map { (it as FileChange).let { f -> "${f.type} ${f.path}" } }.toSet())
        // After a scan the watcher keeps the fresh hashes as its new baseline.
        assertEquals(scanner.computeHashes(), w.lastHashes)
        // Scanning against an unchanged baseline emits nothing, so the only second event is "p",
        // which case 25 forwards as it is.
        TaskRunner(24, w, w.lastHashes).run()
        TaskRunner(25, w, "p").run()
        assertEquals("p", events[1]); assertEquals(2, events.size)
        // With no sink, "q" is dropped without an exception.
        w.eventSink = null
        TaskRunner(25, w, "q").run()
        dir.deleteRecursively()
    }

    @Test fun eventStoreAndUpload() {
        // The clock lambda captures this variable, so the test can move time forward between
        // steps.
        var now = 1_000_000L
        val store = LocalEventStore(ctx, null, { now }, LocalEventStore.Config(600_000))
        val db = store.database
        db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 0, NULL)")
        // With now at 1 000 000 and an age limit of 600 000 ms, anything stamped before 400 000 is
        // too old. That is the rows at 100, 200 and 300; the row at 500 000 stays.
        for ((ts, t) in listOf(100L to "x", 200L to "x", 300L to "y", 500_000L to "x"))
            db.execSQL("INSERT INTO events (context_id, transport_name, timestamp_ms) VALUES (1, ?, ?)", arrayOf(t, ts))
        assertEquals(3, OverlayShowTask(store, 3).execute())
        // The first run already removed the old rows, so a second run drops nothing.
        assertEquals(0, OverlayShowTask(store, 3).execute())
        now = 2_000_000L
        // The snapshot window runs from 1 000 000, the clock before it was moved, to the current
        // clock.
        fun metrics() = (OverlayShowTask(store, 2).execute() as MetricsSnapshot)
        val m = metrics()
        assertEquals(listOf(1_000_000L, 2_000_000L), listOf(m.start, m.end))
        // The three drops are counted per transport name, x twice and y once, each under
        // MESSAGE_TOO_OLD.
        assertEquals(mapOf("x" to 2L, "y" to 1L), m.items.associate { s ->
            (s as MetricsSnapshot.SourceMetrics).logSource to (s.dropped.single() as MetricsSnapshot.Dropped)
                .also { assertEquals(DropReason.MESSAGE_TOO_OLD, it.reason) }.count })
        // After the uploader runs, the next window starts at the new clock and has no counts.
        OverlayShowTask(MetricsUploader(store), 4).execute()
        metrics().let { assertEquals(2_000_000L, it.start); assertTrue(it.items.isEmpty()) }
        val scheduled = ArrayList<String>()
        // The callback is called once for the single stored context, with its backend name, 1 and
        // false.
        OverlayShowTask(ChannelBinding(store) { x, n, f -> scheduled += "${x.backendName} $n $f" }, 0).execute()
        assertEquals(listOf("cct 1 false"), scheduled)

        val seen = ArrayList<String>()
        val lo = InetAddress.getLoopbackAddress()
        val srv = HttpServer.create(InetSocketAddress(lo, 0), 0)
        // Records the API key header and the gunzipped request body, then answers by path. For
        // HttpServer, a response length of 0 means a streamed body and -1 means no body.
        srv.createContext("/") { ex ->
            seen += ex.requestHeaders.getFirst("X-Goog-Api-Key") + " " + GZIPInputStream(ex.requestBody).readBytes().decodeToString()
            when (ex.requestURI.path) {
                "/ok" -> {
                    ex.responseHeaders.add("Content-Encoding", "gzip"); ex.sendResponseHeaders(200, 0)
                    GZIPOutputStream(ex.responseBody).use { it.write("{\"nextRequestWaitMillis\":42}".toByteArray()) }
                }
                "/moved" -> { ex.responseHeaders.add("Location", "http://localhost/next"); ex.sendResponseHeaders(307, -1) }
                else -> ex.sendResponseHeaders(503, -1)
            }
            ex.close()
        }
        srv.start()
        // Sends one gzipped batch to the loopback server and reduces the response to code,
        // redirect URL and wait time.
        fun send(port: Int, path: String, key: String?) = OverlayShowTask(UploadBackend(5000), 0)
            .sendRequest(HttpRequest(URL("http", lo.hostAddress, port, path), LogBatch(listOf("e")), key))
            .let { "${it.code} ${it.redirectUrl} ${it.nextRequestMillis}" }
        try {
            val p = srv.address.port
            assertEquals("200 null 42", send(p, "/ok", "k"))
            assertEquals("307 http://localhost/next 0", send(p, "/moved", null))
            assertEquals("503 null 0", send(p, "/other", null))
            // A null key shows as "null" because getFirst returns null when the header is absent.
            assertEquals(listOf("k {\"logRequest\":[\"e\"]}", "null {\"logRequest\":[\"e\"]}"), seen.take(2))
        } finally { srv.stop(0) }
        // The socket is closed right away, so nothing listens on that port. The failed connection
        // comes back as a 500 response rather than an exception.
        val closedPort = ServerSocket(0, 1, lo).use { it.localPort }
        assertEquals("500 null 0", send(closedPort, "/ok", null))
    }

    @Test fun workManagerPieces() {
        val db = WorkDatabase(ctx)
        val id = UUID.randomUUID()
        // Four rows start in states 0 to 3, plus one row for the test id in state 0.
        for ((k, s) in listOf("a" to 0, "b" to 1, "c" to 2, "d" to 3, id.toString() to 0))
            db.writableDatabase.execSQL("INSERT INTO workspec VALUES (?, ?)", arrayOf(k, s))
        fun states() = db.readableDatabase.rawQuery("SELECT state FROM workspec ORDER BY rowid", null)
            .use { c -> List(c.count) { c.moveToNext(); c.getInt(0) } }
        val wm = WorkManagerCore(db)
        // Case 2 moves only the row for id to state 5.
        TaskRunner(2, wm, id).run()
        assertEquals(listOf(0, 1, 2, 3, 5), states())
        // Case 1 moves the rows in states 0 and 1 to 5, keeps the rows in 2 and 3, and stores a
        // positive cancel-all time in Preference.
        TaskRunner(1, db, wm).run()
        assertEquals(listOf(5, 5, 2, 3, 5), states())
        db.readableDatabase.rawQuery("SELECT long_value FROM Preference WHERE `key`='last_cancel_all_time_ms'", null)
            .use { assertTrue(it.moveToFirst() && it.getLong(0) > 0) }
        val cancelled = ArrayList<String>()
        // Each scheduler item is given the spec id once, so two items give two entries.
        PluginTask(listOf(WorkItem { cancelled.add(it) }, WorkItem { cancelled.add(it) }), WorkSpec("w1"), WorkScheduler(), db, 11).run()
        assertEquals(listOf("w1", "w1"), cancelled)
    }

    @Test fun cameraPieces() {
        // CameraX shutdown: attachCompleter 6 -> registry deinit (10), release listeners (15), then TaskRunner 5.
        val releases = ArrayList<CFA.Completer<Any?>>()
        val reg = CameraRegistry()
        // Each release future hands its completer to releases, so the test decides when each
        // camera finishes releasing.
        for (i in 0..1) reg.cameras["$i"] = object : CameraHandle {
            override fun cameraInfo() = CameraInfoHolder()
            override fun release() = CFA.getFuture<Any?> { releases.add(it); "r" }
        }
        val session = PipeSession()
        var shut = 0
        session.pipe.controllerRef.set(PipeController { shut++ })
        // The fetcher starts marked as collecting, with a live job, so the shutdown reset can be
        // seen.
        val fetcher = PresenceFetcher(null, null).apply { collecting.set(true); collectionJob = Job() }
        val state = PresenceState(fetcher, lazyOf(session))
        state.cameraIdScanner.apply { active = true; current = 1; retryCount = 2; pending.add(1) }
        val tracker = ListenerRegistry {}.apply { entries[1] = 1; lastValue = 4 }
        val thread = HandlerThread("cam").apply { start() }
        val exec = ShutdownableExecutor(Executors.newSingleThreadExecutor())
        var stops = 0
        val holder = ImageResultHolder(state, thread, exec, { stops++ }, lazyOf(tracker), reg)
        // Task 6 runs as the future's attacher. The cameras move to releasingCameras and the
        // tracker empties before any release completes.
        val outer = CFA.getFuture(OverlayShowTask(holder, 6))
        assertTrue(reg.cameras.isEmpty() && reg.releasingCameras.size == 2 && tracker.entries.isEmpty())
        releases[0].set(null)
        // With one release still open, the outer future waits and the registry keeps its deinit
        // completer.
        assertFalse(outer.isDone); assertNotNull(reg.deinitCompleter)
        releases[1].set(null)
        assertNull(outer.get(5, TimeUnit.SECONDS))
        assertTrue(reg.deinitCompleter == null && reg.deinitFuture == null && session.closed && exec.delegate.isShutdown)
        // After both releases, stop and the pipe controller have each run once, the tracker value
        // is -1, collection is off with no job, and the retry count is back to 0.
        assertEquals(listOf(1, 1, -1, false, null, 0), listOf(stops, shut, tracker.lastValue, fetcher.collecting.get(),
            fetcher.collectionJob, state.cameraIdScanner.retryCount))
        thread.join(5000); assertFalse(thread.isAlive)
        // A second shutdown completes with null without calling the pipe controller again.
        assertNull(CFA.getFuture<Any?> { TaskRunner(5, holder, it).run(); "again" }.get())
        assertEquals(1, shut)

        val ps = ProviderState()
        listOf("0", "0", "1").forEachIndexed { i, k -> ps.store.cameraMap[CameraUseCaseKey(k)] = i }
        TaskRunner(12, ps, setOf(CameraUseCaseKey("0"))).run()
        // After removing key "0", only the value 2 stored under "1" remains.
        assertEquals(listOf(2), ps.store.cameraMap.values.toList())

        DeferredSurface.usedCount.set(2)
        // A surface that terminated normally lowers usedCount from 2 to 1. One that terminated
        // with an exception throws and leaves the count at 1.
        TaskRunner(16, DeferredSurface().apply { terminationFuture.complete(null) }, "st").run()
        val bad = DeferredSurface().apply { terminationFuture.completeExceptionally(IOException()) }
        fails(IllegalArgumentException::class.java) { TaskRunner(16, bad, "st").run() }
        assertEquals(1, DeferredSurface.usedCount.get())

        val latch = CountDownLatch(1)
        // The latch is counted down even though the runnable throws, and the exception still
        // reaches the caller.
        fails(IllegalStateException::class.java) { TaskRunner(17, Runnable { error("x") }, latch).run() }
        assertEquals(0, latch.count)
        val queued = ArrayList<Runnable>()
        val q = workops.SerialQueue { queued.add(it) }
        var ran = 0
        // Only one item is handed to the executor at a time. The second is handed on after the
        // first has run, even though the first threw.
        q.execute { error("x") }; q.execute { ran++ }
        assertEquals(1, queued.size)
        fails(IllegalStateException::class.java) { queued[0].run() }
        queued[1].run(); assertEquals(1, ran)

        val gl = ArrayList<Runnable>()
        val sp = SurfaceProcessor({ gl.add(it) }, null, GlRenderer())
        val req = PendingSurface(Size(640, 480), true).apply { transformationInfo = "info" }
        // The processor refuses the request while the renderer is uninitialized. Once it is marked
        // initialized on this thread, the request gets a surface and a listener and one task goes
        // to the GL executor.
        fails(IllegalStateException::class.java) { TaskRunner(20, sp, req).run() }
        sp.renderer.apply { initialized = true; glThread = Thread.currentThread() }
        TaskRunner(20, sp, req).run()
        assertTrue(sp.inputCount == 2 && req.surface != null && req.listener != null && gl.size == 1)
        val dp = DualSurfaceProcessor({}, null, DualGlRenderer().apply { initialized = true; glThread = Thread.currentThread() })
        // A request with true fills the primary texture; one with false fills the secondary.
        TaskRunner(22, dp, PendingSurface(Size(4, 4), true)).run()
        assertTrue(dp.primaryTexture != null && dp.secondaryTexture == null)
        TaskRunner(22, dp, PendingSurface(Size(4, 4), false)).run()
        assertNotNull(dp.secondaryTexture)

        // Image listener: usable frames (focused, AE and AWB converged) go into a ring of three.
        val closed = ArrayList<Int>()
        // An image with a null focus state has no metadata, and close records its number.
        fun img(n: Int, af: AutoFocusState?, ae: AutoExposureState = AutoExposureState.CONVERGED) = object : CapturedImage {
            override fun close() { closed += n }
            override fun getMetadata() = af?.let { CaptureState(object : CameraCaptureResult {
                override fun getFocusState() = af
                override fun getExposureState() = ae
                override fun getWhiteBalanceState() = AutoWhiteBalanceState.CONVERGED
            }) }
        }
        val ring = RingBuffer("onRemove")
        val lis = OverlayShowTask(ImageReaderHolder(ring), 0)
        val frames = listOf(img(1, AutoFocusState.LOCKED_FOCUSED), img(2, AutoFocusState.UNKNOWN), img(3, null),
            img(4, AutoFocusState.PASSIVE_FOCUSED), img(5, AutoFocusState.LOCKED_FOCUSED, AutoExposureState.UNKNOWN),
            img(6, AutoFocusState.LOCKED_FOCUSED), img(7, AutoFocusState.LOCKED_FOCUSED))
        // Images 2 (focus unknown), 3 (no metadata) and 5 (exposure unknown) are closed at once.
        // 1, 4, 6 and 7 enter a ring of three, so adding 7 evicts and closes 1, leaving 7, 6, 4
        // newest first. The throwing supplier on the next line closes nothing.
        frames.forEach { f -> lis.onImageAvailable { f } }
        lis.onImageAvailable { throw IllegalStateException() }
        assertEquals(listOf(2, 3, 5, 1), closed)
        assertEquals(listOf(frames[6], frames[5], frames[3]), ring.first.toList())
        // With 9, an image without metadata is closed as well.
        OverlayShowTask(ring, 9).onImageAvailable { img(8, null) }
        assertEquals(8, closed.last())
    }

    @Test fun helpers() {
        // Values are clamped to 0..10, so 15 becomes 10 and -1 becomes 0. A minimum above the
        // maximum throws.
        assertEquals(listOf(10, 0, 5), listOf(15.coerceInRangeInt(0, 10), (-1).coerceInRangeInt(0, 10), 5.coerceInRangeInt(0, 10)))
        fails(IllegalArgumentException::class.java) { 1.coerceInRangeInt(2, 1) }
        fails(IllegalArgumentException::class.java) { 1L.coerceInRangeLong(2, 1) }
        // Traces: 7/2 is 3.5 and rounds up to 4; -7/2 and 7/-2 are -3.5 and round up to -3.
        assertEquals(listOf(4, -3, 3, -3), listOf(7.divideRoundingCeiling(2), (-7).divideRoundingCeiling(2),
            6.divideRoundingCeiling(2), 7.divideRoundingCeiling(-2)))
        // 0 to 10 by 3 visits 0, 3, 6, 9, so the last is 9; 10 down to 0 by -3 visits 10, 7, 4, 1,
        // so the last is 1.
        assertEquals(listOf(9, 1), listOf(getProgressionLastElementInt(0, 10, 3), getProgressionLastElementInt(10, 0, -3)))
        // 8 is 2^3. 12 is not a power of two and throws ArithmeticException; 0 throws
        // IllegalArgumentException.
        assertEquals(3, 8.log2Exact())
        fails(ArithmeticException::class.java) { 12.log2Exact() }
        fails(IllegalArgumentException::class.java) { 0.log2Exact() }
        // Characters alternate starting with the first string, which must be as long as the second
        // or one longer; both other length mismatches throw.
        assertEquals(listOf("abcde", "aabb"), listOf(interleaveStrings("ace", "bd"), interleaveStrings("ab", "ab")))
        fails(IllegalArgumentException::class.java) { interleaveStrings("a", "bc") }
        fails(IllegalArgumentException::class.java) { interleaveStrings("abc", "a") }

        val log = ArrayList<String>()
        // Action 3 throws from execute. Only the actions already completed are rolled back, newest
        // first, and action 4 never runs.
        fun act(n: Int) = object : RollbackAction {
            override fun execute() { log += "e$n"; if (n == 3) throw RollbackException("x") }
            override fun rollback() { log += "r$n" }
        }
        fails(RollbackException::class.java) { listOf(act(1), act(2), act(3), act(4)).invokeAllOrRollback() }
        emptyList<RollbackAction>().invokeAllOrRollback()
        assertEquals(listOf("e1", "e2", "e3", "r2", "r1"), log)

        val cm = ctx.getSystemService(CameraManager::class.java)!!
        // The shadow camera manager gets four cameras with different facings and focal lengths,
        // one with no focal length at all.
        for ((id, facing, focal) in listOf(Triple("0", CC.LENS_FACING_BACK, 4.38f), Triple("1", CC.LENS_FACING_FRONT, 2f),
                Triple("2", CC.LENS_FACING_BACK, 10f), Triple("3", CC.LENS_FACING_BACK, null))) {
            val ch = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(ch).set(CC.LENS_FACING, facing)
            shadowOf(ch).set(CC.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.17f, 4.55f))
            focal?.let { shadowOf(ch).set(CC.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(it)) }
            shadowOf(cm).addCamera(id, ch)
        }
        assertEquals(setOf(0, 1, 2), getAvailableLensFacings(cm, null))
        assertEquals(setOf(0, 2), getAvailableLensFacings(cm, CC.LENS_FACING_BACK))

        // Each use case's config reports the given preview and video stabilization modes and no
        // capture type.
        fun uc(p: Int, v: Int) = UseCase().apply { currentConfig = object : UseCaseConfig {
            override fun containsOption(o: Any?) = false
            override fun getCaptureType(): CaptureType? = null
            override fun getPreviewStabilizationMode() = p
            override fun getVideoStabilizationMode() = v
        } }
        fun stab(vararg u: UseCase) = resolveStabilizationMode(arrayListOf(*u)) { it.currentConfig }
        // For single configs, video 2 alone gives ON, both 2 gives PREVIEW and both 0 gives
        // UNSPECIFIED. Two configs combine into one mode.
        assertEquals(listOf(StabilizationMode.OFF, StabilizationMode.PREVIEW, StabilizationMode.ON,
                StabilizationMode.UNSPECIFIED, StabilizationMode.PREVIEW),
            listOf(stab(uc(2, 0), uc(0, 1)), stab(uc(2, 2)), stab(uc(0, 2)), stab(uc(0, 0)), stab(uc(1, 0), uc(2, 0))))

        val out = ByteArrayOutputStream()
        // Only the first 20 000 of 30 000 bytes are copied. A source shorter than the requested
        // count throws IOException.
        copyExactly(ByteArrayInputStream(ByteArray(30000) { it.toByte() }), out, 20000)
        assertArrayEquals(ByteArray(20000) { it.toByte() }, out.toByteArray())
        fails(IOException::class.java) { copyExactly(ByteArrayInputStream(ByteArray(10)), out, 20) }
        val cause = Exception()
        val failing = Closeable { throw IOException("close") }
        // With a cause, the close failure is added to it as suppressed. Without one, it is thrown.
        closeFinally(failing, cause)
        assertEquals("close", cause.suppressed.single().message)
        fails(IOException::class.java) { closeFinally(failing, null) }
        val cv = ContentValues()
        // The value is trimmed before it is stored, and blank or null values are skipped entirely.
        putIfNotBlank(cv, "a", "  x "); putIfNotBlank(cv, "b", "  "); putIfNotBlank(cv, "c", null)
        assertEquals(setOf("a"), cv.keySet()); assertEquals("x", cv.getAsString("a"))
        val longs = longArrayOf(3)
        // An IntArray is widened, a LongArray comes back as the same instance, and any other value
        // gives null.
        assertArrayEquals(longArrayOf(1, 2), toLongArray(intArrayOf(1, 2)))
        assertSame(longs, toLongArray(longs)); assertNull(toLongArray("x"))

        // Builds layout params that differ only in text size, the int argument or text direction.
        // Equality and hash code must follow each of these.
        fun p(size: Float, bs: Int = 0, dir: android.text.TextDirectionHeuristic = TD.LTR) =
            TextLayoutParams(TextPaint().apply { textSize = size }, dir, bs, 0)
        val a = p(12f)
        assertEquals(a, p(12f)); assertEquals(a.hashCode(), p(12f).hashCode())
        assertNotEquals(a, p(13f)); assertNotEquals(a, p(12f, 1)); assertNotEquals(a, p(12f, 0, TD.RTL))
        assertNotEquals(a, TextLayoutParams(object : TextPaint() { // the shadow paint keeps no elegant flag
            override fun isElegantTextHeight() = !a.paint.isElegantTextHeight }.apply { textSize = 12f }, TD.LTR, 0, 0))
    }
}

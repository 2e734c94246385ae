/*
 * Launches MainActivity and answers nothing itself. call delivers one MethodCall through the
 * executor's callFromDart, then runs the main looper in short steps until the Reply is filled, and
 * fails after about 500 rounds. Calls from Android to Dart are caught by replacing the executor's
 * dartHandler and are kept in arrival order in fromAndroid.
 */
package com.lanlalio.salonpro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

/** Plays the Dart side of the caller-ID channel against a launched MainActivity. */
public final class DartSide {
    public final MainActivity activity;
    public final List<MethodCall> fromAndroid = new ArrayList<>();

    public DartSide(MainActivity activity) {
        this.activity = activity;
        // Android's calls to Dart are only recorded here; none of them gets a reply.
        activity.getFlutterEngine().getDartExecutor().dartHandler = (call, reply) -> fromAndroid.add(call);
    }

    public static DartSide launch() {
        // setup() takes the activity through create, start, resume and visible before any call is
        // sent.
        return new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Sends one call and waits (running the main looper) for its reply. */
    public Reply call(String method, Object args) {
        Reply reply = new Reply();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // False means no handler is registered for the channel name.
        if (!dart.callFromDart("com.lanlalio.salonpro/caller_id", new MethodCall(method, args), reply)) {
            throw new AssertionError("no handler on the channel");
        }
        // A reply may be posted to the main looper from another thread, so each round idles the
        // looper and sleeps 10 ms only while no reply has arrived.
        for (int i = 0; !reply.done && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!reply.done) sleep(10);
        }
        if (!reply.done) throw new AssertionError("no reply to " + method);
        return reply;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test as an AssertionError rather than adding a checked
            // exception to every caller.
            throw new AssertionError(e);
        }
    }

    /**
     * Each callback stores its outcome and sets done, which ends the wait in call; after
     * notImplemented, value and errorCode stay null.
     */
    public static final class Reply implements MethodChannel.Result {
        public boolean done;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        public void success(Object result) {
            value = result;
            done = true;
        }

        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            done = true;
        }

        public void notImplemented() {
            notImplemented = true;
            done = true;
        }
    }
}

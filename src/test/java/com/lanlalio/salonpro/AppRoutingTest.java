/*
 * Checks how MainActivity and the application class answer the Dart method channel and turn
 * intents into routes. DartSide launches the activity, sends calls as Dart would, and records the
 * calls Android sends back in fromAndroid. Its replies carry a value, an error code or a
 * notImplemented flag. Permissions, overlay and battery state are set through Robolectric shadows,
 * and launched settings screens are read back from the shadow application.
 */
package com.lanlalio.salonpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import com.google.firebase.FirebaseApp;
import io.flutter.plugin.common.MethodCall;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AppRoutingTest {
    /**
     * Preference key under which the app-check debug secret is stored.
     */
    static final String SECRET = "com.google.firebase.appcheck.debug.DEBUG_SECRET";
    final SalonProTrialApp app = (SalonProTrialApp) RuntimeEnvironment.getApplication();
    final ShadowApplication sapp = shadowOf(app);

    /**
     * A null route gives a plain intent with no extras. Otherwise both extras are set, and data
     * may be null.
     */
    static Intent route(String route, String data) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return route == null ? i : i.putExtra("route", route).putExtra("data", data);
    }

    static Map<String, Object> nav(String route, String data) {
        // A HashMap is used because the expected data can be null, which an immutable Map.of would
        // reject.
        Map<String, Object> m = new HashMap<>();
        m.put("route", route);
        m.put("data", data);
        return m;
    }

    void assertStarted(String action, String data) {
        // Takes the next recorded launch, so each call consumes one started activity. With none
        // recorded, getAction fails on null.
        Intent i = sapp.getNextStartedActivity();
        assertEquals(action, i.getAction());
        assertEquals(data, i.getDataString());
    }

    @Test
    public void appStartPinsTheTrialDebugSecretOnlyWhenItDiffers() {
        android.content.SharedPreferences prefs = app.getSharedPreferences(
                "com.google.firebase.appcheck.debug.store." + FirebaseApp.getInstance().getPersistenceKey(), 0);
        // Application start has already stored this value before the test runs.
        assertEquals("YOUR_APP_CHECK_DEBUG_SECRET", prefs.getString(SECRET, null));
        prefs.edit().putString(SECRET, "other").commit();
        int[] writes = {0};
        android.content.SharedPreferences.OnSharedPreferenceChangeListener l = (p, k) -> writes[0]++;
        prefs.registerOnSharedPreferenceChangeListener(l);
        app.onCreate();
        assertEquals("YOUR_APP_CHECK_DEBUG_SECRET", prefs.getString(SECRET, null));
        // The first onCreate restores the value changed to "other". The second finds it equal and
        // writes nothing, so the listener counts exactly one write.
        app.onCreate();
        assertEquals(1, writes[0]);
        prefs.unregisterOnSharedPreferenceChangeListener(l);
    }

    @Test
    public void launchWithRouteSendsNavigateToOnce() {
        DartSide dart = new DartSide(Robolectric.buildActivity(MainActivity.class, route("/customer", "0532"))
                .setup().get());
        // After Dart's first call, exactly one navigateTo has been sent, carrying the route and
        // data from the launch intent.
        dart.call("checkPermissions", null);
        assertEquals(1, dart.fromAndroid.size());
        assertEquals("navigateTo", dart.fromAndroid.get(0).method);
        assertEquals(nav("/customer", "0532"), dart.fromAndroid.get(0).arguments);
    }

    @Test
    public void newIntentRoutesAndBecomesTheIntent() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, route(null, null)).setup();
        DartSide dart = new DartSide(c.get());
        Intent plain = route(null, null);
        // Each new intent replaces getIntent. The plain one sends nothing and the routed one sends
        // one navigateTo with null data.
        c.newIntent(plain);
        assertSame(plain, c.get().getIntent());
        Intent routed = route("/calls", null);
        c.newIntent(routed);
        assertSame(routed, c.get().getIntent());
        assertEquals(1, dart.fromAndroid.size());
        MethodCall sent = dart.fromAndroid.get(0);
        assertEquals("navigateTo", sent.method);
        assertEquals(nav("/calls", null), sent.arguments);
    }

    @Test
    public void permissionRequests() {
        DartSide dart = DartSide.launch();
        // Requests phone state alone with code 1. requestRuntimePermissions then asks for four
        // permissions with code 100.
        assertEquals(true, dart.call("requestPermissions", null).value);
        PermissionsRequest r = shadowOf(dart.activity).getLastRequestedPermission();
        assertEquals(1, r.requestCode);
        assertArrayEquals(new String[] {"android.permission.READ_PHONE_STATE"}, r.requestedPermissions);
        assertEquals(true, dart.call("requestRuntimePermissions", null).value);
        r = shadowOf(dart.activity).getLastRequestedPermission();
        assertEquals(100, r.requestCode);
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG",
                "android.permission.CALL_PHONE", "android.permission.POST_NOTIFICATIONS"),
                Arrays.asList(r.requestedPermissions));
    }

    @Test
    public void permissionChecks() {
        DartSide dart = DartSide.launch();
        // With nothing granted, all six flags are false.
        assertEquals(false, dart.call("checkPermissions", null).value);
        Map<String, Boolean> none = new HashMap<>();
        for (String k : new String[] {"readPhoneState", "readCallLog", "callPhone", "overlay",
                "batteryOptimDisabled", "notifications"}) none.put(k, false);
        assertEquals(none, dart.call("checkAllPermissions", null).value);
        sapp.grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.POST_NOTIFICATIONS");
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // checkPermissions is true here although call log and call phone are still not granted.
        assertEquals(true, dart.call("checkPermissions", null).value);
        none.put("readPhoneState", true);
        none.put("notifications", true);
        none.put("overlay", true);
        none.put("batteryOptimDisabled", true);
        assertEquals(none, dart.call("checkAllPermissions", null).value);
    }

    @Test
    public void settingsScreens() {
        DartSide dart = DartSide.launch();
        String pkg = "package:com.lanlalio.salonpro";
        // Both battery calls open the same screen, with the package URI as data.
        assertEquals(true, dart.call("openBatterySettings", null).value);
        assertStarted(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg);
        assertEquals(true, dart.call("disableBatteryOptimizations", null).value);
        assertStarted(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg);
        assertEquals(true, dart.call("openOverlaySettings", null).value);
        assertStarted(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
        assertEquals(true, dart.call("openNotificationSettings", null).value);
        Intent n = sapp.getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, n.getAction());
        // This screen gets the package as an extra rather than as a data URI.
        assertEquals("com.lanlalio.salonpro", n.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // This call opens two screens, so two launches are checked.
        assertEquals(true, dart.call("openCallerIdPermissionSettings", null).value);
        assertStarted(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg); // newest first
        assertStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
    }

    @Test
    public void batteryOptimizationsAlreadyIgnoredRepliesFalse() {
        DartSide dart = DartSide.launch();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // When optimizations are already ignored, the reply is false and no screen is opened.
        assertEquals(false, dart.call("disableBatteryOptimizations", null).value);
        assertNull(sapp.getNextStartedActivity());
    }

    @Test
    public void directCallAndUnknownMethods() {
        DartSide dart = DartSide.launch();
        // The number is passed as a tel: URI to ACTION_DIAL. An empty or absent number gives
        // INVALID_ARGUMENT and starts nothing.
        assertEquals(true, dart.call("makeDirectCall", Collections.singletonMap("phoneNumber", "05321234567")).value);
        assertStarted(Intent.ACTION_DIAL, "tel:05321234567");
        assertEquals("INVALID_ARGUMENT", dart.call("makeDirectCall", Collections.singletonMap("phoneNumber", "")).errorCode);
        assertEquals("INVALID_ARGUMENT", dart.call("makeDirectCall", null).errorCode);
        assertNull(sapp.getNextStartedActivity());
        assertTrue(dart.call("noSuchMethod", null).notImplemented);
    }
}

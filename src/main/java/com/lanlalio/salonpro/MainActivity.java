package com.lanlalio.salonpro;

import app.callerid.OverlayShowTask;

import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import app.customers.Customer;

public class MainActivity extends FlutterActivity {

    public MethodChannel callerIdChannel;

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        callerIdChannel = new MethodChannel(
            flutterEngine.getDartExecutor().getBinaryMessenger(),
            "com.lanlalio.salonpro/caller_id"
        );
        callerIdChannel.setMethodCallHandler(new OverlayShowTask(this, 24));

        // Runs after the channel exists, because handleRouteIntent skips the call while
        // callerIdChannel is null.
        handleRouteIntent(getIntent());
    }

    /**
     * Forwards the route and data extras to Dart as navigateTo. Intents without route are ignored,
     * and data may be null.
     */
    public final void handleRouteIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("route")) return;
        String route = intent.getStringExtra("route");
        String data = intent.getStringExtra("data");
        
        java.util.HashMap<String, Object> args = new java.util.HashMap<>();
        args.put("route", route);
        args.put("data", data);
        
        if (callerIdChannel != null) {
            callerIdChannel.invokeMethod("navigateTo", args);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent.
        setIntent(intent);
        handleRouteIntent(intent);
    }

    public final void requestOverlayPermission() {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())
        );
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static java.util.HashMap contactToMap(Customer c) {
        java.util.HashMap m = new java.util.HashMap();
        m.put("id", c.id);
        m.put("salonId", c.salonId);
        m.put("name", c.name);
        m.put("phoneNumber", c.phone);
        m.put("lastVisitLabel", c.lastVisitLabel);
        m.put("visitCount", c.visitCount);
        m.put("totalSpentLabel", c.totalSpentLabel);
        return m;
    }

    /**
     * Coerces channel values to int. Double truncates (3.9 gives 3), Long values outside the int
     * range wrap, and unparsable strings or other types give 0.
     */
    public static int toInt(Object o) {
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return ((Long) o).intValue();
        if (o instanceof Double) return ((Double) o).intValue();
        if (o instanceof String) {
            try { return Integer.parseInt((String) o); } catch (NumberFormatException e) { return 0; }
        }
        return 0;
    }
}

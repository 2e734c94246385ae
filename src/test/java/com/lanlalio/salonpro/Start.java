/*
 * A single Robolectric test that acts as a command-line driver for the caller-ID channel. Without
 * the calls property it only reports that the channel is ready. Otherwise it reads the file line
 * by line, turns each JSON object into java.util maps and lists, sends it through DartSide.call
 * and prints one result line per call. Its dartHandler replaces the recording one set by DartSide,
 * so Android's calls are printed as they arrive rather than stored.
 */
package com.lanlalio.salonpro;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the Android host. It creates SalonProTrialApp, launches MainActivity and plays
 * the Dart side of "com.lanlalio.salonpro/caller_id": each line `method {json arguments}` of the file named
 * by -Dcalls is delivered to Android, and every reply, error and call back to Dart is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String CHANNEL = "com.lanlalio.salonpro/caller_id";

    @Test
    public void start() throws Exception {
        DartSide dart = DartSide.launch();
        dart.activity.getFlutterEngine().getDartExecutor().dartHandler =
                (call, reply) -> System.out.println("Android -> Dart: " + call.method + " " + call.arguments);
        String file = System.getProperty("calls", "");
        if (file.isEmpty()) {
            System.out.println("Channel " + CHANNEL + " is ready.");
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.isBlank()) continue;
            int space = line.indexOf(' ');
            // The first space splits the method name from its JSON, so syncCustomers
            // {"salonId":"s1"} gives method syncCustomers with that object; a line without a space
            // is a method with no arguments.
            String method = space < 0 ? line.trim() : line.substring(0, space);
            String json = space < 0 ? "" : line.substring(space + 1).trim();
            // The rest of the line must be a JSON object, or the JSONObject constructor throws and
            // the run stops; an empty rest sends null arguments.
            DartSide.Reply reply = dart.call(method, json.isEmpty() ? null : toJava(new JSONObject(json)));
            System.out.println(method + " -> " + (reply.notImplemented ? "not implemented"
                    : reply.errorCode != null ? "error " + reply.errorCode + ": " + reply.errorMessage
                    : "reply " + reply.value));
        }
    }

    /**
     * Converts recursively into HashMap and ArrayList, so handlers receive java.util types;
     * strings, numbers and booleans pass through as org.json returns them.
     */
    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        // JSONObject.NULL becomes Java null, so {"salonId":null} yields a map holding a null
        // value.
        return json == JSONObject.NULL ? null : json;
    }
}

/*
 * Follows how the app records phone calls. Phone-state and outgoing-call broadcasts go to the
 * registered receiver, which keeps the call in progress as JSON under current_call and, on IDLE,
 * puts the finished call first in call_logs and removes current_call. Other tests read the device
 * call log through getCallLogs, using CallLogStandIn as the provider, and fall back to the saved
 * calls when the query is refused. The last two tests cover moving plain preference files into
 * encrypted ones. Each test starts from an idle CallReceiver with no number.
 */
package com.lanlalio.salonpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import app.calls.SecurePrefs;
import app.settings.CallerIdSettings;
import com.lanlalio.salonpro.database.AppDatabase;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stands in for the phone's call log: rows of number, type, date, duration, name; none refuses. */
    public static class CallLogStandIn extends ContentProvider {
        /**
         * Left null, every query throws SecurityException, as a refused call-log permission would.
         */
        List<Object[]> rows;
        /**
         * Holds the sort order of the last query, so the test can check it.
         */
        String sort;
        public Cursor query(Uri u, String[] p, String s, String[] a, String order) {
            if (rows == null) throw new SecurityException("READ_CALL_LOG");
            sort = order;
            List<String> cols = Arrays.asList("number", "type", "date", "duration", "name");
            MatrixCursor c = new MatrixCursor(p);
            for (Object[] r : rows) {
                Object[] out = new Object[p.length];
                // Each stored row is mapped by column name onto the requested projection. A column
                // outside these five gives index -1 and fails.
                for (int i = 0; i < p.length; i++) out[i] = r[cols.indexOf(p[i])];
                c.addRow(out);
            }
            return c;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void processStart() {
        // The receiver's static fields are reset so each test starts with an idle phone and no
        // current number.
        CallReceiver.lastState = TelephonyManager.EXTRA_STATE_IDLE;
        CallReceiver.currentNumber = null;
        AppDatabase.getInstance(app).getWritableDatabase().delete("customers", null, null); // outlives one test
    }

    private SharedPreferences prefs() { return SecurePrefs.getCallLogPrefs(app); }

    private JSONObject current() throws JSONException {
        String s = prefs().getString("current_call", null);
        return s == null ? null : new JSONObject(s);
    }

    /**
     * Checks every 10 ms and gives up after about 500 tries, roughly five seconds, since the
     * receiver finishes its work asynchronously.
     */
    private static void await(BooleanSupplier ok) {
        for (int i = 0; !ok.getAsBoolean(); i++) {
            if (i > 500) throw new AssertionError("timed out");
            DartSide.sleep(10);
        }
    }

    private BroadcastReceiver send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver. Its first registration is returned so hangUp
        // can reach its pending result.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getReceiversForIntent(intent).get(0);
    }

    private static Intent phone(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    private void started(Intent start) {
        send(start);
        await(() -> prefs().contains("current_call"));
    }

    /** IDLE: waits until the receiver's pending broadcast is finished, then gives call_logs. */
    private JSONArray hangUp() throws Exception {
        BroadcastReceiver receiver = send(phone(TelephonyManager.EXTRA_STATE_IDLE, null));
        // After the pending result finishes, the call in progress must be gone.
        shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().get(5, TimeUnit.SECONDS);
        assertFalse(prefs().contains("current_call"));
        return new JSONArray(prefs().getString("call_logs", "[]"));
    }

    private JSONArray answeredCall(Intent start) throws Exception {
        started(start);
        // OFFHOOK marks the call in current_call as answered.
        send(phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        await(() -> prefs().getString("current_call", "").contains("\"answered\":true"));
        return hangUp();
    }

    @Test
    public void anAnsweredIncomingCallIsRecordedWithItsCustomer() throws Exception {
        DartSide dart = DartSide.launch();
        dart.call("setActiveSalonId", Map.of("salonId", "s1"));
        dart.call("upsertCustomer", Map.of("id", "f1", "name", "Ayşe", "phone", "05321234567", "salonId", "s1"));
        long before = System.currentTimeMillis();
        // The number is stored as received, but it still matches the customer saved with its local
        // form, so the customer's name and id are attached.
        JSONArray logs = answeredCall(phone(TelephonyManager.EXTRA_STATE_RINGING, "+90 532 123 45 67"));
        assertEquals(1, logs.length());
        JSONObject log = logs.getJSONObject(0);
        assertEquals("+90 532 123 45 67", log.getString("number"));
        assertEquals(CallLog.Calls.INCOMING_TYPE, log.getInt("type"));
        assertEquals("Ayşe", log.getString("name"));
        assertEquals("f1", log.getString("firestoreId"));
        assertTrue(log.getLong("date") >= before);
        // Duration is in whole seconds and cannot exceed the elapsed time.
        assertTrue(log.getLong("duration") <= (System.currentTimeMillis() - before) / 1000);
    }

    @Test
    public void missedAndOutgoingCallsAreTypedAndAtMost101Kept() throws Exception {
        JSONArray old = new JSONArray();
        // Fills the list to 101 entries, so the new call must push out the oldest one.
        for (int i = 0; i < 101; i++) old.put(new JSONObject().put("number", "old" + i));
        prefs().edit().putString("call_logs", old.toString()).commit();
        started(phone(TelephonyManager.EXTRA_STATE_RINGING, "05550000001"));
        // Backdates the start by 65 400 ms. With no OFFHOOK the call is missed, and 65.4 s is
        // stored as 65.
        prefs().edit().putString("current_call",
                current().put("startTime", System.currentTimeMillis() - 65400).toString()).commit();
        JSONArray logs = hangUp();
        JSONObject missed = logs.getJSONObject(0);
        assertEquals(CallLog.Calls.MISSED_TYPE, missed.getInt("type"));
        assertEquals(65, missed.getLong("duration"));
        assertEquals(JSONObject.NULL, missed.get("name"));
        assertEquals(JSONObject.NULL, missed.get("firestoreId"));
        assertEquals(101, logs.length());
        // The newest call is first and the list stays at 101, so old100 is dropped and old99 ends
        // up last.
        assertEquals("old99", logs.getJSONObject(100).getString("number"));

        logs = answeredCall(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, " 0555 2 "));
        // Surrounding spaces are trimmed from the outgoing number; the inner space stays.
        assertEquals("0555 2", logs.getJSONObject(0).getString("number"));
        assertEquals(CallLog.Calls.OUTGOING_TYPE, logs.getJSONObject(0).getInt("type"));
        assertEquals("05550000001", logs.getJSONObject(1).getString("number"));
        assertEquals(101, logs.length());
    }

    @Test
    public void getCallLogsReadsTheCallLogNewestFirst() {
        CallLogStandIn log = Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        log.rows = new ArrayList<>();
        log.rows.add(new Object[] {null, 1, 2000L, 0L, "no number"});
        log.rows.add(new Object[] {"", 1, 2000L, 0L, "empty"});
        // The null-number and empty-number rows are skipped, leaving 201 valid rows, of which only
        // 200 are returned.
        for (int i = 0; i < 201; i++) log.rows.add(new Object[] {"0555" + i, 2, 1000L - i, 5L, "N" + i});
        List<?> logs = (List<?>) DartSide.launch().call("getCallLogs", null).value;
        assertEquals("date DESC", log.sort);
        assertEquals(200, logs.size());
        // Values keep their cursor types, and entries read from the call log have no firestoreId.
        assertEquals(Map.of("number", "05550", "type", 2, "date", 1000L, "duration", 5L, "name", "N0"), logs.get(0));
        assertEquals("0555199", ((Map<?, ?>) logs.get(199)).get("number"));
    }

    @Test
    public void aRefusedCallLogGivesAtMost100SavedCalls() throws Exception {
        // With rows left null the query is refused, so the 101 saved calls are used instead and
        // cut to 100.
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        JSONArray saved = new JSONArray().put(new JSONObject().put("number", "0555").put("type", 3).put("date", 7L)
                .put("duration", 0L).put("name", JSONObject.NULL).put("firestoreId", JSONObject.NULL));
        for (int i = 0; i < 100; i++) saved.put(new JSONObject().put("number", "0" + i).put("name", "A").put("firestoreId", "f1"));
        prefs().edit().putString("call_logs", saved.toString()).commit();
        List<?> logs = (List<?>) DartSide.launch().call("getCallLogs", null).value;
        assertEquals(100, logs.size());
        Map<String, Object> first = new HashMap<>();
        first.put("number", "0555");
        first.put("type", 3);
        first.put("date", 7L);
        first.put("duration", 0L);
        // A JSON null in the saved entry becomes a real null in the reply.
        first.put("name", null);
        first.put("firestoreId", null);
        assertEquals(first, logs.get(0));
        assertEquals("f1", ((Map<?, ?>) logs.get(1)).get("firestoreId"));
        assertEquals("A", ((Map<?, ?>) logs.get(1)).get("name"));
    }

    @Test
    public void legacyPlainPrefsMoveIntoEncryptedFiles() {
        SharedPreferences legacyLogs = app.getSharedPreferences("SalonProCallLogs", 0);
        legacyLogs.edit().putString("call_logs", "[{\"number\":\"05321234567\",\"type\":3}]")
                .putString("last_number", "05321234567").commit();
        app.getSharedPreferences("SalonProCallerId", 0).edit().putString("activeSalonId", "salon-7").commit();
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        DartSide dart = DartSide.launch();
        // The call log is refused here, so the entry read next comes from the migrated saved
        // calls.
        dart.call("upsertCustomer", Map.of("name", "A", "phone", "0555", "salonId", "salon-7"));
        assertEquals(1, dart.call("getCustomerCount", null).value);
        Map<?, ?> log = (Map<?, ?>) ((List<?>) dart.call("getCallLogs", null).value).get(0);
        assertEquals("05321234567", log.get("number"));
        assertEquals("05321234567", prefs().getString("last_number", null));
        assertTrue(legacyLogs.getAll().isEmpty());
        assertTrue(app.getSharedPreferences("SalonProCallerId", 0).getAll().isEmpty());
        // The encrypted files must contain neither the plain keys nor the plain values, so none of
        // them appear in their dumped contents.
        String raw = app.getSharedPreferences("SalonProCallLogs_secure", 0).getAll().toString()
                + app.getSharedPreferences("SalonProCallerId_secure", 0).getAll();
        for (String plain : new String[] {"05321234567", "call_logs", "last_number", "salon-7", "activeSalonId"}) {
            assertFalse(plain, raw.contains(plain));
        }
    }

    @Test
    public void encryptedValuesWinAndABrokenKeyFallsBackToThePlainFile() {
        CallerIdSettings.setSalonId(app, "new");
        SharedPreferences legacy = app.getSharedPreferences("SalonProCallerId", 0);
        legacy.edit().putString("activeSalonId", "old").putBoolean("enabled", false).commit();
        // The encrypted value wins over the plain one, and reading empties the plain file, which
        // discards its enabled=false.
        assertEquals("new", CallerIdSettings.getActiveSalonId(app));
        assertTrue(CallerIdSettings.isEnabled(app));
        assertTrue(legacy.getAll().isEmpty());

        // The stand-in keystore's keyset for the file is damaged, as a lost device key would be.
        app.getSharedPreferences("_androidx_security_master_key_", 0).edit()
                .putString("SalonProCallerId_secure:keys", "AAAA").commit();
        // With the keyset damaged, the write lands in the plain file, and reading falls back to
        // that same file.
        CallerIdSettings.setSalonId(app, "plain");
        assertEquals("plain", legacy.getString("activeSalonId", null));
        assertEquals("plain", CallerIdSettings.getActiveSalonId(app));
    }
}

/*
 * Robolectric tests of the caller-ID card. They send phone-state and outgoing-call broadcasts to
 * the application, then read back the overlay windows that the shadow window manager records, as
 * text with a "|" after each label. Each test starts from reset receiver and CallerIdOverlay
 * state, with two customers of salon s1 loaded through the channel by DartSide. Lookups finish off
 * the main thread, so tests either poll with await or block the overlay's executor with hold to
 * catch the loading card first. Buttons are pressed by searching the card for a label, and the
 * activity they start is read from the shadow application.
 */
package com.lanlalio.salonpro;

import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import app.calls.CallerIdOverlay;
import app.contacts.ContactProviderUtils;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallerIdCardTest {
    final Application app = RuntimeEnvironment.getApplication();
    final CallerIdOverlay ovl = CallerIdOverlay.INSTANCE;
    DartSide dart;

    @Before
    public void setUp() {
        // Overlay permission is granted by default; some tests revoke it to check that nothing is
        // drawn.
        ShadowSettings.setCanDrawOverlays(true);
        // Static receiver fields and the singleton overlay keep their values across test
        // instances, so they are set back to idle and empty here; closeHideAndDrag relies on posX
        // and posY starting at 0.
        CallReceiver.lastState = TelephonyManager.EXTRA_STATE_IDLE;
        CallReceiver.currentNumber = null;
        ovl.overlayLayout = null;
        ovl.currentNumber = null;
        ovl.posX = ovl.posY = 0;
        dart = DartSide.launch();
        dart.call("deleteAllCustomers", null); // the database outlives one test
        // c2 leaves out lastVisitLabel and visitCount rather than passing null, because Map.of
        // rejects null values.
        dart.call("syncCustomers", Map.of("salonId", "s1", "customers", List.of(
                Map.of("id", "c1", "name", "Ayşe Kaya", "phone", "05321234567", "lastVisitLabel", "12 Mart",
                        "visitCount", 3, "totalSpentLabel", "₺1.250"),
                Map.of("id", "c2", "name", "Can Ak", "phone", "05551112233", "totalSpentLabel", "0,00 TL"))));
    }

    void idle() {
        // Runs main-looper tasks that are already due without advancing the clock; delayed work
        // such as the test card's timeout needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(Intent i) {
        // Broadcast receivers are run from the main looper, so idling afterwards makes their
        // effects visible by the time send returns.
        app.sendBroadcast(i);
        idle();
    }

    void ring(String number) {
        // A ringing phone-state broadcast that carries the caller's number as given, with spaces
        // and signs included.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
                EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    void dial(String number) {
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
    }

    List<View> cards() {
        // Copies the views so removeIf leaves the shadow's list untouched, then keeps only
        // application-overlay windows, which drops the activity's own window.
        List<View> views = new ArrayList<>(
                ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews());
        views.removeIf(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        return views;
    }

    String card() {
        // Only the first overlay is read; returning an empty string when none is shown makes
        // contains checks fail instead of throwing.
        return cards().isEmpty() ? "" : texts(cards().get(0));
    }

    static String texts(View v) {
        // Depth-first, each TextView adds its text and a "|" in child order, so a group holding
        // labels T, A and B reads T|A|B|.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        // Every image in the card must have a drawable, so a missing icon fails whichever test
        // reads the card.
        if (v instanceof ImageView) assertNotNull(((ImageView) v).getDrawable()); // from res/drawable
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Waits for the background lookup to post its card. */
    String await(String text) {
        // Polls up to 500 rounds of idle plus a 10 ms sleep, about five seconds, so results posted
        // from the lookup thread to the main looper get run.
        for (int i = 0; i < 500 && !card().contains(text); i++) {
            idle();
            DartSide.sleep(10);
        }
        // The card text is the failure message, so a timeout shows what was on screen.
        assertTrue(card(), card().contains(text));
        return card();
    }

    /** Holds the overlay's lookup thread until the latch opens. */
    CountDownLatch hold() {
        // Queues a task that blocks on the latch; the loading-card tests expect lookups submitted
        // after it to wait until countDown.
        CountDownLatch gate = new CountDownLatch(1);
        ovl.backgroundExecutor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
        });
        return gate;
    }

    /** Clicks the view with that label (or, with null, the close button). */
    static boolean click(View v, String label) {
        // A null label matches any ImageView that already has a listener; otherwise a TextView
        // must match the label's full text, not a substring.
        if (label == null ? v instanceof ImageView && v.hasOnClickListeners()
                : v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v.performClick();
        }
        // Searches children depth-first and stops at the first successful click; false means
        // nothing under v matched.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), label)) return true;
        }
        return false;
    }

    Intent clickCard(String label) {
        // The click must hit something in the first card; the result is the next activity start
        // that the shadow application recorded, or null if there was none.
        assertTrue(label, click(cards().get(0), label));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void incomingRingShowsLoadingThenCustomerCard() {
        CountDownLatch gate = hold();
        ring("+90 532 123-45-67");
        // While the gate is closed, the card shows the loading state before any lookup result.
        assertTrue(card(), card().startsWith("SalonPro|GELEN ARAMA|SORGULANIYOR...|"));
        gate.countDown();
        // The number as rung, +90 532 123-45-67, still finds c1, which is stored as 05321234567,
        // and the card shows it as rung.
        String t = await("AYŞE KAYA|Son ziyaret: 12 Mart (3 ziyaret)|+90 532 123-45-67|Toplam: ₺1.250|");
        assertTrue(t, t.contains("Müşteri Kartı|Randevu Oluştur|Ara|Mesaj Gönder|Rehbere Ekle|WhatsApp|"));
        // The customer card replaces the loading card instead of adding a second window.
        assertEquals(1, cards().size());
    }

    @Test
    public void ringRulesAndNumberForms() {
        // A ringing broadcast without a number draws no card.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, EXTRA_STATE_RINGING));
        assertTrue(cards().isEmpty());
        ring("0532 999 88 77");
        await("Müşteri Kayıtlı Değil|0532 999 88 77|0532 999 88 77|Yeni Müşteri Ekle|");
        View shown = cards().get(0);
        ring("0532 999 88 77");
        // Ringing again for the same number keeps the same view rather than drawing a new one.
        assertSame(shown, cards().get(0));
        ring("05551112233");
        // c2, synced without visit data and with a zero total, is expected to show İlk ziyaret
        // bekleniyor and Yeni müşteri.
        await("CAN AK|İlk ziyaret bekleniyor|05551112233|Yeni müşteri|");
        // International, country-code, spaced and bracketed forms of one number all resolve to c1.
        for (String n : new String[] {"+905321234567", "905321234567", "0532 123-45-67", "(532) 123 45 67"}) {
            assertEquals(n, "c1", ContactProviderUtils.lookupContactByPhone(app, n).id);
        }
        assertNull(ContactProviderUtils.lookupContactByPhone(app, "05329998877"));
        // Lookups follow the active salon, so c1 of s1 is no longer found once s2 is active.
        dart.call("setActiveSalonId", Map.of("salonId", "s2"));
        assertNull(ContactProviderUtils.lookupContactByPhone(app, "05321234567"));
    }

    @Test
    public void outgoingCallShowsCardAndBlankIsIgnored() {
        // A number made only of spaces is ignored.
        dial("  ");
        assertTrue(cards().isEmpty());
        dial("05321234567");
        assertTrue(await("AYŞE KAYA").startsWith("SalonPro|GİDEN ARAMA|"));
    }

    @Test
    public void disabledOrNoPermissionShowsNothing() {
        // With caller ID switched off, neither a ring nor a dial made after a start and stop pair
        // draws a card.
        dart.call("setCallerIdEnabled", Map.of("enabled", false));
        ring("05321234567");
        dart.call("startCallerIdService", null);
        dart.call("stopCallerIdService", null);
        dial("05321234567");
        assertTrue(cards().isEmpty());
        dart.call("startCallerIdService", null);
        // Start turns caller ID back on, so only the revoked overlay permission keeps this dial
        // from showing a card, and no number is remembered.
        ShadowSettings.setCanDrawOverlays(false);
        dial("05321234567");
        assertTrue(cards().isEmpty());
        assertNull(ovl.currentNumber);
    }

    @Test
    public void testCardShowsSampleThenGoesAfter20s() {
        dart.call("setCallerIdEnabled", Map.of("enabled", false));
        // The sample card is shown even while caller ID is off.
        assertEquals(true, dart.call("testCallerIdCard", Map.of()).value);
        idle();
        assertTrue(card(), card().startsWith("SalonPro|TEST KARTI|D|DENIZ ARSLAN|Son ziyaret: 12.03.2026 (8 ziyaret)|"
                + "0532 000 00 00|Toplam: ₺2.450|"));
        // idleFor advances the looper clock: the card is still up at 19 s and gone by 21 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(1, cards().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(cards().isEmpty());
        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission, the call fails with NO_OVERLAY and opens the overlay
        // settings screen for this app's package.
        assertEquals("NO_OVERLAY", dart.call("testCallerIdCard", Map.of()).errorCode);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        assertEquals("package:com.lanlalio.salonpro", i.getDataString());
        assertTrue(cards().isEmpty());
    }

    @Test
    public void cardButtonsOpenTheAppRouteAndClose() {
        // Each row gives the number to dial, the button label and the route expected in the
        // intent; the unknown number 05329998877 offers Yeni Müşteri Ekle in place of the customer
        // buttons.
        String[][] cases = {{"05321234567", "Müşteri Kartı", "customer_detail"},
                {"05321234567", "Randevu Oluştur", "new_appointment"},
                {"05329998877", "Yeni Müşteri Ekle", "new_customer"}};
        for (String[] c : cases) {
            dial(c[0]);
            await(c[1]);
            Intent i = clickCard(c[1]);
            assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(c[2], i.getStringExtra("route"));
            assertEquals(c[0], i.getStringExtra("data"));
            idle();
            // Pressing a button also closes the card, so the next row starts with no overlay.
            assertTrue(cards().isEmpty());
            // Feeding the intent back to the activity sends route and data to Dart, which DartSide
            // records as the last entry in fromAndroid.
            dart.activity.onNewIntent(i);
            Map<?, ?> args = (Map<?, ?>) dart.fromAndroid.get(dart.fromAndroid.size() - 1).arguments;
            assertEquals(Map.of("route", c[2], "data", c[0]), args);
        }
    }

    @Test
    public void actionBarOpensCallSmsContactAndWhatsApp() {
        dial("0532 123 45 67");
        // Without CALL_PHONE the call button only opens the dialer; once the permission is granted
        // it places the call with a tel URI.
        Intent i = clickCard("Ara");
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("0532 123 45 67", i.getData().getSchemeSpecificPart());
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        i = clickCard("Ara");
        assertEquals(Intent.ACTION_CALL + " tel", i.getAction() + " " + i.getScheme());
        i = clickCard("Mesaj Gönder");
        // The SMS and contact intents keep the number exactly as dialed, spaces included.
        assertEquals(Intent.ACTION_VIEW + " sms:0532 123 45 67", i.getAction() + " " + i.getData().getScheme()
                + ":" + i.getData().getSchemeSpecificPart());
        i = clickCard("Rehbere Ekle");
        assertEquals(Intent.ACTION_INSERT, i.getAction());
        assertEquals("0532 123 45 67", i.getStringExtra("phone"));
        // The WhatsApp link is expected to carry digits only: 0532 123 45 67 becomes 905321234567,
        // and +1 555 123 4567 becomes 15551234567.
        assertEquals("https://api.whatsapp.com/send?phone=905321234567", clickCard("WhatsApp").getDataString());
        dial("+1 555 123 4567");
        assertEquals("https://api.whatsapp.com/send?phone=15551234567", clickCard("WhatsApp").getDataString());
    }

    void touch(View v, int action, int x, int y) {
        // Down and event times are both 0 and there is no meta state; x and y are coordinates
        // relative to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    int x() {
        return ((WindowManager.LayoutParams) cards().get(0).getLayoutParams()).x;
    }

    @Test
    public void closeHideAndDrag() throws Exception {
        CountDownLatch gate = hold();
        ring("05321234567");
        View v = cards().get(0);
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 4 by 6 pixels from the down point leaves the card in place, while the next
        // move of 40 by 30 shifts the window by exactly that offset.
        touch(v, MotionEvent.ACTION_MOVE, 104, 106);
        assertEquals(0, x());
        touch(v, MotionEvent.ACTION_MOVE, 140, 130);
        assertEquals(40, x());
        assertEquals(30, ((WindowManager.LayoutParams) v.getLayoutParams()).y);
        gate.countDown();
        await("AYŞE KAYA");
        // The loaded card is a new view but keeps the dragged position.
        assertNotSame(v, cards().get(0));
        assertEquals(40, x());
        ring("05551112233");
        // A different number starts from x 0 again.
        assertEquals(0, x());
        assertTrue(click(cards().get(0), null));
        idle();
        assertTrue(cards().isEmpty());
        gate = hold();
        dial("05551112233");
        assertEquals(1, cards().size());
        // Hiding while the lookup is held removes the card.
        dart.call("hideCallerIdCard", null);
        idle();
        assertTrue(cards().isEmpty());
        gate.countDown();
        // Waiting on an empty task on the same executor and then idling lets the released lookup
        // finish and post its result; the card must stay hidden.
        ovl.backgroundExecutor.submit(() -> {}).get();
        idle();
        assertTrue(cards().isEmpty());
        // A fresh dial after that still shows a card.
        dial("05551112233");
        await("CAN AK");
    }
}

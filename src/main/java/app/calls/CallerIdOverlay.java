/*
 * Builds and shows a floating caller-ID card over other apps. showCallerId checks the overlay
 * permission and the enabled setting, normalises the number and posts an OverlayUpdateTask to the
 * main thread. showOverlay then removes any earlier card, assembles the header, info row, button
 * row, action bar and bottom strip with the create* builders, and attaches the card through the
 * WindowManager. The shared fields windowManager, overlayLayout, layoutParams and posX/posY carry
 * the live card and its position from one rebuild to the next, and removeOverlayView detaches the
 * card and clears the reference. launchAppWithRoute opens this app's launcher activity with a
 * route extra.
 */
package app.calls;

import app.settings.CallerIdSettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalio.salonpro.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.customers.Customer;

/**
 * Holds the state for one overlay card at a time; view work expects the main thread, which is why
 * showCallerId and postDismiss post to mainHandler instead of acting inline.
 */
public final class CallerIdOverlay {

    /**
     * Volatile, so a value written by one thread is seen by other threads without locking.
     */
    public volatile String currentNumber;

    private static final String TAG = "CallerIdOverlay";

    /**
     * Palette shared by the builders below; the gradients pair PLUM with PINK, AMBER with ORANGE,
     * and PINK with ROSE.
     */
    public static final int COLOR_PLUM        = Color.parseColor("#7A0834");
    public static final int COLOR_PINK        = Color.parseColor("#FF2D78");
    public static final int COLOR_ROSE        = Color.parseColor("#E0115F");
    public static final int COLOR_AMBER       = Color.parseColor("#FFB300");
    public static final int COLOR_ORANGE      = Color.parseColor("#FF8F00");
    public static final int COLOR_GOLD_LIGHT  = Color.parseColor("#FFD54F");
    public static final int COLOR_GREEN       = Color.parseColor("#10B981");
    public static final int COLOR_GRAY        = Color.parseColor("#9CA3AF");
    public static final int COLOR_INK         = Color.parseColor("#1A1A2E");
    public static final int COLOR_BLUSH       = Color.parseColor("#FFF0F5");
    public static final int COLOR_BLUSH_BORDER= Color.parseColor("#FFD6E5");

    /**
     * Shared instance, so the current card, its position and the handler persist across calls from
     * different places.
     */
    public static final CallerIdOverlay INSTANCE = new CallerIdOverlay();
    /**
     * Converts density-independent pixels to whole pixels by multiplying by the display density
     * and rounding; at density 2.75, dp(ctx, 24) gives 66 and dp(ctx, 13) gives Math.round(35.75)
     * = 36.
     */
    public static int dp(Context c, float f) {
        return Math.round(f * c.getResources().getDisplayMetrics().density);
    }

    /**
     * The manager used for the last addView; removeOverlayView relies on this same reference, so
     * showOverlay replaces it only after the old card has been removed.
     */
    public WindowManager windowManager;
    /**
     * The card currently attached, or null when there is none; removeOverlayView's finally block
     * clears it even when removal fails.
     */
    public LinearLayout  overlayLayout;
    /**
     * Window parameters of the current card, rebuilt on each showOverlay from the saved posX and
     * posY.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * Offset from the screen centre, because the window gravity is CENTER; these fields outlive a
     * card, so a rebuilt card reappears at these offsets instead of jumping back to the centre.
     */
    public int posX = 0;
    public int posY = 0;

    public DelayedOverlayTask pendingTask;

    /**
     * Posts work to the main looper, the thread that must create and attach the overlay views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single worker thread, so tasks submitted to it run one at a time in submission order.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Detaches the current card if there is one. WindowManager throws IllegalArgumentException for
     * a view it is not showing, and that case is swallowed quietly; other failures are logged. In
     * every case the finally block drops the reference so the next showOverlay starts from an
     * empty state.
     */
    public final void removeOverlayView() {
        try {
            if (overlayLayout != null && windowManager != null) {
                windowManager.removeView(overlayLayout);
            }
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            Log.e(TAG, "removeView failed", e);
        } finally {
            overlayLayout = null;
        }
    }

    public final void postDismiss() {
        // Queues a DelayedOverlayTask built with this instance and 0 on the main looper rather
        // than running it inline, so callers on any thread can use it.
        mainHandler.post(new DelayedOverlayTask(this, 0));
    }

    /**
     * Entry point that may be called off the main thread: it validates the call, normalises the
     * number and hands the rest to an OverlayUpdateTask on the main looper. It returns without
     * showing anything when the overlay permission is missing, or when caller ID is disabled and
     * the call type is not "test".
     */
    public final void showCallerId(Context context, String phone, String callType) {

        // Only the application context is captured, so the posted task and the views it builds
        // don't hold on to the caller's shorter-lived context.
        final Context ctx = context.getApplicationContext();

        final boolean isTest = "test".equals(callType);

        // Checked first and for every call type, including "test", because attaching an overlay
        // window fails without this permission.
        if (!Settings.canDrawOverlays(ctx)) {
            Log.w(TAG, "Overlay permission missing");
            return;
        }

        // The "test" type skips only this setting check, which lets a preview card appear while
        // the feature is switched off.
        if (!CallerIdSettings.isEnabled(ctx) && !isTest) {
            Log.w(TAG, "Caller ID disabled");
            return;
        }

        // A null or blank number becomes a fixed placeholder; any other number is trimmed, so "
        // 12345 " becomes "12345".
        final String number =
                phone == null || phone.trim().isEmpty()
                        ? "Bilinmiyor"
                        : phone.trim();

        mainHandler.post(new OverlayUpdateTask(
                this,
                number,
                isTest,
                ctx,
                callType
        ));
    }

    /**
     * Rebuilds the card from scratch for one state: loading true shows the lookup placeholders;
     * otherwise c decides between a known customer and a new caller. It must run on the main
     * thread because it creates views and calls addView. Any exception is logged and whatever was
     * attached is removed, so a half-built card does not stay on screen.
     */
    public final void showOverlay(
            Context context,
            final String n,
            final String callType,
            final Customer c,
            final boolean loading) {

        try {

            // Removing first keeps at most one card from this instance on screen; without it the
            // old view would stay attached with no reference left to remove it.
            removeOverlayView();

            // Fetched only after the removal above, which still needs the previous manager.
            windowManager = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);

            // Nothing has been attached yet, so returning here leaves no card behind.
            if (windowManager == null) return;

            LinearLayout card = new LinearLayout(context);

            card.setOrientation(LinearLayout.VERTICAL);

            GradientDrawable cardBg = new GradientDrawable();

            cardBg.setColor(Color.WHITE);

            cardBg.setCornerRadius(dp(context, 24));

            card.setBackground(cardBg);

            card.setElevation(dp(context, 14));

            // Clips the children to the rounded background, so square child backgrounds can't poke
            // out past the card's 24dp corners.
            card.setClipToOutline(true);

            // Children stack top to bottom in this order; createDivider must stay last because its
            // rounded bottom corners form the bottom edge of the card.
            card.addView(createHeader(
                    context,
                    n,
                    callType,
                    c,
                    loading
            ));

            card.addView(createInfoRow(
                    context,
                    n,
                    c,
                    loading
            ));

            card.addView(createButtonRow(
                    context,
                    n,
                    c,
                    loading
            ));

            card.addView(createActionBar(
                    context,
                    n
            ));

            card.addView(createDivider(context));

            // Assigned before addView so the catch block can still reach the card; if addView
            // throws, removeView's IllegalArgumentException is swallowed and the field is cleared.
            overlayLayout = card;

            // TYPE_APPLICATION_OVERLAY is required for app overlays from API 26 (O) onwards; older
            // versions use TYPE_PHONE.
            int type =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE;

            // Not focusable, so key input stays with the window underneath; the card may also show
            // over the lock screen and turn the display on. TRANSLUCENT lets the area outside the
            // rounded corners stay see-through.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT
            );

            layoutParams.gravity = Gravity.CENTER;

            int screenW =
                    context.getResources()
                            .getDisplayMetrics()
                            .widthPixels;

            // The width replaces WRAP_CONTENT with 92% of the screen width, truncated: a
            // 1080-pixel-wide screen gives (int) 993.6 = 993.
            layoutParams.width = (int) (screenW * 0.92);

            // Reapplies the saved offsets, so a rebuilt card keeps the last position.
            layoutParams.x = posX;
            layoutParams.y = posY;

            // The touch listener receives this instance, which gives it access to the shared
            // position fields and layoutParams.
            card.setOnTouchListener(
                    new DragTouchListener(this)
            );

            windowManager.addView(
                    overlayLayout,
                    layoutParams
            );

            // Reads the application's FLAG_DEBUGGABLE bit, so the success log line appears only in
            // debuggable builds.
            boolean debuggable =
                    (context.getApplicationInfo().flags
                            & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE)
                            != 0;

            if (debuggable) {
                Log.d(TAG, "Overlay shown");
            }

        } catch (Exception e) {

            Log.e(TAG, "Error creating overlay", e);

            removeOverlayView();
        }
    }

    /**
     * Builds a row with a phone icon and the number on the left and, once a customer has been
     * found, a status badge at the right end. Static because it reads only its arguments and the
     * colour constants.
     */
    public static LinearLayout createInfoRow(
            Context ctx,
            String number,
            Customer c,
            boolean loading) {

        LinearLayout row = new LinearLayout(ctx);

        row.setOrientation(LinearLayout.HORIZONTAL);

        row.setGravity(Gravity.CENTER_VERTICAL);

        row.setBackgroundColor(Color.WHITE);

        int pH = dp(ctx, 16);
        int pV = dp(ctx, 13);

        row.setPadding(pH, pV, pH, pV);

        ImageView phoneIcon = new ImageView(ctx);
        phoneIcon.setImageResource(R.drawable.call_back);

        LinearLayout.LayoutParams iconLp =
                new LinearLayout.LayoutParams(
                        dp(ctx, 20),
                        dp(ctx, 20)
                );

        iconLp.rightMargin = dp(ctx, 8);

        row.addView(phoneIcon, iconLp);

        TextView num = new TextView(ctx);

        num.setText(number);

        num.setTextColor(COLOR_INK);

        num.setTypeface(null, Typeface.BOLD);

        num.setTextSize(16f);

        row.addView(num);

        View spacer = new View(ctx);

        // Zero width with weight 1 takes up all the leftover width, which pushes the badge to the
        // right edge.
        LinearLayout.LayoutParams spacerLp =
                new LinearLayout.LayoutParams(
                        0,
                        1,
                        1f
                );

        row.addView(spacer, spacerLp);

        // No badge is added while loading or for an unknown caller.
        if (!loading && c != null) {

            // hasRecord strips every non-digit and rejects an empty or all-zero remainder: "0,00
            // TL" leaves "000", so no record; "1.250 TL" leaves "1250", a record; a label with no
            // digits leaves "", which also matches 0*.
            String total = c.totalSpentLabel;

            // A total made only of zeros counts as no record
            boolean hasRecord =
                    total != null
                            && !total.trim().isEmpty()
                            && !total
                            .replaceAll("[^0-9]", "")
                            .matches("0*");

            TextView badge = new TextView(ctx);

            badge.setTextColor(Color.WHITE);

            badge.setTextSize(12f);

            badge.setTypeface(null, Typeface.BOLD);

            int bH = dp(ctx, 12);
            int bV = dp(ctx, 5);

            badge.setPadding(bH, bV, bH, bV);

            GradientDrawable badgeBg =
                    new GradientDrawable();

            badgeBg.setCornerRadius(dp(ctx, 20));

            // A known customer with no recorded spending still gets the grey new-customer badge.
            if (hasRecord) {

                badge.setText("Toplam: " + total.trim());

                badgeBg.setColor(COLOR_GREEN);

            } else {

                badge.setText("Yeni müşteri");

                badgeBg.setColor(COLOR_GRAY);
            }

            badge.setBackground(badgeBg);

            row.addView(badge);
        }

        return row;
    }

    /**
     * Picks one of three layouts: a wait message while loading, two half-width buttons for a known
     * customer, or one full-width button for an unknown number. Each button gets an
     * OverlayButtonListener with a distinct int; the first two carry the Customer, and the third
     * carries only the number because there is no record yet. Not static, because the listeners
     * need this instance.
     */
    public final LinearLayout createButtonRow(
            Context ctx,
            String number,
            Customer c,
            boolean loading) {

        LinearLayout row = new LinearLayout(ctx);

        row.setOrientation(LinearLayout.HORIZONTAL);

        row.setBackgroundColor(Color.WHITE);

        int pH = dp(ctx, 16);
        int pTop = dp(ctx, 6);
        int pBot = dp(ctx, 8);

        row.setPadding(pH, pTop, pH, pBot);

        if (loading) {

            TextView loadingLbl = new TextView(ctx);

            loadingLbl.setText("Müşteri bilgileri kontrol ediliyor…");

            loadingLbl.setTextColor(COLOR_GRAY);

            loadingLbl.setTextSize(12.5f);

            loadingLbl.setGravity(Gravity.CENTER);

            int padV = dp(ctx, 12);

            loadingLbl.setPadding(0, padV, 0, padV);

            row.addView(
                    loadingLbl,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            );

        } else if (c != null) {

            TextView ficheBtn =
                    createGradientButton(
                            ctx,
                            "Müşteri Kartı",
                            new int[]{COLOR_AMBER, COLOR_ORANGE}
                    );

            // Both buttons use zero width with weight 1, which splits the row evenly; this 8dp
            // right margin plus the second button's 8dp left margin leave a 16dp gap between them.
            LinearLayout.LayoutParams fp =
                    new LinearLayout.LayoutParams(
                            0,
                            dp(ctx, 46),
                            1f
                    );

            fp.rightMargin = dp(ctx, 8);

            ficheBtn.setLayoutParams(fp);

            ficheBtn.setOnClickListener(
                    new OverlayButtonListener(
                            this,
                            ctx,
                            c,
                            0
                    )
            );

            row.addView(ficheBtn);

            TextView appointmentBtn =
                    createGradientButton(
                            ctx,
                            "Randevu Oluştur",
                            new int[]{
                                    COLOR_PINK,
                                    COLOR_ROSE
                            }
                    );

            LinearLayout.LayoutParams ap =
                    new LinearLayout.LayoutParams(
                            0,
                            dp(ctx, 46),
                            1f
                    );

            ap.leftMargin = dp(ctx, 8);

            appointmentBtn.setLayoutParams(ap);

            appointmentBtn.setOnClickListener(
                    new OverlayButtonListener(
                            this,
                            ctx,
                            c,
                            1
                    )
            );

            row.addView(appointmentBtn);

        } else {

            TextView addBtn =
                    createGradientButton(
                            ctx,
                            "Yeni Müşteri Ekle",
                            new int[]{
                                    COLOR_PINK,
                                    COLOR_ROSE
                            }
                    );

            // MATCH_PARENT because this is the only button in the row.
            LinearLayout.LayoutParams ap =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            dp(ctx, 46)
                    );

            addBtn.setLayoutParams(ap);

            addBtn.setOnClickListener(
                    new OverlayButtonListener(
                            this,
                            ctx,
                            number,
                            2
                    )
            );

            row.addView(addBtn);
        }

        return row;
    }

    /**
     * Builds the bottom strip of the card: 6dp high with the plum-to-pink gradient. Radii come in
     * x/y pairs clockwise from top-left, so the four zeros keep the top edge square and the last
     * four values round the bottom corners to 24dp, matching the card.
     */
    public static View createDivider(Context ctx) {

        View div = new View(ctx);

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        COLOR_PLUM,
                        COLOR_PINK
                }
        );

        gd.setCornerRadii(
                new float[]{
                        0, 0,
                        0, 0,
                        dp(ctx, 24),
                        dp(ctx, 24),
                        dp(ctx, 24),
                        dp(ctx, 24)
                }
        );

        div.setBackground(gd);

        int divH = dp(ctx, 6);

        div.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        divH
                )
        );

        return div;
    }

    /**
     * Builds the gradient header with the brand tag, the call-type badge, the close button, and a
     * row holding the avatar, name and subtitle. The brand tag anchors the RelativeLayout rules:
     * the type badge sits to its right and the contact row sits below it.
     */
    public final RelativeLayout createHeader(
            Context ctx,
            String number,
            String callType,
            Customer c,
            boolean loading) {

        RelativeLayout topRow = new RelativeLayout(ctx);

        GradientDrawable topBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        COLOR_PLUM,
                        COLOR_PINK
                }
        );

        // The top-left and top-right radii are 24dp and the bottom ones are zero, the mirror of
        // createDivider, so the header fills the card's rounded top.
        topBg.setCornerRadii(
                new float[]{
                        dp(ctx, 24),
                        dp(ctx, 24),
                        dp(ctx, 24),
                        dp(ctx, 24),
                        0, 0,
                        0, 0
                }
        );

        topRow.setBackground(topBg);

        int pad = dp(ctx, 16);

        topRow.setPadding(pad, pad, pad, pad);

        TextView brand = new TextView(ctx);

        // A generated id is required because the RIGHT_OF and BELOW rules below refer to this view
        // by id; a view without an id can't serve as an anchor.
        brand.setId(View.generateViewId());

        brand.setText("SalonPro");

        brand.setTextColor(Color.WHITE);

        brand.setTextSize(10f);

        brand.setTypeface(null, Typeface.BOLD);

        int bPH = dp(ctx, 9);
        int bPV = dp(ctx, 3);

        brand.setPadding(bPH, bPV, bPH, bPV);

        GradientDrawable brandBg =
                new GradientDrawable();

        brandBg.setColor(
                Color.parseColor("#59000000")
        );

        brandBg.setCornerRadius(
                dp(ctx, 8)
        );

        brand.setBackground(brandBg);

        RelativeLayout.LayoutParams brandLp =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

        brandLp.addRule(
                RelativeLayout.ALIGN_PARENT_TOP
        );

        brandLp.addRule(
                RelativeLayout.ALIGN_PARENT_LEFT
        );

        topRow.addView(brand, brandLp);

        TextView typeBadge = new TextView(ctx);

        // "outgoing" and "test" get their own labels; any other value, including null, is shown as
        // an incoming call.
        typeBadge.setText(
                "outgoing".equals(callType)
                        ? "GİDEN ARAMA"
                        : "test".equals(callType)
                        ? "TEST KARTI"
                        : "GELEN ARAMA"
        );

        typeBadge.setTextColor(Color.WHITE);

        typeBadge.setTextSize(9.5f);

        typeBadge.setLetterSpacing(0.05f);

        typeBadge.setTypeface(
                null,
                Typeface.BOLD
        );

        int ptPH = dp(ctx, 8);
        int ptPV = dp(ctx, 3);

        typeBadge.setPadding(ptPH, ptPV, ptPH, ptPV);

        GradientDrawable typeBg =
                new GradientDrawable();

        typeBg.setColor(
                Color.parseColor("#33FFFFFF")
        );

        typeBg.setCornerRadius(dp(ctx, 8));

        typeBadge.setBackground(typeBg);

        RelativeLayout.LayoutParams typeLp =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

        typeLp.addRule(
                RelativeLayout.ALIGN_PARENT_TOP
        );

        typeLp.addRule(
                RelativeLayout.RIGHT_OF,
                brand.getId()
        );

        typeLp.leftMargin = dp(ctx, 6);

        topRow.addView(typeBadge, typeLp);

        ImageView closeBtn = new ImageView(ctx);

        closeBtn.setImageResource(
                R.drawable.ready_money
        );

        int crossPad = dp(ctx, 8);

        closeBtn.setPadding(
                crossPad,
                crossPad,
                crossPad,
                crossPad
        );

        GradientDrawable closeBg =
                new GradientDrawable();

        closeBg.setColor(
                Color.parseColor("#40FFFFFF")
        );

        closeBg.setShape(
                GradientDrawable.OVAL
        );

        closeBtn.setBackground(closeBg);

        // Tapping delegates to CloseButtonListener, which receives this instance.
        closeBtn.setOnClickListener(
                new CloseButtonListener(this)
        );

        int closeSize = dp(ctx, 36);

        RelativeLayout.LayoutParams closeLp =
                new RelativeLayout.LayoutParams(
                        closeSize,
                        closeSize
                );

        closeLp.addRule(
                RelativeLayout.ALIGN_PARENT_TOP
        );

        closeLp.addRule(
                RelativeLayout.ALIGN_PARENT_RIGHT
        );

        topRow.addView(closeBtn, closeLp);

        LinearLayout contactRow =
                new LinearLayout(ctx);

        contactRow.setOrientation(
                LinearLayout.HORIZONTAL
        );

        contactRow.setGravity(
                Gravity.CENTER_VERTICAL
        );

        RelativeLayout.LayoutParams contactLp =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

        contactLp.addRule(
                RelativeLayout.BELOW,
                brand.getId()
        );

        // Placed below the brand tag with a 16dp gap, while the close button and type badge share
        // the top line.
        contactLp.topMargin =
                dp(ctx, 16);

        topRow.addView(contactRow, contactLp);

        GradientDrawable avBg =
                new GradientDrawable();

        avBg.setColor(
                Color.parseColor("#40FFFFFF")
        );

        avBg.setShape(
                GradientDrawable.OVAL
        );

        avBg.setStroke(
                dp(ctx, 2),
                Color.parseColor("#66FFFFFF")
        );

        // Both avatar variants use this 50dp square, which the oval background turns into a
        // circle.
        int avNum = dp(ctx, 50);

        String initial = null;

        // An initial is taken only from a loaded customer with a non-blank name: "  anna" trims to
        // "anna" and gives "A". Otherwise the avatar falls back to an icon.
        if (!loading
                && c != null
                && c.name != null
                && !c.name.trim().isEmpty()) {

            initial =
                    c.name.trim()
                            .substring(0, 1)
                            .toUpperCase();
        }

        View av;

        if (initial != null) {

            TextView tv = new TextView(ctx);

            tv.setText(initial);

            tv.setTextColor(Color.WHITE);

            tv.setTextSize(20f);

            tv.setTypeface(
                    null,
                    Typeface.BOLD
            );

            tv.setGravity(Gravity.CENTER);

            tv.setBackground(avBg);

            tv.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            avNum,
                            avNum
                    )
            );

            av = tv;

        } else {

            // Fallback avatar: the icon sits 11dp inside the circle; it shares avBg with the text
            // variant, and each call builds only one of the two.
            ImageView iv = new ImageView(ctx);

            iv.setImageResource(
                    R.drawable.account_employee
            );

            int iPad = dp(ctx, 11);

            iv.setPadding(
                    iPad, iPad,
                    iPad, iPad
            );

            iv.setBackground(avBg);

            iv.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            avNum,
                            avNum
                    )
            );

            av = iv;
        }

        contactRow.addView(av);

        LinearLayout nameCol =
                new LinearLayout(ctx);

        nameCol.setOrientation(
                LinearLayout.VERTICAL
        );

        LinearLayout.LayoutParams nameLp =
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                );

        nameLp.leftMargin =
                dp(ctx, 12);

        TextView nameTv =
                new TextView(ctx);

        // The title follows the same three states as the button row: a querying label while
        // loading, the customer's name upper-cased (empty if the name is null), or a
        // not-registered label.
        if (loading) {

            nameTv.setText(
                    "SORGULANIYOR..."
            );

        } else if (c != null) {

            nameTv.setText(
                    c.name != null
                            ? c.name.toUpperCase()
                            : ""
            );

        } else {

            nameTv.setText(
                    "Müşteri Kayıtlı Değil"
            );
        }

        nameTv.setTextColor(Color.WHITE);

        nameTv.setTextSize(18f);

        // One line with an ellipsis at the end, so a long name can't make the header taller.
        nameTv.setMaxLines(1);

        nameTv.setEllipsize(
                TextUtils.TruncateAt.END
        );

        nameTv.setTypeface(
                null,
                Typeface.BOLD
        );

        nameCol.addView(nameTv);

        TextView subTv =
                new TextView(ctx);

        // The subtitle is "..." while loading, the raw number for an unknown caller, and otherwise
        // the last-visit line or a first-visit line.
        CharSequence subText;

        if (loading) {

            subText = "...";

        } else if (c == null) {

            subText = number;

        } else {

            String lastVisit = c.lastVisitLabel;

            String base;

            if (lastVisit != null
                    && !lastVisit.trim().isEmpty()) {

                base =
                        "Son ziyaret: "
                                + lastVisit.trim();

            } else {

                base =
                        "İlk ziyaret bekleniyor";
            }

            subText = base;

            int visitCount = c.visitCount;

            // A positive count appends a styled suffix. For the base "İlk ziyaret bekleniyor" (22
            // chars) and visitCount 3, extra is "(3 ziyaret)" (11 chars) and full has 34 chars, so
            // start = 34 - 11 = 23 and end = 34.
            if (visitCount > 0) {

                String extra =
                        "(" + visitCount
                                + " ziyaret)";

                String full =
                        base + " " + extra;

                SpannableString span =
                        new SpannableString(full);

                // Highlight only the visit count suffix
                int start =
                        full.length()
                                - extra.length();

                int end =
                        full.length();

                // Both spans cover [start, end); EXCLUSIVE_EXCLUSIVE only affects text inserted at
                // their edges later, and this string is not edited afterwards.
                span.setSpan(
                        new ForegroundColorSpan(
                                COLOR_GOLD_LIGHT
                        ),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                span.setSpan(
                        new StyleSpan(
                                Typeface.BOLD_ITALIC
                        ),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                subText = span;
            }
        }

        subTv.setText(subText);

        subTv.setTextColor(
                Color.parseColor("#CCFFFFFF")
        );

        subTv.setTextSize(12f);

        subTv.setMaxLines(2);

        nameCol.addView(subTv);

        contactRow.addView(
                nameCol,
                nameLp
        );

        return topRow;
    }

    /**
     * Builds the bar of four equally wide shortcuts: call, message, add to contacts and WhatsApp.
     * Each gets an ActionClickListener for the same number; the call button uses the two-argument
     * constructor, and the others pass 3, 0 and 1 to the three-argument one.
     */
    public static LinearLayout createActionBar(
            Context ctx,
            String number) {

        LinearLayout bar =
                new LinearLayout(ctx);

        bar.setOrientation(
                LinearLayout.HORIZONTAL
        );

        bar.setGravity(
                Gravity.CENTER
        );

        bar.setBackgroundColor(
                Color.WHITE
        );

        // Bottom padding is larger than top padding, which leaves room above the divider strip
        // added after this bar.
        int barPH = dp(ctx, 12);
        int barPT = dp(ctx, 10);
        int barPB = dp(ctx, 14);

        bar.setPadding(
                barPH,
                barPT,
                barPH,
                barPB
        );

        bar.addView(
                createActionButton(
                        ctx,
                        R.drawable.call_back,
                        "Ara",
                        new ActionClickListener(
                                ctx,
                                number
                        )
                )
        );

        bar.addView(
                createActionButton(
                        ctx,
                        R.drawable.feedback,
                        "Mesaj Gönder",
                        new ActionClickListener(
                                ctx,
                                3,
                                number
                        )
                )
        );

        bar.addView(
                createActionButton(
                        ctx,
                        R.drawable.plus_create_add,
                        "Rehbere Ekle",
                        new ActionClickListener(
                                ctx,
                                0,
                                number
                        )
                )
        );

        bar.addView(
                createActionButton(
                        ctx,
                        R.drawable.account_whatsapps,
                        "WhatsApp",
                        new ActionClickListener(
                                ctx,
                                1,
                                number
                        )
                )
        );

        return bar;
    }

    /**
     * Builds one shortcut cell: a 44dp blush circle with the icon inset 10dp on each side, leaving
     * 24dp for the image, above a one-line label. Zero width with weight 1 lets the four cells in
     * createActionBar share the width equally. The listener is set on the whole cell, so taps on
     * the label count too.
     */
    public static LinearLayout createActionButton(
            Context ctx,
            int iconRes,
            String label,
            View.OnClickListener listener) {

        LinearLayout btn =
                new LinearLayout(ctx);

        btn.setOrientation(
                LinearLayout.VERTICAL
        );

        btn.setGravity(
                Gravity.CENTER
        );

        btn.setLayoutParams(
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                )
        );

        ImageView iv =
                new ImageView(ctx);

        iv.setImageResource(iconRes);

        GradientDrawable circleBg =
                new GradientDrawable();

        circleBg.setColor(
                COLOR_BLUSH
        );

        circleBg.setShape(
                GradientDrawable.OVAL
        );

        circleBg.setStroke(
                dp(ctx, 1),
                COLOR_BLUSH_BORDER
        );

        iv.setBackground(circleBg);

        int iconPad = dp(ctx, 10);

        iv.setPadding(
                iconPad,
                iconPad,
                iconPad,
                iconPad
        );

        int iconSize = dp(ctx, 44);

        btn.addView(
                iv,
                new LinearLayout.LayoutParams(
                        iconSize,
                        iconSize
                )
        );

        TextView lbl =
                new TextView(ctx);

        lbl.setText(label);

        lbl.setTextSize(9.5f);

        lbl.setTextColor(Color.DKGRAY);

        lbl.setTypeface(
                null,
                Typeface.BOLD
        );

        lbl.setGravity(Gravity.CENTER);

        lbl.setMaxLines(1);

        lbl.setPadding(
                dp(ctx, 2),
                dp(ctx, 5),
                dp(ctx, 2),
                0
        );

        btn.addView(
                lbl,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        btn.setOnClickListener(listener);

        return btn;
    }

    /**
     * Builds a text button whose background blends the given colors left to right with 12dp
     * corners; callers set the size and the listener.
     */
    public static TextView createGradientButton(
            Context ctx,
            String text,
            int[] colors) {

        TextView btn =
                new TextView(ctx);

        btn.setText(text);

        btn.setTextColor(Color.WHITE);

        btn.setTextSize(14f);

        btn.setTypeface(
                null,
                Typeface.BOLD
        );

        btn.setGravity(
                Gravity.CENTER
        );

        btn.setMaxLines(1);

        GradientDrawable gd =
                new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        colors
                );

        gd.setCornerRadius(
                dp(ctx, 12)
        );

        btn.setBackground(gd);

        return btn;
    }

    /**
     * Opens this app's launcher activity and passes route as an extra, plus data when it is
     * non-null. Returns silently when the package manager reports no launch intent.
     */
    public static void launchAppWithRoute(
            Context context,
            String route,
            String data) {

        PackageManager pm =
                context.getPackageManager();

        Intent launch =
                pm.getLaunchIntentForPackage(
                        context.getPackageName()
                );

        if (launch == null) return;

        // NEW_TASK is required to start an activity from a context that is not an activity;
        // CLEAR_TOP together with SINGLE_TOP brings back an existing instance and delivers the
        // intent to it instead of stacking a new copy.
        launch.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        launch.putExtra("route", route);

        // When data is null the extra is left out rather than stored as null, so the receiver can
        // check for it with hasExtra.
        if (data != null) {
            launch.putExtra("data", data);
        }

        context.startActivity(launch);
    }
}

/*
 * Runs the game's Activity. onCreate counts starts, installs the crash handler, sets the region,
 * builds a full-screen landscape GL view, registers the battery, clock and signal listeners, then
 * starts billing and sound before switching to the default scene. Key events are recorded on the
 * UI thread and replayed to the current scene on the GL thread. The static members give game code
 * the running instance, the region's strings (a missing key stands for itself), the progress
 * spinner, touch feedback and the status bar state. The three nested listeners fill that state,
 * and the renderer draws it each frame.
 */
package com.galnenia.iruna_alpha;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Scene.WebViewScene;
import com.galnenia.iruna_alpha.billing.BillingHelper;
import com.galnenia.iruna_alpha.effect.ButtonEffect;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.sound.BgmPlayer;
import com.galnenia.iruna_alpha.sound.SePlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The main Activity and the start of the program, and the game's global facade: the running
 * instance, the string table of the region, touch feedback, the root layout and its progress
 * spinner, and the status bar (battery, clock, signal) drawn over every frame.
 */
public class ISFramework extends Activity
{
    /** Status bar layouts: [0] the one drawn each frame, [2] the copy GameRenderer reads positions from ([1] is not used). */
    public static final String[] layoutFiles = { "/ui/status_bar_draw.dat", "/ui/status_bar_sub.dat", "/ui/status_bar.dat" };
    /**
     * The parts image loaded together with the status bar layout in BatteryReceiver.refresh.
     */
    public static final String[] partsFiles = { "/ui/parts_icon01.dat" };
    /**
     * Kept in pendingRequestCode while the file chooser is open; onActivityResult accepts a
     * chooser result only when both codes match.
     */
    public static final int REQUEST_FILE_CHOOSER = 3;
    /**
     * Results with this code go to the billing helper first.
     */
    private static final int REQUEST_PURCHASE = 1003;
    private static final long TOUCH_VIBRATION_MS = 20L;

    private static ISFramework instance;
    private static Handler handler;
    private static FrameLayout rootLayout;
    /**
     * Starts empty, so until setStrings runs, getString returns each key unchanged.
     */
    private static HashMap<String, String> strings = new HashMap<String, String>();
    private static BillingHelper billingHelper;
    /**
     * Set before the spinner task is posted, so isLoading reflects the request at once, even
     * before the UI thread shows or hides the spinner.
     */
    private static boolean loading = false;
    private static int startCount = 0;

    public static ProgressBar progressBar;
    public static LinearLayout progressLayout;
    public static boolean vibrationDisabled = false;
    public static int pendingRequestCode = 0;

    private GameSurfaceView surfaceView;
    private BatteryReceiver batteryReceiver;
    private TimeReceiver timeReceiver;
    private SignalStrengthListener signalListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Game classes read the instance and the strings while they initialise, so these come first.
        instance = this;
        handler = new Handler();
        // Installed this early so a crash during the rest of the setup is also caught by
        // CrashReporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
        LocaleStringLoader.getInstance().setRegion(Region.L_THAILAND.ordinal());

        SharedPreferences prefs = getSharedPreferences("IRUNA_ALPHA", MODE_PRIVATE);
        // Stored with commit, which writes synchronously, so a crash later in start-up still
        // leaves this start counted.
        startCount = prefs.getInt("START_COUNT", 0) + 1;
        prefs.edit().putInt("START_COUNT", startCount).commit();
        // A missing "V_FLAG" reads as 1.
        vibrationDisabled = prefs.getInt("V_FLAG", 1) != 0;
        // A crash report left by the last run is sent in the background (uploadLog does nothing without one).
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                CrashReporter.uploadLog();
            }
        }).start();

        // 0 is the landscape orientation constant.
        setRequestedOrientation(0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootLayout = new FrameLayout(this);
        surfaceView = new GameSurfaceView(this);
        // setRenderer must come before the view is attached and shown, since it starts the GL
        // thread.
        surfaceView.setRenderer(new GameRenderer());
        rootLayout.addView(surfaceView);
        setContentView(rootLayout);

        batteryReceiver = new BatteryReceiver();
        // The battery broadcast is sticky, so this registration also delivers the current level
        // right away.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        timeReceiver = new TimeReceiver();
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        signalListener = new SignalStrengthListener();
        ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        billingHelper = new BillingHelper(this);
        billingHelper.setup();
        SePlayer.getInstance().startLoading();
        // The first scene is set last, once billing, sound loading and the status bar listeners
        // exist.
        SceneManager.getInstance().changeScene(SceneManager.createDefaultScene());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pauses the GL thread, so no frame is drawn while the activity is in the background.
        surfaceView.onPause();
        BgmPlayer.getInstance().pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        surfaceView.onResume();
        BgmPlayer.getInstance().resume();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(timeReceiver);
        ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
        billingHelper.dispose();
        SePlayer.getInstance().release();
        BgmPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_FILE_CHOOSER && pendingRequestCode == REQUEST_FILE_CHOOSER)
        {
            pendingRequestCode = 0;
            ValueCallback<Uri> callback = WebViewScene.getFileCallback();
            if (callback != null)
            {
                // A cancelled chooser or one that returned no data hands the callback null, which
                // still answers the page's pending request.
                callback.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
                // The stored callback is dropped after one answer, so a later result cannot reach
                // it twice.
                WebViewScene.clearFileCallback(callback);
            }
        }
        else if (requestCode != REQUEST_PURCHASE || !billingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Keys go to KeyState at once and to the current scene on the GL thread; back is deferred to the next frame. */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            // Volume keys go to the system so the device volume still changes and the game never
            // sees them.
            return super.onKeyDown(keyCode, event);
        }
        KeyState.press(keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            KeyState.defer();
        }
        // Scene code runs on the GL thread, the same thread that draws, so keys reach it through
        // the view's event queue.
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run()
            {
                SceneManager.getInstance().currentScene.onKeyDown(keyCode);
            }
        });
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            return super.onKeyUp(keyCode, event);
        }
        KeyState.release(keyCode);
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run()
            {
                SceneManager.getInstance().currentScene.onKeyUp(keyCode);
            }
        });
        return true;
    }

    // ---- the running instance

    public static ISFramework getInstance()
    {
        return instance;
    }

    public static ISFramework getActivity() { return getInstance(); }
    public static ISFramework getContext() { return getInstance(); }
    public static ISFramework getAppContext() { return getInstance(); }

    public static Handler getHandler()
    {
        return handler;
    }

    public static FrameLayout getRootLayout()
    {
        return rootLayout;
    }

    public static FrameLayout getMainLayout() { return getRootLayout(); }

    /** Times this app has been started, for crash reports. */
    public static int getStartCount()
    {
        return startCount;
    }

    public static String getVersion()
    {
        try
        {
            // Any failure, such as the package not being found, yields "".
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // An interruption is reported and not rethrown, so the sleep may end early.
            CrashReporter.reportException(e);
        }
    }

    /** Back to the start, where sign-in begins again. */
    public static void returnToLogin()
    {
        SceneManager.getInstance().changeScene(SceneManager.createDefaultScene());
    }

    // ---- strings of the region, set by LocaleStringLoader

    public static void setStrings(HashMap<String, String> table)
    {
        strings = table;
    }

    /** The text for a key; a key the table lacks stands for itself. */
    public static String getString(String key)
    {
        String text = strings.get(key);
        // A missing key is shown as its own text, e.g. getString("ok") returns "ok" when the table
        // lacks "ok".
        return text != null ? text : key;
    }

    public static String getText(String key) { return getString(key); }
    public static String getLocalizedString(String key) { return getString(key); }
    public static String c(String key) { return getString(key); }
    public static String getMessage(String key) { return getString(key); }
    public static String localize(String key) { return getString(key); }
    public static String getLocalizedText(String key) { return getString(key); }
    public static String getResourceString(String key) { return getString(key); }
    public static String getStringResource(String key) { return getString(key); }

    /** A text split into its display lines. */
    public static String[] splitLines(String text)
    {
        // The limit -1 keeps trailing empty lines, e.g. "a\n" gives ["a", ""], and an empty text
        // gives one empty line.
        return text.split("\n", -1);
    }

    public static String[] splitString(String text) { return splitLines(text); }
    public static String[] formatText(String text) { return splitLines(text); }
    public static String[] e(String text) { return splitLines(text); }

    public static String[] getStringArray(String key)
    {
        return splitLines(getString(key));
    }

    public static String[] getTextLines(String key) { return getStringArray(key); }
    public static String[] getDialogText(String key) { return getStringArray(key); }

    public static String[] formatLines(String key, Object[] args)
    {
        // A missing key is used as the format string itself.
        return splitLines(String.format(getString(key), args));
    }

    /** Data text, which has no spaces or tabs left, writes a line break as the two characters \n. */
    public static String convertText(String text)
    {
        // E.g. the data text a\nb, with a backslash and an n, becomes two lines, "a" and "b".
        return text.replace("\\n", "\n");
    }

    public static String[] splitText(String text)
    {
        return splitLines(convertText(text));
    }

    // ---- messages and the progress spinner

    public static void showMessage(String message)
    {
        // Game code may call this from the GL thread, so the toast is posted to the UI thread.
        instance.runOnUiThread(new LongToastTask(message));
    }

    public static void showAlert(String title, String message)
    {
        instance.runOnUiThread(new AlertDialogTask(title, message));
    }

    public static void showLoading()
    {
        loading = true;
        // The spinner views may only be touched on the UI thread.
        instance.runOnUiThread(new ProgressShowTask());
    }

    public static void hideLoading()
    {
        loading = false;
        instance.runOnUiThread(new ProgressHideTask());
    }

    public static boolean isLoading()
    {
        return loading;
    }

    public static void beginLoading() { showLoading(); }
    public static void endLoading() { hideLoading(); }
    public static void startAreaLoad() { showLoading(); }
    public static void finishAreaLoad() { hideLoading(); }

    // ---- touch feedback: the ring effect and a short vibration

    public static void touchEffect(int x, int y)
    {
        ButtonEffect.addParticle(x, y);
        // touchEffect is the shared path for every alias below; vibration follows the
        // vibrationDisabled setting.
        vibrate(TOUCH_VIBRATION_MS);
    }

    public static void playTouchEffect(int x, int y) { touchEffect(x, y); }
    public static void showTouchEffect(int x, int y) { touchEffect(x, y); }
    public static void notifyTouch(int x, int y) { touchEffect(x, y); }
    public static void setTouchPosition(int x, int y) { touchEffect(x, y); }
    public static void handleTap(int x, int y) { touchEffect(x, y); }
    public static void setTouchPoint(int x, int y) { touchEffect(x, y); }
    public static void notifyTap(int x, int y) { touchEffect(x, y); }
    public static void handleTouchAt(int x, int y) { touchEffect(x, y); }
    public static void consumeTouch(int x, int y) { touchEffect(x, y); }
    public static void a(int x, int y) { touchEffect(x, y); }

    /** Feedback at the UI part found at index i of NativeUImanager.partNames (its point is partPositions[i], [i+1]). */
    public static void consumeTouch(int partIndex)
    {
        // partPositions holds x, y pairs, so partIndex must point at an x value with its y right
        // after it, e.g. index 6 uses entries 6 and 7.
        touchEffect(NativeUImanager.partPositions[partIndex], NativeUImanager.partPositions[partIndex + 1]);
    }

    public static void onPartTouched(int partIndex) { consumeTouch(partIndex); }
    public static void onTouchPart(int partIndex) { consumeTouch(partIndex); }
    public static void onTouchAccepted(int partIndex) { consumeTouch(partIndex); }
    public static void acceptTouch(int partIndex) { consumeTouch(partIndex); }
    public static void handleTouch(int partIndex) { consumeTouch(partIndex); }
    public static void playSound(int partIndex) { consumeTouch(partIndex); }
    public static void a(int partIndex) { consumeTouch(partIndex); }
    public static void onTouchHit(int partIndex) { consumeTouch(partIndex); }
    public static void consumeTouchEvent(int partIndex) { consumeTouch(partIndex); }
    public static void setTouchIndex(int partIndex) { consumeTouch(partIndex); }
    public static void onButtonPressed(int partIndex) { consumeTouch(partIndex); }
    public static void notifyButtonPressed(int partIndex) { consumeTouch(partIndex); }
    public static void notifyPartTap(int partIndex) { consumeTouch(partIndex); }
    public static void handlePartTouch(int partIndex) { consumeTouch(partIndex); }
    public static void playPartTouchEffect(int partIndex) { consumeTouch(partIndex); }
    public static void clearTouchEvent(int partIndex) { consumeTouch(partIndex); }
    public static void onButtonDown(int partIndex) { consumeTouch(partIndex); }

    /** Vibration on (true) or off; the option screens store it as "V_FLAG". */
    public static void setVibration(boolean enabled)
    {
        vibrationDisabled = !enabled;
    }

    public static void setVFlagOff(boolean enabled) { setVibration(enabled); }

    public static void vibrate(long millis)
    {
        if (!vibrationDisabled)
        {
            ((Vibrator)instance.getSystemService(VIBRATOR_SERVICE)).vibrate(millis);
        }
    }

    // ---- in-app billing for the web shop

    public final void startPurchase(String productId, String itemType)
    {
        billingHelper.launchPurchaseFlow(productId, itemType);
    }

    /** The subscription the shop last checked with the server. */
    public final void startSubscriptionPurchase()
    {
        // The product id comes from the web shop scene's last server check.
        startPurchase(WebViewScene.getLastProductId(), "subs");
    }

    /** Reads the store's subscriptions, then its one-time purchases, registering any not yet registered. */
    public final void startPreparation()
    {
        // The one-time purchases are read after the subscriptions, when onSubscriptionsQueried
        // runs.
        billingHelper.queryInventorySubs();
    }

    public final void onSubscriptionsQueried()
    {
        billingHelper.queryInventory();
    }

    public final boolean isPreparing()
    {
        // Returns the helper's inventory-loaded state.
        return billingHelper.isInventoryLoaded();
    }

    // ---- the status bar over every frame

    /** Battery level, shown as the status bar's gauge frame. */
    public static class BatteryReceiver extends BroadcastReceiver
    {
        public static final String ssaFileName = layoutFiles[0];
        public static final String layoutFile = ssaFileName;
        /**
         * 100 until the first battery broadcast, with changed set so the first updateGauge draws a
         * frame.
         */
        private static int level = 100;
        private static boolean changed = true;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The level becomes a percentage of the scale, e.g. level 37 of scale 50 gives 74; a
            // scale of 0 is treated as 1, and a missing level reads as 0.
            level = intent.getIntExtra("level", 0) * 100 / Math.max(1, intent.getIntExtra("scale", 100));
            changed = true;
        }

        /** Loads the status bar again, as the UI manager is new after the surface changed. */
        public static void refresh()
        {
            byte[] parts = NativeUImanager.readRawResource(2130837625);
            byte[] partsImage = NativeUImanager.readRawResource(2130837615);
            // The layout is loaded only when both resources were read; changed is set either way.
            if (parts.length != 0 && partsImage.length != 0)
            {
                NativeUImanager.loadSSaFromByte(ssaFileName, partsFiles[0], parts, partsImage, 4.0F);
            }
            // Setting changed makes the next updateGauge redraw both the gauge frame and the
            // signal animation on the new layout.
            changed = true;
        }

        /** Frames 0 to 4 show the level in quarters, e.g. 60% shows frame 2. */
        public static void updateGauge()
        {
            if (changed)
            {
                // Cleared first, so a broadcast that arrives during the redraw marks a further
                // redraw.
                changed = false;
                // E.g. 100% gives 100/25 = 4, 99% gives 3, and 24% gives 0; min keeps a level
                // above 100 at frame 4.
                NativeUImanager.gotoFrame(ssaFileName, Math.min(4, level / 25));
                // The signal animation is on the same layout, so it is redrawn in the same pass.
                SignalStrengthListener.refresh();
            }
        }

        public static void updateFrame() { updateGauge(); }
    }

    /** The clock text, drawn where the status bar's "sb_time_str" part sits. */
    public static class TimeReceiver extends BroadcastReceiver
    {
        /**
         * Set when the class loads; the time-tick broadcast updates it once a minute.
         */
        private static String timeText = currentTime();
        private static int textHeight = 12;
        private static int textX = 0;
        private static int textY = 0;

        private static String currentTime()
        {
            // A 24-hour "HH:mm" with Locale.US, so the digits are always ASCII, e.g. "09:05".
            return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            timeText = currentTime();
        }

        public static void setTextHeight(int height)
        {
            textHeight = height;
        }

        public static void setTextPosition(int x, int y)
        {
            textX = x;
            textY = y;
        }

        public static void drawTime()
        {
            // The shared font size and color are saved and restored after drawing, so code that
            // draws after this keeps its own settings.
            int fontSize = GlGraphics.getFontSize();
            int color = GlGraphics.getDrawColor();
            GlGraphics.setFontSize(textHeight);
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawText(timeText, textX, textY);
            GlGraphics.setFontSize(fontSize);
            GlGraphics.setDrawColor(color);
        }

        public static void draw() { drawTime(); }
    }

    /** Signal bars 0 to 4, shown as the status bar's animation of that number. */
    public static class SignalStrengthListener extends PhoneStateListener
    {
        public static int signalLevel = 0;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            // getLevel gives 0 to 4, the status bar's animation number.
            signalLevel = signalStrength.getLevel();
            // The gauge's changed flag is shared, so a signal change is drawn in
            // BatteryReceiver.updateGauge's next pass.
            BatteryReceiver.changed = true;
        }

        public static void refresh()
        {
            NativeUImanager.animation(BatteryReceiver.ssaFileName, signalLevel);
        }
    }
}

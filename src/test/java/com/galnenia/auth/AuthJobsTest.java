package com.galnenia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galnenia.auth.view.AuthViewController;
import com.galnenia.auth.view.BaseAuthDialog;
import com.galnenia.auth.view.StringTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Each job of the sign-in library, driven through AuthViewController against AuthServerStandIn. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    private AuthServerStandIn server;
    private Activity activity;
    private AuthViewController controller;
    /**
     * Records listener callbacks in arrival order. Tests compare it with List.of, so an extra or
     * reordered callback fails them.
     */
    private final List<String> heard = new ArrayList<>();
    private final AuthListener listener = new AuthListener() {
        public void onError(GoogleAuthError error) { heard.add("error " + error); }
        public void onRefreshResult(boolean success) { heard.add("refresh " + success); }
        public void onResult(boolean success) { heard.add("result " + success); }
        public void onStart() { heard.add("start"); }
    };

    @Before
    public void setUp() throws Exception {
        System.setProperty("http.agent", "Dalvik/2.1.0"); // set by the Android runtime on a device
        server = new AuthServerStandIn();
        // The key and mail must match what logIn types, and the third value is the id that
        // getGalneniaId is checked against.
        server.accounts.put("ann@example.com", new AuthServerStandIn.Account("ann@example.com", "secret123", "G100"));
        System.setProperty("galnenia.auth.server", server.url());
        // Runs AsyncTask work synchronously on the calling thread, so a click's request has
        // finished by the time idleMainLooper returns. tearDown restores the real executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AuthManager manager = AuthManager.getInstance();
        manager.api = new AuthApi(); // the singleton outlives a test: reset it by hand
        // Clears any sign-in an earlier test left in the singleton.
        manager.logout();
        manager.listener = listener;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new AuthViewController();
        // Uses an empty asset path and the English table, because the tests match English labels
        // and messages such as Log in and Register.
        controller.initialize(activity, new StringTable(activity, "", "en"));
        controller.loadAssets("");
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowPausedAsyncTask.reset(); // back to the real executor for other tests
    }

    /**
     * A depth-first search for the first view of the given type that also has exactly this text,
     * when text is given. A non-null text casts the view to TextView, so text matching works only
     * for TextView types.
     */
    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        return null;
    }

    private static Dialog form() {
        // Scans the shown dialogs from newest to oldest. If no BaseAuthDialog is showing, i goes
        // below zero and get throws.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--)
            if (shown.get(i) instanceof BaseAuthDialog && shown.get(i).isShowing()) return shown.get(i);
    }

    private static void click(String label) {
        // Clicks the first TextView with exactly this label in the top form, then runs queued
        // main-thread work so the next dialog or alert is already up.
        find(form().getWindow().getDecorView(), TextView.class, label).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types into the form's fields, top to bottom. */
    private static void fill(String... texts) {
        ArrayList<View> fields = new ArrayList<>();
        // addTouchables collects views in layout order, so the i-th EditText is the i-th field
        // from the top. Passing more texts than there are fields throws.
        form().getWindow().getDecorView().addTouchables(fields);
        fields.removeIf(v -> !(v instanceof EditText));
        for (int i = 0; i < texts.length; i++) ((EditText) fields.get(i)).setText(texts[i]);
    }

    private static String alert() {
        // Reads the message of the most recent AlertDialog, whether or not it is still showing.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int which) {
        // which is an AlertDialog.BUTTON_ constant. Idling the looper lets the button's handler
        // and whatever it posts run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void logIn(String mail, String password) {
        // The first Log in click leaves this screen for the form, and the second, after the fields
        // and checkbox are set, submits it.
        controller.showDialog(1);
        click("Log in");
        fill(mail, password);
        ((CheckBox) find(form().getWindow().getDecorView(), CheckBox.class, null)).setChecked(true);
        click("Log in");
    }

    @Test
    public void logInThroughTheFormThenRefreshTheToken() {
        logIn("ann@example.com", "secret123");
        // The result callback is only expected after OK is pressed on this alert.
        assertEquals("Logged in.", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("result true"), heard);
        assertEquals("G100", AuthManager.getInstance().getGalneniaId());
        AuthManager.getInstance().listener = listener; // released by the OK above
        AuthManager.getInstance().checkAuthAsync();
        // Idling delivers the refresh callback, which is appended after the earlier result.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("result true", "refresh true"), heard);
    }

    @Test
    public void logInWithAPlusSignInTheMailAddress() {
        server.accounts.put("ann+game@example.com", new AuthServerStandIn.Account("ann+game@example.com", "secret123", "G200"));
        logIn("ann+game@example.com", "secret123");
        assertEquals("Logged in.", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("G200", AuthManager.getInstance().getGalneniaId());
    }

    @Test
    public void wrongPasswordIsRefused() {
        logIn("ann@example.com", "wrong1234");
        assertEquals("Wrong mail address or password.", alert());
        // A refused login must also leave no login in progress.
        assertFalse(AuthManager.getInstance().isLoginInProgress());
    }

    @Test
    public void networkFailureOffersTheOfficialSite() {
        // Stopped before logging in, so the request cannot connect. The alert's negative button
        // then starts a browser intent for the portal page.
        server.stop();
        logIn("ann@example.com", "secret123");
        assertEquals("Could not connect.", alert());
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://portal.example/", browser.getDataString());
    }

    @Test
    public void savedLoginWaitsOutMaintenanceThenRetries() {
        // Logs in first so the login is saved, then logs out, and startCachedLogin later reuses
        // the stored login.
        logIn("ann@example.com", "secret123");
        press(AlertDialog.BUTTON_POSITIVE);
        AuthManager.getInstance().logout();
        AuthManager.getInstance().listener = listener;
        server.maintenance = true;
        AuthManager.getInstance().startCachedLogin();
        ShadowLooper.idleMainLooper();
        assertEquals("The server is under maintenance.", alert());
        // Maintenance is lifted before OK is pressed, so the retry that follows succeeds and the
        // listener hears a second result true.
        server.maintenance = false;
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("result true", "result true"), heard);
    }

    @Test
    public void registerThenConfirmMail() {
        controller.showDialog(1);
        // The start screen's Register opens the form, and the form's own Register submits it.
        click("Register");
        // The fields, top to bottom, are the mail address, the password and the password again.
        fill("bob@example.com", "pass4567", "pass4567");
        click("Register");
        // Success shows inside the form rather than as an alert, so the view tree is searched for
        // the exact confirmation text.
        assertTrue(find(form().getWindow().getDecorView(), TextView.class, "A confirmation mail was sent to bob@example.com.") != null);
        assertEquals(List.of("bob@example.com"), server.mails);
        assertEquals("pass4567", server.accounts.get("bob@example.com").password);
    }

    @Test
    public void registrationChecksItsFieldsBeforeSending() {
        controller.showDialog(2);
        // An empty mail address must be refused by the client before anything is sent.
        fill("", "pass4567", "pass4567");
        click("Register");
        assertEquals("Enter a valid mail address.", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        // A five-character password falls under the 8-character minimum.
        fill("bob@example.com", "short", "short");
        click("Register");
        assertEquals("The password must be 8-16 characters.", alert());
        press(AlertDialog.BUTTON_POSITIVE);
        fill("bob@example.com", "pass4567", "pass9999");
        click("Register");
        assertEquals("The two passwords differ.", alert());
        assertFalse(server.accounts.containsKey("bob@example.com"));
    }

    @Test
    public void resetPassword() {
        // Runs without logging in; the reset is sent for the typed address.
        controller.showDialog(4);
        click("Account");
        click("Reset password");
        fill("ann@example.com");
        click("Send");
        assertEquals("A reset mail was sent to ann@example.com.", alert());
        assertEquals(List.of("ann@example.com"), server.mails);
    }

    @Test
    public void changeMailAddress() {
        logIn("ann@example.com", "secret123");
        press(AlertDialog.BUTTON_POSITIVE);
        controller.showDialog(4);
        click("Account");
        click("Change mail address");
        fill("ann@new.example", "newpass99");
        click("Send");
        assertEquals("The mail address was changed.", alert());
        assertEquals("G100", server.accounts.get("ann@new.example").galneniaId);
        // The old key is gone, so the account was moved, not copied.
        assertFalse(server.accounts.containsKey("ann@example.com"));
    }

    @Test
    public void logOut() {
        logIn("ann@example.com", "secret123");
        press(AlertDialog.BUTTON_POSITIVE);
        controller.showDialog(4);
        click("Log out");
        // Logging out from the menu leaves no login running and no id.
        assertFalse(AuthManager.getInstance().isLoginInProgress());
        assertNull(AuthManager.getInstance().getGalneniaId());
    }

    @Test
    public void qaAndContactPagesOpenInTheWebView() {
        controller.showDialog(1);
        click("Q&A");
        // Q&A loads a WebView in the latest dialog, with the same portal page that the network
        // failure test expects.
        WebView page = (WebView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null);
        assertEquals("http://portal.example/", shadowOf(page).getLastLoadedUrl());
        controller.dismissWebView();
        // setContactUrl must come before showContact, which loads whatever URL has been set.
        controller.setContactUrl("http://contact.example/");
        controller.showContact();
        page = (WebView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null);
        assertEquals("http://contact.example/", shadowOf(page).getLastLoadedUrl());
    }
}

/*
 * Starts the app from a clean state with a reset Cmp10Printer and a running AsuServer, then walks
 * the login screen as the cashier would. The constructor runs first and stop last; in between,
 * createProfile, logIn and mainScreen build on one another, each waiting for the previous step's
 * result before going on. next hands over to whatever activity another activity started, so tests
 * can move from screen to screen.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talvezo.stubs.AsuServer;
import com.talvezo.stubs.Cmp10Printer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app from its start, as the cashier does, against both stand-ins. */
final class AppFlow {
    final AsuServer asu;
    final Cmp10Printer printer;
    LoginPage_ login;

    AppFlow() throws Exception {
        Ui.freshApp();
        printer = Cmp10Printer.reset();
        asu = AsuServer.start(0);
        login = Robolectric.setupActivity(LoginPage_.class);
    }

    void stop() {
        asu.stop();
    }

    /** The login menu's "create profile" dialog, filled and confirmed. */
    void createProfile(String name, String url) {
        shadowOf(login).clickMenuItem(R.id.loginMenuCreateProfile);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Creates a profile for the ASU stand-in, picks it and logs in; returns the login's next screen intent. */
    Intent logIn(String number, String password) throws Exception {
        createProfile("Stand-in", asu.url());
        final Spinner profiles = (Spinner) login.findViewById(R.id.loginPageServerListSpinner);
        // Two entries mean the new profile has joined the first one; it sits at index 1, which is
        // selected next.
        Ui.waitFor("the new profile", () -> profiles.getCount() == 2);
        profiles.setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.loginPageLoginField)).setText(number);
        ((EditText) login.findViewById(R.id.loginPagePasswordField)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // A one-element array lets the lambda store the intent it finds, since a lambda can
        // capture only effectively final locals.
        final Intent[] next = new Intent[1];
        Ui.waitFor("the main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    ActivityController<MainActivity_> mainScreen() throws Exception {
        // The main screen is returned only once its leaving-station button ends with station code
        // 1000, so the login's data has been applied.
        Intent intent = logIn("101", "1111");
        assertEquals(MainActivity_.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        Ui.waitFor("the station", () -> main.get().leavingStationBtn.getText().toString().endsWith(":1000"));
        return main;
    }

    /** The activity the given one started last, built and shown. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        Ui.waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the activity started is not the one asked for.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }
}

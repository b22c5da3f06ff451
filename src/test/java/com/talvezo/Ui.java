package com.talvezo;

import static org.junit.Assert.fail;

import com.talvezo.amrm.autostation.Logger1_;
import com.talvezo.amrm.autostation.SettingsClass_;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: a fresh app for each test, and waiting for the app's background work. */
final class Ui {
    private Ui() {
    }

    /** Robolectric gives each test a new application; the app's singletons are dropped with it. */
    static void freshApp() {
        for (Class<?> bean : new Class<?>[] {FiscalService_.class, ASUService_.class, Logger1_.class, SettingsClass_.class}) {
            ReflectionHelpers.setStaticField(bean, "instance_", null);
        }
        OrmLiteSqliteOpenHelper helper = ReflectionHelpers.getStaticField(OpenHelperManager.class, "helper");
        if (helper != null) {
            helper.close();
        }
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
    }

    /** Runs the main looper while the app's background tasks work, until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /** Whether the screen's latest dialog is the one telling that the printer does not answer. */
    static boolean noPrinterDialog(Activity screen) {
        return ShadowAlertDialog.getLatestAlertDialog() != null && screen.getString(R.string.noBtPresent)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** The button showing this text, as the cashier finds it. */
    static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

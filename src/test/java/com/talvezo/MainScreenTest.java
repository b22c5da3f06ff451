package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    AppFlow app;

    @Before
    public void start() throws Exception {
        app = new AppFlow();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void loginReachesTheMainScreenWithTheProfilePicked() throws Exception {
        ActivityController<MainActivity_> main = app.mainScreen();
        assertEquals(main.get().getString(R.string.leavingStation) + "КИЇВ АС-1:1000",
                main.get().leavingStationBtn.getText().toString());
        Spinner servers = (Spinner) main.get().findViewById(R.id.serverSelect);
        Ui.waitFor("the profile", () -> servers.getSelectedItemPosition() == 1);
        assertTrue(app.asu.calls.contains("cshr.login"));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        app.createProfile("Stand-in", app.asu.url());
        Spinner profiles = (Spinner) app.login.findViewById(R.id.loginPageServerListSpinner);
        Ui.waitFor("the new profile", () -> profiles.getAdapter().getCount() == 2);
        profiles.setSelection(1);
        ((android.widget.EditText) app.login.findViewById(R.id.loginPageLoginField)).setText("101");
        ((android.widget.EditText) app.login.findViewById(R.id.loginPagePasswordField)).setText("9");
        app.login.findViewById(R.id.loginButton).performClick();
        Ui.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertEquals("Error: " + app.login.getString(R.string.e_2), ShadowToast.getTextOfLatestToast());
    }
}

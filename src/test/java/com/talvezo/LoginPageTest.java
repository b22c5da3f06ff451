/*
 * Opens the login page on a fresh app and checks that it shows the profile spinner, both fields
 * and a login button with its label. The profile list fills in the background, so the test polls
 * for up to 100 × 20 ms = 2 seconds before expecting the Demo profile first.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvezo.amrm.autostation.db.ServerRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    @Test
    public void opensWithProfileSpinnerFieldsAndLoginButton() throws Exception {
        Ui.freshApp();
        LoginPage_ page = Robolectric.setupActivity(LoginPage_.class);
        Spinner spinner = (Spinner) page.findViewById(R.id.loginPageServerListSpinner);
        assertNotNull((EditText) page.findViewById(R.id.loginPageLoginField));
        assertNotNull((EditText) page.findViewById(R.id.loginPagePasswordField));
        Button login = (Button) page.findViewById(R.id.loginButton);
        assertEquals(page.getString(R.string.loginButton), login.getText().toString());
        // The adapter loads the profiles in the background.
        for (int i = 0; i < 100 && spinner.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals("Demo", ((ServerRecord) spinner.getAdapter().getItem(0)).name);
    }
}

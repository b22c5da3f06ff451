/*
 * Runs the printer side of login on LoginPage_: reading the printer's tax rates, payment types and
 * battery level, cancelling a document left open, stopping on a missing printer, and connecting to
 * a MAC typed in the menu. setUp clears the app with Ui.freshApp and takes a reset Cmp10Printer
 * before building the page. Each test therefore starts with a powered printer and a closed
 * document unless it changes them. A login that gets past the printer is judged finished once the
 * error toast that waitForServerHalf looks for appears.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talvezo.stubs.Cmp10Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The printer half of login, against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrinterLoginTest {
    Cmp10Printer printer;
    LoginPage_ page;

    @Before
    public void setUp() {
        Ui.freshApp();
        // reset returns the printer instance that the tests then configure (poweredOn, address)
        // and inspect.
        printer = Cmp10Printer.reset();
        page = Robolectric.setupActivity(LoginPage_.class);
    }

    /** Until the server answers, login ends in the error toast. */
    static void waitForServerHalf() throws Exception {
        Ui.waitFor("the server half of login", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Error"));
    }

    @Test
    public void loginReadsThePrinterThenAsksTheServer() throws Exception {
        page.findViewById(R.id.loginButton).performClick();
        waitForServerHalf();
        FiscalService fiscal = FiscalService_.getInstance_(page);
        assertTrue(fiscal.btAvailable);
        // The 5 taxes, the 10 payment types and the battery level of 65 are what the printer
        // reports, as loaded into FiscalService during login.
        assertEquals(5, fiscal.nalogList.size());
        assertEquals("ПДВ", fiscal.nalogList.get(0).name);
        assertEquals(10, fiscal.paymentsList.size());
        assertTrue(fiscal.paymentsList.get(0).allowSell);
        assertEquals(65, fiscal.getLastBatteryStatus());
        assertEquals(Cmp10Printer.CLOSED, printer.documentState());
    }

    @Test
    public void loginResetsAnOpenDocument() throws Exception {
        FiscalService fiscal = FiscalService_.getInstance_(page);
        // init and connectFiscal come first so that openFiscalDoc reaches the printer. The check
        // is then open when login begins.
        fiscal.init();
        fiscal.connectFiscal();
        fiscal.commandService.openFiscalDoc("0", "1", "0");
        assertEquals(Cmp10Printer.CHECK_OPENED, printer.documentState());
        page.findViewById(R.id.loginButton).performClick();
        waitForServerHalf();
        assertEquals(Cmp10Printer.CLOSED, printer.documentState());
        // Login closes the open check by cancelling it, which is why the cancellation line is on
        // paper.
        assertTrue(printer.paper().contains("ДОКУМЕНТ АНУЛЬОВАНО"));
    }

    @Test
    public void noPrinterStopsLoginWithTheDialog() throws Exception {
        printer.poweredOn = false;
        page.findViewById(R.id.loginButton).performClick();
        Ui.waitFor("the no-printer dialog", () -> page.getString(R.string.noBtPresent).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The pause and the always-true wait let pending main-looper work run, so an error toast
        // would already be showing if login had gone on past the dialog.
        Thread.sleep(300);
        Ui.waitFor("the main looper", () -> true);
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertFalse(FiscalService_.getInstance_(page).btAvailable);
    }

    @Test
    public void typedMacIsUsedByTheNextConnect() throws Exception {
        printer.address = "AA:BB:CC:00:11:22";
        shadowOf(page).clickMenuItem(R.id.loginMenuSetMAC);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText mac = (EditText) shadowOf(dialog).getView();
        // The MAC is typed in lower case while the printer's address is upper case. The assertions
        // require the next connect to reach that address anyway.
        mac.setText("aa:bb:cc:00:11:22");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the dialog's positive action finish before the login click.
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.loginButton).performClick();
        waitForServerHalf();
        assertEquals("AA:BB:CC:00:11:22", printer.lastConnectedAddress);
        assertTrue(FiscalService_.getInstance_(page).btAvailable);
    }
}

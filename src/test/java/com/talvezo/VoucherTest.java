/*
 * Exercises vouchers from the main menu. A code typed into the menu dialog or returned by a
 * barcode scanner is looked up and shown on VouchherActivity_. From there it is printed as a
 * receipt plus a fiscal check and committed, so that it cannot be used again. Each test gets a
 * fresh AppFlow. Assertions read the voucher screen's fields, the printer's paper lines, the
 * recorded ASU calls and the latest toast.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvezo.amrm.autostation.VouchherActivity_;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Vouchers from the main menu: typed or scanned code, details, receipt and fiscal check. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    AppFlow app;
    MainActivity_ main;

    @Before
    public void start() throws Exception {
        app = new AppFlow();
        main = app.mainScreen().get();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Opens the voucher dialog from the menu, types the code into its EditText and presses OK,
     * which starts the lookup.
     */
    void typeCode(String code) {
        shadowOf(main).clickMenuItem(R.id.mainMenuVoucher);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void typedVoucherIsShownPrintedAndCommitted() throws Exception {
        typeCode("555001");
        VouchherActivity_ voucher = AppFlow.next(main, VouchherActivity_.class).get();
        assertEquals("555001", text(voucher, R.id.voucherNumber));
        assertEquals("Гнатюк Марія", text(voucher, R.id.voucherOwner));
        // Trip line: trip number, then start and end stops joined by an arrow.
        assertTrue(text(voucher, R.id.voucherRejsNumber).equals("101 КИЇВ АС-1 -> РІВНЕ"));
        // Only the station name at the start and the departure time at the end are checked.
        assertTrue(text(voucher, R.id.voucherStartStation).startsWith("КИЇВ АС-1 ") && text(voucher, R.id.voucherStartStation).endsWith("-06:30"));
        assertEquals("1-ПВ : Місце сидяче", text(voucher, R.id.voucherSeatNumber));
        // This voucher is not transferred, so its marker is hidden; the scanned one shows it.
        assertEquals(View.GONE, voucher.findViewById(R.id.voucherTransfered).getVisibility());

        // A slow printer: the ticket is confirmed while the receipt still prints, and waits for it.
        for (int i = 0; i < 10; i++) {
            app.printer.busyBeforeNextReply();
        }
        voucher.findViewById(R.id.printVoucherOnFiscal).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The print button is hidden once the ticket has been printed.
        Ui.waitFor("the printed ticket", () -> voucher.findViewById(R.id.printVoucherOnFiscal).getVisibility() == View.GONE);
        List<String> paper = app.printer.paper();
        // The tariff item is printed with tax letter А at 320.00.
        assertTrue(paper.toString(), paper.contains("Тариф А 1.000 x 320.00 = 320.00"));
        // The signature line must come before the fiscal check header, so the receipt is printed
        // ahead of the check.
        assertTrue(paper.toString(), paper.contains("Підпис ______________")
                && paper.indexOf("Підпис ______________") < paper.indexOf("-------- ФІСКАЛЬНИЙ ЧЕК --------"));
        // Two register_voucher calls are expected: one from the lookup and one for the commit.
        Ui.waitFor("the commit", () -> app.asu.calls.stream().filter(c -> c.equals("cshr.register_voucher")).count() == 2);
        // Committed: the code is used up.
        typeCode("555001");
        // The used code now gets the e_103 refusal, the same one an unknown code gets.
        Ui.waitFor("the refusal", () -> main.getString(R.string.e_103).equals(ShadowToast.getTextOfLatestToast()));
        voucher.findViewById(R.id.cancelVoucherActivity).performClick();
        assertTrue(voucher.isFinishing());
    }

    @Test
    public void unknownAndEmptyCodesAreRefused() throws Exception {
        typeCode("999");
        Ui.waitFor("the refusal", () -> main.getString(R.string.e_103).equals(ShadowToast.getTextOfLatestToast()));
        typeCode("");
        // An empty code is refused with this fixed English text rather than a string resource.
        Ui.waitFor("the empty code", () -> "No Voucher Number".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scannedVoucherIsChecked() throws Exception {
        // The barcode scanner is another app; here it is installed and answers with a code.
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // Makes the package manager resolve the SCAN intent to an installed activity, so the app
        // sends the scan request.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        // Earlier started activities are cleared, so the next one seen is the scan request.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.mainMenuVoucher);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Ui.waitFor("the scanner", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", "555002");
        // The scanner's answer carries the code in SCAN_RESULT, the extra the zxing scanner fills.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(request.intent, shadowOf(main).getNextStartedActivity());
        VouchherActivity_ voucher = AppFlow.next(main, VouchherActivity_.class).get();
        assertEquals("555002", text(voucher, R.id.voucherNumber));
        // The scanned voucher is transferred, so its marker is visible.
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.voucherTransfered).getVisibility());
    }
}

/*
 * Drives cash-in, cash-out and the various-operations list through the UI under Robolectric, then
 * checks what the printer printed and what the server recorded. Each test gets a fresh AppFlow and
 * main screen in start, and stop shuts it down afterwards. operations opens a list screen from a
 * main-menu item, pick clicks a row and types the amount into its dialog, and ok presses the
 * positive button of whichever dialog is newest. Results are read back from app.printer.paper(),
 * the server's call list app.asu.calls and the running totals that serverState returns.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvezo.asu.autostastion.objects.replays.FiscalStatusReplay;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.talvezo.stubs.Cmp10Printer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Money in and out and the various operations, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class OperationsTest {
    AppFlow app;
    MainActivity_ main;

    @Before
    public void start() throws Exception {
        // app.printer and app.asu are the printer and server that every assertion below reads.
        app = new AppFlow();
        main = app.mainScreen().get();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * menuItem is a main-menu id, and the returned screen is the list that menu item starts.
     */
    OperationListActivity_ operations(int menuItem) throws Exception {
        shadowOf(main).clickMenuItem(menuItem);
        OperationListActivity_ screen = AppFlow.next(main, OperationListActivity_.class).get();
        ListView list = (ListView) screen.findViewById(R.id.operationsList);
        // The wait passes only once the adapter exists and holds exactly two rows, so the
        // positions 0 and 1 used by the tests are valid.
        Ui.waitFor("the operations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return screen;
    }

    /** Picks the operation and fills its dialog; returns the dialog's fields. */
    LinearLayout pick(OperationListActivity_ screen, int position, String amount) {
        ListView list = (ListView) screen.findViewById(R.id.operationsList);
        shadowOf(list).performItemClick(position);
        // The row click opens the operation's dialog. Its content view is the field layout, whose
        // second child is the amount field.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(1)).setText(amount);
        return fields;
    }

    /**
     * This always hits the newest dialog, so a second call after a confirmation appears presses
     * the confirmation and not the amount dialog.
     */
    void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Each test compares one of these totals (payment, withdrawal or income) with the amount it
     * entered.
     */
    FiscalStatusReplay.Result serverState() throws Exception {
        return ASUService_.getInstance_(main).getState().getResult();
    }

    @Test
    public void moneyInGoesToThePrinterAndTheServer() throws Exception {
        OperationListActivity_ screen = operations(R.id.mainMenuMoneyInputOutput);
        // The amount is typed with a decimal comma. It comes out as 12.50 on paper and as 12.5 in
        // the cash and server totals.
        pick(screen, 0, "12,50");
        ok();
        Ui.waitFor("the server", () -> app.asu.calls.contains("cshr.operation"));
        // Both conditions are needed: the printer's document state is back to CLOSED, and a line
        // starting with "ДОКУМЕНТ №" marks the closed check.
        Ui.waitFor("the closed check", () -> app.printer.documentState() == Cmp10Printer.CLOSED
                && app.printer.paper().stream().anyMatch(line -> line.startsWith("ДОКУМЕНТ №")));
        assertTrue(app.printer.paper().contains("СЛУЖБОВЕ ВНЕСЕННЯ 12.50"));
        assertEquals(12.5, app.printer.cash(), 0);
        assertEquals(12.5, serverState().getPayment(), 0);
    }

    @Test
    public void moneyOutIsConfirmedAndNegative() throws Exception {
        OperationListActivity_ screen = operations(R.id.mainMenuMoneyInputOutput);
        // Row 1 is the money-out operation. Unlike row 0, it shows a confirmation after the first
        // ok.
        pick(screen, 1, "30");
        ok();
        // The confirmation the operation asks for.
        Ui.waitFor("the confirmation", () -> screen.getString(R.string.confirmOperation).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // This presses the confirmation dialog found by the wait above.
        ok();
        Ui.waitFor("the server", () -> app.asu.calls.contains("cshr.operation"));
        Ui.waitFor("the closed check", () -> app.printer.paper().stream().anyMatch(line -> line.startsWith("ДОКУМЕНТ №")));
        assertTrue(app.printer.paper().contains("СЛУЖБОВА ВИДАЧА 30.00"));
        // The 30 is recorded as a positive value under withdrawal, while the paper shows 30.00.
        assertEquals(30.0, serverState().getWithdrawal(), 0);
    }

    @Test
    public void serverRefusalCancelsThePrintersCheck() throws Exception {
        OperationListActivity_ screen = operations(R.id.mainMenuMoneyInputOutput);
        pick(screen, 0, "40");
        // The server is stopped after the dialog is filled but before ok, so only the server step
        // fails. The printer's check then ends cancelled, and the printer's cash stays at 0.
        app.asu.stop();
        ok();
        Ui.waitFor("the cancelled check", () -> app.printer.paper().contains("ДОКУМЕНТ АНУЛЬОВАНО"));
        Ui.waitFor("the notice", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Чек Анульовано !"));
        assertEquals(0.0, app.printer.cash(), 0);
    }

    @Test
    public void untickedTargetIsLeftOut() throws Exception {
        OperationListActivity_ screen = operations(R.id.mainMenuMoneyInputOutput);
        LinearLayout fields = pick(screen, 0, "5");
        ((CheckBox) fields.getChildAt(fields.getChildCount() - 1)).setChecked(false);
        ok();
        Ui.waitFor("the server", () -> app.asu.calls.contains("cshr.operation"));
        assertEquals(5.0, serverState().getPayment(), 0);
        assertFalse(app.printer.paper().contains("СЛУЖБОВЕ ВНЕСЕННЯ 5.00"));
        fields = pick(screen, 0, "7");
        ((CheckBox) fields.getChildAt(fields.getChildCount() - 2)).setChecked(false);
        ok();
        Ui.waitFor("the printer", () -> app.printer.paper().contains("СЛУЖБОВЕ ВНЕСЕННЯ 7.00"));
        // The pause gives a late server call time to arrive before counting. The single call
        // counted is the one from the 5.
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(app.asu.calls, "cshr.operation"));
    }

    @Test
    public void wrongAmountAndAServerOnlyFailureAreShown() throws Exception {
        OperationListActivity_ screen = operations(R.id.mainMenuMoneyInputOutput);
        // An empty amount gives the amount notice with nothing after its colon.
        pick(screen, 0, "");
        ok();
        Ui.waitFor("the amount notice", () -> "Невірна сума: ".equals(ShadowToast.getTextOfLatestToast()));
        LinearLayout fields = pick(screen, 0, "5");
        ((CheckBox) fields.getChildAt(fields.getChildCount() - 1)).setChecked(false);
        // With the printer box unticked and the server's sessions ended, the only failure left to
        // report is the server's session refusal.
        app.asu.endSessions();
        ok();
        Ui.waitFor("the server's notice", () -> "Сесія недійсна, увійдіть знову".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void variousOperationIsAOneItemCheckAndTheListIsCached() throws Exception {
        OperationListActivity_ screen = operations(R.id.mainMenuVariousOperations);
        pick(screen, 0, "20");
        ok();
        // A various operation goes to its own server call. It prints as a single item of 1.000 x
        // 20.00 and is counted as income.
        Ui.waitFor("the server", () -> app.asu.calls.contains("cshr.various_operation"));
        Ui.waitFor("the closed check", () -> app.printer.paper().stream().anyMatch(line -> line.startsWith("ДОКУМЕНТ №")));
        assertTrue(app.printer.paper().contains("Інше 1.000 x 20.00 = 20.00"));
        assertEquals(20.0, serverState().getIncome(), 0);
        screen.finish();
        // Reopening the list after finishing the screen must not fetch it again: the list call
        // count stays at 1.
        operations(R.id.mainMenuVariousOperations);
        assertEquals(1, Collections.frequency(app.asu.calls, "cshr.list_various_operations"));
        OperationListActivity_ again = operations(R.id.mainMenuVariousOperations);
        // The refresh button does fetch again, which brings the count to 2.
        Ui.button(again.getWindow().getDecorView(), again.getString(R.string.refreshLabel)).performClick();
        Ui.waitFor("the refresh", () -> Collections.frequency(app.asu.calls, "cshr.list_various_operations") == 2);
    }
}

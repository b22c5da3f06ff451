/*
 * Drives the Additional screen after a full login and checks what each of its buttons prints on
 * Cmp10Printer and asks of AsuServer. The setup builds an AppFlow, reaches the main screen, clicks
 * its additional button and builds the Additional_ activity that click started; the teardown stops
 * the server. Each test clicks a view by id and then polls, because the screen's work runs in the
 * background and its results show up later on the paper, in the server's call list, in a dialog or
 * in the database.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Additional screen's reports and tasks. */
@RunWith(RobolectricTestRunner.class)
public class AdditionalTest {
    AppFlow app;
    Additional_ additional;

    @Before
    public void start() throws Exception {
        app = new AppFlow();
        MainActivity_ main = app.mainScreen().get();
        Ui.button(main.getWindow().getDecorView(), main.getString(R.string.additional)).performClick();
        additional = AppFlow.next(main, Additional_.class).get();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Returns once any printed line starts with the given text, so a prefix is enough when the
     * line goes on with figures.
     */
    void waitForPaper(String line) throws Exception {
        Ui.waitFor(line, () -> app.printer.paper().stream().anyMatch(printed -> printed.startsWith(line)));
    }

    @Test
    public void reportsSendThePrintersBalanceAndPrint() throws Exception {
        additional.findViewById(R.id.additionalPrintXReport).performClick();
        waitForPaper("ГОТІВКА");
        // The X-report's server call is already counted once the cash line is on paper, so that
        // call comes no later than the line.
        assertEquals(1, Collections.frequency(app.asu.calls, "cshr.report"));
        assertTrue(app.printer.paper().contains("X-ЗВІТ"));
        additional.findViewById(R.id.additionalZReport).performClick();
        waitForPaper("Z-ЗВІТ");
        // For the Z-report the call is waited for rather than asserted, so it may arrive after the
        // paper; two calls in total, one per report.
        Ui.waitFor("the server's report", () -> Collections.frequency(app.asu.calls, "cshr.report") == 2);
    }

    @Test
    public void reportWithNoPrinterShowsTheDialog() throws Exception {
        app.printer.poweredOn = false;
        additional.findViewById(R.id.additionalZReport).performClick();
        Ui.waitFor("the no-printer dialog", () -> Ui.noPrinterDialog(additional));
        // By the time the dialog shows, no report call has reached the server.
        assertEquals(0, Collections.frequency(app.asu.calls, "cshr.report"));
    }

    @Test
    public void cancelledTicketsArePrintedOnce() throws Exception {
        RuntimeExceptionDao<InternalAnnulRecord, String> cancelled = OpenHelperManager.getHelper(additional, DatabaseHelper.class).getRuntimeExceptionDao(InternalAnnulRecord.class);
        InternalAnnulRecord record = new InternalAnnulRecord();
        record.innerNumber = "1000-00007";
        record.from = "1000:КИЇВ АС-1";
        record.to = "2000:ЖИТОМИР";
        record.printed = false;
        // One unprinted record is stored before the click, so the list has exactly one entry to
        // print.
        cancelled.create(record);
        additional.findViewById(R.id.printCanceledDocs).performClick();
        LinearLayout details = (LinearLayout) additional.findViewById(R.id.systemTasksDetails);
        Ui.waitFor("the printed list", () -> details.getChildCount() == 1);
        assertEquals("1000-00007 1000:КИЇВ АС-1 --> 2000:ЖИТОМИР", ((TextView) details.getChildAt(0)).getText().toString());
        assertTrue(app.printer.paper().contains("Квиток №1000-00007"));
        // The only record is now marked printed, which is why the second click below finds nothing
        // and empties the list.
        assertTrue(cancelled.queryForAll().get(0).printed);
        additional.findViewById(R.id.printCanceledDocs).performClick();
        Ui.waitFor("the empty list", () -> details.getChildCount() == 0);
    }

    @Test
    public void periodicReportAsksForTheDays() throws Exception {
        additional.findViewById(R.id.printFiscalPeriodicReportButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's view is a LinearLayout holding the start and end DatePickers in that order.
        LinearLayout days = (LinearLayout) shadowOf(dialog).getView();
        ((DatePicker) days.getChildAt(0)).updateDate(2026, 11, 1);
        ((DatePicker) days.getChildAt(1)).updateDate(2026, 11, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // DatePicker months start at 0, so month 11 is December; the heading gives each day as
        // two-digit day, month and year with no separators.
        waitForPaper("ПЕРІОДИЧНИЙ ЗВІТ 011226 - 151226");
    }

    @Test
    public void lastDocumentIsPrintedAgain() throws Exception {
        // One document is opened and closed straight on the printer so there is a last document to
        // repeat; its copy heading shows the range 1 to 1.
        FiscalService fiscal = FiscalService_.getInstance_(additional);
        fiscal.commandService.openFreeDoc(false);
        fiscal.commandService.closeDoc("0;");
        additional.findViewById(R.id.repeatLastDoc).performClick();
        waitForPaper("КОПІЇ ДОКУМЕНТІВ 1 - 1");
    }
}

/*
 * Opens trip 101 departing today from the main screen's trip list and drives SellTicketActivity_.
 * The tests cover the trip header, choosing a stop, a sale printed as a fiscal check, a benefit
 * price, refusals by the printer or the server, a missing printer, the calculator intent, and
 * closing, printing and reopening the trip bill. openTrip sets the shift window and the date,
 * loads the trips and clicks the buy button of the matching row. text, pick and sellAndWait wrap
 * the sell screen's field lookups, stop choice and sell button. Results come from the printer's
 * paper and document state, the server's call list and the app's ORMLite tables.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvezo.amrm.autostation.AmrmSharedSettings_;
import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.SellTicketActivity_;
import com.talvezo.amrm.autostation.TripBillActivity_;
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;
import com.talvezo.asu.autostastion.objects.structures.TripStructure;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.talvezo.stubs.Cmp10Printer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sell screen and the trip bills, from a trip opened in the main screen's list. */
@RunWith(RobolectricTestRunner.class)
public class SellTicketTest {
    AppFlow app;
    MainActivity_ main;
    SellTicketActivity_ sell;
    ListView stops;

    @Before
    public void openTrip() throws Exception {
        app = new AppFlow();
        main = app.mainScreen().get();
        // Today picked in the calendar, and a window reaching into tomorrow: all of today's trips.
        new AmrmSharedSettings_(main).edit().beginShift().put(1439).endShift().put(1439).apply();
        Calendar now = Calendar.getInstance();
        ((DatePicker) main.findViewById(R.id.fromDatePicker)).updateDate(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        LinearLayout trips = (LinearLayout) main.findViewById(R.id.mainTripList);
        // Passing null as the view argument runs the same trip load the list button does, filling
        // mainTripList.
        main.getTripListButtonAction(null);
        Ui.waitFor("the trips", () -> trips.getChildCount() > 0);
        // Departure dates are compared in dd.MM.yy form, so a trip 101 on another day is skipped.
        String today = new SimpleDateFormat("dd.MM.yy").format(new Date());
        for (int i = 0; i < trips.getChildCount(); i++) {
            View buy = trips.getChildAt(i).findViewById(R.id.tripBuyButton);
            TripStructure trip = (TripStructure) buy.getTag();
            if (trip.getNumber().equals("101") && trip.getFrom().getDeparture().getDates().equals(today)) {
                buy.performClick();
            }
        }
        // This waits for the sell screen started by the buy click above.
        sell = AppFlow.next(main, SellTicketActivity_.class).get();
        stops = (ListView) sell.findViewById(R.id.sellTicketStationList);
    }

    @After
    public void stop() {
        app.stop();
    }

    String text(int id) {
        return ((TextView) sell.findViewById(id)).getText().toString();
    }

    void pick(int stop) throws Exception {
        shadowOf(stops).performItemClick(stop);
        // The sell button stays hidden until a stop is picked, as the first test checks.
        Ui.waitFor("the sell button", () -> sell.findViewById(R.id.sellTicket).getVisibility() == View.VISIBLE);
    }

    void sellAndWait() throws Exception {
        sell.findViewById(R.id.sellTicket).performClick();
        // This ends on either a closed check or a cancelled one, so the failure tests can use it
        // too.
        Ui.waitFor("the check", () -> app.printer.paper().stream().anyMatch(line -> line.startsWith("ДОКУМЕНТ №"))
                || app.printer.paper().contains("ДОКУМЕНТ АНУЛЬОВАНО"));
    }

    @Test
    public void showsTheTripAndSellsOnlyAfterAStopIsPicked() throws Exception {
        assertEquals("Рейс № 101", text(R.id.sellTicketRejsNom));
        assertEquals("КИЇВ АС-1", text(R.id.sellTicketRejsFrom));
        assertEquals("РІВНЕ", text(R.id.sellTicketRejsTo));
        assertTrue(text(R.id.sellTicketTripDepartureTime).endsWith(" 06:30"));
        assertEquals("ТОВ АВТОЛЮКС-ПЕРЕВЕЗЕННЯ", text(R.id.sellTicketTripCarrier));
        assertEquals("Богдан А092 AA1234BC", text(R.id.sellTicketBus));
        assertEquals(3, ((Spinner) sell.findViewById(R.id.sellTripPilga)).getAdapter().getCount());
        assertEquals(4, stops.getAdapter().getCount());
        // Row 0 of the four cannot be picked, so the tests pick rows 1 to 3.
        assertFalse(stops.getAdapter().isEnabled(0));
        assertEquals(View.GONE, sell.findViewById(R.id.sellTicket).getVisibility());
        assertEquals(View.VISIBLE, sell.findViewById(R.id.sellTicketButtonReplacementText).getVisibility());
        // Stop 2 arrives at 10:00 and costs 230.00.
        pick(2);
        assertEquals("До: НОВОГРАД-ВОЛИНСЬКИЙ", text(R.id.sellTicketTripArrivalTo));
        assertEquals("10:00", text(R.id.sellTicketTripArrivalTime));
        assertEquals("230.00", text(R.id.sellTicketPrice));
        assertEquals(View.GONE, sell.findViewById(R.id.sellTicketButtonReplacementText).getVisibility());
    }

    @Test
    public void saleIsPrintedAsAFiscalCheck() throws Exception {
        pick(3);
        ((CheckBox) sell.findViewById(R.id.baggage)).setChecked(true);
        sellAndWait();
        List<String> paper = app.printer.paper();
        assertTrue(paper.toString(), paper.contains("Рейс № 101"));
        assertTrue(paper.contains("КИЇВ АС-1 --> РІВНЕ"));
        assertTrue(paper.contains("Місце: 1"));
        assertTrue(paper.contains("Тариф А 1.000 x 320.00 = 320.00"));
        assertTrue(paper.contains("Страховий збір Б 1.000 x 2.00 = 2.00"));
        assertTrue(paper.contains("Багаж А 1.000 x 32.00 = 32.00"));
        assertTrue(paper.contains("СУМА 354.00"));
        assertEquals(Cmp10Printer.CLOSED, app.printer.documentState());
        // The fiscal codes of the printed items are stored, one row each for the tariff and the
        // fee code.
        RuntimeExceptionDao<FiscalDataRecord, String> codes = OpenHelperManager.getHelper(sell, DatabaseHelper.class).getRuntimeExceptionDao(FiscalDataRecord.class);
        assertEquals(1, codes.queryForEq("code", "ТРФ020").size());
        assertEquals(1, codes.queryForEq("code", "СТР").size());
        // After the sale the baggage box is unticked again, ready for the next ticket.
        Ui.waitFor("the baggage reset", () -> !((CheckBox) sell.findViewById(R.id.baggage)).isChecked());
    }

    @Test
    public void benefitSendsItsTicketType() throws Exception {
        ((Spinner) sell.findViewById(R.id.sellTripPilga)).setSelection(1);
        pick(1);
        sellAndWait();
        assertTrue(app.printer.paper().contains("Тариф А 1.000 x 75.00 = 75.00"));
    }

    @Test
    public void failedCheckIsCancelledAndTheTicketReturned() throws Exception {
        // The printer is set to refuse with 109, so the check is cancelled. The ticket is then
        // returned to the server and one unprinted cancellation record is kept, with from and to
        // stored as code:name.
        app.printer.refuse(109);
        pick(1);
        sellAndWait();
        Ui.waitFor("the return", () -> app.asu.calls.contains("cshr.return_ticket"));
        RuntimeExceptionDao<InternalAnnulRecord, String> cancelled = OpenHelperManager.getHelper(sell, DatabaseHelper.class).getRuntimeExceptionDao(InternalAnnulRecord.class);
        Ui.waitFor("the cancelled ticket", () -> cancelled.queryForEq("printed", false).size() == 1);
        InternalAnnulRecord record = cancelled.queryForAll().get(0);
        assertEquals("1000:КИЇВ АС-1", record.from);
        assertEquals("2000:ЖИТОМИР", record.to);
        assertEquals(Cmp10Printer.CLOSED, app.printer.documentState());
    }

    @Test
    public void saleRefusedByTheServerPrintsNothing() throws Exception {
        // The bill for trip 101 is closed on the server first, so the server refuses the purchase
        // with the e_123 message and no check is printed.
        ASUService_.getInstance_(sell).closeTripBill(new Date(), "101");
        pick(1);
        sell.findViewById(R.id.sellTicket).performClick();
        Ui.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && sell.getString(R.string.e_123)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(app.printer.paper().stream().anyMatch(line -> line.contains("ЧЕК")));
    }

    @Test
    public void noPrinterStopsTheSale() throws Exception {
        app.printer.poweredOn = false;
        pick(1);
        sell.findViewById(R.id.sellTicket).performClick();
        Ui.waitFor("the no-printer dialog", () -> Ui.noPrinterDialog(sell));
        // The server's buy call never happens, so the printer is checked before the purchase is
        // sent.
        assertFalse(app.asu.calls.contains("cshr.buy_tickets"));
    }

    @Test
    public void calculatorButtonStartsTheCalculator() {
        sell.findViewById(R.id.callCalc).performClick();
        Intent started = shadowOf(sell).getNextStartedActivity();
        // The calculator is started through a selector intent carrying the calculator app
        // category.
        assertTrue(started.getSelector().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
    }

    @Test
    public void billIsClosedShownPrintedAndOpenedAgainForSale() throws Exception {
        pick(1);
        sellAndWait();
        shadowOf(sell).clickMenuItem(R.id.sellTicketCloseBillMenuItem);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the close-bill menu item opens the bill screen. Its second line carries the
        // bill number beginning "В-101-".
        TripBillActivity_ bill = AppFlow.next(sell, TripBillActivity_.class).get();
        LinearLayout lines = (LinearLayout) bill.findViewById(R.id.blankTripList);
        assertTrue(((TextView) lines.getChildAt(1)).getText().toString().startsWith("Відомість №:В-101-"));
        RuntimeExceptionDao<TripBillStructure, String> bills = OpenHelperManager.getHelper(sell, DatabaseHelper.class).getRuntimeExceptionDao(TripBillStructure.class);
        // The closed bill is stored locally, one row for trip 101.
        assertEquals(1, bills.queryForEq("tripnum", "101").size());
        bill.findViewById(R.id.tripBillPrintButton).performClick();
        Ui.waitFor("the printed bill", () -> app.printer.paper().contains("Білетів загалом:1"));
        // The print button hides once the bill is printed. Showing the bill again from the menu
        // keeps it hidden.
        Ui.waitFor("the hidden button", () -> bill.findViewById(R.id.tripBillPrintButton).getVisibility() == View.GONE);
        shadowOf(sell).clickMenuItem(R.id.sellTicketShowBill);
        TripBillActivity_ shown = AppFlow.next(sell, TripBillActivity_.class).get();
        assertEquals(View.GONE, shown.findViewById(R.id.tripBillPrintButton).getVisibility());
        shadowOf(sell).clickMenuItem(R.id.sellTicketOpenBillMenuItem);
        // Reopening the bill is reported in a dialog whose message ends with "БЛ".
        Ui.waitFor("the opened bill", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith("БЛ"));
        // A ticket sold on the bill opened again is sold on the server and printed.
        long checks = app.printer.paper().stream().filter(line -> line.startsWith("СУМА ")).count();
        // checks counts the total lines printed before, so the wait needs one more total and a
        // closed document.
        sell.findViewById(R.id.sellTicket).performClick();
        Ui.waitFor("the second check", () -> app.printer.paper().stream().filter(line -> line.startsWith("СУМА ")).count() > checks
                && app.printer.documentState() == Cmp10Printer.CLOSED);
        // The bill screen's own button opens it again as well.
        ASUService_.getInstance_(sell).closeTripBill(new Date(), "101");
        bill.findViewById(R.id.triBillopenBill).performClick();
        // The two open_bill calls are the menu item's and this button's.
        assertEquals(2, java.util.Collections.frequency(app.asu.calls, "cshr.open_bill"));
    }
}

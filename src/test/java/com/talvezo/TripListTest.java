/*
 * Drives the main screen's trip search under Robolectric. Each test gets a fresh AppFlow and its
 * main screen, then reads either the rows drawn into the trip list or the forms recorded on
 * app.asu. Searches finish in the background, so checks go through Ui.waitFor, which idles the
 * main looper and polls. listTomorrow also waits until the row count stops changing. Tests cover a
 * day's listing, the window sent for today, the range dialog, choosing a destination by search or
 * from the station list, trip info, and handing a trip to the sell screen.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talvezo.amrm.autostation.AmrmSharedSettings_;
import com.talvezo.amrm.autostation.PointList2_;
import com.talvezo.amrm.autostation.SellTicketActivity;
import com.talvezo.amrm.autostation.SellTicketActivity_;
import com.talvezo.amrm.autostation.TrinInfo;
import com.talvezo.amrm.autostation.adapters.PointListFilterableAdapter;
import com.talvezo.asu.autostastion.objects.structures.TripCompleteDescription;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's search: destination, range, day and the trip rows. */
@RunWith(RobolectricTestRunner.class)
public class TripListTest {
    AppFlow app;
    MainActivity_ main;
    /**
     * The main screen's trip list; listTomorrow empties it before each search, so counts start
     * from zero.
     */
    LinearLayout trips;

    @Before
    public void start() throws Exception {
        // A new AppFlow per test; stop() in the @After method runs even when a test fails, so
        // nothing carries into the next test.
        app = new AppFlow();
        main = app.mainScreen().get();
        trips = (LinearLayout) main.findViewById(R.id.mainTripList);
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Picks tomorrow in the date picker and asks for the trips: that whole day is listed. */
    void listTomorrow() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls month and year over, so on the last day of a month this gives the
        // first day of the next.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) main.findViewById(R.id.fromDatePicker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Cleared first, so the wait below only sees rows drawn by this search.
        trips.removeAllViews();
        // Called directly with a null view, as the search button's handler would be.
        main.getTripListButtonAction(null);
        Ui.waitFor("the trips", () -> trips.getChildCount() > 0);
        // No other load is still drawing into the list.
        int[] rows = {-1};
        Ui.waitFor("the list to settle", () -> {
            Thread.sleep(300);
            // The old rows[0] is read before the assignment stores the current count. The wait
            // ends only when two reads 300 ms apart agree, and the -1 start forces at least two
            // rounds. An array is used because the lambda cannot reassign a local.
            return rows[0] == (rows[0] = trips.getChildCount());
        });
    }

    /**
     * Text of the TextView with that id inside one trip row.
     */
    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedDayListsItsTripsWithRouteMoneySeatsAndTime() throws Exception {
        listTomorrow();
        // With no destination chosen, tomorrow is expected to list three trips.
        assertEquals(3, trips.getChildCount());
        assertEquals("КИЇВ АС-1 - РІВНЕ", text(trips.getChildAt(0), R.id.trip_routeLabel));
        // Row detail format: price, free seats, trip number and departure time.
        assertEquals("Ціна: 320.00, Вільних: 20, Рейс: 101, Відправлення: 06:30", text(trips.getChildAt(0), R.id.trip_routeDetail));
        assertEquals("", text(trips.getChildAt(0), R.id.tripBillStatusText));
        assertEquals("КИЇВ АС-1 - УМАНЬ", text(trips.getChildAt(1), R.id.trip_routeLabel));
    }

    /**
     * Returns the first recorded cshr.list_trips form, or null until the search has been sent.
     * Holding app.asu's lock keeps code that records forms under that lock from changing the list
     * while it is streamed.
     */
    Map<String, String> tripListForm() {
        synchronized (app.asu) {
            return app.asu.forms.stream().filter(form -> "cshr.list_trips".equals(form.get("method"))).findFirst().orElse(null);
        }
    }

    @Test
    public void todaysWindowReachingTomorrowKeepsItsShifts() throws Exception {
        // Sets begin shift 0 and end shift 1439 minutes, so the window runs from now to 23 h 59
        // min later. For example, at 15:00 it ends at 14:59 tomorrow.
        new AmrmSharedSettings_(main).edit().beginShift().put(0).endShift().put(1439).apply();
        Calendar now = Calendar.getInstance();
        ((DatePicker) main.findViewById(R.id.fromDatePicker)).updateDate(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        synchronized (app.asu) {
            // Earlier forms are dropped, so tripListForm finds this search's request.
            app.asu.forms.clear();
        }
        main.getTripListButtonAction(null);
        Ui.waitFor("the trips", () -> tripListForm() != null);
        Map<String, String> form = tripListForm();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        long begin = format.parse(form.get("begin_ts")).getTime();
        // 1439 minutes × 60000 ms = 86 340 000 ms between begin_ts and end_ts.
        assertEquals(1439 * 60000L, format.parse(form.get("end_ts")).getTime() - begin);
        // begin_ts is compared with now allowing two minutes, covering the format's cut to whole
        // minutes and the time spent waiting.
        assertTrue(form.toString(), Math.abs(begin - now.getTimeInMillis()) < 120000);
    }

    @Test
    public void rangeDialogSavesTheWindowAndReloads() throws Exception {
        main.findViewById(R.id.mainRangeButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // As the casts require, children 1 and 3 of the dialog's layout are TimePickers and child
        // 5 is a SeekBar.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((TimePicker) fields.getChildAt(1)).setHour(23);
        ((TimePicker) fields.getChildAt(1)).setMinute(59);
        ((TimePicker) fields.getChildAt(3)).setHour(23);
        ((TimePicker) fields.getChildAt(3)).setMinute(59);
        ((SeekBar) fields.getChildAt(5)).setProgress(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, the list reloads; with the count set to 2, two rows are expected.
        Ui.waitFor("the trips", () -> trips.getChildCount() == 2);
        // 23:59 is 23×60+59 = 1439 minutes, shown as -23:59 for the begin shift and +23:59 for the
        // end, with K and the count.
        assertEquals("-23:59  +23:59  K:2", main.rangeButton.getText().toString());
        AmrmSharedSettings_ preferences = new AmrmSharedSettings_(main);
        assertEquals(1439, (int) preferences.beginShift().get());
        assertEquals(2, (int) preferences.listRangeCount().get());
    }

    @Test
    public void destinationBySearchNarrowsTheTripsAndClears() throws Exception {
        main.selectPoint(null);
        MainScreenTest.refreshedStations(main);
        AutoCompleteTextView seek = (AutoCompleteTextView) main.findViewById(R.id.seekPoints);
        PointListFilterableAdapter stations = (PointListFilterableAdapter) seek.getAdapter();
        seek.setText("ЖИ");
        // The adapter filters asynchronously, so the test waits until typing ЖИ leaves exactly one
        // station.
        Ui.waitFor("the match", () -> stations.getCount() == 1);
        // Picks the only match as a tap on row 0 would; the listener is expected to need no real
        // views.
        seek.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The chosen destination is shown as the hint of the search field.
        assertEquals("ЖИТОМИР", seek.getHint().toString());
        // Picking the destination loads its trips for the calendar's day.
        Ui.waitFor("the destination's trips", () -> trips.getChildCount() > 0);
        listTomorrow();
        assertEquals(2, trips.getChildCount());
        // With the destination set, two trips remain, priced 150.00 to that stop instead of 320.00
        // to the end.
        assertEquals("Ціна: 150.00, Вільних: 20, Рейс: 101, Відправлення: 06:30", text(trips.getChildAt(0), R.id.trip_routeDetail));
        main.findViewById(R.id.clearStationButton).performClick();
        // Clearing restores the default hint, and the next search lists the three trips again.
        assertEquals(main.getString(R.string.seekPointHint), seek.getHint().toString());
        listTomorrow();
        assertEquals(3, trips.getChildCount());
    }

    @Test
    public void destinationPickedFromTheListWithNoTripsShowsTheServersError() throws Exception {
        main.selectPoint(null);
        PointList2_ stations = MainScreenTest.refreshedStations(main).get();
        ListView list = (ListView) stations.findViewById(R.id.pointlist_scrollView);
        shadowOf(list).performItemClick(MainScreenTest.position(list, "1001"));
        // Feeds the station list's result back to the main screen as if that activity had finished
        // with RESULT_OK.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(stations).getResultIntent());
        assertEquals("КИЇВ АС-2", ((TextView) main.findViewById(R.id.seekPoints)).getHint().toString());
        main.getTripListButtonAction(null);
        // That destination has no trips, so the e_100 text is shown and the list stays empty.
        Ui.waitFor("the error", () -> main.getString(R.string.e_100).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, trips.getChildCount());
    }

    @Test
    public void tripInfoShowsTheDescription() throws Exception {
        listTomorrow();
        trips.getChildAt(1).findViewById(R.id.tripInfoButton).performClick();
        // The second row's info button opens TrinInfo, whose debug field holds the trip
        // description as JSON.
        TrinInfo info = AppFlow.next(main, TrinInfo.class).get();
        String text = ((EditText) info.findViewById(R.id.debug1TripInfo)).getText().toString();
        assertTrue(text, text.contains("\"number\":\"205\"") && text.contains("БІЛА ЦЕРКВА"));
    }

    @Test
    public void openTripHandsTheDescriptionToTheSellScreen() throws Exception {
        listTomorrow();
        trips.getChildAt(0).findViewById(R.id.tripBuyButton).performClick();
        Intent[] sell = new Intent[1];
        // The sell screen starts only after the description loads, so the test polls
        // getNextStartedActivity, which also takes the intent off the queue.
        Ui.waitFor("the sell screen", () -> (sell[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(SellTicketActivity_.class.getName(), sell[0].getComponent().getClassName());
        TripCompleteDescription trip = new Gson().fromJson(sell[0].getStringExtra(SellTicketActivity.TRIP_INFO_MESSAGE), TripCompleteDescription.class);
        assertEquals("101", trip.getTrip().getNumber());
        // The description arrives as JSON in TRIP_INFO_MESSAGE. Its fourth route stop has price
        // 320.00, the same as the first row's price.
        assertEquals(4, trip.getTrip_info().getRoute().size());
        assertEquals("320.00", trip.getTrip_info().getRoute().get(3).getPrice());
    }
}

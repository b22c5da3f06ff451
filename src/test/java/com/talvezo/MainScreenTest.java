/*
 * Logs in through AppFlow and checks the main screen and the screens it opens: the leaving
 * station, the station list from the server, the server profiles and the request log. Each test
 * gets a fresh AppFlow and stops its server afterwards. Activities opened from one another are
 * built by hand with AppFlow.next, and results are passed back with receiveResult. Changes are
 * then checked both on screen and in the database through DatabaseHelper's DAOs.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.PointList2_;
import com.talvezo.amrm.autostation.dialogs.ServerDialog_;
import com.talvezo.amrm.autostation.db.LogRecording;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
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
        // The button reads the leavingStation label followed by the name and code of station 1000.
        assertEquals(main.get().getString(R.string.leavingStation) + "КИЇВ АС-1:1000",
                main.get().leavingStationBtn.getText().toString());
        Spinner servers = (Spinner) main.get().findViewById(R.id.serverSelect);
        // Index 1 is the profile logIn created, after the first entry.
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
        // Login 101 with password 9 is rejected; the toast joins "Error: " with the text for error
        // code 2.
        app.login.findViewById(R.id.loginButton).performClick();
        Ui.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertEquals("Error: " + app.login.getString(R.string.e_2), ShadowToast.getTextOfLatestToast());
    }

    /** Refreshes the station list from the server in PointList2_, as its button does. */
    static ActivityController<PointList2_> refreshedStations(Activity from) throws Exception {
        // Expects the caller's click to have started PointList2_, then waits until seven stations
        // are listed.
        ActivityController<PointList2_> stations = AppFlow.next(from, PointList2_.class);
        stations.get().findViewById(R.id.pointlistRefresh).performClick();
        ListView list = (ListView) stations.get().findViewById(R.id.pointlist_scrollView);
        Ui.waitFor("the stations", () -> list.getAdapter().getCount() == 7);
        return stations;
    }

    /**
     * Searches by station code, so positions stay right whatever order the list uses; a missing
     * code fails the test.
     */
    static int position(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((PointRecord) list.getAdapter().getItem(i)).code)) {
                return i;
            }
        }
        throw new AssertionError("no station " + code);
    }

    @Test
    public void stationsRefreshShowAllPickAndPriority() throws Exception {
        MainActivity_ main = app.mainScreen().get();
        main.findViewById(R.id.leavingStationBtn).performClick();
        ActivityController<PointList2_> stations = refreshedStations(main);
        ListView list = (ListView) stations.get().findViewById(R.id.pointlist_scrollView);
        assertEquals("КИЇВ 1000 : КИЇВ АС-1", ((TextView) list.getAdapter().getView(position(list, "1000"), null, list)).getText().toString());
        // A long click raises the station's priority; "show all" lists it first.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, "3000"), 0);
        RuntimeExceptionDao<PointRecord, String> points = OpenHelperManager.getHelper(main, DatabaseHelper.class).getRuntimeExceptionDao(PointRecord.class);
        // The priority is polled from the database because it is written after the click returns.
        Ui.waitFor("the priority", () -> points.queryForId("3000").priority == 1);
        stations.get().findViewById(R.id.pointlistShowAll).performClick();
        // The show-all button hides once the full list is on screen.
        Ui.waitFor("the full list", () -> stations.get().findViewById(R.id.pointlistShowAll).getVisibility() == View.GONE);
        assertEquals("3000", ((PointRecord) list.getAdapter().getItem(0)).code);
        shadowOf(list).performItemClick(position(list, "2000"));
        // A picked station comes back in the result extras, its code under "result" and its name
        // under "resultName".
        assertEquals("2000", shadowOf(stations.get()).getResultIntent().getStringExtra("result"));
        assertEquals("ЖИТОМИР", shadowOf(stations.get()).getResultIntent().getStringExtra("resultName"));
    }

    @Test
    public void leavingStationIsPickedAndKeptAsTheServersDefault() throws Exception {
        MainActivity_ main = app.mainScreen().get();
        main.findViewById(R.id.leavingStationBtn).performClick();
        ActivityController<PointList2_> stations = refreshedStations(main);
        ListView list = (ListView) stations.get().findViewById(R.id.pointlist_scrollView);
        shadowOf(list).performItemClick(position(list, "2000"));
        // Robolectric does not carry the result between activities built separately, so it is
        // handed to the main screen by hand, together with the request intent it started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(stations.get()).getResultIntent());
        Ui.waitFor("the new station", () -> main.leavingStationBtn.getText().toString().endsWith("ЖИТОМИР:2000"));
        RuntimeExceptionDao<ServerRecord, Integer> servers = OpenHelperManager.getHelper(main, DatabaseHelper.class).getRuntimeExceptionDao(ServerRecord.class);
        ServerRecord server = servers.queryForId(2);
        // The picked station is stored as defaultFromStation of server record 2.
        assertEquals("2000", server.defaultFromStation);
    }

    @Test
    public void serversAreAddedSwitchedAndRemoved() throws Exception {
        MainActivity_ main = app.mainScreen().get();
        Ui.button(main.getWindow().getDecorView(), "+").performClick();
        ServerDialog_ dialog = AppFlow.next(main, ServerDialog_.class).get();
        ((EditText) dialog.findViewById(R.id.serverDialog_serverName)).setText("Резерв");
        ((EditText) dialog.findViewById(R.id.serverDialog_serverURL)).setText(app.asu.url());
        ((EditText) dialog.findViewById(R.id.serverDialog_serverLogin)).setText("102");
        ((EditText) dialog.findViewById(R.id.serverDialog_serverPassword)).setText("2222");
        Ui.button(dialog.getWindow().getDecorView(), dialog.getString(R.string.ServerDialogConfirm)).performClick();
        assertTrue(dialog.isFinishing());
        // The list is read again when the main screen opens.
        MainActivity_ again = Robolectric.buildActivity(MainActivity_.class, main.getIntent()).setup().get();
        Spinner servers = (Spinner) again.findViewById(R.id.serverSelect);
        Ui.waitFor("three servers", () -> servers.getAdapter().getCount() == 3);
        // Logins are counted before switching, so the test can see that the switch logs in to the
        // new server.
        int logins = Collections.frequency(app.asu.calls, "cshr.login");
        servers.setSelection(2);
        Ui.waitFor("the login to the new server", () -> Collections.frequency(app.asu.calls, "cshr.login") > logins);
        Ui.waitFor("the selection", () -> servers.getSelectedView() != null && "Резерв".equals(((TextView) servers.getSelectedView()).getText().toString()));
        // The remove button is found by its label, which is the minus sign U+2212, not a hyphen.
        Ui.button(again.getWindow().getDecorView(), "−").performClick();
        RuntimeExceptionDao<ServerRecord, Integer> records = OpenHelperManager.getHelper(again, DatabaseHelper.class).getRuntimeExceptionDao(ServerRecord.class);
        // Removal is checked in the database by name and polled, since it lands after the click.
        Ui.waitFor("the removal", () -> records.queryForEq("name", "Резерв").isEmpty());
    }

    @Test
    public void mainScreenOpenedWithoutAProfileKeepsTheFirst() throws Exception {
        // An intent with no profile extras leaves the server spinner on its first entry.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, new Intent(app.login, MainActivity_.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((Spinner) main.findViewById(R.id.serverSelect)).getSelectedItemPosition());
    }

    @Test
    public void requestsAndRepliesAreLogged() throws Exception {
        MainActivity_ main = app.mainScreen().get();
        RuntimeExceptionDao<LogRecording, Integer> log = OpenHelperManager.getHelper(main, DatabaseHelper.class).getRuntimeExceptionDao(LogRecording.class);
        // Log rows are written under the modules "REQUEST" and "REPLAY"; the test waits for the
        // first reply row.
        Ui.waitFor("the log", () -> !log.queryForEq("module", "REPLAY").isEmpty());
        String login = log.queryForEq("module", "REQUEST").get(0).message;
        assertTrue(login.contains("method=cshr.login"));
        // The password in the logged request is masked as "***" and the real value 1111 does not
        // appear; the message doubles as the assert's failure text.
        assertTrue(login, login.contains("employee_password=***") && !login.contains("1111"));
        assertTrue(log.queryForEq("module", "REPLAY").get(0).message.contains("lhash"));
    }
}

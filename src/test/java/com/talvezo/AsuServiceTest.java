/*
 * Checks ASUService's session timing, error reporting and per-server caching against AsuServer.
 * The setup starts the server, gets the service for the application context, sets the fiscal
 * number and switches to a server record with id 2, which logs in once. Each test then counts
 * named calls in asu.calls to see which requests reached the server.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvezo.amrm.autostation.Structures.BalanceStructure;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.talvezo.asu.autostastion.service.ASUService;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.talvezo.stubs.AsuServer;

import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The session and error rules of ASUService that every server job rests on. */
@RunWith(RobolectricTestRunner.class)
public class AsuServiceTest {
    AsuServer asu;
    ASUService service;
    Context context;
    ServerRecord server = new ServerRecord();

    @Before
    public void logIn() throws Exception {
        Ui.freshApp();
        asu = AsuServer.start(0);
        context = RuntimeEnvironment.getApplication();
        service = ASUService_.getInstance_(context);
        service.setFiscaNumber("AO401600112");
        server._id = 2;
        server.url = asu.url();
        server.login = "101";
        server.password = "1111";
        service.switchServer(server);
        assertTrue(service.getSessionInProgress());
    }

    @After
    public void stop() {
        asu.stop();
    }

    /**
     * Counts login requests; the setup's login makes this 1 at the start of each test.
     */
    int logins() {
        return Collections.frequency(asu.calls, "cshr.login");
    }

    @Test
    public void sessionIdleOverTwoMinutesLogsInAgain() throws Exception {
        // lastSessionCheck is set back by reflection to make the session look idle: 60 seconds
        // keeps the session, 130 seconds forces a new login, so the limit lies between the two.
        ReflectionHelpers.setField(service, "lastSessionCheck", new Date(System.currentTimeMillis() - 60000));
        assertTrue(service.startSessionIfRequired());
        assertEquals(1, logins());
        ReflectionHelpers.setField(service, "lastSessionCheck", new Date(System.currentTimeMillis() - 130000));
        assertTrue(service.startSessionIfRequired());
        assertEquals(2, logins());
        // a call made after the idle window carries the new session
        ReflectionHelpers.setField(service, "lastSessionCheck", new Date(System.currentTimeMillis() - 130000));
        // Each call made after a 130-second gap logs in first, taking the count from 2 to 3 here
        // and to 4 after makeOperation.
        assertNull(service.getListVariousOperations(false).getError());
        ReflectionHelpers.setField(service, "lastSessionCheck", new Date(System.currentTimeMillis() - 130000));
        // makeOperation takes the current balance, so all six figures are filled with zero.
        BalanceStructure balance = new BalanceStructure();
        balance.setBalance_begin(0.0);
        balance.setBalance_end(0.0);
        balance.setIncome(0.0);
        balance.setOutgo(0.0);
        balance.setPayment(0.0);
        balance.setWithdrawal(0.0);
        assertNotNull(service.makeOperation("ВН", 10f, "", "1", balance));
        assertEquals(4, logins());
    }

    @Test
    public void errorReplyBecomesTheLastError() throws Exception {
        Date now = new Date();
        // The server answers this trip query with error 100, so the service returns null and keeps
        // the error, whose localized text comes from R.string.e_100.
        assertNull(service.getTripList(now, new Date(now.getTime() + 3600000), 10, "1000", "1001", "*"));
        assertEquals(Long.valueOf(100), service.getLastError().getCode());
        assertEquals(context.getString(R.string.e_100), service.getLastError().getLocalizedMessage(context));
    }

    @Test
    public void unreachableServerGivesTransportErrors() throws Exception {
        // With the server gone, a query gives null and the transport error text e_9999999, and
        // switching to the server again fails to start a session.
        asu.stop();
        assertNull(service.getPointList());
        assertEquals(context.getString(R.string.e_9999999), service.getLastError().getLocalizedMessage(context));
        service.switchServer(server);
        assertFalse(service.getSessionInProgress());
        assertTrue(service.getLastError().getLocalizedMessage(context).startsWith("Помилка початку сесії"));
    }

    @Test
    public void variousOperationsAreCachedUntilRefreshed() throws Exception {
        // With true the second call comes from the cache; only the call with false goes to the
        // server again.
        assertEquals(2, service.getListVariousOperations(true).getResult().getOperation().size());
        assertEquals(2, service.getListVariousOperations(true).getResult().getOperation().size());
        assertEquals(1, Collections.frequency(asu.calls, "cshr.list_various_operations"));
        service.getListVariousOperations(false);
        assertEquals(2, Collections.frequency(asu.calls, "cshr.list_various_operations"));
        // another server has its own cache
        server._id = 3;
        // After the record's id changes to 3, even a call with true goes to the server, so the
        // cache is kept per server id.
        service.switchServer(server);
        service.getListVariousOperations(true);
        assertEquals(3, Collections.frequency(asu.calls, "cshr.list_various_operations"));
    }
}

/*
 * Checks how FiscalService turns the printer's replies into a balance, the next document number
 * and a battery percentage, and how FiscalNalog and FiscalPayments parse table lines. The setup
 * resets the app and the printer and connects through init, then connectFiscal. The table tests
 * need no printer.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvezo.amrm.autostation.Structures.BalanceStructure;
import com.talvezo.amrm.autostation.fiscalClasses.FiscalNalog;
import com.talvezo.amrm.autostation.fiscalClasses.FiscalPayments;
import com.talvezo.stubs.Cmp10Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** How FiscalService and the printer tables read the printer's replies. */
@RunWith(RobolectricTestRunner.class)
public class FiscalServiceRulesTest {
    Cmp10Printer printer;
    FiscalService fiscal;

    @Before
    public void connect() {
        Ui.freshApp();
        printer = Cmp10Printer.reset();
        fiscal = FiscalService_.getInstance_(RuntimeEnvironment.getApplication());
        fiscal.init();
        fiscal.connectFiscal();
    }

    @Test
    public void balanceReadsTheDaySumsAndClampsOutOfRangeOnes() {
        fiscal.commandService.moneyMovement("0", 2000000000f);
        fiscal.commandService.moneyMovement("0", -30f);
        BalanceStructure balance = fiscal.getBalance();
        // The 2,000,000,000 paid in reads as 0 for payment, yet the end balance is 2,000,000,000 −
        // 30 = 1,999,999,970.
        assertEquals(0.0, balance.getPayment(), 0);
        assertEquals(30.0, balance.getWithdrawal(), 0);
        assertEquals(1999999970.0, balance.getBalance_end(), 0);
        assertEquals(0.0, balance.getIncome(), 0);
        // Refusals with code -32, in either form, make getBalance give null.
        printer.refuseAfter(-32, 1);
        assertNull(fiscal.getBalance());
        printer.refuse(-32);
        assertNull(fiscal.getBalance());
    }

    @Test
    public void nextDocumentNumberIsTheDayCounterPlusOne() {
        fiscal.commandService.openFreeDoc(false);
        fiscal.commandService.closeDoc("0;");
        // One document was closed, so the day counter is 1 and the next number is 2; a refused
        // read or no Bluetooth both give "0".
        assertEquals("2", fiscal.getNextDocumentNumber());
        printer.refuse(-30);
        assertEquals("0", fiscal.getNextDocumentNumber());
        fiscal.btAvailable = false;
        assertEquals("0", fiscal.getNextDocumentNumber());
    }

    @Test
    public void batteryReadingIsMappedFrom50To96() {
        // Each pair is a reading and its expected percent: below 50 gives 0, above 96 gives 100,
        // and 73 gives (73 − 50) / (96 − 50) × 100 = 50.
        int[][] cases = {{0, 0}, {30, 0}, {50, 0}, {73, 50}, {96, 100}, {120, 100}};
        for (int[] c : cases) {
            ReflectionHelpers.setField(fiscal, "lastBatteryStatus", c[0]);
            assertEquals("reading " + c[0], c[1], fiscal.getLastBatteryStatus());
        }
    }

    @Test
    public void taxAndPaymentTablesAreParsed() {
        FiscalNalog tax = new FiscalNalog();
        // The first, second and fourth semicolon-separated fields fill the type, the percent and
        // the connected tax.
        assertTrue(tax.setNalogFromString(2, "1;7.00;ПДВ 7;3;"));
        assertEquals(Integer.valueOf(1), tax.nalogType);
        assertEquals(7.0f, tax.perc, 0);
        assertEquals(Integer.valueOf(3), tax.connectedNalog);
        // The same line cut to two fields, at index 0, is rejected.
        assertFalse(new FiscalNalog().setNalogFromString(0, "1;7.00;"));
        FiscalPayments cash = new FiscalPayments(0, "83;Готівка;");
        assertTrue(cash.allowSell && cash.allowReturn && cash.allowReturnCash);
        assertEquals("Готівка", cash.name);
        // "83" sets all three payment flags and "01" only selling; a line with no semicolon fields
        // gives an empty name.
        FiscalPayments card = new FiscalPayments(1, "01;Картка;");
        assertTrue(card.allowSell);
        assertFalse(card.allowReturn || card.allowReturnCash);
        assertEquals("", new FiscalPayments(2, "ні").name);
    }
}

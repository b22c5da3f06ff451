package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvezo.cmp10.helper.StatusDecryptor;
import com.talvezo.stubs.Cmp10Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The protocol rules the printer jobs rest on, against the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Cmp10ProtocolTest {
    Cmp10Printer printer;
    FiscalService fiscal;

    @Before
    public void connect() {
        Ui.freshApp();
        printer = Cmp10Printer.reset();
        fiscal = FiscalService_.getInstance_(RuntimeEnvironment.getApplication());
        fiscal.init();
        fiscal.connectFiscal();
        assertTrue(fiscal.btAvailable);
    }

    @Test
    public void requestRefusedWithNakIsSentAgain() {
        printer.nakNextRequest();
        assertEquals("AO401600112;", fiscal.commandService.getSerialNumber());
    }

    @Test
    public void replyWithAnotherSequenceIsAskedAgain() {
        printer.nextReplyOutOfSequence();
        assertEquals("AO401600112;", fiscal.commandService.getSerialNumber());
    }

    @Test
    public void busyPrinterIsWaitedFor() {
        printer.busyBeforeNextReply();
        assertEquals("AO401600112;", fiscal.commandService.getSerialNumber());
    }

    @Test
    public void refusedCommandGivesNull() {
        printer.refuse(66);
        assertEquals(null, fiscal.commandService.getSerialNumber());
    }

    @Test
    public void documentStateIsTheFourLowBitsOfStatusByteTwo() {
        StatusDecryptor status = new StatusDecryptor(new byte[] {0, 0, 0x00, 0, 0, 0});
        assertTrue(status.checkStatus.docIsClosed);
        status = new StatusDecryptor(new byte[] {0, 0, 0x15, 0, 0, 0});
        assertTrue(status.checkStatus.freeDocOpened);
        assertFalse(status.checkStatus.docIsClosed);
    }
}

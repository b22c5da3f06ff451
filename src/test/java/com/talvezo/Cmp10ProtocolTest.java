/*
 * Sends commands through FiscalService's command layer to Cmp10Printer, which can be set to answer
 * badly once, and checks that the answer still comes through. The setup resets the app and the
 * printer, then calls init and connectFiscal in that order before any command, and btAvailable
 * confirms the link. The last three tests check the frame writer and reader, the hex stream and
 * the status bits directly, with no printer.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvezo.cmp10.CheckCheckSumInputStream;
import com.talvezo.cmp10.HexOutputStream;
import com.talvezo.cmp10.OutputCommand;
import com.talvezo.cmp10.OutputCommandOutputStream;
import com.talvezo.cmp10.helper.StatusDecryptor;
import com.talvezo.stubs.Cmp10Printer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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
        // Each of the three tests here spoils one exchange and still expects the serial number, so
        // a NAK, a reply with the wrong sequence number and a busy reply are each retried.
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
        // A command the printer refuses with an error code gives null rather than a value.
        printer.refuse(66);
        assertEquals(null, fiscal.commandService.getSerialNumber());
    }

    @Test
    public void silentPrinterTimesOutAndTheNextCommandIsAnswered() throws Exception {
        printer.poweredOn = false;
        assertEquals(null, fiscal.commandService.getSerialNumber());
        // After the timeout the link still works once the printer answers again; the 20-second
        // limit keeps the test from hanging if it does not.
        printer.poweredOn = true;
        // from another thread, as the screens' background tasks send
        assertEquals("AO401600112;", Executors.newSingleThreadExecutor().submit(() -> fiscal.commandService.getSerialNumber()).get(20, TimeUnit.SECONDS));
    }

    @Test
    public void versionWithoutTheLineWidthPrintsLongTextIn35CharacterLines() {
        // Refusing with -128 takes the path for a printer version without a line width, where 40
        // characters are split after 35; the line before the last holds the first 35.
        printer.refuse(-128);
        char[] text = new char[40];
        Arrays.fill(text, 'Ж');
        assertTrue(fiscal.commandService.printLongText(new String(text)));
        assertEquals(35, printer.paper().get(printer.paper().size() - 2).length());
    }

    @Test
    public void framesCarryTheStreamsSequenceAndAreCheckedWhenRead() throws IOException {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        OutputCommandOutputStream out = new OutputCommandOutputStream(sent, "000000");
        OutputCommand command = new OutputCommand();
        command.cmd = 97;
        command.data = new byte[1500];
        Arrays.fill(command.data, (byte) 'A');
        out.SendCommand(command);
        byte[] frame = sent.toByteArray();
        // The frame is the 1500 data bytes plus 17 bytes of framing, 1517 in all.
        assertEquals(1 + 1500 + 11 + 5, frame.length);
        // The sequence number sits at index 2 of the frame and is also written back into the
        // command.
        assertEquals((int) out.lastSequenceNumber, frame[2]);
        assertEquals(out.lastSequenceNumber, command.sequence);

        byte[] read = new byte[8192];
        // An intact frame is read whole; changing one byte inside it below makes the checksum fail
        // with an IOException.
        assertEquals(frame.length, new CheckCheckSumInputStream(new ByteArrayInputStream(frame)) {}.read(read));
        frame[20] = 'B';
        try {
            new CheckCheckSumInputStream(new ByteArrayInputStream(frame)) {}.read(read);
            fail("A wrong checksum was not seen");
        } catch (IOException expected) {
        }
        // an ETX too close to its SOH is no frame
        assertEquals(3, new CheckCheckSumInputStream(new ByteArrayInputStream(new byte[] {1, 'A', 3})) {}.read(read));
    }

    @Test
    public void hexStreamWritesEachByteAsTwoDigits() throws IOException {
        ByteArrayOutputStream hex = new ByteArrayOutputStream();
        // Each byte becomes two lowercase hex digits with a leading zero: 0x01 as 01 and 0xAB as
        // ab.
        new HexOutputStream(hex).write(new byte[] {0x01, (byte) 0xAB});
        assertEquals("01ab", hex.toString());
    }

    @Test
    public void statusBitsAreReadUnsigned() {
        StatusDecryptor status = new StatusDecryptor(new byte[] {0, 0, 0x00, 0, 0, 0});
        assertTrue(status.checkStatus.docIsClosed);
        status = new StatusDecryptor(new byte[] {0, 0, 0x15, 0, 0, 0});
        assertTrue(status.checkStatus.freeDocOpened);
        assertTrue(status.checkStatus.specialFlag);
        assertFalse(status.checkStatus.docIsClosed);
        // Bytes with the high bit set are negative as Java bytes; these asserts show they still
        // decode to the expected flags.
        status = new StatusDecryptor(new byte[] {(byte) 0x80, (byte) 0x82, (byte) 0x85, 0, 0, 0});
        assertTrue(status.hardwareStatus.otherHardwareErrors);
        assertFalse(status.hardwareStatus.needReboot);
        assertTrue(status.printerStatus.bufferNotEmpty);
        assertTrue(status.printerStatus.mainPaperAlmostEmpty);
        assertFalse(status.printerStatus.controlPaperAlmostEmpty);
        assertTrue(status.checkStatus.freeDocOpened);
        assertFalse(status.checkStatus.specialFlag);
    }
}

/*
 * Sends each print command that CommunicationService accepts by intent and checks the paper and
 * the document state on Cmp10Printer. handleIntent runs the service's work on the test thread, so
 * the paper can be read right after each send. Bluetooth is enabled in the setup before any
 * command.
 */
package com.talvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.talvezo.stubs.Cmp10Printer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Printing by intent command, as another app would ask for it. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {
    Cmp10Printer printer;

    @Before
    public void bluetoothOn() {
        printer = Cmp10Printer.reset();
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /**
     * Every command carries the free-document text in the same extra; the commands other than the
     * free document get null.
     */
    void send(int command, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicationService.class);
        intent.putExtra(CommunicationService.COMMAND, command);
        intent.putExtra(CommunicationService.FreeDocumentData, text);
        Robolectric.buildIntentService(CommunicationService.class, intent).handleIntent();
    }

    @Test
    public void eachCommandPrints() {
        send(CommunicationService.CommandPrintFreeDoc, "Рядок перший\nРядок другий");
        List<String> paper = printer.paper();
        assertEquals("Рядок перший", paper.get(1));
        assertEquals("Рядок другий", paper.get(2));
        // The two text lines follow one line at index 0, and the document number line comes right
        // after them.
        assertEquals("ДОКУМЕНТ № 1", paper.get(3));
        send(CommunicationService.CommandPrintDemoDoc, null);
        assertTrue(printer.paper().contains("Тест друку"));
        send(CommunicationService.CommandPrintCheck, null);
        assertTrue(printer.paper().contains("СУМА 40.00"));
        assertEquals(Cmp10Printer.CLOSED, printer.documentState());
        send(CommunicationService.CommandPrintXReport, null);
        // The X-report's sales figure of 40.00 comes from the check printed just above, so the
        // order of these sends matters.
        assertTrue(printer.paper().contains("ПРОДАЖ 40.00"));
        send(CommunicationService.CommandAnullReport, null);
        assertTrue(printer.paper().contains("ЗВІТ АНУЛЮВАНЬ"));
        send(CommunicationService.CommandPrintZReport, null);
        assertTrue(printer.paper().contains("Z-ЗВІТ"));
        send(CommunicationService.CommandCancelCheck, null);
        assertEquals(Cmp10Printer.CLOSED, printer.documentState());
    }
}

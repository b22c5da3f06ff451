/*
 * Runs one fiscal-printer job per incoming intent on the IntentService worker thread.
 * onHandleIntent opens an RFCOMM socket to the device at deviceMac, wraps it in a
 * Cmp10CommandService with the password "000000", runs the job chosen by the COMMAND extra and
 * closes the socket. Nothing is kept between intents, so every job sets up a new Bluetooth
 * connection. Report and cancel jobs take their argument strings from FiscalService's constants,
 * so the two classes must agree on them.
 */
package com.talvezo;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.talvezo.cmp10.Cmp10CommandService;
import com.talvezo.cmp10.OutputMessage;
import com.talvezo.cmp10.helper.Formater;

import java.io.IOException;
import java.util.UUID;

public class CommunicationService extends IntentService {

    /**
     * Intent extra key for the free-document text; onHandleIntent splits it at newlines and prints
     * each piece as one line.
     */
    public static String FreeDocumentData = "com.talvezo.communicationservice.documentdata";
    /**
     * Intent extra key for one of the Command* values below; a value that matches none of them
     * connects, does nothing and closes.
     */
    public static String COMMAND = "com.talvezo.communicationservice.command";
    public static final int CommandPrintFreeDoc = 1;
    public static final int CommandPrintDemoDoc = 2;
    public static final int CommandPrintZReport = 3;
    public static final int CommandPrintXReport = 4;
    public static final int CommandPrintCheck = 5;
    public static final int CommandAnullReport = 6;
    public static final int CommandCancelCheck = 7;
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord; FiscalService uses the same
     * value for its own connection.
     */
    private static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private String deviceMac;
    private byte[] oBuf;

    /**
     * The address set here is the one used unless setDeviceMac is called before an intent is
     * handled.
     */
    public CommunicationService() {
        super("CommunicationService");
        setDeviceMac("10:00:E8:C5:1E:C7");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            } else if (action.equals("android.intent.action.PHONE_STATE")) {
            }
        }
    };

    // Converts an int in the range 0..255 to a byte with the same bit pattern.
    byte intToPseudoUnsignedByte(int value)
    {
        byte ub;

        // Values from 128 to 255 wrap into the negative range: 200 becomes 200 - 256 = -56, which
        // has the same low eight bits as 200.
        if (value < 128)
        {
            ub = (byte) value;
        }
        else
        {
            ub = (byte) (value - 256);
        }
        return ub;
    }

    protected byte[] getSampleRequest()
    {
        OutputMessage mes = new OutputMessage();
        mes.cmd = (byte)0x84;
        mes.seq = (byte)0x39;
        String pwd = "000000";
        mes.pwd = pwd.getBytes();
        mes.data = "0;".getBytes();

        mes.cmd = (byte)0x20;
        mes.seq = (byte)0x38;
        mes.pwd = "000000".getBytes();
        mes.data = "280407;1141;".getBytes();

        // Formater builds the complete request bytes from the message fields as they were last
        // set.
        Formater frm = new Formater();
        return frm.getAllBuf(mes);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off, the intent is dropped without any error.
        if (bt.isEnabled()) {

            BluetoothDevice bd = bt.getRemoteDevice(deviceMac);

            BluetoothSocket tmp = null;
            try {
                tmp = bd.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
            } catch (IOException e) {
            }
            BluetoothSocket mmSocket = tmp;

            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            try {
                // connect blocks until the link is up or throws; an IOException from connect or
                // from any command below goes to the catch, which closes the socket.
                mmSocket.connect();
                Cmp10CommandService commandService = new Cmp10CommandService(mmSocket, "000000");
                // CommandPrintCheck runs showFiscalDemo.
                switch (intent.getExtras().getInt(COMMAND)){
                    case CommandPrintFreeDoc:
                        // printText gets each line with a trailing ";" added; the document is
                        // opened with false and closed with "0;".
                        String[] lines = intent.getExtras().getString(FreeDocumentData).split("\\n");
                        commandService.openFreeDoc(false);
                        for (String curLine : lines) {
                            commandService.printText(curLine + ";");
                        }
                        commandService.closeDoc("0;");
                        break;
                    case CommandPrintDemoDoc:
                        commandService.showDemo();
                        break;
                    case CommandPrintZReport:
                        commandService.printReport(FiscalService.ZReportCommand);
                        break;
                    case CommandPrintXReport:
                        commandService.printReport(FiscalService.XReportCommand);
                        break;
                    case CommandPrintCheck:
                        commandService.showFiscalDemo();
                        break;
                    case CommandAnullReport:
                        commandService.printReport(FiscalService.AnnulReportCommand);
                        break;
                    case CommandCancelCheck:
                        commandService.cancelDoc(FiscalService.CancelDocCommand);
                        break;
                }
                // Closing after the job frees the link for the next intent or for FiscalService.
                mmSocket.close();
            } catch (IOException connectException) {

                // Unable to connect; close the socket and get out
                try {
                    mmSocket.close();
                } catch (IOException closeException) {
                }

            }
        }
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
}

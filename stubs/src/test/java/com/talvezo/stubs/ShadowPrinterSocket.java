/*
 * Stand-in for the Bluetooth link to the CMP10 fiscal printer: a Robolectric shadow of
 * BluetoothSocket, registered in robolectric.properties, whose connect() hands the socket's
 * streams to the printer stand-in (Cmp10Printer).
 */
package com.talvezo.stubs;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowPrinterSocket extends ShadowBluetoothSocket {

    @RealObject
    BluetoothSocket socket;

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        Cmp10Printer.get().connect(socket.getRemoteDevice().getAddress(), getOutputStreamSink(), getInputStreamFeeder());
    }
}

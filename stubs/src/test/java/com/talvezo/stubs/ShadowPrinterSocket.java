/*
 * Stand-in for the Bluetooth link to the CMP10 fiscal printer: a Robolectric shadow of
 * BluetoothSocket, registered in robolectric.properties, whose connect() hands the socket's
 * streams to the printer stand-in (Cmp10Printer). The printer's replies reach the app through a
 * plain byte queue, which, like a socket and unlike a piped stream, does not care which thread
 * last read it.
 */
package com.talvezo.stubs;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowPrinterSocket extends ShadowBluetoothSocket {

    @RealObject
    BluetoothSocket socket;

    private final BlockingQueue<Byte> replies = new LinkedBlockingQueue<Byte>();

    private final InputStream replyInput = new InputStream() {
        @Override
        public int read() throws IOException {
            try {
                return replies.take() & 0xff;
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            b[off] = (byte) read();
            int count = 1;
            Byte next;
            while (count < len && (next = replies.poll()) != null) {
                b[off + count++] = next;
            }
            return count;
        }

        @Override
        public int available() {
            return replies.size();
        }
    };

    private final OutputStream replyOutput = new OutputStream() {
        @Override
        public void write(int b) {
            replies.add((byte) b);
        }
    };

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return replyInput;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        Cmp10Printer.get().connect(socket.getRemoteDevice().getAddress(), getOutputStreamSink(), replyOutput);
    }
}

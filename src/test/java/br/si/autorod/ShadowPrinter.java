/*
 * A Robolectric shadow for BluetoothDevice that replaces socket creation. Each socket's output
 * stream appends to a buffer kept for the device's address, so every socket opened to one printer
 * adds to the same printout. printedOn reads that buffer back as windows-1252 text, and clear
 * empties all buffers. Every access locks the shared map, because print jobs can write from
 * threads other than the test's.
 */
package br.si.autorod;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The Bluetooth printer under Robolectric: every RFCOMM socket is a new one, as on a device, and
 * what the app writes to it is kept by the printer's address.
 */
@Implements(BluetoothDevice.class)
public class ShadowPrinter extends ShadowBluetoothDevice {

    /**
     * Static, so it is shared by every shadowed device and by every thread. It lasts until clear
     * is called, and its own monitor guards both the map and its buffers.
     */
    private static final Map<String, ByteArrayOutputStream> printed = new HashMap<>();

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        ByteArrayOutputStream paper;
        synchronized (printed) {
            // The buffer is keyed by address, so a second socket to the same printer keeps
            // appending instead of starting a new one.
            paper = printed.computeIfAbsent(device.getAddress(), mac -> new ByteArrayOutputStream());
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ((ShadowBluetoothSocket) Shadow.extract(socket)).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                synchronized (printed) {
                    paper.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (printed) {
                    paper.write(b, off, len);
                }
            }

            @Override
            public void flush() {
            }

            // Closing does nothing, so the buffer stays readable after the app closes its socket.
            @Override
            public void close() {
            }
        });
        return socket;
    }

    /** What was printed on the printer with that address, as text. */
    public static String printedOn(String mac) {
        synchronized (printed) {
            ByteArrayOutputStream paper = printed.get(mac);
            // An address that never had a socket gives "". Windows-1252 maps each byte to one
            // character, so the bytes read back exactly as written.
            return paper == null ? "" : new String(paper.toByteArray(), Charset.forName("windows-1252"));
        }
    }

    public static void clear() {
        synchronized (printed) {
            printed.clear();
        }
    }
}

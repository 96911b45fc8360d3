// Stand-in for the ESC/POS thermal printer library (com.dantsu.escposprinter), written from
// this app's call sites: a Bluetooth SPP (RFCOMM) connection to a printer.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public boolean isConnected() {
        return socket != null && outputStream != null && socket.isConnected();
    }

    /** Opens the RFCOMM socket to the device; does nothing when already connected. */
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (isConnected()) {
            return this;
        }
        if (device == null) {
            throw new EscPosConnectionException("No Bluetooth device to connect to.");
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery(); // discovery slows a connection down
            }
        } catch (RuntimeException ignored) {
            // missing permission for discovery control: try to connect anyway
        }
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (IOException | RuntimeException e) {
            disconnect();
            EscPosConnectionException ex =
                    new EscPosConnectionException("Unable to connect to the Bluetooth printer.");
            ex.initCause(e);
            throw ex;
        }
        return this;
    }

    /** Closes the socket; never throws. */
    public BluetoothConnection disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed or broken
            }
        }
        socket = null;
        outputStream = null;
        return this;
    }

    /** Writes the bytes to the socket and flushes them. */
    public void write(byte[] bytes) throws EscPosConnectionException {
        if (!isConnected()) {
            throw new EscPosConnectionException("Unable to send data: the printer is not connected.");
        }
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            EscPosConnectionException ex =
                    new EscPosConnectionException("Unable to send data to the Bluetooth printer.");
            ex.initCause(e);
            throw ex;
        }
    }
}

// Stand-in for the ESC/POS thermal printer library (com.dantsu.escposprinter), written from
// this app's call sites: picks the first paired Bluetooth device as the printer.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothPrintersConnections {

    /**
     * Returns a connected connection to the first bonded device of the default adapter, or null
     * when there is no adapter, no bonded device, or the connection fails.
     */
    public static BluetoothConnection selectFirstPaired() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return null;
            }
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded == null || bonded.isEmpty()) {
                return null;
            }
            return new BluetoothConnection(bonded.iterator().next()).connect();
        } catch (Exception e) {
            return null;
        }
    }
}

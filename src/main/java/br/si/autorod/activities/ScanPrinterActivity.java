/*
 * Lets the user pick a Bluetooth printer by turning the adapter on, running discovery and listing
 * the devices found. mReceiver handles three broadcasts: found devices are appended to
 * contentlist, the discovery-finished broadcast posts message 1 to handler, and the adapter
 * turning on restarts discovery. Discovery needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT, so it
 * starts in one of three places: directly, after the permission result, or after the state change.
 * When a row is tapped, its MAC address is saved to shared preferences and Global.P25103,
 * ConfPrinterActivity opens and this activity finishes.
 */
package br.si.autorod.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.si.autorod.R;
import br.si.autorod.adapters.Badapter;

import com.fenrino.p25.global.Global;
import com.fenrino.p25.model.BDevice;
import com.fenrino.p25.util.FileOperation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ScanPrinterActivity extends Activity {
    /**
     * Filled by mReceiver during discovery and shared by reference with the Badapter built in
     * handler, so it backs both the rows and the click positions.
     */
    public List<BDevice> contentlist = new ArrayList<BDevice>();
    public ListView blist;
    public Badapter adapter;
    private int index = 0;
    public FileOperation fe = new FileOperation(this);

    @SuppressLint("StaticFieldLeak")
    public static BluetoothSocket socket;
    OutputStream MsgWriter;
    BufferedReader MsgReader;
    private InputStream btInput = null;
    String revMsg, handleMsg;
    static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private BluetoothAdapter mBtAdapter;

    byte[] btBuf;


    Vector<Byte> packdata = new Vector<Byte>(2048);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_printer);
        blist = (ListView) findViewById(R.id.lvPrinters);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        startScan();
    }

    /**
     * Empties the results of any earlier scan before enabling the adapter and discovering; the
     * list object itself is kept.
     */
    public void startScan() {

        if (contentlist != null) {
            contentlist.clear();
        }
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        openBluetoothDevice();
        doDiscovery();
    }

    public void doDiscovery() {
        IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered three times, once per action. The single unregisterReceiver
        // in onDestroy removes all three filters.
        registerReceiver(mReceiver, intent);
        IntentFilter intent2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, intent2);
        IntentFilter intent3 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, intent3);
        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }

        // Discovery starts only if both permissions are already granted. Otherwise a request is
        // shown and discovery starts from onRequestPermissionsResult once both are granted.
        if (checkAndRequestBluetoothPermissions(this)) {
            mBtAdapter.startDiscovery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one used in checkAndRequestBluetoothPermissions; an empty result
        // array means the request was interrupted, so nothing starts.
        if (requestCode != 1 || grantResults.length == 0) {
            return;
        }
        // Any single denied permission returns without starting discovery.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        mBtAdapter.startDiscovery();
    }

    /**
     * Does nothing when the device has no Bluetooth adapter. enable() only asks the adapter to
     * turn on, which is why mReceiver listens for the state change.
     */
    public void openBluetoothDevice() {
        if (mBtAdapter != null) {
            if (!mBtAdapter.isEnabled()) {
                mBtAdapter.enable();
            }
        }
    }
    /**
     * Returns true only when both permissions are held. At the first missing one it requests the
     * whole pair with code 1 and returns false, so discovery waits for onRequestPermissionsResult.
     */
    private boolean checkAndRequestBluetoothPermissions(Context context) {
        String[] permissions = {
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
        };

        // Check each permission
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, permissions, 1);
                System.out.println("***********  Requesting bluetooth permissions");
                return false;
            }
        }

        // If all permissions are already granted
        return true;
    }

    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Shown for every broadcast the receiver gets, including each found device.
            Toast.makeText(ScanPrinterActivity.this, "Scaning...", Toast.LENGTH_SHORT).show();
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE marks a missing signal strength. The value is stored as text, so
                // -60 becomes "-60".
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,
                        Short.MIN_VALUE);
                // Add the name and address to the device list shown in the ListView
                BDevice bd = new BDevice();
                // A device without a name or address leaves that BDevice field unset rather than
                // storing null.
                if (device.getName() != null) {
                    bd.setDevicename(device.getName());
                }
                if (device.getAddress() != null) {
                    bd.setDevicemac(device.getAddress());
                }
                bd.setSingleintension(rssi + "");
                // Devices are added as reported with no duplicate check, so a device reported
                // twice appears twice.
                if (contentlist != null) {
                    contentlist.add(bd);
                }
            }

            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                sendMsg(1);
            }

            // enable() returns before the adapter is on, so a scan asked for while it was off starts here.
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
                    && checkAndRequestBluetoothPermissions(ScanPrinterActivity.this)) {
                mBtAdapter.startDiscovery();
            }
        }
    };

    private void sendMsg(int vid) {
        Message msg = new Message();
        msg.what = vid;
        handler.sendMessage(msg);
    }

    /**
     * Created as a field, so it is bound to the looper of the thread building the activity, the
     * main thread, where the views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isInterrupted()) {
                super.handleMessage(msg);
                return;
            }

            if (msg.what == 1) {
                // A new adapter wraps the same contentlist, so the rows are this scan's devices in
                // discovery order.
                adapter = new Badapter(ScanPrinterActivity.this, contentlist);
                blist.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                closeDiscovery();

                blist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // position indexes contentlist directly, matching the adapter's row order.
                        BDevice bd = contentlist.get(position);
                        if (mBtAdapter != null) {
                            // Discovery is stopped before leaving because it keeps the radio busy
                            // and slows Bluetooth connections.
                            mBtAdapter.cancelDiscovery();
                        }
                        // The address is kept both in Global.P25103 for the running process and in
                        // preferences, so it survives a restart.
                        String PrinterMac = Global.P25103 = bd.getDevicemac();

                        //Save Printer Mac
                        SharedPreferences pref = getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("PrinterMac", PrinterMac);
                        // commit writes synchronously, so the address is stored before
                        // ConfPrinterActivity starts.
                        editor.commit();

                        Intent i = new Intent(getApplicationContext(), ConfPrinterActivity.class );
                        startActivity(i);

                        // Finishing removes the scan screen from the back stack; onDestroy then
                        // unregisters the receiver.
                        finish();

                    }
                });
            }
            super.handleMessage(msg);
        }

    };

    public void closeDiscovery() {

        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        Toast.makeText(this,"Scan finish!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

}

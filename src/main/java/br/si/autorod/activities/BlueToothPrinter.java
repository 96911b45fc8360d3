/*
 * Opens Bluetooth serial links to a receipt printer whose MAC address is stored under "PrinterMac"
 * in the "prefsPrinter" preferences, and prints through two APIs: an ESC/POS printer over a
 * BluetoothConnection, and a ProtocolAdapter-based Printer built on a raw RFCOMM socket. The
 * ESC/POS path (ensurePrinterConnection, printFast, printFastBT, testarConexaoBT) either reuses
 * the static printerConnection or opens a local connection for each call. The socket path runs
 * Conecta, then connectToDevice, then initPrinter, then startReceiveThread; printText and the
 * other print methods then write through the static mPrinter. ReceiveThread reassembles framed
 * replies into packdata and signals the static handler, which unpacks them and parses card track
 * records into Global.cardinfo. The instance members (findBT, openBT, beginListenForData,
 * sendData, closeBT) form a separate per-activity link that reads newline-delimited lines.
 */
package br.si.autorod.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fenrino.p25.bluetooth.BlueToothServicesP25;
import com.fenrino.p25.global.Global;
import com.fenrino.p25.model.BDevice;
import com.fenrino.p25.pockdata.PocketPos;
import com.fenrino.p25.util.NumberUtil;
import com.fenrino.p25.util.StringUtil;
import com.fenrino.p25.util.Tracer;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.datecs.PrinterSample.network.PrinterServer;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class BlueToothPrinter extends Activity {

    /**
     * Message codes for the static handler. The shown code sends only STATE_CONNECTED, which means
     * a complete frame is waiting in packdata.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECTED_FAILED = 4;
    public static final int STATE_CONNECTED_ANALDATA = 5;
    public static final int STATE_CONNECTED_DOSUCCESS = 6;
    public static final int STATE_CONNECTED_SERVER = 7;

    public static final int STATE_CANCEL_POS = 8;
    public static final int STATE_SHOW_CARDINFO = 9;
    public static final int STATE_SHOW_PENDING = 10;
    public static final int STATE_SHOW_PWD = 11;

    /**
     * This is the well-known Bluetooth Serial Port Profile UUID. Every RFCOMM socket created in
     * this class uses it.
     */
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    int counter;
    /**
     * closeBT or a read failure sets this flag to end the worker loop in beginListenForData. It is
     * volatile so the worker thread sees a change made on another thread.
     */
    volatile boolean stopWorker;
    Thread workerThread;
    /**
     * Holds the bytes of the current line until a newline arrives. readBufferPosition is the next
     * free index in it.
     */
    byte[] readBuffer;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    int readBufferPosition;

    /**
     * Reassembly buffer for one reply frame. ReceiveThread writes it and the handler reads it.
     * Vector methods are synchronized, and the handler's single toArray snapshot relies on that.
     */
    public static Vector<Byte> packdata = new Vector<Byte>(2048);
    /**
     * Lazily filled from the default adapter. connectToDevice uses it without a null check, so
     * Conecta (or connect or isBluetoothAvailable) must have set it first.
     */
    private static BluetoothAdapter mBtAdapter;
    /**
     * Raw RFCOMM socket shared by connect, connectToDevice, isConnected and disconnect. It is
     * separate from printerConnection.
     */
    public static BluetoothSocket socket;
    /**
     * Loop flag of ReceiveThread. stopReceiveThread, disconnect and a read exception in the thread
     * clear it.
     */
    public static boolean isreceive = false;
    private static InputStream btInput = null;
    public static OutputStream MsgWriter;

    /**
     * Copy of the most recent chunk read by ReceiveThread, trimmed to the number of bytes actually
     * read.
     */
    public static byte[] btBuf;
    public static ReceiveThread receivethread;
    /**
     * Counts received chunks, so consecutive log entries can be told apart.
     */
    public static int countResp;

    public static List<BDevice> contentlist = new ArrayList<BDevice>();

    /**
     * ESC/POS link reused by ensurePrinterConnection and printFast. printFastBT and
     * testarConexaoBT use local connections and leave these fields untouched.
     */
    private static EscPosPrinter printer;
    private static BluetoothConnection printerConnection;

    /**
     * Caches the default adapter on first use. Returns false when the device has no Bluetooth
     * adapter or it is switched off.
     */
    public static boolean isBluetoothAvailable() {
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBtAdapter != null && mBtAdapter.isEnabled();
    }

    public static boolean isPrinterConnected() {
        return printerConnection != null && printerConnection.isConnected();
    }

    /**
     * Checks, in order: adapter, stored MAC (a blank or whitespace-only value counts as missing),
     * then an existing live connection. It reconnects only when all of them pass.
     */
    public static boolean ensurePrinterConnection(Context ctx) {
        try {
            if (!isBluetoothAvailable()) {
                Log.e("BlueToothPrinter", "Bluetooth desativado ou indisponível");
                return false;
            }

            SharedPreferences pref = ctx.getSharedPreferences("prefsPrinter", MODE_PRIVATE);
            String macaddress = pref.getString("PrinterMac", null);
            if (macaddress == null || macaddress.trim().isEmpty()) {
                Log.e("BlueToothPrinter", "MAC da impressora não encontrado em prefsPrinter.PrinterMac");
                return false;
            }

            // Já conectado?
            if (printerConnection != null && printerConnection.isConnected()) {
                return true;
            }

            // A malformed MAC makes getRemoteDevice throw IllegalArgumentException. The catch
            // below turns that into false.
            BluetoothDevice device = mBtAdapter.getRemoteDevice(macaddress);
            printerConnection = new BluetoothConnection(device);
            printerConnection.connect();
            return printerConnection.isConnected();
        } catch (Exception e) {
            Log.e("BlueToothPrinter", "Erro ao conectar com a impressora", e);
            // On any failure the half-open connection is torn down and the field is nulled, so the
            // next call starts from scratch rather than reusing a broken object.
            try {
                if (printerConnection != null) printerConnection.disconnect();
            } catch (Exception ignored) {}
            printerConnection = null;
            return false;
        }
    }

    /**
     * Opens the raw static socket and reports whether it connected. Unlike connectToDevice, it
     * neither grabs the streams nor builds the Printer, so the print methods cannot use this link
     * by itself.
     */
    public static boolean connect(Context ctx) {

        try {
            if (mBtAdapter == null) {
                mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                return false;
            }

            SharedPreferences pref = ctx.getSharedPreferences("prefsPrinter", MODE_PRIVATE);

            String macaddress = "";
            macaddress = pref.getString("PrinterMac", null);

            // This check does not trim. A whitespace-only MAC reaches getRemoteDevice, throws
            // there, and ends as false through the catch.
            if (macaddress == null || macaddress.isEmpty()) {
                return false;
            } else {
                final BluetoothDevice device = mBtAdapter.getRemoteDevice(macaddress);
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
                // Discovery is cancelled before connecting because an ongoing scan slows RFCOMM
                // connects.
                mBtAdapter.cancelDiscovery();
                socket.connect();
                return socket.isConnected();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Succeeds only if the first device yielded by the bonded set has the expected fixed name;
     * mmDevice is set only in that case. No bonded devices, or a different first device, gives
     * false. The iteration order of the returned Set is not defined.
     */
    public boolean findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(), "Adaptador bluetooth não disponível!", Toast.LENGTH_LONG).show();
                return false;
            }

            if (!mBluetoothAdapter.isEnabled()) {
                // startActivityForResult returns at once, so the bonded-device lookup below runs
                // while the adapter may still be off.
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                // Only the first paired device is checked
                Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
                if (iterator.hasNext()) {
                    BluetoothDevice device = iterator.next();
                    // getName() can return null. The resulting NullPointerException is caught
                    // below and yields false.
                    if (!device.getName().equals("MP300")) {
                        return false;
                    }
                    mmDevice = device;
                    return true;
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Precondition: findBT returned true, so mmDevice is set. Any failure, including a null
     * mmDevice, is printed and not rethrown, so the caller gets no exception.
     */
    void openBT() throws IOException {
        try {
            // Standard SerialPortService ID
            UUID uuid = UUID.fromString(SPP_UUID);
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
            // The listener starts only after both streams are assigned, because its worker thread
            // reads mmInputStream immediately.
            beginListenForData();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits incoming bytes into lines at byte 10 (line feed). Example: receiving 'O','K',10
     * stores 'O','K' and moves readBufferPosition to 2; the 10 then copies those 2 bytes, decodes
     * "OK" and resets the position to 0. new Handler() binds to the calling thread's Looper, so
     * this must be called from a thread that has one.
     */
    void beginListenForData() {
        try {

            final Handler handler = new Handler();
            final byte delimiter = 10;

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];


            workerThread = new Thread(new Runnable() {
                public void run() {

                    // The loop polls available() instead of blocking in read. It ends on interrupt
                    // or when stopWorker is set.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {

                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {

                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    if (b == delimiter) {

                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0,
                                                encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        // Resetting the position here starts the next line at
                                        // index 0. Bytes after the delimiter in the same packet go
                                        // into the new line.
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {

                                            }
                                        });

                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            // An IOException, such as the stream being closed by closeBT, ends the
                            // loop.
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the message using the platform default charset. If openBT never ran, the null stream
     * is caught and printed.
     */
    void sendData(String msg) throws IOException {
        try {
            mmOutputStream.write(msg.getBytes());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void closeBT() throws IOException {
        try {
            // The stop flag is set before the streams close, so the worker exits even if the close
            // makes its pending call fail.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread and returns at once, with no result for the caller; errors are only
     * logged. It reuses printerConnection when still connected, otherwise it creates one. Because
     * it disconnects after printing, the next call normally reconnects.
     */
    public static void printFast(StringBuffer buffer, Context ctx) {
        new Thread(() -> {
            try {
                SharedPreferences pref = ctx.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
                String macaddress = pref.getString("PrinterMac", null);

                // Only null is rejected here. An empty MAC reaches getRemoteDevice, throws, and is
                // logged by the catch below.
                if (macaddress == null) {
                    Log.e("Print", "MAC da impressora não encontrado nas preferências");
                    return;
                }

                // Verifica se já está conectado
                if (printerConnection == null || !printerConnection.isConnected()) {
                    // If the device has no adapter, getDefaultAdapter() returns null. The
                    // NullPointerException lands in the catch and is logged.
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macaddress);
                    printerConnection = new BluetoothConnection(device);
                    printerConnection.connect();
                }

                // Cria o objeto da impressora
                printer = new EscPosPrinter(
                        printerConnection,
                        203, // DPI térmico
                        48f, // largura mm
                        32   // colunas
                );

                // The printer built just above lays text out in 32 columns; 48 mm at 203 dpi is
                // about 384 dots across (48 / 25.4 × 203 ≈ 383.6).
                printer.printFormattedText(buffer.toString(), 110); // 110 = avanço de papel

                // The static field keeps the disconnected object, so isPrinterConnected reports
                // false after each job.
                printerConnection.disconnect();

            } catch (Exception e) {
                Log.e("PrintError", "Erro ao imprimir", e);
            }
        }).start();
    }

    /**
     * Synchronous: connecting and printing block the calling thread. Returns null on success, or a
     * user-facing Portuguese message naming the stage that failed. The finally block disconnects
     * the local connection on every path, so each call opens a fresh link and never touches
     * printerConnection.
     */
    public static String printFastBT(StringBuffer buffer, Context ctx) {
        BluetoothConnection connection = null;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Log.e("Print", "Bluetooth desativado ou indisponível");
                return "Bluetooth desativado ou indisponível.";
            }

            SharedPreferences pref = ctx.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
            String macaddress = pref.getString("PrinterMac", null);

            if (macaddress == null || macaddress.trim().isEmpty()) {
                Log.e("Print", "MAC da impressora não encontrado nas preferências");
                return "Impressora não configurada.";
            }

            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macaddress);
            connection = new BluetoothConnection(device);

            try {
                // A connect failure returns early, but the finally block below still runs and
                // calls disconnect.
                connection.connect();
            } catch (Exception e) {
                Log.e("Print", "Falha ao conectar à impressora", e);
                return "Não foi possível conectar à impressora.";
            }

            try {
                EscPosPrinter printer = new EscPosPrinter(connection, 203, 48f, 32);
                printer.printFormattedText(buffer.toString(), 110); // 110 = avanço de papel
                // The finally block runs after this null is computed, so the connection closes
                // only after printing has returned.
                return null;
            } catch (Exception e) {
                Log.e("PrintError", "Erro ao enviar dados para a impressora", e);
                return "Erro ao enviar dados para a impressora.";
            }

        } catch (Exception e) {
            Log.e("PrintError", "Erro inesperado na impressão", e);
            return "Erro inesperado na impressão.";
        } finally {
            // Garante fechamento da conexão
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Runs the same adapter and MAC checks as printFastBT, then just opens and closes a
     * connection. null means the connect succeeded.
     */
    public static String testarConexaoBT(Context ctx) {
        BluetoothConnection connection = null;

        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Log.e("PrintTest", "Bluetooth desativado ou indisponível");
                return "Bluetooth desativado ou indisponível.";
            }

            SharedPreferences pref = ctx.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
            String macaddress = pref.getString("PrinterMac", null);

            if (macaddress == null || macaddress.trim().isEmpty()) {
                Log.e("PrintTest", "MAC da impressora não encontrado nas preferências");
                return "Impressora não configurada.";
            }

            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macaddress);
            connection = new BluetoothConnection(device);

            try {
                // Tenta abrir o canal
                connection.connect();
            } catch (Exception e) {
                Log.e("PrintTest", "Falha ao conectar à impressora no teste", e);
                return "Não foi possível conectar à impressora.";
            }

            return null; // OK no caso de sucesso

        } catch (Exception e) {
            Log.e("PrintTest", "Erro inesperado ao testar impressora", e);
            return "Erro inesperado ao testar a impressora.";

        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * @return 是否已经连接
     */
    public static boolean isConnected() {
        // Reports only on the raw socket path. The ESC/POS link is checked by isPrinterConnected.
        if (socket != null && socket.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * @return 开始连接
     */
    public static boolean Conecta(Context mContext) {

        // The MAC travels through an Intent's extras and is read back before use. An empty stored
        // MAC (the default "") has length 0, so no connection is tried and false is returned.
        Boolean DoConnection = false;
        SharedPreferences pref = mContext.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);

        // mBtAdapter is overwritten here on every call. connectToDevice reads it afterwards.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        String macaddress = pref.getString("PrinterMac", "");
        Intent interBlue = new Intent("com.fenrino.p25.bluetooth.BlueToothServicesP25").putExtra("macaddress", macaddress);

        if (mBtAdapter != null) {

            String macaddr = interBlue.getStringExtra("macaddress");
            String stopservices = interBlue.getStringExtra("stopservice");

            if (macaddr != null && macaddr.length() > 0) {
                BDevice device = new BDevice();
                device.setDevicemac(macaddr);
                boolean bconnect = connectToDevice(device, mContext);
                if (bconnect) {
                    Toast.makeText(mContext, "Conectada com sucesso!", Toast.LENGTH_SHORT).show();
                    // The receive thread starts only after connectToDevice has set btInput.
                    // Started earlier, its loop would find no stream.
                    startReceiveThread();
                    DoConnection = true;
                }
            }
            //调用stop服务  关闭所有连接资源
            if (stopservices != null && stopservices.length() > 0) {
                Toast.makeText(mContext, "Conexão Fechada", Toast.LENGTH_SHORT).show();
                // Clearing the flag, cancelling discovery and closing the socket tears down the
                // raw link. In this case false is returned even if a connect just succeeded.
                stopReceiveThread();
                if (socket != null) {
                    try {
                        if (mBtAdapter != null) {
                            mBtAdapter.cancelDiscovery();
                        }
                        socket.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

        }
        return DoConnection;
    }

    /**
     * 连接到指定蓝牙
     */
    public static boolean connectToDevice(BDevice mdevice, Context mContext) {
        // This guard reads BlueToothServicesP25.isreceive, the flag of that class, not this
        // class's isreceive. When it is set, no socket is opened and true is returned. Only
        // IOException is caught, so a null mBtAdapter, a null MAC or a malformed MAC raises an
        // unchecked exception to the caller.
        if (!BlueToothServicesP25.isreceive) {

            boolean isconnected = false;
            try {
                // The MAC is trimmed here, so surrounding spaces in the stored value are tolerated
                // on this path.
                String tmpMac = mdevice.getDevicemac().trim();
                BluetoothDevice bleDevice = mBtAdapter.getRemoteDevice(tmpMac);
                socket = bleDevice.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
                socket.connect();
                if (socket != null) {
                    Toast.makeText(mContext, "Conectada com sucesso!", Toast.LENGTH_SHORT).show();
                    btInput = socket.getInputStream();
                    MsgWriter = socket.getOutputStream();
                    // initPrinter must run before any print method, because they all use the
                    // mPrinter it creates. An IOException from it falls into the catch below and
                    // closes the socket.
                    initPrinter(btInput, MsgWriter);
                    isconnected = true;
                }
            } catch (IOException e) {
                Toast.makeText(mContext, "Conexão falhou", Toast.LENGTH_SHORT).show();

                try {
                    if (mBtAdapter != null) {
                        mBtAdapter.cancelDiscovery();
                    }
                    if (socket != null) {
                        // Nulling the socket after closing makes isConnected report false and lets
                        // a later disconnect skip it.
                        socket.close();
                        socket = null;
                    }

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                isconnected = false;
            }

            return isconnected;

        } else {
            return true;
        }
    }

    /**
     * Example: chunk A starts with FRAME_START but lacks FRAME_END, so packdata is reset to A.
     * Chunk B has neither marker, so it is appended. Chunk C ends with FRAME_END, so it is
     * appended and STATE_CONNECTED is sent. A chunk with an end marker but no buffered start is
     * discarded.
     */
    public static class ReceiveThread extends Thread {
        public void run() {

            // When btInput is null the loop keeps checking isreceive without reading.
            while (isreceive) {
                if (btInput != null) {

                    try {
                        byte[] buffer = new byte[2048];
                        // read blocks until data arrives. Closing the socket makes it throw, which
                        // the catch below turns into isreceive = false, ending the thread.
                        int bytesRead = btInput.read(buffer);
                        if (bytesRead > 0) {
                            btBuf = new byte[bytesRead];
                            System.arraycopy(buffer, 0, btBuf, 0, btBuf.length);

                            // Every byte is logged on its own line, with its index.
                            for (int i = 0; i < btBuf.length; i++) {
                                Log.i("receive message package", btBuf[i] + "_" + i);
                            }
                            try {
                                countResp = countResp + 1;
                                String strlog = new String(btBuf, "utf-8");
                                Log.i("apoi receive data=== " + String.valueOf(countResp), strlog);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // Frames start with 0xC0 and end with 0xC1
                            if (btBuf[0] == PocketPos.FRAME_START
                                    && btBuf[btBuf.length - 1] == PocketPos.FRAME_END) {
                                Log.i("receive message", "put whole data");
                                // A chunk that carries both markers is a whole frame, so it
                                // replaces whatever partial frame was buffered.
                                packdata.clear();
                                for (int i = 0; i < btBuf.length; i++) {
                                    packdata.add(btBuf[i]);
                                }
                                BlueToothPrinter.sendMsg(STATE_CONNECTED);
                            } else if (btBuf[0] == PocketPos.FRAME_START
                                    && btBuf[btBuf.length - 1] != PocketPos.FRAME_END) {
                                Log.i("receive message package data", "No1");
                                if (packdata != null && packdata.size() > 0) {
                                    packdata.clear();
                                }

                                for (int i = 0; i < btBuf.length; i++) {
                                    packdata.add(btBuf[i]);
                                }
                            } else if (btBuf[0] != PocketPos.FRAME_START
                                    && btBuf[btBuf.length - 1] == PocketPos.FRAME_END) {
                                Log.i("receive message package data", "No2");
                                if (packdata != null && packdata.size() > 0) {
                                    if (packdata.get(0) == PocketPos.FRAME_START) {
                                        // The 2048 cap is checked only when the closing chunk
                                        // arrives. A partial frame already over 2048 bytes is
                                        // dropped instead of completed.
                                        if (packdata.size() > 2048) {
                                            packdata.clear();
                                            Log.i("receive message package data", "Clear 2");
                                        } else {
                                            for (int i = 0; i < btBuf.length; i++) {
                                                packdata.add(btBuf[i]);
                                            }
                                            BlueToothPrinter.sendMsg(STATE_CONNECTED);
                                        }
                                    }
                                }

                            } else if (btBuf[0] != PocketPos.FRAME_START
                                    && btBuf[btBuf.length - 1] != PocketPos.FRAME_END) {
                                // Middle chunks are appended only while a frame is open, meaning
                                // packdata begins with FRAME_START. Otherwise they are dropped.
                                if (packdata != null && packdata.size() > 0) {
                                    if (packdata.get(0) == PocketPos.FRAME_START) {
                                        for (int i = 0; i < btBuf.length; i++) {
                                            packdata.add(btBuf[i]);
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isreceive = false;
                    }
                }
            }
        }
    }

    /**
     * 启动数据接收线程
     */
    public static void startReceiveThread() {

        Log.i("start receive message", "start receive message thread");

        // The flag is set before start so the new loop does not exit at once. Each call starts
        // another thread and replaces receivethread; an earlier thread keeps running while the
        // flag stays true.
        isreceive = true;
        receivethread = new ReceiveThread();
        receivethread.start();
    }

    /**
     * 停止数据接收线程
     */
    public static void stopReceiveThread() {

        // Only clears the flag. The thread ends after its current blocking read returns or throws.
        isreceive = false;
    }

    /**
     * initPrinter sets mPrinter. The print methods assume it is non-null; when it is null, the
     * NullPointerException is caught inside them.
     */
    private static Printer mPrinter = null;
    private static ProtocolAdapter mProtocolAdapter = null;
    private static PrinterInformation mPrinterInfo = null;
    private static BluetoothSocket mBluetoothSocket = null;
    private static PrinterServer mPrinterServer = null;
    private static Socket mPrinterSocket = null;

    private static boolean mRestart = false;

    /**
     * 初始化Printer datecs
     *
     * @throws IOException
     */
    protected static void initPrinter(InputStream input, OutputStream output)
            throws IOException {

        // Create new instance of protocol adapter.
        // It provide methods to manipulate with virtual channels.
        mProtocolAdapter = new ProtocolAdapter(input, output);

        // The Printer created below reads and writes through this channel's streams, and this
        // channel's events reach mChannelListener.
        final ProtocolAdapter.Channel channel = mProtocolAdapter.getChannel(1);

        channel.setListener(mChannelListener);

        // Create new event pulling thread
        new Thread(new Runnable() {
            // Polls the channel for events every 50 ms. An interrupt is printed and polling
            // continues; only an IOException from pullEvent, such as after the socket closes, ends
            // the thread. Each initPrinter call starts another such thread.
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        channel.pullEvent();
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }).start();

        // Create instance of printer class
        mPrinter = new Printer(channel.getInputStream(),
                channel.getOutputStream());

    }

    /**
     * 监听广播事件 datecs
     */
    private static final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {

        // Every callback in this listener has an empty body, so reader and printer-state events
        // are received with no effect.
        @Override
        public void onReadEncryptedCard() {
            // handle readers data here
        }

        @Override
        public void onReadCard() {
            // handle readers data here
        }

        @Override
        public void onReadBarcode() {
            // handle readers data here
        }

        @Override
        public void onPaperReady(boolean state) {
            // handle paper state
        }

        @Override
        public void onOverHeated(boolean state) {
            // handle printer state
        }

        @Override
        public void onLowBattery(boolean state) {
            // handle printer state
        }


    };

    /**
     * Delivers the flag to the static handler's thread, so parsing runs there rather than on
     * ReceiveThread.
     */
    private static void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }


    /**
     * handle回调函数
     */
    private static Handler handler = new Handler() {

        // new Handler() binds to the Looper of the thread that loads this class, so the class must
        // first be loaded on a thread with a Looper, such as the main thread. Only STATE_CONNECTED
        // has work; other codes fall through to super.handleMessage.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case STATE_CONNECTED:
                    if (!Thread.currentThread().isInterrupted()) {
                        // One snapshot, so the receive thread clearing or filling packdata meanwhile can't cut the copy short.
                        Byte[] pack = packdata.toArray(new Byte[0]);
                        int messagelength = 0;
                        messagelength = pack.length;
                        byte[] mdata = new byte[messagelength];
                        String strlog = "";

                        // Unboxes the snapshot into a primitive array for Tracer and FrameUnpack.
                        for (int i = 0; i < messagelength; i++) {
                            mdata[i] = pack[i];
                            strlog = strlog + mdata[i] + ",";
                        }
                        Log.i("receive package data", Tracer.dump(mdata, 0, messagelength, true));

                        // FrameUnpack yields the payload. A null or empty result skips all
                        // parsing, and the first payload byte selects the record type.
                        byte[] resp = PocketPos.FrameUnpack(mdata, 0, messagelength);
                        if (resp != null && resp.length > 0) {
                            switch (resp[0]) {
                                case 'H':
                                    byte[] msrby = new byte[4];

                                    Log.i("content length = ", "" + resp.length);
                                    String trackOne = "";
                                    String trackTwo = "";
                                    String trackThree = "";
                                    int countmsr = 1;
                                    // Records follow 'H' as [tag][4 length bytes][content],
                                    // starting at index 1. For a track tag at index 1, countmsr
                                    // moves to 2, the length sits at 2..5, and content starts at
                                    // 6. With a length of 3, countmsr becomes 2 + 3 + 3 + 1 = 9,
                                    // the next tag. Each iteration runs exactly one tag branch,
                                    // since one tag value matches only one test.
                                    do {

                                        // Every early return leaves Global.cardinfo unchanged. The
                                        // loop condition also lets countmsr == resp.length - 2 in,
                                        // where this check returns, so cardinfo is set only when
                                        // the last record ends with at most one byte left.
                                        if (countmsr >= resp.length - 2) {
                                            return;
                                        }

                                        byte entitytag = resp[countmsr];

                                        if (StringUtil.toHexChar(entitytag) == '1') {
                                            countmsr++;

                                            // The 4 length bytes must lie at countmsr..countmsr+3
                                            // inside resp before they are read.
                                            if (countmsr + 3 >= resp.length) {
                                                return;
                                            }

                                            msrby[0] = resp[countmsr];
                                            msrby[1] = resp[countmsr + 1];
                                            msrby[2] = resp[countmsr + 2];
                                            msrby[3] = resp[countmsr + 3];

                                            int bytealength = NumberUtil.parseInt(msrby, 0, 4, 10);

                                            // Keeps the arraycopy in range. Example: with
                                            // resp.length 20 and countmsr 2, content starts at 6
                                            // and may be at most 14 bytes.
                                            if (bytealength < 0 || bytealength > resp.length - (countmsr + 4)) {
                                                return;
                                            }

                                            byte[] msrdata = new byte[bytealength];

                                            System.arraycopy(resp, countmsr + 4, msrdata, 0, msrdata.length);
                                            try {
                                                trackOne = new String(msrdata, "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("track one content=", trackOne);
                                            countmsr = countmsr + 3 + bytealength + 1;
                                        }

                                        // Same layout and bounds as track 1; only the target
                                        // string differs.
                                        if (StringUtil.toHexChar(entitytag) == '2') {
                                            Log.i("tracknumber = ", StringUtil.toHexString(entitytag));
                                            countmsr++;

                                            if (countmsr + 3 >= resp.length) {
                                                return;
                                            }

                                            msrby[0] = resp[countmsr];
                                            msrby[1] = resp[countmsr + 1];
                                            msrby[2] = resp[countmsr + 2];
                                            msrby[3] = resp[countmsr + 3];

                                            int bytealength = NumberUtil.parseInt(msrby, 0, 4, 10);

                                            if (bytealength < 0 || bytealength > resp.length - (countmsr + 4)) {
                                                return;
                                            }

                                            byte[] msrdata = new byte[bytealength];

                                            System.arraycopy(resp, countmsr + 4, msrdata, 0, msrdata.length);
                                            try {
                                                trackTwo = new String(msrdata, "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("track two content=", trackTwo);
                                            countmsr = countmsr + 3 + bytealength + 1;
                                        }

                                        // Same layout and bounds as tracks 1 and 2, filling
                                        // trackThree.
                                        if (StringUtil.toHexChar(entitytag) == '3') {
                                            Log.i("tracknumber = ", StringUtil.toHexString(entitytag));

                                            countmsr++;

                                            if (countmsr + 3 >= resp.length) {
                                                return;
                                            }

                                            msrby[0] = resp[countmsr];
                                            msrby[1] = resp[countmsr + 1];
                                            msrby[2] = resp[countmsr + 2];
                                            msrby[3] = resp[countmsr + 3];

                                            int bytealength = NumberUtil.parseInt(msrby, 0, 4, 10);

                                            if (bytealength < 0 || bytealength > resp.length - (countmsr + 4)) {
                                                return;
                                            }

                                            byte[] msrdata = new byte[bytealength];

                                            System.arraycopy(resp, countmsr + 4, msrdata, 0, msrdata.length);
                                            try {
                                                trackThree = new String(msrdata, "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                            Log.i("track three content=", trackThree);
                                            countmsr = countmsr + 3 + bytealength + 1;
                                        }

                                        if (StringUtil.toHexChar(entitytag) < '1' || StringUtil.toHexChar(entitytag) > '3') {
                                            // Any other tag: its 4 length digits and its content are skipped.
                                            int bytealength = countmsr + 4 < resp.length ? NumberUtil.parseInt(resp, countmsr + 1, 4, 10) : -1;
                                            if (bytealength < 0 || bytealength > resp.length - (countmsr + 5)) {
                                                return;
                                            }
                                            countmsr = countmsr + 5 + bytealength;
                                        }

                                        Log.i("offset = ", "" + countmsr);

                                    } while (countmsr <= resp.length - 2);

                                    // Tracks absent from the record keep their empty starting
                                    // value, so their sections appear blank.
                                    Global.cardinfo = "Track 1\n" + trackOne + "\n\n\n" + "Track 2\n" + trackTwo + "\n\n\n" + "Track 3\n" + trackThree;
                                    break;

                                case 'M':
                                    int mainmsrsize = resp.length;
                                    break;

                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every message, handled or not, is passed on to the base Handler.
            super.handleMessage(msg);
        }
    };


    /**
     * 断开蓝牙连接
     */
    public static void disconnect(Context ctx) {
        // Acts only when socket is non-null. Clearing the flag and then closing the socket makes
        // ReceiveThread's blocked read fail, which ends that thread. The socket reference is kept,
        // so a later call closes the same socket again.
        Log.i("disconnect", "disconnect");
        try {
            if (socket != null) {
                stopReceiveThread();
                isreceive = false;
                socket.close();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Requires initPrinter to have run. Returns true only if reset, printing, feed and flush all
     * complete; any exception, including a null mPrinter, gives false.
     */
    public static boolean printText(StringBuffer sbPrint, Context ctx) {

        try {
            Log.d("AUTOROD", "Print Text");
            mPrinter.reset();
            mPrinter.printTaggedText(sbPrint.toString());
            mPrinter.feedPaper(110);
            mPrinter.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Same steps as printText with a shorter feed. Failures are only printed, so the caller gets
     * no result.
     */
    public static void printTextDatecsSmallfeedDatecs(StringBuffer sbPrint) {

        try {
            Log.d("AUTOROD", "Print Text");
            mPrinter.reset();
            mPrinter.printTaggedText(sbPrint.toString());
            mPrinter.feedPaper(10);
            mPrinter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets, configures the barcode, prints ean13Str, feeds and flushes, with the numeric
     * arguments passed through as given. Failures, including a null mPrinter, are only printed.
     */
    public static void printBarCodeDatecs(String ean13Str) {

        try {
            Log.d("AUTOROD", "Print barcode");
            mPrinter.reset();
            mPrinter.setBarcode(1, false, 2, 2, 100);
            mPrinter.printBarcode(75, ean13Str);
            mPrinter.feedPaper(110);
            mPrinter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}

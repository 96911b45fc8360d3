package br.si.autorod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import br.si.autorod.activities.LoginActivity;
import br.si.autorod.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user would, under Robolectric, with the server stand-in running. */
public final class App {

    public static final String AGENCIA = "guiche.curitiba@serraazul.example";
    public static final String ANTECIPADA = "antecipada.pg@serraazul.example";
    public static final String COBRADOR = "cobrador.1520@serraazul.example";
    public static final String PRINTER = "00:11:22:33:44:55";

    private App() {}

    /** From the launcher, logs in with that user of the server's data file; gives the main menu. */
    public static MainActivity login(String email, String senha) {
        server();
        ShadowPrinter.clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, senha);
        click(login, R.id.LoginButton);
        waitFor(login::isFinishing);
        return next();
    }

    /** Enviar / Receber, the password, then Receber: the device's tables come from the server. */
    public static void receiveTables(MainActivity menu, String senha) {
        click(menu, R.id.btnEnviarReceber);
        Activity sync = next();
        click(sync, R.id.btnReceberTabelas);
        password(senha);
        Activity receber = next();
        waitFor(() -> receber.isFinishing());
        if (!"Tabelas Recebidas com sucesso!".equals(toast())) throw new AssertionError(toast());
    }

    /** Caixa, Abrir Caixa, Abrir: the cash box is opened with the default float. */
    public static void openCashBox(MainActivity menu) {
        click(menu, R.id.btnCaixa);
        click(next(), R.id.btnAbrir);
        Activity abrir = next();
        click(abrir, R.id.btnAbrirCaixa);
        if (!abrir.isFinishing()) throw new AssertionError("cash box not opened: " + toast());
    }

    /** Types the password into the "Acesso Restrito" dialog and enters. */
    public static void password(String senha) {
        Dialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.edtSenhaConf)).setText(senha);
        dialog.findViewById(R.id.btnEntrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pairs the printer with the device and chooses it as the printer of that type ("P" or "D"). */
    public static void printer(String type) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        app.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE).edit()
                .putString("PrinterType", type).putString("PrinterMac", PRINTER).commit();
    }

    /** What reached the printer, waiting for a print that runs on its own thread. */
    public static String printed(String expected) {
        waitFor(() -> ShadowPrinter.printedOn(PRINTER).contains(expected));
        return ShadowPrinter.printedOn(PRINTER);
    }

    /** Starts the server stand-in once per test JVM, unless one already listens; stops it at exit. */
    public static synchronized void server() {
        if (System.getProperty("stub.checked") != null) return;
        System.setProperty("stub.checked", "yes");
        try (Socket s = new Socket("127.0.0.1", 443)) {
            return;
        } catch (IOException notRunning) {
            // started below
        }
        String dir = System.getProperty("stub.dir", "target/stub-server");
        run("bash", "stubs/server/start.sh", dir);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> run("bash", "stubs/server/start.sh", "stop", dir)));
    }

    private static void run(String... command) {
        try {
            int rc = new ProcessBuilder(command).inheritIO().start().waitFor();
            if (rc != 0) throw new IllegalStateException(String.join(" ", command) + " failed: " + rc);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the screen that was started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen was started");
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (!view.isEnabled()) throw new AssertionError("disabled: " + view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the date picker of that button and sets the day. */
    public static void pickDate(Activity screen, int button, Calendar day) {
        click(screen, button);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the search dialog of that button, types the filter (if any) and picks the first row. */
    public static void pickRow(Activity screen, int button, String filtro) {
        click(screen, button);
        Dialog search = dialog();
        if (filtro != null) ((TextView) search.findViewById(R.id.edtDesc)).setText(filtro);
        ListView list = search.findViewById(R.id.listLinhaSecao);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (search.isShowing()) throw new AssertionError("search dialog still open");
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

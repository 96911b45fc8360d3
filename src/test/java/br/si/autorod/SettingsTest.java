/*
 * Robolectric tests for the settings screens, reached from the menu once the device check has
 * stored "Situacao". The phone settings screen is behind a password; each field is saved to
 * "prefsPrinter" under its own key, and a bad IDF date keeps the screen open. The printer settings
 * use Bluetooth discovery: the scan screen asks for the scan permissions, lists found devices as
 * name and address, and hands the chosen one to the printer screen. One test then opens the cash
 * box and checks the printed opening slip.
 */
package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.next;
import static br.si.autorod.App.text;
import static br.si.autorod.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.si.autorod.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The address the scan finds, distinct from App.PRINTER, which is the only paired device.
     */
    private static final String SCANNED = "AA:BB:CC:DD:EE:01";

    @Test
    public void phoneSettingsSaveEveryField() throws Exception {
        Activity phone = open(App.login(App.AGENCIA, "cwb2024"), R.id.btnconfigSmartPhone);
        // For this agency login, this password alone closes the prompt.
        App.password("igsg5sig");
        assertFalse(App.dialog().isShowing());
        assertEquals("1", text(phone, R.id.edtSerialNumber));

        // Each row is a view id, a preference key and a typed value. After saving, every key's
        // stored value is compared as text through String.valueOf, so it matches whatever type the
        // value was stored as.
        Object[][] fields = {
            {R.id.edtSerialNumber, "serialNumber", "7"}, {R.id.edtCodAgencia, "codigoAgencia", "30"},
            {R.id.edtCodTabela, "codTabela", "2"}, {R.id.edtCodVeiculo, "codVeiculo", "1520"},
            {R.id.edtSeqBilhete, "seqBilhete", "42"}, {R.id.edtCidadeOrigem, "cidadeOrigem", "CASTRO"},
            {R.id.edtSerieFiscal, "serie", "5"}, {R.id.edtIdf, "idf", "AIDF 9"},
            {R.id.edtBilheteIni, "bilheteIni", "100"}, {R.id.edtBilheteFim, "bilheteFim", "900"},
            {R.id.edtSenha, "senha", "9999"}, {R.id.edtLinhaPref, "codLinhaPref", "102"},
            {R.id.edtLinhaPrefAg, "codLinhaPrefAg", "101"}, {R.id.edtDiasVencimendo, "diasVencimento", "15"},
            {R.id.edtQtdMaxBobina, "qtdPrintsMax", "300"}, {R.id.edtValorTaxa, "valorTaxa", "2.5"},
            {R.id.edtTolera, "Tolera", "7"},
        };
        for (Object[] f : fields) type(phone, (Integer) f[0], (String) f[2]);
        ((Spinner) phone.findViewById(R.id.spTipo)).setSelection(2);
        click(phone, R.id.btnDataIdf);
        DatePickerDialog picker = (DatePickerDialog) App.dialog();
        // Month 0 is January, so the date is 10/01/2024. It is stored as epoch milliseconds in a
        // string and compared with the same day parsed in the default time zone.
        picker.updateDate(2024, 0, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the date listener put the chosen date on the screen before
        // saving.
        shadowOf(Looper.getMainLooper()).idle();
        click(phone, R.id.btnSavePhoneConfig);

        assertTrue(phone.isFinishing());
        SharedPreferences prefs = prefs(phone);
        for (Object[] f : fields) assertEquals((String) f[1], f[2], String.valueOf(prefs.getAll().get((String) f[1])));
        assertEquals("V", prefs.getString("tipo", ""));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("10/01/2024").getTime(),
                Long.parseLong(prefs.getString("dataIDF", "")));
    }

    @Test
    public void phoneSettingsAskTheDevicePasswordAndRefuseABadIdfDate() {
        Activity phone = open(App.login(App.ANTECIPADA, "pg2024"), R.id.btnconfigSmartPhone);
        App.password("igsg5sig");
        // Here the same password leaves the prompt open; only the device's own password, 4321,
        // closes it.
        assertTrue(App.dialog().isShowing());
        App.password("4321");
        assertFalse(App.dialog().isShowing());

        type(phone, R.id.edtSerialNumber, "8");
        // The bad date is typed into the date button's own text; day 32 and month 13 cannot be
        // parsed, so saving is refused.
        type(phone, R.id.btnDataIdf, "32-13-2024");
        click(phone, R.id.btnSavePhoneConfig);
        assertEquals("Preecha a data idf corretamente. Ex.: 10/01/1999", App.toast());
        assertFalse(phone.isFinishing());
        // The serial number stays at its value from before, since nothing was saved.
        assertEquals("2", prefs(phone).getString("serialNumber", ""));
    }

    @Test
    public void scannedPrinterIsChosenAndFirstPairedPrintsTheCashBoxSlip() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        // With both permissions already granted, the scan screen starts discovery at once instead
        // of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only App.PRINTER is paired, so the scanned device is known to the app only through
        // discovery.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(App.PRINTER)));

        Activity printer = open(menu, R.id.btnconfigPrinter);
        click(printer, R.id.btnScanPrinters);
        Activity scan = next();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = adapter.getRemoteDevice(SCANNED);
        shadowOf(found).setName("MPT-II");
        // Delivers one found device and then the end of discovery. Idling the main looper runs the
        // screen's receiver for both before the list is read.
        scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = scan.findViewById(R.id.lvPrinters);
        // Each row shows the device name, a newline, then its address.
        assertEquals("MPT-II\n" + SCANNED, ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Activity chosen = next();
        assertEquals(SCANNED, text(chosen, R.id.lblIdPrinter));
        ((Spinner) chosen.findViewById(R.id.spTipoPrinter)).setSelection(2);
        click(chosen, R.id.btnSavePrintConfig);
        assertEquals("P", prefs(chosen).getString("PrinterType", ""));

        click(menu, R.id.btnCaixa);
        Activity caixa = next();
        click(caixa, R.id.btnAbrir);
        Activity abrir = next();
        type(abrir, R.id.edtFundoTroco, "50.00");
        click(abrir, R.id.btnAbrirCaixa);
        // The opening amount typed here must appear on the printed slip.
        assertTrue(App.printed("ABERTURA DE CAIXA").contains("Fundo de troco: 50.00"));
    }

    @Test
    public void scanWithoutBluetoothPermissionAsksForItFirst() {
        Activity printer = open(App.login(App.AGENCIA, "cwb2024"), R.id.btnconfigPrinter);
        assertEquals("Nenhuma impressora escolhida", text(printer, R.id.lblIdPrinter));
        click(printer, R.id.btnScanPrinters);
        Activity scan = next();
        // With no permission granted, discovery does not start; BLUETOOTH_SCAN is the first
        // permission requested.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Configurações, then that settings button, once the menu's device check has saved its settings. */
    private static Activity open(MainActivity menu, int button) {
        App.waitFor(() -> !prefs(menu).getString("Situacao", "").isEmpty());
        click(menu, R.id.btnConfiguracao);
        Activity conf = next();
        click(conf, button);
        return next();
    }

    private static SharedPreferences prefs(Activity screen) {
        // All these settings share one private preferences file, "prefsPrinter".
        return screen.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
    }

    @Test
    public void scanStartsOnceTheBluetoothPermissionsAreGranted() {
        Activity printer = open(App.login(App.AGENCIA, "cwb2024"), R.id.btnconfigPrinter);
        click(printer, R.id.btnScanPrinters);
        Activity scan = next();
        ShadowActivity.PermissionsRequest pedido = shadowOf(scan).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedido.requestedPermissions);
        // Two granted results are passed, so this assumes the request holds exactly two
        // permissions.
        scan.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}

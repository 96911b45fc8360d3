/*
 * Robolectric tests for printing on printer type "D". The static BlueToothPrinter helpers connect
 * and print, and they fail when no printer address is saved. BlueToothServicesP25 is started with
 * a "macaddress" extra, runs a receive thread whose state shows in isreceive, writes framed data,
 * and stops on a "stopservice" extra. The last tests check that the service restarts sticky
 * without its intent and that printing two jobs starts no new thread that runs the service's code.
 */
package br.si.autorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import br.si.autorod.activities.BlueToothPrinter;
import br.si.autorod.activities.MainActivity;

import com.fenrino.p25.bluetooth.BlueToothServicesP25;
import com.fenrino.p25.pockdata.PocketPos;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class P25Test {

    /**
     * Used both as the intent action and as the class name, so resolving it checks that the
     * service is declared in the app's package.
     */
    private static final String SERVICE = "com.fenrino.p25.bluetooth.BlueToothServicesP25";

    @Test
    public void conectaAndTheServicePrintOnTheDatecsPrinter() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.printer("D");
        assertNotNull(menu.getPackageManager().resolveService(new Intent(SERVICE).setPackage(menu.getPackageName()), 0));

        assertTrue(BlueToothPrinter.Conecta(menu));
        // The {b} and {br} markup is sent through printText; the printout is then checked only for
        // the plain text.
        assertTrue(BlueToothPrinter.printText(new StringBuffer("{b}MAPA P25{/b}{br}"), menu));
        App.printed("MAPA P25");

        // Created and given its first start command with start id 1; the stop below uses id 2.
        ServiceController<BlueToothServicesP25> service = Robolectric.buildService(BlueToothServicesP25.class,
                new Intent(SERVICE).putExtra("macaddress", App.PRINTER)).create().startCommand(0, 1);
        // isreceive is static, so the wait sees the flag the service's receive loop sets.
        App.waitFor(() -> BlueToothServicesP25.isreceive);
        assertEquals("Conectada com sucesso!", App.toast());
        byte[] data = "FRAME P25".getBytes();
        byte[] frame = PocketPos.FramePack((byte) 0x44, data, (byte) 0, data.length);
        BlueToothServicesP25.sendSocketMsg(frame);
        // The frame's raw bytes, decoded as windows-1252 like the printed text, must appear
        // unchanged in what the printer received.
        assertTrue(App.printed("FRAME P25").contains(new String(frame, Charset.forName("windows-1252"))));
        // The same service is sent the stop extra, and the test waits until the receive flag drops
        // so that no receive loop outlives the test.
        service.withIntent(new Intent(SERVICE).putExtra("stopservice", "1")).startCommand(0, 2);
        App.waitFor(() -> !BlueToothServicesP25.isreceive);
    }

    @Test
    public void conectaWithoutPrinterMacFails() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.printer("D");
        // commit writes synchronously, so Conecta already finds no "PrinterMac".
        menu.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE).edit().remove("PrinterMac").commit();
        assertFalse(BlueToothPrinter.Conecta(menu));
    }

    /**
     * Renaming the same paired device flips the result: "MP300" is accepted and "MPT-II" is not.
     */
    @Test
    public void findBTTakesTheFirstPairedDeviceOnlyWhenItIsAnMP300() {
        App.login(App.AGENCIA, "cwb2024");
        App.printer("D");
        // iterator().next() throws if nothing is paired, so the setup must leave at least one
        // bonded device.
        BluetoothDevice pareado = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
        BlueToothPrinter tela = Robolectric.buildActivity(BlueToothPrinter.class).setup().get();
        shadowOf(pareado).setName("MP300");
        assertTrue(tela.findBT());
        shadowOf(pareado).setName("MPT-II");
        assertFalse(tela.findBT());
    }

    @Test
    public void theServiceRestartedWithoutItsIntentStaysUp() {
        App.login(App.AGENCIA, "cwb2024");
        ServiceController<BlueToothServicesP25> service = Robolectric.buildService(BlueToothServicesP25.class).create();
        // A null intent is what a sticky service gets when it is restarted; it must still answer
        // START_STICKY.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        service.destroy();
    }

    @Test
    public void theServicePrintsEachJobWithoutAnotherEventThread() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        App.printer("D");
        ServiceController<BlueToothServicesP25> service = Robolectric.buildService(BlueToothServicesP25.class,
                new Intent(SERVICE).putExtra("macaddress", App.PRINTER)).create().startCommand(0, 1);
        // Waits until the receive thread is alive, so that it is already in the snapshot and is
        // not counted as new.
        App.waitFor(() -> {
            Thread recepcao = service.get().receivethread;
            return recepcao != null && recepcao.isAlive();
        });
        Set<Thread> antes = Thread.getAllStackTraces().keySet();
        assertTrue(BlueToothServicesP25.printTextDatecs(new StringBuffer("BILHETE 1{br}"), menu));
        assertTrue(BlueToothServicesP25.printTextDatecs(new StringBuffer("BILHETE 2{br}"), menu));
        App.printed("BILHETE 2");
        // Counts threads started after the snapshot that have any frame in the service class or
        // its nested classes, since startsWith also matches names with "$". Two print jobs must
        // add none.
        assertEquals(0, Thread.getAllStackTraces().entrySet().stream()
                .filter(t -> !antes.contains(t.getKey()) && Arrays.stream(t.getValue())
                        .anyMatch(f -> f.getClassName().startsWith(BlueToothServicesP25.class.getName())))
                .count());
        service.withIntent(new Intent(SERVICE).putExtra("stopservice", "1")).startCommand(0, 2);
        App.waitFor(() -> !BlueToothServicesP25.isreceive);
    }
}

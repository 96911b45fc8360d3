package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.text;
import static br.si.autorod.App.toast;
import static br.si.autorod.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import br.si.autorod.activities.LoginActivity;
import br.si.autorod.activities.MainActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emptyPasswordIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextEmail, "guiche.curitiba@serraazul.example");
        click(login, R.id.LoginButton);
        assertEquals("Informe e-mail e senha.", toast());
    }

    @Test
    public void goodLoginSavesTheDeviceAndIsRememberedUntilLogout() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        SharedPreferences prefs = menu.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
        assertEquals("A", prefs.getString("tipo", ""));
        assertEquals("1", prefs.getString("serialNumber", ""));
        assertEquals("Expresso Serra Azul Ltda", prefs.getString("NomeEmpresa", ""));
        assertEquals("10", prefs.getString("codigoAgencia", ""));
        assertEquals("3", prefs.getString("serie", ""));
        assertEquals("AIDF 0457/2023", prefs.getString("idf", ""));
        assertEquals(101, prefs.getInt("IdFunc", 0));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        MainActivity menu2 = App.next();
        click(menu2, R.id.btnLogout);
        LoginActivity form = App.next();
        assertEquals(App.AGENCIA, text(form, R.id.editTextEmail));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndNoServerShowsOffLine() {
        App.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextEmail, App.AGENCIA);
        type(login, R.id.editTextPassword, "errada");
        click(login, R.id.LoginButton);
        App.waitFor(() -> "Usuário ou senha inválidos".equals(toast()));

        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            type(login, R.id.editTextPassword, "cwb2024");
            click(login, R.id.LoginButton);
            App.waitFor(() -> "Falha ao conectar. Tente novamente.".equals(toast()));
        } finally {
            ProxySelector.setDefault(before);
        }
        assertEquals("OffLine", text(login, R.id.lvStatusConexao));
        assertFalse(login.isFinishing());
    }

    private static int closedPort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

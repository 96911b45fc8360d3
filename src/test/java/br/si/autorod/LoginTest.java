/*
 * Tests the login screen against the login service and the stored session. A good login fills the
 * prefsPrinter preferences with the device and agency data, and later launches of the login screen
 * finish at once until logout, which brings the form back with the e-mail filled in. Failed logins
 * must leave the screen open with a toast. A wrong password shows the server's message, a refused
 * connection shows OffLine, and a 503 with no body, served through a local HTTPS tunnelling proxy,
 * gives the parse error. Each test that swaps the default ProxySelector restores the old one in a
 * finally block.
 */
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

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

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
        // Only the e-mail is typed, so the empty password must stop the login with a toast.
        click(login, R.id.LoginButton);
        assertEquals("Informe e-mail e senha.", toast());
    }

    @Test
    public void goodLoginSavesTheDeviceAndIsRememberedUntilLogout() {
        MainActivity menu = App.login(App.AGENCIA, "cwb2024");
        SharedPreferences prefs = menu.getSharedPreferences("prefsPrinter", Context.MODE_PRIVATE);
        // Type A is stored for the agency account, together with the device and agency fields
        // below.
        assertEquals("A", prefs.getString("tipo", ""));
        assertEquals("1", prefs.getString("serialNumber", ""));
        assertEquals("Expresso Serra Azul Ltda", prefs.getString("NomeEmpresa", ""));
        assertEquals("10", prefs.getString("codigoAgencia", ""));
        assertEquals("3", prefs.getString("serie", ""));
        assertEquals("AIDF 0457/2023", prefs.getString("idf", ""));
        // IdFunc is kept as an int, unlike the string keys above.
        assertEquals(101, prefs.getInt("IdFunc", 0));

        // While logged in, a new login screen finishes at once and starts the menu, which next()
        // returns.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        MainActivity menu2 = App.next();
        click(menu2, R.id.btnLogout);
        LoginActivity form = App.next();
        // After logout the form opens with the last e-mail filled in.
        assertEquals(App.AGENCIA, text(form, R.id.editTextEmail));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndNoServerShowsOffLine() {
        App.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextEmail, App.AGENCIA);
        type(login, R.id.editTextPassword, "errada");
        click(login, R.id.LoginButton);
        // The toast is awaited rather than read at once, since it appears after the click has
        // returned.
        App.waitFor(() -> "Usuário ou senha inválidos".equals(toast()));

        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every request goes through a proxy on a port where nothing listens, so the
                // connection is refused.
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
            // The old selector comes back even if the wait fails, so later tests connect normally.
            ProxySelector.setDefault(before);
        }
        // The failed connection also turns the status label to OffLine.
        assertEquals("OffLine", text(login, R.id.lvStatusConexao));
        assertFalse(login.isFinishing());
    }

    private static int closedPort() {
        // Port 0 lets the system pick a free port. The socket closes on return, leaving that port
        // with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            // Without a free port the test cannot set up, so it fails at once.
            throw new AssertionError(e);
        }
    }

    @Test
    public void anErrorStatusWithNoBodyIsShown() throws Exception {
        App.server();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The server key is read from server.p12 in the stub.dir directory, target/stub-server by
        // default, so the tunnel can speak TLS as the login host.
        try (InputStream in = new FileInputStream(System.getProperty("stub.dir", "target/stub-server") + "/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // The login service's host through a proxy that answers 503 with no body.
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread service = new Thread(() -> {
            try (Socket s = proxy.accept()) {
                BufferedReader connect = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                // The client first sends CONNECT. Its header lines are skipped up to the blank
                // line, and then a 200 reply opens the tunnel.
                while (!connect.readLine().isEmpty()) { }
                s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // The same socket becomes a server-side TLS socket; false keeps the plain socket
                // under it open until the try block closes it.
                SSLSocket https = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), false);
                https.setUseClientMode(false);
                BufferedReader request = new BufferedReader(new InputStreamReader(https.getInputStream(), StandardCharsets.ISO_8859_1));
                int length = 0;
                for (String line; !(line = request.readLine()).isEmpty(); ) {
                    // content-length: is 15 characters long, so substring(15) leaves only the
                    // value: Content-Length: 42 gives 42 after trim.
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                // The body is read off before answering, so the client can finish sending its
                // request.
                for (int i = 0; i < length; i++) request.read();
                // The reply is a 503 with a zero-length body, which the app must report as a parse
                // error.
                https.getOutputStream().write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                https.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // The thread is a daemon, so one still blocked in accept does not keep the JVM alive after
        // the test.
        service.setDaemon(true);
        service.start();
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only HTTPS goes through the tunnel; other schemes connect directly.
                return "https".equals(uri.getScheme()) ? List.of(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress())) : List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.editTextEmail, App.AGENCIA);
            type(login, R.id.editTextPassword, "cwb2024");
            click(login, R.id.LoginButton);
            App.waitFor(() -> "Erro ao interpretar resposta do servidor.".equals(toast()));
            // Like the other failures, the bad reply leaves the login screen open.
            assertFalse(login.isFinishing());
        } finally {
            ProxySelector.setDefault(before);
            // Closing the listener also ends an accept that never received a call.
            proxy.close();
        }
    }
}

package br.si.autorod.utils;

import br.si.autorod.activities.GetLogin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Minimal HTTP client for RestServices. Bodies are sent and read as UTF-8. A reply with an error
 * status throws IOException, as does any connection failure.
 */
public class Rest {

    private String url;

    public Rest(String url) {
        this.url = url;
    }

    /**
     * POSTs body to url + method with the given Content-Type and returns the reply body.
     */
    public String webInvoke(String method, String body, String contentType) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url + method).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", contentType);
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return GetLogin.getStringFromInputStream(con.getInputStream());
        } finally {
            con.disconnect();
        }
    }

    /**
     * GETs the given full address, not the one given to the constructor, and returns the reply
     * body.
     */
    public String webGet(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            return GetLogin.getStringFromInputStream(con.getInputStream());
        } finally {
            con.disconnect();
        }
    }
}

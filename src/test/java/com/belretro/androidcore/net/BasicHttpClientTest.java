/*
 * Runs BasicHttpClient against a real JDK HttpServer on a free loopback port. The handler records
 * each request's Cookie header and body in arrival order and answers with JSON echoing the raw
 * query. It sets a session cookie on /login and fails /broken with status 500. The tests check
 * that the cookie carries over to later requests and persists, the encoding of multipart form
 * fields, how errors are reported, the Host header override and the trust manager.
 */
package com.belretro.androidcore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.belretro.androidcore.BaseAppContext;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicHttpClientTest {
    private HttpServer server;
    private String base;
    private final List<String> cookies = new ArrayList<String>();
    private final List<String> bodies = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // Clears the in-memory cookie so a session from an earlier test does not reach the Cookie
        // header.
        BasicHttpClient.setCookie(null);
        // Port 0 lets the system pick a free port; base is built afterwards from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            bodies.add(body.toString("UTF-8"));
            String path = exchange.getRequestURI().getPath();
            // The query is echoed still encoded. A request without one concatenates as the text
            // null, which the POST case expects.
            byte[] answer = ("{\"query\":\"" + exchange.getRequestURI().getRawQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            if (path.equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            }
            // The body length is declared up front, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void appGetAndMultipartPostKeepTheCookie() throws Exception {
        BaseAppContext app = (BaseAppContext) RuntimeEnvironment.getApplication();
        Bundle query = new Bundle();
        query.putString("name", "老人 1");
        // The Bundle value is URL-encoded as UTF-8, with the space sent as a plus sign.
        assertEquals("{\"query\":\"name=%E8%80%81%E4%BA%BA+1\"}", app.get(base + "/login", query));

        Bundle form = new Bundle();
        form.putString("toId", "7");
        // An int extra must appear in its part as decimal text, here 11.
        form.putInt("type", 11);
        assertEquals("{\"query\":\"null\"}", app.post(base + "/send", form));

        // Index 1 is the POST, the second request; it must carry the cookie from /login. A
        // trailing semicolon and whitespace are stripped because the client may add them.
        assertEquals("sid=abc", cookies.get(1).replace(";", "").trim());
        String body = bodies.get(1);
        // A multipart part separates its headers from the value with a blank line (CRLF CRLF) and
        // ends the value with CRLF.
        assertTrue(body, body.contains("name=\"toId\"") && body.contains("\r\n\r\n7\r\n"));
        assertTrue(body, body.contains("name=\"type\"") && body.contains("\r\n\r\n11\r\n"));
        // the cookie outlives the process in the preferences
        BasicHttpClient.setCookie(null);
        assertTrue(BasicHttpClient.getCookie(app).startsWith("sid=abc"));
    }

    @Test
    public void errorStatusesFail() throws Exception {
        // The same 500 is reported two ways: fetchPage throws, while app.post returns null.
        try {
            BasicHttpClient.fetchPage(RuntimeEnvironment.getApplication(), base + "/broken");
            fail();
        } catch (Exception expected) {
        }
        BaseAppContext app = (BaseAppContext) RuntimeEnvironment.getApplication();
        assertNull(app.post(base + "/broken", new Bundle()));
    }

    @Test
    public void aCustomHostIsSetInsteadOfTheDefault() {
        // customHost is static, so it is reset in finally to keep the default for the check below
        // and for other tests.
        ServerConfig.customHost = "custom.example";
        try {
            assertEquals("custom.example", BasicHttpClient.createGetMethod(base, null, "ua").getRequestHeader("Host").getValue());
        } finally {
            ServerConfig.customHost = null;
        }
        // With no custom host, the header falls back to ServerConfig.defaultHost even though base
        // points at 127.0.0.1.
        assertEquals(ServerConfig.defaultHost, BasicHttpClient.createGetMethod(base, null, "ua").getRequestHeader("Host").getValue());
    }

    @Test
    public void theTrustManagerRefusesAChainItCannotCheck() {
        try {
            // An empty chain cannot be validated, so checkServerTrusted must throw rather than
            // accept it.
            new PlatformTrustManager().checkServerTrusted(new X509Certificate[0], "RSA");
            fail();
        } catch (Exception expected) {
        }
    }
}

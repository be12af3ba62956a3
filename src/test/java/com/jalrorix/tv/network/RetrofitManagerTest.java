/*
 * Checks that the string Retrofit from RetrofitManager keeps the xToken a server returns and sends
 * it on the next request. A local HttpServer records the xToken each request carries and answers
 * with a new one. Two calls through a bare @GET interface show what was sent before and after a
 * token came back.
 */
package com.jalrorix.tv.network;

import com.jalrorix.tv.AppHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RetrofitManagerTest {

    interface Probe {
        @GET
        Call<String> get(@Url String url);
    }

    @BeforeClass
    public static void server() {
        AppHost.server();
    }

    @Test
    public void sendsBackTheTokenTheServerGave() throws Exception {
        final List<String> received = new ArrayList<>();
        // Port 0 picks a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(exchange.getRequestHeaders().getFirst("xToken"));
                // Numbered by request: the first answer sends token-1.
                exchange.getResponseHeaders().set("xToken", "token-" + received.size());
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/any";
            Probe probe = RetrofitManager.retrofitForString().create(Probe.class);
            probe.get(url).execute();
            probe.get(url).execute();
            // With no token yet the first request carries -1; the second carries the token the
            // first response set.
            assertEquals("-1", received.get(0));
            assertEquals("token-1", received.get(1));
        } finally {
            server.stop(0);
        }
    }
}

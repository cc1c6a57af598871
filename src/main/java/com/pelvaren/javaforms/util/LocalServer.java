package com.pelvaren.javaforms.util;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/**
 * A one-shot HTTP server on the loopback address, on a free port, that an outside
 * service redirects the browser back to (the return address of a DocuSign view or an
 * OAuth sign-in). waitForToken() waits for that call and gives its query string.
 */
public class LocalServer {
    private final HttpServer server;
    private final CountDownLatch called = new CountDownLatch(1);
    private volatile String query;

    public LocalServer() {
        try {
            // Port 0 lets the system pick a free port; backlog 0 takes the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            // The raw query, still percent-encoded; null when the call carried none.
            query = exchange.getRequestURI().getRawQuery();
            // 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            // Counted down after the reply, so the browser has its answer before the waiting
            // thread goes on.
            called.countDown();
        });
        server.start();
    }

    public String getReturnUri() {
        // The port is read from the bound socket, since port 0 was asked for.
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Blocks until the return address is called; returns the call's query string (may be null). */
    public String waitForToken() {
        try {
            called.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early with query as it stands, null if no call came; the
            // flag is restored.
            Thread.currentThread().interrupt();
        }
        return query;
    }

    public void stop() {
        // Delay 0: stops without waiting for open exchanges.
        server.stop(0);
    }
}

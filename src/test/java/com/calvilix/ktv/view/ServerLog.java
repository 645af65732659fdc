package com.calvilix.ktv.view;

import com.calvilix.ktv.Server;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * A loopback server that the app is pointed at (KtvHelper.serverBaseUrl) in these tests: it hands each request on
 * to the KTV server stand-in, hands the answer back, and keeps the request so a test can see what the server saw.
 */
final class ServerLog implements AutoCloseable {
    /** One request as the server received it. */
    record Request(String method, String query, String contentType, String userAgent, String body) {
    }

    final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String standIn;

    private ServerLog() throws Exception {
        standIn = Server.get().url();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handOn);
        server.start();
        KtvHelper.serverBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static ServerLog start() throws Exception {
        return new ServerLog();
    }

    /** The requests whose query holds all the given parts, e.g. "type=check". */
    List<Request> find(String... parts) {
        return requests.stream().filter(r -> {
            for (String part : parts) {
                if (r.query() == null || !r.query().contains(part)) return false;
            }
            return true;
        }).collect(Collectors.toList());
    }

    /** Waits (real time, for the app's worker threads) until a request holding the parts has come. */
    Request await(String... parts) throws InterruptedException {
        for (int i = 0; i < 100 && find(parts).isEmpty(); i++) {
            Thread.sleep(50);
        }
        List<Request> found = find(parts);
        return found.isEmpty() ? null : found.get(0);
    }

    private void handOn(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        requests.add(new Request(exchange.getRequestMethod(), query,
                exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestHeaders().getFirst("User-Agent"), new String(body, StandardCharsets.UTF_8)));
        HttpURLConnection connection = (HttpURLConnection) new URL(standIn + exchange.getRequestURI()).openConnection();
        connection.setRequestMethod(exchange.getRequestMethod());
        if (body.length > 0) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
        }
        int status = connection.getResponseCode();
        byte[] reply;
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            reply = in == null ? new byte[0] : in.readAllBytes();
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        KtvHelper.serverBaseUrl = System.getProperty("ktv.server");
    }
}

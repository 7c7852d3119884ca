// Stand-in for the Safepay cash box (the device the POS asks to take a cash payment over HTTP),
// which cannot be had here: a small HTTP server on 127.0.0.1. POST /process takes the payment of
// an order (JSON uuid, currency, amount in minor units) and adds it to the box's content; POST
// /cancel gives a pending or taken payment of an order back. The POS finds it through the
// CASHBOX_IP setting ("127.0.0.1:<port>").
package no.obsavik.safepay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SafepayCashBox {

    private final HttpServer server;
    private final Map<String, Integer> payments = new LinkedHashMap<>();
    private long content;

    public SafepayCashBox(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/process", this::process);
        server.createContext("/cancel", this::cancel);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** host:port, as the CASHBOX_IP setting holds it. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized long getContent() {
        return content;
    }

    private synchronized void process(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String uuid = request.has("uuid") ? request.get("uuid").getAsString() : null;
        int amount = request.has("amount") ? request.get("amount").getAsInt() : 0;
        JsonObject answer = new JsonObject();
        if (uuid == null) {
            answer.addProperty("success", false);
            answer.addProperty("errorMessage", "Missing order");
        } else if (amount <= 0) {
            answer.addProperty("success", false);
            answer.addProperty("errorMessage", "Invalid amount: " + amount);
        } else if (payments.containsKey(uuid)) {
            answer.addProperty("success", false);
            answer.addProperty("errorMessage", "Order already paid");
        } else {
            payments.put(uuid, amount);
            content += amount;
            answer.addProperty("success", true);
        }
        reply(exchange, 200, answer.toString());
    }

    private synchronized void cancel(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        Integer amount = request.has("uuid") ? payments.remove(request.get("uuid").getAsString()) : null;
        if (amount == null) {
            reply(exchange, 404, "{}");
            return;
        }
        content -= amount;
        reply(exchange, 200, "{}");
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

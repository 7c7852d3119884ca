// Stand-in for the Obnelin NOD server (the host NodNfcManager picks travel card media up from):
// a loopback HTTP server speaking the NOD client's pickup exchange. Per client device it keeps the
// order groups picked up onto its card; a pickup of a static read group answers with an
// imageContents command holding that card's image.
package org.obnelin.nod.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodServerStandIn {

    private static final Pattern PICKUP = Pattern.compile("/nod/services/client/group/([^/]+)/nodsession");
    private static final Pattern DEVICE_ID = Pattern.compile("<key>deviceID</key><byteArray>([0-9A-F]*)</byteArray>");
    private static final String COMMANDS = "<cmds:commands xmlns:cmds=\"http://ioas.no/nod/client/commands\""
            + " xmlns:icnts=\"http://ioas.no/nod/client/commands/imagecontents\">";

    private final HttpServer server;
    private final Map<String, List<String>> cards = new ConcurrentHashMap<>();

    public NodServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/nod/", this::pickup);
        server.start();
    }

    /**
     * The server base URL the NOD client appends its service paths to.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/nod";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The card image of a device: the hex bytes of its order groups, separated by ';'.
     */
    public static String image(List<String> orderGroups) {
        StringBuilder sb = new StringBuilder();
        for (byte b : String.join(";", orderGroups).getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private void pickup(HttpExchange exchange) throws IOException {
        Matcher path = PICKUP.matcher(exchange.getRequestURI().getPath());
        Matcher device = DEVICE_ID.matcher(read(exchange.getRequestBody()));
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches() || !device.find()) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        String group = path.group(1);
        List<String> card = cards.computeIfAbsent(device.group(1), d -> new ArrayList<>());
        StringBuilder body = new StringBuilder(COMMANDS);
        synchronized (card) {
            if (group.startsWith("static")) {
                body.append("<icnts:imageContents cmdID=\"1\"><icnts:imageDescription>")
                        .append(image(card))
                        .append("</icnts:imageDescription></icnts:imageContents>");
            } else {
                card.add(group);
            }
        }
        byte[] bytes = body.append("</cmds:commands>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

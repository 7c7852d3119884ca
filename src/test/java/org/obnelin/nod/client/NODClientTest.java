package org.obnelin.nod.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnelin.nod.client.commands.NodClientCommandResponseParser;
import org.obnelin.nod.client.commands.ResponseParser;
import org.obnelin.nod.client.listener.HTTPListener;
import org.obnelin.nod.client.listener.HTTPListenerException;
import org.obnelin.nod.client.listener.InspectMediumListener;
import org.obnelin.nod.client.listener.NODHttpResponse;
import org.obnelin.nod.client.listener.QrTicketListener;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric because the client code is built against the Android platform.
 */
@RunWith(RobolectricTestRunner.class)
public class NODClientTest {

    /**
     * Declares every command namespace the parser knows, so each test payload can use these
     * prefixes without declaring them again.
     */
    private static final String NS = " xmlns:cmds=\"http://ioas.no/nod/client/commands\""
            + " xmlns:icnts=\"http://ioas.no/nod/client/commands/imagecontents\""
            + " xmlns:msg=\"http://ioas.no/nod/client/commands/message\""
            + " xmlns:prl=\"http://ioas.no/nod/client/commands/parallel\""
            + " xmlns:qr=\"http://ioas.no/nod/client/commands/qr\""
            + " xmlns:im=\"http://ioas.no/nod/client/commands/inspectmedium\"";

    private HttpServer server;
    /**
     * Synchronized because the HttpServer handler adds to it on the server's thread while the test
     * thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static class TestContext extends ClientContext {
        TestContext() {
            // The context post must render these two bytes as the hex text "12AB".
            put(KEY_DEVICE_ID, new byte[]{0x12, (byte) 0xAB});
            put(KEY_NETWORK, 578000L);
        }

        @Override
        public String getUserAgent() {
            return "test/1.0";
        }

        @Override
        public String getClientID() {
            return "client";
        }

        @Override
        public String getPassword() {
            return "secret";
        }

        @Override
        public Capabilities getCapabilities() {
            return new Capabilities(Capability.C27_MESSAGE, Capability.C30_IMAGECONTENTS);
        }
    }

    /** Plain HttpURLConnection transport, as an app would plug in. */
    private static class UrlConnectionListener implements HTTPListener {
        @Override
        public NODHttpResponse nodHttpPost(URL url, ClientContext clientContext, String body, ResponseParser parser, NODClient client) throws NODClientException {
            return exchange(url, parser, body);
        }

        @Override
        public NODHttpResponse nodHttpGet(URL url, ClientContext clientContext, ResponseParser parser, NODClient client) throws NODClientException {
            return exchange(url, parser, null);
        }

        private NODHttpResponse exchange(URL url, ResponseParser parser, String body) throws NODClientException {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Left off so a Location header is handed to the client as nextUrl rather than
                // followed by HttpURLConnection.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Accept", parser.getAccept());
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", parser.getContentType());
                    connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                }
                NODHttpResponse response = new NODHttpResponse();
                response.setStatus(connection.getResponseCode());
                String location = connection.getHeaderField("Location");
                if (location != null) {
                    response.setNextUrl(new URL(location));
                }
                // getInputStream throws on a status of 400 or more, so error bodies are read from
                // the error stream, which can be null when there is no body.
                response.setInputStream(response.getStatus() < 400 ? connection.getInputStream() : connection.getErrorStream());
                return response;
            } catch (IOException e) {
                // Status 0 marks a transport failure with no HTTP status at all.
                throw new HTTPListenerException("I/O error: " + e.getMessage(), 0);
            }
        }
    }

    /**
     * Answers the n-th request with bodies[n], or with an empty body once bodies run out; every
     * reply uses the same status.
     */
    private String start(final int status, final String... bodies) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/nod";
        server.createContext("/nod", exchange -> {
            // Read before the add, so round is the index of this request.
            int round = requests.size();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + read(exchange.getRequestBody()));
            byte[] body = (round < bodies.length ? bodies[round] : "").getBytes(StandardCharsets.UTF_8);
            // Only a reply that has another body after it points to /session/(round+1). The last
            // reply has no Location, and that ends the pickup.
            if (round + 1 < bodies.length) {
                exchange.getResponseHeaders().add("Location", base + "/session/" + (round + 1));
            }
            // For HttpServer, -1 means no body at all, while 0 would mean a chunked body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return base;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Bytes are gathered before decoding, so a multibyte UTF-8 character split across two
        // reads stays intact.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void pickupRunsTheServerCommandsAgainstTheListenersAndPostsTheResults() throws Exception {
        String first = "<cmds:commands" + NS + ">"
                + "<icnts:imageContents cmdID=\"1\" expectResult=\"true\"><icnts:imageDescription>AABBCC</icnts:imageDescription></icnts:imageContents>"
                + "<msg:message msgID=\"m1\" cmdID=\"2\" expectResult=\"true\"><msg:line>Hello</msg:line><msg:line>World</msg:line>"
                + "<msg:duration min=\"500\">2000</msg:duration></msg:message>"
                + "<prl:parallel><cmds:commands><msg:message msgID=\"m2\"><msg:line>Beside</msg:line></msg:message></cmds:commands></prl:parallel>"
                + "</cmds:commands>";
        String second = "<cmds:commands" + NS + "/>";
        String base = start(200, first, second);

        NODClient client = new NODClient(new TestContext());
        client.setNodServerUrl(base);
        client.setHTTPListener(new UrlConnectionListener());
        final String[] media = {null};
        final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
        client.setMediaContentsListener((mediaContents, nodClient) -> media[0] = mediaContents);
        client.setMessageListener((msgID, min, max, lines, nodClient) -> messages.add(msgID + ":" + min + "-" + max + ":" + lines));

        // Two requests: the context post to the group URL, then the results post to the Location
        // of the first reply.
        client.pickupWithGroup("grp1");
        // m2 runs on a parallel thread, so wait for it before asserting.
        client.joinParallelThreads();

        assertEquals("AABBCC", media[0]);
        assertTrue(messages.contains("m1:500-2000:[Hello, World]"));
        // m2 gives no duration, so 0-3000 is the default the client fills in.
        assertTrue(messages.contains("m2:0-3000:[Beside]"));
        assertEquals(2, requests.size());
        String context = requests.get(0);
        assertTrue(context, context.startsWith("POST /nod/services/client/group/grp1/nodsession\n"));
        assertTrue(context, context.contains("<key>deviceID</key><byteArray>12AB</byteArray>"));
        String results = requests.get(1);
        assertTrue(results, results.startsWith("POST /nod/session/1\n"));
        // Both commands set expectResult="true", so each must get a result line.
        assertTrue(results, results.contains("<cmds:result cmdID=\"1\">200</cmds:result>"));
        assertTrue(results, results.contains("<cmds:result cmdID=\"2\">200</cmds:result>"));
        assertTrue(results, results.contains("<prl:parallel>"));
    }

    @Test
    public void anErrorStatusEndsThePickupWithoutRunningCommands() throws Exception {
        // The body carries a command. With status 404 it must still not reach the listener.
        String base = start(404, "<cmds:commands" + NS + "><icnts:imageContents><icnts:imageDescription>X</icnts:imageDescription></icnts:imageContents></cmds:commands>");
        NODClient client = new NODClient(new TestContext());
        client.setNodServerUrl(base);
        client.setHTTPListener(new UrlConnectionListener());
        final String[] media = {null};
        client.setMediaContentsListener((mediaContents, nodClient) -> media[0] = mediaContents);

        client.pickupWithGroup("missing");

        assertNull(media[0]);
        assertEquals(1, requests.size());
    }

    @Test
    public void anUnreachableServerFailsAfterFiveAttempts() {
        NODClient client = new NODClient(new TestContext());
        // Port 1 on loopback is expected to refuse the connection, so every attempt fails.
        client.setNodServerUrl("http://127.0.0.1:1/nod");
        final int[] attempts = {0};
        client.setHTTPListener(new UrlConnectionListener() {
            @Override
            public NODHttpResponse nodHttpPost(URL url, ClientContext clientContext, String body, ResponseParser parser, NODClient c) throws NODClientException {
                attempts[0]++;
                return super.nodHttpPost(url, clientContext, body, parser, c);
            }
        });

        NODClientException e = assertThrows(NODClientException.class, () -> client.pickupWithGroup("grp1"));
        assertEquals("System currently unavailable", e.getMessage());
        assertEquals(5, attempts[0]);
    }

    /**
     * Overrides the getters, not setters, so every listener call is logged in calls in the order
     * the parser makes them.
     */
    private static class ListeningClient extends NODClient {
        final List<Object[]> calls = new ArrayList<>();

        ListeningClient() {
            super(new TestContext());
        }

        @Override
        public QrTicketListener getQrTicketListener() {
            return (qrCode, animation, properties, client) -> calls.add(new Object[]{qrCode, animation, properties});
        }

        @Override
        public InspectMediumListener getInspectMediumListener() {
            return (image, contractId, description, code, properties, client) -> calls.add(new Object[]{image, contractId, description, code, properties});
        }
    }

    private static boolean parse(NODClient client, String xml, StringWriter out) throws Exception {
        return new NodClientCommandResponseParser().parseResponse(new StringReader(xml), out, client);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void qrTicketAndInspectMediumCarryTheirTypedProperties() throws Exception {
        ListeningClient client = new ListeningClient();
        String properties = "<qr:properties>"
                + "<qr:property><qr:key>valid</qr:key><qr:boolean>true</qr:boolean></qr:property>"
                + "<qr:property><qr:key>zones</qr:key><qr:unsignedInt>4294967295</qr:unsignedInt></qr:property>"
                + "<qr:property><qr:key>card</qr:key><qr:byteArray>0aff</qr:byteArray></qr:property>"
                + "<qr:property><qr:key>from</qr:key><qr:dateTime>2020-03-01T12:00:00+01:00</qr:dateTime></qr:property>"
                + "</qr:properties>";
        String xml = "<cmds:commands" + NS + ">"
                + "<qr:qrTicketCommand cmdID=\"7\" expectResult=\"true\"><qr:qrCode>QRDATA</qr:qrCode><qr:animation>anim</qr:animation>" + properties + "</qr:qrTicketCommand>"
                + "<im:inspectMedium><im:inspectedImage>IMG</im:inspectedImage><im:code>42</im:code>"
                + "<im:properties><im:property><im:key>name</im:key><im:string>Ola</im:string></im:property></im:properties></im:inspectMedium>"
                + "</cmds:commands>";
        StringWriter out = new StringWriter();

        assertTrue(parse(client, xml, out));

        Object[] qr = client.calls.get(0);
        assertEquals("QRDATA", qr[0]);
        assertEquals("anim", qr[1]);
        Map<String, Object> props = (Map<String, Object>) qr[2];
        assertEquals(Boolean.TRUE, props.get("valid"));
        // 4294967295 is above Integer.MAX_VALUE, so an unsignedInt must come back as a Long.
        assertEquals(4294967295L, props.get("zones"));
        // Lowercase hex is accepted: "0aff" becomes 0x0a, 0xff.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, (byte[]) props.get("card"));
        // The expected instant is the dateTime with its +01:00 offset applied, which puts it one
        // hour earlier in UTC.
        assertEquals(new Date(1583060400000L), props.get("from"));
        Object[] inspected = client.calls.get(1);
        assertEquals("IMG", inspected[0]);
        // No contract ID is given in the XML, so the listener gets null.
        assertNull(inspected[1]);
        assertEquals(42L, inspected[3]);
        assertEquals("Ola", ((Map<String, Object>) inspected[4]).get("name"));
        assertTrue(out.toString(), out.toString().contains("<cmds:result cmdID=\"7\">200</cmds:result>"));
    }

    @Test
    public void aPropertyOutsideItsPropertiesIsRefused() throws Exception {
        ListeningClient client = new ListeningClient();
        // The key and value sit directly in the command, with no properties element around them.
        String orphan = "<cmds:commands" + NS + "><qr:qrTicketCommand><qr:key>k</qr:key><qr:string>v</qr:string></qr:qrTicketCommand></cmds:commands>";

        NODClientException e = assertThrows(NODClientException.class, () -> parse(client, orphan, new StringWriter()));

        assertTrue(e.getMessage(), e.getMessage().contains("Current property Key: k Value: v"));
        // The command fails as a whole, so no listener call is made.
        assertTrue(client.calls.isEmpty());
    }

    @Test
    public void unknownCommandsAreSkippedAndTheRestStillRun() throws Exception {
        NODClient client = new NODClient(new TestContext());
        final List<String> messages = new ArrayList<>();
        client.setMessageListener((msgID, min, max, lines, nodClient) -> messages.add(msgID));
        String xml = "<cmds:commands" + NS + " xmlns:led=\"http://example.org/led\">"
                + "<led:blink cmdID=\"1\" expectResult=\"true\"><led:color>red</led:color></led:blink>"
                + "<msg:message msgID=\"after\"><msg:line>x</msg:line></msg:message>"
                + "</cmds:commands>";
        StringWriter out = new StringWriter();

        // The unknown command sets expectResult, yet it gets no result line, and parse reports
        // false.
        assertFalse(parse(client, xml, out));

        assertEquals("[after]", messages.toString());
        assertFalse(out.toString(), out.toString().contains("<cmds:result"));
    }
}

// Stand-in for the POS back office (the REST and WebSocket server the app's network/service
// interfaces talk to): the HTTP/1.1 and websocket plumbing of the small local replacement server.
package no.obsavik.mobile.backoffice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request per connection (the answer closes it), except websocket upgrades, which stay open
 * for a WebSocketHandler.
 */
abstract class HttpCore {

    static class Request {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        String body = "";

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }
    }

    interface WebSocket {
        void send(String text) throws IOException;

        void close() throws IOException;
    }

    interface WebSocketHandler {
        void onText(WebSocket socket, String text) throws IOException;
    }

    private ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backoffice");
        t.setDaemon(true);
        return t;
    });

    /**
     * Listens on 127.0.0.1 at the port (0 picks a free one) and returns the port.
     */
    int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return serverSocket.getLocalPort();
    }

    void stop() throws IOException {
        serverSocket.close();
        pool.shutdownNow();
    }

    abstract Response handle(Request request) throws Exception;

    abstract WebSocketHandler webSocket(Request request);

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(60000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            Request request = readRequest(in);
            if (request == null) {
                return;
            }
            if ("websocket".equalsIgnoreCase(request.header("upgrade"))) {
                WebSocketHandler handler = webSocket(request);
                if (handler == null) {
                    write(out, Response.status(404));
                } else {
                    s.setSoTimeout(0);
                    upgrade(in, out, request, handler);
                }
                return;
            }
            Response response;
            try {
                response = handle(request);
            } catch (Exception e) {
                e.printStackTrace();
                response = Response.status(500);
            }
            write(out, response);
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    private static Request readRequest(InputStream in) throws IOException {
        String first = readLine(in);
        if (first == null || first.isEmpty()) {
            return null;
        }
        String[] parts = first.split(" ");
        Request request = new Request();
        request.method = parts[0];
        String target = parts[1];
        int q = target.indexOf('?');
        request.path = URLDecoder.decode(q >= 0 ? target.substring(0, q) : target, "UTF-8");
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
                String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
                request.query.put(key, value);
            }
        }
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        String length = request.header("content-length");
        if (length != null) {
            byte[] body = new byte[Integer.parseInt(length)];
            int read = 0;
            while (read < body.length) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            request.body = new String(body, 0, read, StandardCharsets.UTF_8);
        }
        return request;
    }

    private static void write(OutputStream out, Response response) throws IOException {
        String head = "HTTP/1.1 " + response.status + " " + reason(response.status) + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(response.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 101: return "Switching Protocols";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            default: return "Error";
        }
    }

    // ---------------------------------------------------------------- websocket (RFC 6455)

    private static void upgrade(InputStream in, OutputStream out, Request request, WebSocketHandler handler) throws IOException {
        String accept;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            accept = Base64.getEncoder().encodeToString(sha1.digest(
                    (request.header("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        final boolean[] closed = {false};
        WebSocket socket = new WebSocket() {
            @Override
            public synchronized void send(String text) throws IOException {
                writeFrame(out, 0x1, text.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public synchronized void close() throws IOException {
                if (!closed[0]) {
                    closed[0] = true;
                    writeFrame(out, 0x8, new byte[]{0x03, (byte) 0xE8});
                }
            }
        };
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) {
                return;
            }
            int opcode = b0 & 0x0F;
            long length = b1 & 0x7F;
            if (length == 126) {
                length = (in.read() << 8) | in.read();
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | in.read();
                }
            }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) {
                readFully(in, mask);
            }
            byte[] payload = new byte[(int) length];
            readFully(in, payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            if (opcode == 0x8) {
                socket.close();
                return;
            } else if (opcode == 0x9) {
                synchronized (socket) {
                    writeFrame(out, 0xA, payload);
                }
            } else if (opcode == 0x1 || opcode == 0x0) {
                message.write(payload);
                if ((b0 & 0x80) != 0) {
                    handler.onText(socket, message.toString("UTF-8"));
                    message.reset();
                }
            }
        }
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                throw new IOException("closed");
            }
            read += n;
        }
    }

    private static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xFF);
        } else {
            out.write(127);
            for (int i = 7; i >= 0; i--) {
                out.write((int) ((long) payload.length >> (8 * i)) & 0xFF);
            }
        }
        out.write(payload);
        out.flush();
    }
}

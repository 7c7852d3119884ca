// Stand-in for the Nets payment terminal on the BAXI "ip" driver: a loopback TCP client that
// speaks DFS13 frames with the 2-byte length prefix and answers what it receives.
package eu.quamera.baxi.terminal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Answers: device attributes with its status (terminal id etc. as TLD), a transfer amount with
 * a status response, a receipt and the local mode result (declined above the approval limit),
 * an administration with a status response, the report and the local mode result, a TLD or JSON
 * request with a status response and the matching response, other requests with a status
 * response. Every frame BAXI sends is kept in received().
 */
public class NetsTerminalPeer {

    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private static final String SEND_DATA_FIXED_FIELD = "00000000";

    private final String terminalId;
    private final int approvalLimit;
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    private Socket socket;
    private DataOutputStream out;
    private Thread reader;
    private int sessionNumber;

    public NetsTerminalPeer(String terminalId, int approvalLimit) {
        this.terminalId = terminalId;
        this.approvalLimit = approvalLimit;
    }

    /**
     * Connects to BAXI's socket listener on this machine, retrying while BAXI starts listening.
     */
    public void connect(int port, long timeoutMs) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), port);
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        int length = in.readUnsignedShort();
                        byte[] frame = new byte[length];
                        in.readFully(frame);
                        received.add(frame);
                        answer(frame);
                    }
                } catch (IOException e) {
                    // connection closed
                }
            }
        }, "NetsTerminalPeer");
        reader.start();
    }

    public BlockingQueue<byte[]> received() {
        return received;
    }

    /**
     * Sends one frame with its length prefix; an empty frame is a link control message.
     */
    public synchronized void send(byte[] frame) throws IOException {
        out.writeShort(frame.length);
        out.write(frame);
        out.flush();
    }

    public void send(String frame) throws IOException {
        send(frame.getBytes(ISO_8859_1));
    }

    public void close() throws IOException, InterruptedException {
        if (socket != null) {
            socket.close();
            reader.join(5000);
        }
    }

    private void answer(byte[] frame) throws IOException {
        if (frame.length == 0) {
            return;
        }
        String text = new String(frame, ISO_8859_1);
        switch (frame[0] & 0xFF) {
            case 'a':
                send("c" + tld("TI", terminalId) + tld("SI", "SITE1") + tld("TV", "3105")
                        + tld("SN", "SN" + terminalId) + tld("SW", "1.0"));
                break;
            case 'Q':
                answerTransfer(text);
                break;
            case 'S':
                send("[00]");
                int admCode = ((frame[25] & 0xFF) << 8) | (frame[26] & 0xFF);
                send("B  *REPORT " + Integer.toHexString(admCode).toUpperCase() + " TERMINAL " + terminalId);
                send(localMode(true, 0));
                break;
            case 'I':
                send("[00]");
                answerSendData(text.substring(1));
                break;
            case '[':
                break;
            default:
                send("[00]");
                break;
        }
    }

    /**
     * Transfer frame: 'Q', 20 filler bytes, operator id (4), '0', type 1 and its amount (11
     * digits) at 26 and 27.
     */
    private void answerTransfer(String text) throws IOException {
        char type = text.charAt(26);
        int amount = Integer.parseInt(text.substring(27, 38));
        // Approval here rests only on the limit given to the constructor, unlike a real terminal,
        // where the card issuer decides.
        boolean approved = amount <= approvalLimit;
        send("[00]");
        send("B  *" + (type == '0' ? "PURCHASE" : type == '1' ? "RETURN" : type == '2' ? "REVERSAL" : "TYPE " + type)
                + " NOK " + amount / 100 + "," + String.format(Locale.ROOT, "%02d", amount % 100)
                + (approved ? " APPROVED" : " DECLINED"));
        send(localMode(approved, amount));
    }

    private void answerSendData(String payload) throws IOException {
        String code = payload.substring(0, 2);
        String field = payload.length() > 10 ? payload.substring(10) : "";
        if ("19".equals(code)) {
            send("I1:" + SEND_DATA_FIXED_FIELD + field);
        } else if ("1>".equals(code)) {
            JsonObject json = new JsonParser().parse(field).getAsJsonObject();
            JsonObject body = json.has("printmsg") ? json.getAsJsonObject("printmsg") : json;
            body.addProperty("status", "00");
            send("I1?" + SEND_DATA_FIXED_FIELD + json);
        }
    }

    private String localMode(boolean approved, int amount) {
        sessionNumber++;
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        return "D" + (approved ? " 0" : "!0") + "03" + "************1234" + ";" + timestamp + ";0;"
                + String.format(Locale.ROOT, "%03d", sessionNumber) + ";" + String.format(Locale.ROOT, "%06d", 100000 + sessionNumber)
                + ";" + sessionNumber + ";" + amount + ";" + (approved ? "" : "1") + ";" + (approved ? "" : "LIMIT EXCEEDED") + ";";
    }

    private static String tld(String tag, String value) {
        return tag + String.format(Locale.ROOT, "%03d", value.length()) + value;
    }
}

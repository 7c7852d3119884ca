package no.ralvebex.paypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PayPointTest {

    /** Loopback terminal speaking the ECR ethernet framing: 2 length bytes, 3 tag bytes, the message, ';'. */
    private static class Terminal extends Thread {
        final ServerSocket server;
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        volatile Socket socket;

        Terminal() throws IOException {
            server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Socket s = server.accept();
                    socket = s;
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    try {
                        while (true) {
                            int length = in.readUnsignedShort();
                            byte[] frame = new byte[length];
                            in.readFully(frame);
                            if (!new String(frame, 0, 3, StandardCharsets.ISO_8859_1).equals("ECR") || frame[length - 1] != ';') {
                                throw new IOException("bad frame");
                            }
                            byte[] message = Arrays.copyOfRange(frame, 3, length - 1);
                            if (!new String(message, StandardCharsets.ISO_8859_1).equals("[00]")) {
                                received.add(message);
                            }
                        }
                    } catch (IOException endOfConnection) {
                        s.close();
                    }
                }
            } catch (IOException closed) {
                // server closed
            }
        }

        static byte[] frame(String message) {
            byte[] body = message.getBytes(StandardCharsets.ISO_8859_1);
            int length = body.length + 4;
            byte[] frame = new byte[length + 2];
            frame[0] = (byte) (length >> 8);
            frame[1] = (byte) length;
            frame[2] = 'T';
            frame[3] = 'R';
            frame[4] = 'M';
            System.arraycopy(body, 0, frame, 5, body.length);
            frame[frame.length - 1] = ';';
            return frame;
        }

        void send(byte[] bytes) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }

        byte[] next() throws InterruptedException {
            byte[] message = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message from the ECR", message);
            return message;
        }

        String address() {
            return "127.0.0.1:" + server.getLocalPort();
        }
    }

    private static class SilentLogger implements ILogger {
        public void debug(Object message) { }
        public void debug(Object message, Throwable t) { }
        public void info(Object message) { }
        public void info(Object message, Throwable t) { }
        public void warn(Object message) { }
        public void warn(Object message, Throwable t) { }
        public void error(Object message) { }
        public void error(Object message, Throwable t) { }
        public boolean isDebugEnabled() { return false; }
    }

    private Terminal terminal;
    private PayPoint payPoint;
    private final BlockingQueue<PayPointEvent> events = new LinkedBlockingQueue<>();

    @Before
    public void openTerminal() throws Exception {
        terminal = new Terminal();
        payPoint = new PayPoint(new SilentLogger());
        payPoint.setPayPointListener(events::add);
        payPoint.open(terminal.address(), 0, "ECR100", PayPoint.PROTOCOL_ETHERNET);
    }

    @After
    public void closeTerminal() throws Exception {
        if (payPoint.isOpen() && !payPoint.isInBankMode()) {
            payPoint.close();
        }
        terminal.server.close();
    }

    private PayPointResultEvent nextResult() throws InterruptedException {
        while (true) {
            PayPointEvent event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull("no result event", event);
            if (event instanceof PayPointResultEvent) {
                return (PayPointResultEvent) event;
            }
        }
    }

    private PayPointStatusEvent nextStatus() throws InterruptedException {
        PayPointEvent event = events.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(event), event instanceof PayPointStatusEvent);
        return (PayPointStatusEvent) event;
    }

    @Test
    public void purchaseRunsThroughTheTerminalAndReturnsItsResult() throws Exception {
        assertTrue(payPoint.isOpen());

        payPoint.startTransaction(PayPoint.TRANS_CARD_PURCHASE, 12500, 0, PayPoint.MODE_NORMAL);

        byte[] request = terminal.next();
        assertEquals('Q', request[0]);
        assertEquals(PayPoint.MODE_NORMAL, request[25]);
        assertEquals(PayPoint.TRANS_CARD_PURCHASE, request[26]);
        assertEquals("00000012500", new String(request, 27, 11, StandardCharsets.ISO_8859_1));
        assertTrue(payPoint.isInBankMode());

        terminal.send(Terminal.frame("A01 INSERT CARD"));
        PayPointStatusEvent display = nextStatus();
        assertEquals(PayPointStatusEvent.STATUS_DISPLAY, display.getStatusType());
        assertEquals("INSERT CARD", display.getStatusData());

        terminal.send(Terminal.frame("B000RECEIPT LINE"));
        terminal.send(Terminal.frame("D" + (char) 0x20 + (char) 0x30 + "000000"));
        PayPointResultEvent result = nextResult();
        assertEquals(PayPointResultEvent.RESULT_OK, result.getResult());
        assertEquals("RECEIPT LINE", result.getNormalPrint());
        assertFalse(payPoint.isInBankMode());
    }

    @Test
    public void adminTestComAndCancelAreFramedForTheTerminal() throws Exception {
        payPoint.startAdmin(PayPoint.ADM_X_REPORT);
        byte[] admin = terminal.next();
        assertEquals('S', admin[0]);
        assertEquals("16", new String(admin, 25, 2, StandardCharsets.ISO_8859_1));
        // a result split over two writes is put back together
        byte[] done = Terminal.frame("D" + (char) 0x20 + (char) 0x30 + "X-REPORT");
        terminal.send(Arrays.copyOf(done, 4));
        Thread.sleep(100);
        terminal.send(Arrays.copyOfRange(done, 4, done.length));
        assertEquals(PayPointResultEvent.RESULT_OK, nextResult().getResult());

        payPoint.startTestCom();
        byte[] test = terminal.next();
        assertEquals(51, test.length);
        assertEquals("apaypointJ", new String(test, 0, 10, StandardCharsets.ISO_8859_1));
        assertEquals("ECR100", new String(test, 17, 6, StandardCharsets.ISO_8859_1));
        terminal.send(Terminal.frame("D" + (char) 0x20 + (char) 0x30 + "TEST OK"));
        nextResult();

        payPoint.startTransaction(PayPoint.TRANS_CARD_PURCHASE, 100, 0, PayPoint.MODE_NORMAL);
        terminal.next();
        // the display answers the request, so the cancel may go out
        terminal.send(Terminal.frame("A01 INSERT CARD"));
        nextStatus();
        payPoint.cancelRequest();
        byte[] cancel = terminal.next();
        assertEquals('S', cancel[0]);
        assertEquals("12", new String(cancel, 25, 2, StandardCharsets.ISO_8859_1));
        terminal.send(Terminal.frame("D" + (char) 0x21 + (char) 0x30 + "CANCELLED"));
        assertEquals(PayPointResultEvent.RESULT_REJECTED, nextResult().getResult());
    }

    @Test
    public void aResultSplitRightAfterItsLengthBytesIsPutBackTogether() throws Exception {
        payPoint.startTestCom();
        terminal.next();
        byte[] done = Terminal.frame("D" + (char) 0x20 + (char) 0x30 + "TEST OK");
        terminal.send(Arrays.copyOf(done, 2));
        Thread.sleep(100);
        terminal.send(Arrays.copyOfRange(done, 2, done.length));
        assertEquals(PayPointResultEvent.RESULT_OK, nextResult().getResult());
    }

    @Test
    public void aTokenWithoutReferenceKeepsTheResultsLocalModeFields() throws Exception {
        payPoint.startTransaction(PayPoint.TRANS_CARD_PURCHASE, 100, 0, PayPoint.MODE_NORMAL);
        terminal.next();
        terminal.send(Terminal.frame("D" + (char) 0x20 + (char) 0x30 + "1;2;3;4;5;6;7;8;9;10;11;12;13;E115102030456261231;"));
        PayPointResultEvent result = nextResult();
        assertEquals("261231", result.getTokens().get(0).getTokenExpiration());
        assertEquals("13", result.getLocalModeFieldById(14));
    }

    @Test
    public void requestsAreRefusedOutsideTheirMode() throws Exception {
        assertThrows(TerminalInLocalModeException.class, () -> payPoint.cancelRequest());
        assertThrows(TerminalInLocalModeException.class, () -> payPoint.confirmRequest());
        assertThrows(UnknownTransactionCodeException.class,
                () -> payPoint.startTransaction((byte) 0x40, 100, 0, PayPoint.MODE_NORMAL));
        assertThrows(IllegalAmountException.class,
                () -> payPoint.startTransaction(PayPoint.TRANS_CARD_PURCHASE, 100000000, 0, PayPoint.MODE_NORMAL));
        assertThrows(ComAlreadyInitialisedException.class,
                () -> payPoint.open(terminal.address(), 0, "ECR100", PayPoint.PROTOCOL_ETHERNET));

        PayPoint other = new PayPoint(new SilentLogger());
        assertThrows(NoListenerRegisteredException.class,
                () -> other.startTransaction(PayPoint.TRANS_CARD_PURCHASE, 100, 0, PayPoint.MODE_NORMAL));
        other.setPayPointListener(events::add);
        assertThrows(ComNotInitialisedException.class,
                () -> other.startTransaction(PayPoint.TRANS_CARD_PURCHASE, 100, 0, PayPoint.MODE_NORMAL));
        assertThrows(IllegalIpAddressException.class,
                () -> other.open("terminal.local", 0, "ECR100", PayPoint.PROTOCOL_ETHERNET));
        assertThrows(IllegalAppVersionException.class,
                () -> other.open(terminal.address(), 0, "ECR", PayPoint.PROTOCOL_ETHERNET));
    }
}

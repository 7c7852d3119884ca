package eu.quamera.baxi.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.quamera.baxi.terminal.NetsTerminalPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * BaxiCtrl's jobs against the loopback Nets terminal stand-in (ip driver).
 */
@RunWith(RobolectricTestRunner.class)
public class BaxiCtrlTest {

    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private static final int PURCHASE = 0x30;
    private static final int RETURN = 0x31;
    private static final int REVERSAL = 0x32;

    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private BaxiCtrl baxi;
    private NetsTerminalPeer terminal;
    /**
     * configure reads both fields, so a test changes them before opening.
     */
    private int linkControlTimeout = 0;
    private String serialDriver = "ip";

    @After
    public void tearDown() throws Exception {
        if (terminal != null) {
            terminal.close();
        }
        if (baxi != null) {
            baxi.close();
        }
    }

    @Test
    public void open_connectsTerminal_andPropertiesGoThroughTheIniFile() throws Exception {
        int port = configure(0);
        Properties ini = new Properties();
        InputStream in = new FileInputStream(new File(context.getFilesDir(), "baxi.ini"));
        ini.load(in);
        in.close();
        assertEquals(String.valueOf(port), ini.getProperty("SocketListenerPort"));
        assertEquals("ip", ini.getProperty("SerialDriver"));

        baxi = new BaxiCtrl(context);
        assertEquals(port, baxi.getSocketListenerPort());
        baxi.addBaxiCtrlEventListener(events);
        // open and close return 1 on success.
        assertEquals(1, baxi.open());
        connectTerminal("12345678", port);
        assertEquals("SITE1", baxi.getSiteID());
        assertTrue(baxi.isOpen());

        assertEquals(1, baxi.close());
        assertEquals(false, baxi.isOpen());
    }

    @Test
    public void open_withTheIngenicoDriver_connectsTheTerminalThroughPcl() throws Exception {
        // configure writes the driver to the ini file, so it is set before openConnected.
        serialDriver = "ingenico";
        openConnected("12345678", 0);

        assertEquals("ingenico", baxi.getSerialDriver());
        // With the ingenico driver, terminal 12345678 reports serial number SN12345678.
        assertEquals("SN12345678", baxi.getTerminalSerialNumber());
    }

    @Test
    public void transferAmount_purchaseRefundReversal_giveLocalModeResults() throws Exception {
        openConnected("12345678", 0);

        // Amounts are in hundredths: 12550 prints as NOK 125,50 with a decimal comma.
        LocalModeEventArgs purchase = transfer(PURCHASE, 12550);
        assertEquals(1, purchase.Result);
        assertEquals(12550, purchase.TotalAmount);
        assertEquals(3, purchase.IssuerId);
        assertEquals("PURCHASE NOK 125,50 APPROVED", events.next("print"));

        assertEquals(1, transfer(RETURN, 5000).Result);
        assertEquals("RETURN NOK 50,00 APPROVED", events.next("print"));
        assertEquals(1, transfer(REVERSAL, 5000).Result);
        assertEquals("REVERSAL NOK 50,00 APPROVED", events.next("print"));
    }

    @Test
    public void transferAmount_aboveTheTerminalsLimit_isDeclined() throws Exception {
        openConnected("12345678", 0);

        // One above the 2000000 the terminal peer is built with. Amounts are in hundredths, so
        // 2000001 prints as 20000,01.
        LocalModeEventArgs declined = transfer(PURCHASE, 2000001);

        assertEquals(2, declined.Result);
        assertEquals("LIMIT EXCEEDED", declined.RejectionReason);
        assertEquals("PURCHASE NOK 20000,01 DECLINED", events.next("print"));
    }

    @Test
    public void localMode_acceptedWithTheAccountUpdated_isAccepted() throws Exception {
        openConnected("12345678", 0);

        // status byte and account-update byte both a space: accepted, account updated
        terminal.send("D  03************1234;20260101120000;0;001;100001;1;12550;;;");

        LocalModeEventArgs accepted = (LocalModeEventArgs) events.nextObject("localmode");
        assertEquals(1, accepted.Result);
        assertEquals(12550, accepted.TotalAmount);
    }

    @Test
    public void aTerminalThatConnectsAgain_keepsTheNewConnection_whenTheOldOneEnds() throws Exception {
        openConnected("12345678", 0);
        NetsTerminalPeer old = terminal;

        // A second peer with the same terminal id connects while the first is still open.
        terminal = new NetsTerminalPeer("12345678", 2000000);
        terminal.connect(baxi.getSocketListenerPort(), 5000);
        events.next("connected");
        assertEquals(1, transfer(PURCHASE, 100).Result);
        events.next("print");
        // Closing the older connection must not drop the newer one, so the next purchase still
        // goes through.
        old.close();
        // time for BAXI to see the old connection end
        Thread.sleep(500);

        assertEquals(1, transfer(PURCHASE, 200).Result);
        assertEquals("PURCHASE NOK 2,00 APPROVED", events.next("print"));
    }

    @Test
    public void administration_reconciliation_printsReport() throws Exception {
        openConnected("12345678", 0);
        transfer(PURCHASE, 100);
        events.next("print");

        AdministrationArgs admin = new AdministrationArgs();
        // The code reappears in the printed report as the hex digits 3130.
        admin.AdmCode = 0x3130;
        admin.OperID = "0000";
        // The events come as standard response 00, then the report print, then a local mode
        // result.
        assertEquals(1, baxi.administration(admin));

        assertEquals("00", events.next("stdrsp"));
        assertEquals("REPORT 3130 TERMINAL 12345678", events.next("print"));
        assertEquals(1, ((LocalModeEventArgs) events.nextObject("localmode")).Result);
    }

    @Test
    public void sendJsonTldAndCardData_reachTheTerminal_andItsAnswersComeBack() throws Exception {
        openConnected("12345678", 0);

        TransferCardDataArgs card = new TransferCardDataArgs();
        card.setTrackType('2');
        card.setTrackData("4711;1234");
        assertEquals(1, baxi.transferCardData(card));
        assertEquals("00", events.next("stdrsp"));
        assertEquals("T24711;1234", nextTerminalFrame('T'));

        SendJsonArgs json = new SendJsonArgs();
        json.setJsonData("{\"getinfo\":{\"ver\":\"1\"}}");
        assertEquals(1, baxi.sendJson(json));
        assertEquals("00", events.next("stdrsp"));
        assertEquals("{\"getinfo\":{\"ver\":\"1\"},\"status\":\"00\"}", events.next("json"));

        SendTldArgs tld = new SendTldArgs();
        tld.setTldType("TLD_REQUEST");
        tld.setTldField("XY0021A".getBytes(ISO_8859_1));
        assertEquals(1, baxi.sendTLD(tld));
        assertEquals("00", events.next("stdrsp"));
        assertEquals("TLD_RESPONSE_FROM_ITU_TO_ECR", events.next("tldtype"));
        assertArrayEquals("XY0021A".getBytes(ISO_8859_1), (byte[]) events.nextObject("tldfield"));
        // The TLD layout: a two-byte tag XY, a three-digit length 002, then the value 1A.
        assertArrayEquals("1A".getBytes(ISO_8859_1), baxi.getTLDTag("XY".getBytes(ISO_8859_1), "XY0021A".getBytes(ISO_8859_1)));
    }

    @Test
    public void longPrintJson_goesToTheTerminalInPieces_eachAfterTheLastIsAccepted() throws Exception {
        openConnected("12345678", 0);
        StringBuilder text = new StringBuilder();
        for (int line = 0; text.length() < 7000; line++) {
            text.append("Receipt line ").append(line).append("\n");
        }
        JsonObject printMsg = new JsonObject();
        printMsg.addProperty("ver", "1");
        printMsg.addProperty("text", text.toString());
        JsonObject json = new JsonObject();
        json.add("printmsg", printMsg);
        SendJsonArgs args = new SendJsonArgs();
        args.setJsonData(json.toString());

        assertEquals(1, baxi.sendJson(args));

        StringBuilder printed = new StringBuilder();
        int pieces = 0;
        while (printed.length() < text.length()) {
            String frame = nextTerminalFrame('I');
            // Each piece is one command byte and 10 header bytes, then at most 2975 bytes of JSON,
            // which substring(11) reaches. Over 7000 characters of text plus the JSON wrapping
            // need 3 pieces.
            assertTrue(frame.length() <= 1 + 10 + 2975);
            printed.append(new JsonParser().parse(frame.substring(11)).getAsJsonObject()
                    .getAsJsonObject("printmsg").get("text").getAsString());
            pieces++;
        }
        assertEquals(text.toString(), printed.toString());
        assertEquals(3, pieces);
    }

    @Test
    public void biBTransactionAndAdministration_reachTheTerminal() throws Exception {
        openConnected("12345678", 0);
        transfer(PURCHASE, 100);

        BiBTransactionArgs bibTransaction = new BiBTransactionArgs();
        bibTransaction.setAmount(2500);
        bibTransaction.setTransactionData("REF1");
        assertEquals(1, baxi.biBTransaction(bibTransaction));
        assertEquals("00", events.next("stdrsp"));
        assertArrayEquals(("\u00ab 00000002500REF1").getBytes(ISO_8859_1), nextTerminalFrameBytes(0xAB));

        BiBAdministrationArgs bibAdmin = new BiBAdministrationArgs();
        bibAdmin.AdmCode = 0x3132;
        bibAdmin.OperID = "000001";
        assertEquals(1, baxi.biBAdministration(bibAdmin));
        assertEquals("00", events.next("stdrsp"));
        // Byte 0xAA, a space, the OperID, then AdmCode 0x3132 as its two bytes 0x31 and 0x32, high
        // byte first.
        assertArrayEquals(("\u00aa 000001\u0031\u0032").getBytes(ISO_8859_1), nextTerminalFrameBytes(0xAA));
    }

    @Test
    public void invalidCalls_areRejectedWithTheirCodes() throws Exception {
        baxi = new BaxiCtrl(context);
        TransferAmountArgs args = transferArgs(PURCHASE, 100);
        // Before open the call returns 0, and the reason is read from getMethodRejectCode.
        assertEquals(0, baxi.transferAmount(args));
        assertEquals(7103, baxi.getMethodRejectCode());

        openConnected("12345678", 0);
        // A two-character OperID is rejected where "0000" is accepted.
        args.setOperID("00");
        assertEquals(0, baxi.transferAmount(args));
        assertEquals(7107, baxi.getMethodRejectCode());

        SendJsonArgs json = new SendJsonArgs();
        // A JSON array, rather than an object, is rejected.
        json.setJsonData("[1,2]");
        assertEquals(0, baxi.sendJson(json));
        assertEquals(7515, baxi.getMethodRejectCode());

        SendTldArgs tld = new SendTldArgs();
        tld.setTldType("NO_SUCH_TYPE");
        tld.setTldField("XY0021A".getBytes(ISO_8859_1));
        assertEquals(0, baxi.sendTLD(tld));
        assertEquals(7508, baxi.getMethodRejectCode());
        tld.setTldType("TLD_REQUEST");
        // Declares 005 bytes after tag XY but carries only 1A.
        tld.setTldField("XY0051A".getBytes(ISO_8859_1));
        assertEquals(0, baxi.sendTLD(tld));
        assertEquals(7509, baxi.getMethodRejectCode());
        tld.setTldType("TLD_RESPONSE");
        tld.setTldField("XY0021A".getBytes(ISO_8859_1));
        assertEquals(0, baxi.sendTLD(tld));
        assertEquals(7510, baxi.getMethodRejectCode());
    }

    @Test
    public void terminalWithAnotherId_locksBaxi_underTidSupervision() throws Exception {
        // With supervision on, a terminal with a different id locks BAXI: transfers are refused
        // with 7101 and error 6006 is reported.
        openConnected("11111111", 1);
        assertEquals(1, transfer(PURCHASE, 100).Result);
        terminal.close();
        // Closed here because openConnected replaces both fields and tearDown closes only the last
        // ones.
        baxi.close();

        openConnected("22222222", 1);
        assertEquals(0, baxi.transferAmount(transferArgs(PURCHASE, 100)));
        assertEquals(7101, baxi.getMethodRejectCode());
        assertEquals(6006, events.nextObject("error"));
    }

    @Test
    public void unknownTerminalFrame_isReportedAsError_andTheResultAsUnknown() throws Exception {
        openConnected("12345678", 0);

        // An unknown command byte gives error 7015 and a local mode result of 99.
        terminal.send("Z123");

        assertEquals(7015, events.nextObject("error"));
        assertEquals(99, ((LocalModeEventArgs) events.nextObject("localmode")).Result);
    }

    @Test
    public void linkControlFrame_isAnswered_andTheLinkTimesOutWithoutOne() throws Exception {
        // configure reads this, so it must be set before openConnected.
        linkControlTimeout = 1;
        openConnected("12345678", 0);

        // An empty frame is link control. BAXI answers with an empty frame, then raises 2112 when
        // no further one arrives within the timeout.
        terminal.send(new byte[0]);

        assertEquals(0, nextTerminalFrameBytes(-1).length);
        assertEquals(2112, events.nextObject("error"));
    }

    @Test
    public void frameOverTheMaximumLength_isNotSent_andReportedAsLengthError() throws Exception {
        openConnected("12345678", 0);
        StringBuilder json = new StringBuilder("{\"text\":\"");
        // Builds at least 10300 characters of JSON, longer than the frame BAXI will send.
        while (json.length() < 10300) {
            json.append("0123456789");
        }
        SendJsonArgs args = new SendJsonArgs();
        args.setJsonData(json.append("\"}").toString());

        // sendJson still returns 1; the length failure comes afterwards as error 2114 with a local
        // mode result of 99.
        assertEquals(1, baxi.sendJson(args));

        assertEquals(2114, events.nextObject("error"));
        assertEquals(99, ((LocalModeEventArgs) events.nextObject("localmode")).Result);
    }

    private int configure(int tidSupervision) throws Exception {
        // Port 0 lets the OS pick a free port; it is closed so BaxiCtrl can listen on it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // A separate instance writes baxi.ini, and the BaxiCtrl under test reads its settings from
        // that file, as the first test checks.
        BaxiCtrl settings = new BaxiCtrl(context);
        settings.setSerialDriver(serialDriver);
        settings.setSocketListenerPort(port);
        settings.setHostIpAddress("127.0.0.1");
        settings.setVendorInfoExtended("OBSAVIK;POS;1.0");
        settings.setTraceLevel(0);
        settings.setLinkControlTimeout(linkControlTimeout);
        settings.setTidSupervision(tidSupervision);
        settings.setTerminalReady(0);
        settings.writePropertiesToFile();
        return port;
    }

    private void openConnected(String terminalId, int tidSupervision) throws Exception {
        int port = configure(tidSupervision);
        baxi = new BaxiCtrl(context);
        baxi.addBaxiCtrlEventListener(events);
        assertEquals(1, baxi.open());
        connectTerminal(terminalId, port);
    }

    private void connectTerminal(String terminalId, int port) throws Exception {
        terminal = new NetsTerminalPeer(terminalId, 2000000);
        terminal.connect(port, 5000);
        events.next("connected");
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the terminal software version 1.0, which marks the connect exchange
        // as done; the terminal id assertion fails if it did not finish.
        while (!"1.0".equals(baxi.getTerminalSwcVersion()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(terminalId, baxi.getTerminalID());
    }

    /**
     * Takes the standard response 00, then the local mode result; the print event is left to the
     * caller.
     */
    private LocalModeEventArgs transfer(int type, int amount) throws Exception {
        assertEquals(1, baxi.transferAmount(transferArgs(type, amount)));
        assertEquals("00", events.next("stdrsp"));
        return (LocalModeEventArgs) events.nextObject("localmode");
    }

    private static TransferAmountArgs transferArgs(int type, int amount) {
        TransferAmountArgs args = new TransferAmountArgs();
        args.setOperID("0000");
        args.setType1(type);
        args.setAmount1(amount);
        args.setType2(0x30);
        args.setType3(0x30);
        return args;
    }

    private String nextTerminalFrame(char cmd) throws InterruptedException {
        return new String(nextTerminalFrameBytes(cmd), ISO_8859_1);
    }

    /**
     * The next frame with the given command byte; -1 for an empty (link control) frame.
     */
    private byte[] nextTerminalFrameBytes(int cmd) throws InterruptedException {
        while (true) {
            // Fails after 10 s without a frame.
            byte[] frame = terminal.received().poll(10, TimeUnit.SECONDS);
            assertNotNull("no frame " + cmd + " sent to the terminal", frame);
            // Frames with other command bytes are dropped. The masked byte is 0..255, so -1
            // matches only an empty frame.
            if (frame.length > 0 ? (frame[0] & 0xFF) == cmd : cmd == -1) {
                return frame;
            }
        }
    }

    /**
     * Records BAXI's events as (kind, value) pairs; next takes the oldest event of a kind.
     */
    private static class Events implements BaxiCtrlEventListener {
        private final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
        private final List<Object[]> skipped = new ArrayList<Object[]>();

        Object nextObject(String kind) throws InterruptedException {
            // Events of other kinds passed over earlier are searched first, in arrival order, so
            // none are lost between calls.
            for (Iterator<Object[]> it = skipped.iterator(); it.hasNext(); ) {
                Object[] event = it.next();
                if (kind.equals(event[0])) {
                    it.remove();
                    return event[1];
                }
            }
            while (true) {
                Object[] event = queue.poll(10, TimeUnit.SECONDS);
                assertNotNull("no " + kind + " event", event);
                if (kind.equals(event[0])) {
                    return event[1];
                }
                // Kept for a later call that asks for this kind.
                skipped.add(event);
            }
        }

        String next(String kind) throws InterruptedException {
            return (String) nextObject(kind);
        }

        private void add(String kind, Object value) {
            queue.add(new Object[]{kind, value});
        }

        @Override public void OnStdRsp(String responseCode) { add("stdrsp", responseCode); }
        @Override public void OnPrintText(String text) { add("print", text); }
        @Override public void OnDisplayText(int sourceId, int textId, String text) { add("display", text); }
        @Override public void OnLocalMode(LocalModeEventArgs args) { add("localmode", args); }
        @Override public void OnLastFinancialResult(LocalModeEventArgs args) { add("lastresult", args); }
        @Override public void OnTerminalReady() { add("ready", null); }
        /**
         * One TLD gives two events, the type and then the field.
         */
        @Override public void OnTLDReceived(String tldType, byte[] tldField) { add("tldtype", tldType); add("tldfield", tldField); }
        @Override public void OnJsonReceived(String json) { add("json", json); }
        @Override public void OnError(int errorCode, String errorString) { add("error", errorCode); }
        @Override public void OnBarcodeReader(String barcodeText) { add("barcode", barcodeText); }
        @Override public void OnSocketConnected() { add("connected", null); }
        @Override public void OnSocketDisconnected() { add("disconnected", null); }
    }
}

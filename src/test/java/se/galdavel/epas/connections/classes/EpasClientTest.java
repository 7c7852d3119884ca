package se.galdavel.epas.connections.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.galdavel.EpasTerminalPeer;
import se.galdavel.epas.messages.EpasPayment;
import se.galdavel.epas.requests.PurchaseRequest;
import se.galdavel.epas.responses.LoginResponse;
import se.galdavel.epas.responses.LogoutResponse;
import se.galdavel.epas.responses.TransactionResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.IClientApp;
import se.galdavel.epas.utils.export.Globals;
import se.galdavel.epas.utils.export.IPEndPoint;
import se.galdavel.epas.utils.export.Pair;

public class EpasClientTest {
    /**
     * Timeout in seconds for every queue poll and future wait.
     */
    private static final long WAIT = 10;

    private final ApiDefinitions api = new ApiDefinitions();
    private EpasTerminalPeer peer;
    private TestApp app;
    private EpasClient client;

    @Before
    public void setUp() throws Exception {
        peer = new EpasTerminalPeer("500.00");
        app = new TestApp();
        client = new EpasClient(app);
        ApiDefinitions.OperatingParameters parameters = api.new OperatingParameters();
        parameters.TransactionCurrency = ApiDefinitions.CurrencyCodes.NOK;
        // Globals is a shared singleton, so each test sets the transaction currency again.
        Globals.getInstance().mTxnEnv = parameters;
    }

    @After
    public void tearDown() throws Exception {
        client.disconnect();
        peer.close();
    }

    /**
     * Parameters take effect only after complete(). Before that, every operation reports
     * ErrorNotConnected.
     */
    private void complete(long keepAliveDue, long keepAliveInterval, int maxLength) {
        client.setParameter(ApiDefinitions.AppParamIds.DUE_TIME_FOR_TERMINAL_KEEPALIVE_TIMER, keepAliveDue)
                .setParameter(ApiDefinitions.AppParamIds.TIMER_INTERVAL_FOR_TERMINAL_KEEPALIVE_TIMER, keepAliveInterval)
                .setParameter(ApiDefinitions.AppParamIds.MAX_ACCEPTABLE_MESSAGE_LENGTH, maxLength).complete();
    }

    private ApiDefinitions.ApiResult connect(int port) {
        ApiDefinitions.TerminalNetworkConnection connection = api.new TerminalNetworkConnection();
        connection.TerminalConnectionDetails = new IPEndPoint("127.0.0.1", port);
        connection.UseKeepAlive = true;
        return client.connectNetwork(connection, true);
    }

    private Pair<ApiDefinitions.ApiResult, LoginResponse> login() {
        ApiDefinitions.TerminalEnvironment environment = api.new TerminalEnvironment();
        environment.TerminalId = "T100";
        environment.SetLanguageCode("no");
        environment.ConfigurationServer = new IPEndPoint("127.0.0.1", 55133);
        environment.AuthorisationServer = new IPEndPoint("127.0.0.1", 55144);
        return client.login(environment);
    }

    private void connectAndLogin() {
        // The 80000 maximum message length is the limit that
        // oversizedFrameIsSkippedAndTheNextFrameRead goes one byte over.
        complete(1000L, 10000L, 80000);
        assertEquals(ApiDefinitions.ApiResult.OK, connect(peer.getPort()));
        assertEquals(ApiDefinitions.ApiResult.OK, login().getKey());
    }

    @Test
    public void connectsLogsInAndOutAndDisconnects() throws Exception {
        complete(1000L, 10000L, 80000);
        assertEquals(ApiDefinitions.ApiResult.OK, connect(peer.getPort()));

        Pair<ApiDefinitions.ApiResult, LoginResponse> login = login();
        assertEquals(ApiDefinitions.ApiResult.OK, login.getKey());
        assertEquals("Login successful", login.getValue().toString());
        assertEquals("T100", Globals.getInstance().mTspId);

        Pair<ApiDefinitions.ApiResult, LogoutResponse> logout = client.logout();
        assertEquals(ApiDefinitions.ApiResult.OK, logout.getKey());
        assertEquals("Logout successful", logout.getValue().toString());
        assertEquals(ApiDefinitions.ApiResult.OK, client.disconnect());
        assertEquals(Arrays.asList("LoginRequest", "LogoutRequest"), peer.getReceived());
    }

    @Test
    public void operationsBeforeCompleteReportNotConnected() {
        assertEquals(ApiDefinitions.ApiResult.ErrorNotConnected, login().getKey());
        assertEquals(ApiDefinitions.ApiResult.ErrorNotConnected, client.purchase(api.new PurchaseTransactionAmounts(10)).getKey());
    }

    @Test
    public void connectToClosedPortFails() throws Exception {
        complete(1000L, 10000L, 80000);
        // a port held by a socket that doesn't listen: nothing else can take it while the test runs
        try (java.net.Socket held = new java.net.Socket()) {
            held.bind(new java.net.InetSocketAddress("127.0.0.1", 0));
            assertEquals(ApiDefinitions.ApiResult.ErrorConnectionFailure, connect(held.getLocalPort()));
        }
        // A failed connect leaves the client not connected, not half connected.
        assertEquals(ApiDefinitions.ApiResult.ErrorNotConnected, login().getKey());
    }

    @Test
    public void purchaseIsApprovedWithDisplayTextAndReceipt() throws Exception {
        connectAndLogin();

        // 100.25 plus 20.25 gives 120.50, and the peer's 500.00 drops to 379.50.
        Pair<ApiDefinitions.ApiResult, TransactionResponse> result = client.purchase(api.new PurchaseTransactionAmounts(100.25, 20.25, null));

        assertEquals(ApiDefinitions.ApiResult.OK, result.getKey());
        TransactionResponse response = result.getValue();
        assertTrue(response.isApproved());
        assertEquals(120.5, response.getFinalAmount(), 0.001);
        assertEquals("Transaction approved, ref=" + response.getTransactionReference() + ", amount=120.50", response.toString());
        // BigDecimal.equals compares scale, so the expected value must be written with two
        // decimals.
        assertEquals(new BigDecimal("379.50"), peer.getBalance());

        ReceiptData receipt = app.receipts.poll(WAIT, TimeUnit.SECONDS);
        assertNotNull(receipt);
        assertEquals(response.getTransactionReference(), receipt.mTransaction.mReference);
        assertEquals("VISA", receipt.mCard.mCardName);
        assertEquals("CARDHOLDER", receipt.getVersion().name());
        String text = receipt.generateSimpleReceipt(40);
        assertTrue(text.contains("120.50"));
        // the language chosen at login ("no") applies to the receipt texts
        assertTrue(text.contains("KORTINNEHAVERS KOPI"));
        // waitForDisplay throws away texts until a match, so PRESENT CARD must be checked before
        // APPROVED.
        assertTrue(app.waitForDisplay("PRESENT CARD"));
        assertTrue(app.waitForDisplay("APPROVED"));
    }

    @Test
    public void purchaseOverTheCardBalanceIsDeclined() throws Exception {
        connectAndLogin();

        // 600 is more than the card balance of 500.00, so the balance is left as it was.
        Pair<ApiDefinitions.ApiResult, TransactionResponse> result = client.purchase(api.new PurchaseTransactionAmounts(600));

        assertEquals(ApiDefinitions.ApiResult.OK, result.getKey());
        assertFalse(result.getValue().isApproved());
        assertEquals(0, result.getValue().getFinalAmount(), 0);
        assertEquals(ApiDefinitions.ErrorConditions.Refusal, result.getValue().mErrorCondition);
        assertEquals("Transaction declined, err=Refusal, info=Insufficient funds", result.getValue().toString());
        assertEquals(new BigDecimal("500.00"), peer.getBalance());
    }

    @Test
    public void invalidRequestIsNotSent() {
        connectAndLogin();
        PurchaseRequest request = new PurchaseRequest();
        request.amount = -1;
        // A null result means the request was turned down before sending. Only the login reaches
        // the peer, so received has one entry.
        assertNull(client.purchase(request).getKey());
        request.amount = 10;
        request.merchantCategoryCode = 12345;
        assertNull(client.purchase(request).getKey());
        assertEquals(1, peer.getReceived().size());
    }

    @Test
    public void refundAndReversalsMoveTheBalance() throws Exception {
        connectAndLogin();

        // The balance moves 500 to 525 on the refund, to 425 on the purchase, and back to 525 on
        // the reversal.
        Pair<ApiDefinitions.ApiResult, TransactionResponse> refund = client.refund(25.0);
        assertTrue(refund.getValue().isApproved());
        assertEquals(new BigDecimal("525.00"), peer.getBalance());

        Pair<ApiDefinitions.ApiResult, TransactionResponse> purchase = client.purchase(api.new PurchaseTransactionAmounts(100));
        assertEquals(new BigDecimal("425.00"), peer.getBalance());

        Pair<ApiDefinitions.ApiResult, TransactionResponse> reversal = client.reversal(purchase.getValue().getTransactionReference());
        assertEquals(ApiDefinitions.ApiResult.OK, reversal.getKey());
        assertTrue(reversal.getValue().isApproved());
        assertEquals(100.0, reversal.getValue().getFinalAmount(), 0.001);
        assertEquals(new BigDecimal("525.00"), peer.getBalance());

        Pair<ApiDefinitions.ApiResult, TransactionResponse> again = client.reversal(purchase.getValue().getTransactionReference());
        assertFalse(again.getValue().isApproved());
        assertEquals(ApiDefinitions.ErrorConditions.NotFound, again.getValue().mErrorCondition);

        // An empty reference is turned down before sending.
        Pair<ApiDefinitions.ApiResult, TransactionResponse> empty = client.reversal("");
        assertNull(empty.getKey());
    }

    @Test
    public void signaturePromptIsAnsweredByTheApp() throws Exception {
        peer.setSignatureRequired(true);
        connectAndLogin();

        // The answers run approve, reject, then none. Only the first purchase of 10 moves the
        // balance, so it ends at 490.00.
        app.signatureAnswer = new Pair<>(true, true);
        assertTrue(client.purchase(api.new PurchaseTransactionAmounts(10)).getValue().isApproved());
        assertEquals("SIGNATURE REQUIRED", app.signaturePrompts.poll(WAIT, TimeUnit.SECONDS));

        app.signatureAnswer = new Pair<>(true, false);
        TransactionResponse rejected = client.purchase(api.new PurchaseTransactionAmounts(10)).getValue();
        assertFalse(rejected.isApproved());
        assertEquals("Signature rejected", rejected.mAdditionalInformation);

        // an unhandled prompt aborts the transaction
        app.signatureAnswer = null;
        TransactionResponse aborted = client.purchase(api.new PurchaseTransactionAmounts(10)).getValue();
        assertEquals(ApiDefinitions.ErrorConditions.Aborted, aborted.mErrorCondition);
        assertEquals(new BigDecimal("490.00"), peer.getBalance());
    }

    @Test
    public void abortEndsAPurchaseWaitingForTheCard() throws Exception {
        peer.setWaitForCard(true);
        connectAndLogin();

        // The purchase blocks until the card comes, so it runs on another thread while the test
        // thread sends the abort.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Pair<ApiDefinitions.ApiResult, TransactionResponse>> purchase =
                    executor.submit(() -> client.purchase(api.new PurchaseTransactionAmounts(50)));
            assertTrue(app.waitForDisplay("PRESENT CARD"));

            assertEquals(ApiDefinitions.ApiResult.OK, client.requestTransactionAbort());

            TransactionResponse response = purchase.get(WAIT, TimeUnit.SECONDS).getValue();
            assertFalse(response.isApproved());
            assertEquals(ApiDefinitions.ErrorConditions.Aborted, response.mErrorCondition);
            assertEquals(new BigDecimal("500.00"), peer.getBalance());
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        peer.setWaitForCard(true);
        connectAndLogin();
        PurchaseRequest request = new PurchaseRequest();
        request.amount = 5;

        // The peer is waiting for a card and never answers, so this wait must run out.
        ApiDefinitions.ApiResult result = client.mEpasClientConnect.getEpasClientSender()
                .sendEpasMessageAndWait(EpasPayment.generatePurchaseRequest(request), 300);

        assertEquals(ApiDefinitions.ApiResult.ErrorResponseTimeout, result);
        // Frees the peer from the pending purchase before teardown.
        client.requestTransactionAbort();
    }

    @Test
    public void messageLongerThanTheLimitIsNotSent() {
        // A 100-byte limit is smaller than the login message, so it fails on the client side and
        // the peer gets nothing.
        complete(1000L, 10000L, 100);
        assertEquals(ApiDefinitions.ApiResult.OK, connect(peer.getPort()));

        assertEquals(ApiDefinitions.ApiResult.ErrorCommunicationsFailure, login().getKey());
        assertTrue(peer.getReceived().isEmpty());
    }

    @Test
    public void frameArrivingInPiecesIsAssembled() throws Exception {
        connectAndLogin();
        byte[] xml = ("<SaleToPOIRequest><MessageHeader MessageClass=\"Service\" MessageCategory=\"Display\" MessageType=\"Request\" ServiceID=\"X1\"/>"
                + "<DisplayRequest><DisplayOutput PromptId=\"0\"><OutputText>WELCOME</OutputText></DisplayOutput><Input Required=\"No\"/></DisplayRequest></SaleToPOIRequest>")
                .getBytes(StandardCharsets.UTF_8);
        // Frame layout: a 4-byte big-endian length prefix (the ByteBuffer default), then the XML.
        ByteBuffer frame = ByteBuffer.allocate(4 + xml.length).putInt(xml.length).put(xml);

        // The first cut falls inside the length prefix and the second inside the body. The sleeps
        // make it likely each piece arrives in its own read.
        peer.sendRaw(Arrays.copyOfRange(frame.array(), 0, 2));
        Thread.sleep(50);
        peer.sendRaw(Arrays.copyOfRange(frame.array(), 2, 40));
        Thread.sleep(50);
        peer.sendRaw(Arrays.copyOfRange(frame.array(), 40, frame.capacity()));

        assertTrue(app.waitForDisplay("WELCOME"));
    }

    private void sendFrame(byte[] body) throws Exception {
        peer.sendRaw(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
    }

    private ReceiptData printDccReceipt() throws Exception {
        connectAndLogin();
        // A print request with no transaction element, so the receipt carries DCC data only.
        sendFrame(("<SaleToPOIRequest><MessageHeader MessageClass=\"Device\" MessageCategory=\"Print\" MessageType=\"Request\" ServiceID=\"X2\"/>"
                + "<PrintRequest><PrintOutput DocumentQualifier=\"CustomerReceipt\"/><Transaction Status=\"AUTHORISED\"/>"
                + "<DCC Rate=\"10.5\" CurrencyNum=\"840\" CurrencyCode=\"USD\" Exponent=\"2\" MarkUp=\"3.5\" Gratuity=\"1.25\"/></PrintRequest></SaleToPOIRequest>")
                .getBytes(StandardCharsets.UTF_8));
        ReceiptData receipt = app.receipts.poll(WAIT, TimeUnit.SECONDS);
        assertNotNull(receipt);
        return receipt;
    }

    @Test
    public void dccReceiptTakesExponentMarkUpAndTipFromTheirOwnFields() throws Exception {
        ReceiptData receipt = printDccReceipt();
        // Every DCC attribute has its own value, so reading a field from the wrong attribute shows
        // up here.
        assertEquals(840, receipt.mDCC.mIsoCurrencyNumber);
        assertEquals(2, receipt.mDCC.mExponent);
        assertEquals(3.5, receipt.mDCC.mMarkUp, 0.001);
        assertEquals(1.25, receipt.mDCC.mTip, 0.001);
    }

    @Test
    public void receiptWithoutTransactionDataIsGenerated() throws Exception {
        ReceiptData receipt = printDccReceipt();
        assertNull(receipt.mTransaction);
        assertTrue(receipt.generateSimpleReceipt(40).contains("KORTINNEHAVERS KOPI"));
    }

    @Test
    public void oversizedFrameIsSkippedAndTheNextFrameRead() throws Exception {
        connectAndLogin();
        // One byte over the 80000 limit. The client must skip its body and then read the next
        // length prefix.
        byte[] oversized = new byte[80001];
        Arrays.fill(oversized, (byte) 'x');
        sendFrame(oversized);
        sendFrame(("<SaleToPOIRequest><MessageHeader MessageClass=\"Service\" MessageCategory=\"Display\" MessageType=\"Request\" ServiceID=\"X3\"/>"
                + "<DisplayRequest><DisplayOutput PromptId=\"0\"><OutputText>WELCOME</OutputText></DisplayOutput><Input Required=\"No\"/></DisplayRequest></SaleToPOIRequest>")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(app.waitForDisplay("WELCOME"));
    }

    @Test
    public void keepAliveFramesFlowAndLinkLossIsReported() throws Exception {
        // A 50 due time and 100 interval give at least two keepalives well inside WAIT.
        complete(50L, 100L, 80000);
        assertEquals(ApiDefinitions.ApiResult.OK, connect(peer.getPort()));
        assertEquals(ApiDefinitions.ApiResult.OK, login().getKey());
        assertEquals(Boolean.TRUE, app.linkStatus.poll(WAIT, TimeUnit.SECONDS));

        long deadline = System.currentTimeMillis() + WAIT * 1000;
        while (peer.getKeepAliveCount() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(peer.getKeepAliveCount() >= 2);

        peer.dropConnection();
        assertEquals(Boolean.FALSE, app.linkStatus.poll(WAIT, TimeUnit.SECONDS));
    }

    /**
     * The client calls back on its own threads, so results go through blocking queues.
     */
    static class TestApp implements IClientApp {
        final BlockingQueue<String> displays = new LinkedBlockingQueue<>();
        final BlockingQueue<ReceiptData> receipts = new LinkedBlockingQueue<>();
        final BlockingQueue<String> signaturePrompts = new LinkedBlockingQueue<>();
        final BlockingQueue<Boolean> linkStatus = new LinkedBlockingQueue<>();
        /**
         * Volatile because the test thread writes it and the client thread reads it in
         * VerifySignature.
         */
        volatile Pair<Boolean, Boolean> signatureAnswer = null;

        /**
         * Returns false only after WAIT seconds pass with no new text.
         */
        boolean waitForDisplay(String text) throws InterruptedException {
            String shown;
            while ((shown = displays.poll(WAIT, TimeUnit.SECONDS)) != null) {
                if (shown.equals(text)) return true;
            }
            return false;
        }

        @Override public boolean IsRawMessageHandlerEnabled() { return false; }
        @Override public boolean IsBusyStatusNotificationEnabled() { return false; }
        @Override public boolean IsCardAcceptedNotificationEnabled() { return false; }
        @Override public boolean IsCardActionNotificationEnabled() { return false; }
        @Override public void EpasMessageReceiver(String rawMessage) { }
        @Override public void BusyStatusNotification(boolean isBusy) { }
        @Override public void LinkStatusNotification(boolean isLinked) { linkStatus.add(isLinked); }
        @Override public void CardAcceptedNotification(ApiDefinitions.CardAcceptedEventArgs args) { }
        @Override public void CardActionNotification(boolean cardInserted) { }
        @Override public void PrintReceipt(ReceiptData receiptData) { receipts.add(receiptData); }
        @Override public void PrintReport(String reportData) { }
        @Override public Pair<Boolean, Boolean> CheckDccOnOriginalTransaction(String text) { return null; }
        @Override public void Display(String text) { displays.add(text); }
        /**
         * Logs the prompt, then returns the answer the test set. A null answer leaves the prompt
         * unhandled, and the transaction is aborted.
         */
        @Override public Pair<Boolean, Boolean> VerifySignature(String text) { signaturePrompts.add(text); return signatureAnswer; }
        @Override public Pair<Boolean, String> HandleVoiceReferral(String dealerPhone) { return null; }
        @Override public Pair<Boolean, Double> VatAmountRequired(String tipAmount) { return null; }
        @Override public Pair<Boolean, String> PaymentCodeRequired(String text) { return null; }
        @Override public boolean ParameterDownloadAvailable(String text) { return false; }
        @Override public Pair<Boolean, Boolean> LoyaltyCardPresented(String cardData) { return null; }
        @Override public void Log(ApiDefinitions.LogLevel logLevel, String text) { }
    }
}

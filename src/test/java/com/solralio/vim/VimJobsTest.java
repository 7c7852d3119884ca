/*
 * Exercises the VIM API end to end. Each test gets a connected TerminalFixture, calls a job on
 * fixture.api with fixture.recorder as the listener, and waits on the recorder up to WAIT seconds
 * for a result of the expected class. The peer on the terminal side keeps every JSON message it
 * receives, so the helpers can check the MessageCategory or content of what was sent. The peer's
 * switches (holding payments, asking the ECR, dropping the connection) steer the paths under test.
 * Most tests log in first, and several rely on totals built up by earlier jobs in the same test.
 */
package com.solralio.vim;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ServiceIdentificationType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.TransactionStatusType;
import com.solralio.vim.api.common.TransactionType;
import com.solralio.vim.api.common.ReconciliationType;
import com.solralio.vim.api.common.account.AccountId;
import com.solralio.vim.api.common.account.AccountItem;
import com.solralio.vim.api.common.account.AccountOperationType;
import com.solralio.vim.api.common.account.AccountStatusType;
import com.solralio.vim.api.common.account.CurrentAccountOperationResult;
import com.solralio.vim.api.common.print.QrCodeErrorCorrectionType;
import com.solralio.vim.api.common.print.QrCodePrintElement;
import com.solralio.vim.api.common.print.TextPrintElement;
import com.solralio.vim.api.device_requests.display.DisplayRequestData;
import com.solralio.vim.api.device_requests.input.InputRequestData;
import com.solralio.vim.api.device_requests.input.InputRequestType;
import com.solralio.vim.api.device_requests.print.PrintRequestData;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CardEventType;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.parameters.BalanceInquiryParameters;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.results.AccountOperationSelectionResult;
import com.solralio.vim.api.results.AdminResult;
import com.solralio.vim.api.results.BalanceInquiryResult;
import com.solralio.vim.api.results.CardInfoResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.api.results.LogoutResult;
import com.solralio.vim.api.results.PrintResult;
import com.solralio.vim.api.results.ReconciliationResult;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.api.results.TransactionStatusResult;
import com.solralio.vim.api.common.transaction_totals.PaymentTotal;
import com.solralio.vim.api.common.transaction_totals.TransactionTotal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.solralio.vim.TerminalFixture.ECR_ID;
import static com.solralio.vim.TerminalFixture.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The VIM's jobs as the POS app's VimTerminal and VimTerminalFactory call them, against the
 * terminal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VimJobsTest {

    /**
     * Created in setUp and closed in tearDown around each test.
     */
    private TerminalFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = TerminalFixture.connect();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Builds a NOK purchase whose ECR transaction id is derived from the amount: "125.50" gives
     * "order-125.50", so two purchases of the same amount in one test share an id.
     */
    static TransactionParameters purchase(String amount) {
        return new TransactionParameters.PurchaseBuilder()
                .ecrId(ECR_ID)
                .ecrTransactionId(new TransactionId("order-" + amount, new Date()))
                .amount(new BigDecimal(amount))
                .currency(CurrencyType.NOK)
                .build();
    }

    @Test
    public void terminalConnectingInIsIdentifiedAndGetsAVimApi() {
        assertNotNull(fixture.api);
        assertEquals("EPAS", fixture.terminal.getTerminalInformation().getProtocolName());
        // The terminal id is expected to be the serial number with "POI-" in front.
        assertEquals("POI-" + fixture.terminal.getTerminalInformation().getSerialNumber(),
                fixture.terminal.getTerminalInformation().getTerminalId());
    }

    @Test
    public void loginAndLogout() throws Exception {
        LoginResult login = fixture.login();
        assertEquals(fixture.terminal.getTerminalInformation().getSerialNumber(), login.getTerminalSerialNumber());
        assertEquals(32, login.getTerminalPrinterLineLength());

        fixture.api.logout(new LogoutParameters.Builder().ecrId(ECR_ID).build(), fixture.recorder);
        fixture.recorder.next(LogoutResult.class, WAIT);
        // lastCategory reads the header of the newest message the peer received, so this checks
        // that the logout actually went out as a Logout request.
        assertEquals("Logout", lastCategory());
    }

    @Test
    public void paymentRefundReversalAbortAndStatus() throws Exception {
        fixture.login();

        fixture.api.startTransaction(purchase("125.50"), fixture.recorder);
        TransactionResult payment = fixture.recorder.next(TransactionResult.class, WAIT);
        // compareTo is used rather than equals, since BigDecimal.equals also compares scale and
        // 125.5 would not equal 125.50.
        assertEquals(0, new BigDecimal("125.50").compareTo(payment.getAuthorizedAmount()));
        assertEquals(TransactionType.Purchase, payment.getTransactionType());
        assertEquals("VISA", payment.getPaymentInstrumentData().getCardData().getPaymentBrand());
        assertNotNull(payment.getAcquirerTransactionId());
        assertEquals(1, payment.getReceipts().size());

        // The reversal names the purchase by the terminal id and terminal transaction id from its
        // result, and reverses the full authorized amount.
        fixture.api.startTransaction(new TransactionParameters.ReversalBuilder().ecrId(ECR_ID)
                .terminalId(payment.getTerminalId())
                .terminalTransactionId(payment.getTerminalTransactionId())
                .amount(payment.getAuthorizedAmount()).build(), fixture.recorder);
        TransactionResult reversal = fixture.recorder.next(TransactionResult.class, WAIT);
        assertEquals(TransactionType.Reversal, reversal.getTransactionType());

        fixture.api.startTransaction(new TransactionParameters.RefundBuilder().ecrId(ECR_ID)
                .ecrTransactionId(new TransactionId("refund-1", new Date()))
                .amount(new BigDecimal("20.00")).currency(CurrencyType.NOK).build(), fixture.recorder);
        TransactionResult refund = fixture.recorder.next(TransactionResult.class, WAIT);
        assertEquals(TransactionType.Refund, refund.getTransactionType());
        assertEquals(0, new BigDecimal("20.00").compareTo(refund.getAuthorizedAmount()));
        assertEquals("REFUND 20.00", refund.getReceipts().get(0).getContent().getText().getPlainText().trim());

        // The status lookup goes by the purchase's service id and must return the same terminal
        // transaction id.
        fixture.api.transactionStatus(new TransactionStatusParameters.Builder().ecrId(ECR_ID)
                .referenceServiceId(payment.getServiceId())
                .transactionStatusType(TransactionStatusType.Payment).build(), fixture.recorder);
        TransactionStatusResult status = fixture.recorder.next(TransactionStatusResult.class, WAIT);
        assertEquals(payment.getTerminalTransactionId().getId(),
                status.getTransactionResult().getTerminalTransactionId().getId());

        // the purchase was reversed, so the card holds the refund
        fixture.api.startBalanceInquiry(new BalanceInquiryParameters.Builder().ecrId(ECR_ID).build(), fixture.recorder);
        BalanceInquiryResult balance = fixture.recorder.next(BalanceInquiryResult.class, WAIT);
        assertEquals(0, new BigDecimal("20.00").compareTo(balance.getPaymentAccountStatus().getCurrentBalance()));

        // Holding payments keeps the 10.00 purchase unanswered, so the abort has a running job to
        // stop.
        fixture.peer.setHoldingPayments(true);
        fixture.api.startTransaction(purchase("10.00"), fixture.recorder);
        // Waits until the peer has received 3 Payment requests in total; the count includes those
        // from earlier jobs in this test, and reaching it means the new purchase is at the peer
        // before the abort goes out.
        waitForCategory("Payment", 3);
        // abort takes no listener: its outcome arrives as a TransactionFailureResult on the
        // recorder that the purchase was started with.
        fixture.api.abort(new AbortParameters.Builder().ecrId(ECR_ID).build());
        TransactionFailureResult aborted = fixture.recorder.next(TransactionFailureResult.class, WAIT);
        assertEquals(FailureErrorType.Aborted, aborted.getError());
    }

    @Test
    public void reconciliationAdminAndTerminalPrint() throws Exception {
        fixture.login();
        fixture.api.startTransaction(purchase("100.00"), fixture.recorder);
        fixture.recorder.next(TransactionResult.class, WAIT);
        fixture.api.startTransaction(purchase("50.00"), fixture.recorder);
        fixture.recorder.next(TransactionResult.class, WAIT);

        fixture.api.startReconciliation(new ReconciliationParameters.Builder().ecrId(ECR_ID)
                .reconciliationType(ReconciliationType.AcquirerReconciliation).build(), fixture.recorder);
        ReconciliationResult reconciliation = fixture.recorder.next(ReconciliationResult.class, WAIT);
        TransactionTotal totals = reconciliation.getTransactionTotals().get(0);
        PaymentTotal debit = totals.getPaymentTotals().get(0);
        // Both purchases fall into the first payment total: 2 transactions and 100.00 + 50.00 =
        // 150.00.
        assertEquals(2, debit.getTransactionCount());
        assertEquals(0, new BigDecimal("150.00").compareTo(debit.getTransactionAmount()));

        fixture.api.startAdmin(new AdminParameters.Builder().ecrId(ECR_ID)
                .serviceIdentification(ServiceIdentificationType.PrintXReport).build(), fixture.recorder);
        AdminResult admin = fixture.recorder.next(AdminResult.class, WAIT);
        assertEquals(ServiceIdentificationType.PrintXReport, admin.getServiceIdentification());

        fixture.api.startTerminalPrint(new PrintParameters.Builder().ecrId(ECR_ID)
                .addPrintElement(new TextPrintElement.Builder().text("Receipt line").build()).build(), fixture.recorder);
        fixture.recorder.next(PrintResult.class, WAIT);
        // Only checks that the text appears somewhere in the JSON of the last request the peer
        // received.
        assertTrue(lastRequest().toString().contains("Receipt line"));
    }

    @Test
    public void qrCodeOfAWebAddressIsSentInByteMode() throws Exception {
        fixture.login();
        fixture.api.startTerminalPrint(new PrintParameters.Builder().ecrId(ECR_ID)
                .addPrintElement(new QrCodePrintElement.Builder().value("https://example.com/r/1")
                        .errorCorrection(QrCodeErrorCorrectionType.Medium).build()).build(), fixture.recorder);
        fixture.recorder.next(PrintResult.class, WAIT);
        // Walks the JSON down to the barcode's encoding mode, which must be Binary for the URL
        // value.
        assertEquals("Binary", lastRequest().getAsJsonObject("SaleToPOIRequest").getAsJsonObject("PrintRequest")
                .getAsJsonObject("PrintOutput").getAsJsonObject("OutputContent").getAsJsonObject("OutputBarcode")
                .get("QRCodeEncodingMode").getAsString());
    }

    @Test
    public void deviceRequestsAndEventsReachTheEcr() throws Exception {
        fixture.login();
        // With this switch on, the payment is expected to bring display, print and input requests
        // and a card event to the ECR.
        fixture.peer.setAskingEcr(true);

        fixture.api.startTransaction(purchase("42.00"), fixture.recorder);
        TransactionResult payment = fixture.recorder.next(TransactionResult.class, WAIT);
        assertEquals(0, new BigDecimal("42.00").compareTo(payment.getAuthorizedAmount()));

        DisplayRequestData display = null;
        PrintRequestData print = null;
        InputRequestData input = null;
        // The three device requests are taken in whatever order they arrive on the recorder's
        // queue and sorted into their slots by type; a poll that times out returns null, which
        // leaves its slot null and fails below.
        for (int i = 0; i < 3; i++) {
            Object request = fixture.recorder.deviceRequests.poll(WAIT, TimeUnit.SECONDS);
            if (request instanceof DisplayRequestData) {
                display = (DisplayRequestData) request;
            } else if (request instanceof PrintRequestData) {
                print = (PrintRequestData) request;
            } else if (request instanceof InputRequestData) {
                input = (InputRequestData) request;
            }
        }
        assertEquals("Amount 42.00", display.getDisplayOutput().get(0).getContent().getText().getPlainText().trim());
        assertEquals("MERCHANT COPY 42.00", print.getContent().getText().getPlainText().trim());
        assertEquals(InputRequestType.Confirmation, input.getInputType());
        // Card events come through nextEvent, separate from the job results read with next.
        assertEquals(CardEventType.CardInserted, fixture.recorder.nextEvent(CardEvent.class, WAIT).getType());

        // A connection dropped from the terminal side must reach the ECR as a Closed connection
        // event.
        fixture.peer.dropConnection();
        assertEquals(ConnectionChangedEventType.Closed,
                fixture.recorder.nextEvent(ConnectionChangedEvent.class, WAIT).getType());
    }

    @Test
    public void accountOperationAndCardInfo() throws Exception {
        fixture.login();

        // Two tables with two different operations, so the results must echo what each request
        // named rather than a fixed answer.
        AccountOperationSelectionResult selection = selectAccountOperation("table-7", AccountOperationType.PartialPayment);
        assertEquals("table-7", selection.getAccountId().getId());
        assertEquals(AccountOperationType.PartialPayment, selection.getSelectedAccountOperation());
        assertEquals(AccountOperationType.Refund,
                selectAccountOperation("table-8", AccountOperationType.Refund).getSelectedAccountOperation());

        fixture.api.getCardInfo(new CardInfoParameters.Builder().ecrId(ECR_ID)
                .ecrTransactionId(new TransactionId("card-1", new Date())).build(), fixture.recorder);
        CardInfoResult cardInfo = fixture.recorder.next(CardInfoResult.class, WAIT);
        assertEquals("476173******0119", cardInfo.getPaymentInstrumentData().getCardData().getMaskedPan());
    }

    /**
     * Sends an account operation selection for an open 300.00 NOK account named by table, with
     * operation as the current account operation, and waits for its result.
     */
    private AccountOperationSelectionResult selectAccountOperation(String table, AccountOperationType operation)
            throws Exception {
        AccountItem item = new AccountItem.Builder()
                .accountId(new AccountId(table, new Date()))
                .status(AccountStatusType.Open)
                .currency(CurrencyType.NOK)
                .totalAmount(new BigDecimal("300.00"))
                .remainingAmount(new BigDecimal("300.00"))
                .build();
        fixture.api.startAccountOperationSelection(new AccountOperationSelectionParameters.Builder()
                .ecrId(ECR_ID).accountItem(item).currentAccountOperationResult(new CurrentAccountOperationResult.Builder()
                        .accountOperation(operation)
                        .terminalTransactionId(new TransactionId("T-" + table, new Date())).build()).build(), fixture.recorder);
        return fixture.recorder.next(AccountOperationSelectionResult.class, WAIT);
    }

    /**
     * Returns the category of the newest message the peer received; with no messages, get(-1)
     * throws instead.
     */
    private String lastCategory() {
        java.util.List<com.google.gson.JsonObject> received = fixture.peer.getReceived();
        com.google.gson.JsonObject last = received.get(received.size() - 1);
        return last.getAsJsonObject("SaleToPOIRequest").getAsJsonObject("MessageHeader").get("MessageCategory").getAsString();
    }

    private com.google.gson.JsonObject lastRequest() {
        java.util.List<com.google.gson.JsonObject> received = fixture.peer.getReceived();
        return received.get(received.size() - 1);
    }

    /**
     * Polls the peer every 20 ms for up to WAIT seconds, recounting from scratch each time the
     * requests of the given category and skipping messages without a SaleToPOIRequest; it returns
     * once at least count are seen and otherwise fails with an AssertionError.
     */
    private void waitForCategory(String category, int count) throws InterruptedException {
        // WAIT is in seconds, as its use with TimeUnit.SECONDS elsewhere shows, hence the factor
        // 1000 for the millisecond clock.
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (System.currentTimeMillis() < end) {
            int seen = 0;
            for (com.google.gson.JsonObject message : fixture.peer.getReceived()) {
                if (message.has("SaleToPOIRequest") && category.equals(message.getAsJsonObject("SaleToPOIRequest")
                        .getAsJsonObject("MessageHeader").get("MessageCategory").getAsString())) {
                    seen++;
                }
            }
            if (seen >= count) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("terminal did not receive " + count + " " + category + " requests");
    }
}

package com.solralio.vim;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.terminal.VimTerminalPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;

import static com.solralio.vim.TerminalFixture.ECR_ID;
import static com.solralio.vim.TerminalFixture.WAIT;
import static com.solralio.vim.VimJobsTest.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the payment jobs rest on: refusals, what is allowed when, timeouts and a dropped
 * connection.
 */
@RunWith(RobolectricTestRunner.class)
public class VimRulesTest {

    private TerminalFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = TerminalFixture.connect();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void refusedPaymentIsReportedAsRefusal() throws Exception {
        fixture.login();
        fixture.peer.setRefusing(true);

        fixture.api.startTransaction(purchase("99.00"), fixture.recorder);

        TransactionFailureResult failure = fixture.recorder.next(TransactionFailureResult.class, WAIT);
        assertEquals(FailureErrorType.Refusal, failure.getError());
        // The refusal text is passed through from the terminal's response.
        assertEquals("Declined by stand-in", failure.getAdditionalReason());
    }

    @Test
    public void cashierDecliningTheConfirmationIsSentToTheTerminal() throws Exception {
        fixture.login();
        fixture.peer.setAskingEcr(true);
        // The recorder answers the terminal's confirmation request with No, which ends the payment
        // as a failure.
        fixture.recorder.confirmation = ConfirmType.No;

        fixture.api.startTransaction(purchase("15.00"), fixture.recorder);

        TransactionFailureResult failure = fixture.recorder.next(TransactionFailureResult.class, WAIT);
        assertEquals("Cashier did not confirm", failure.getAdditionalReason());
    }

    @Test
    public void transactionsNeedALoginAndOneAtATime() throws Exception {
        fixture.api.startTransaction(purchase("5.00"), fixture.recorder);
        assertEquals(FailureErrorType.LoggedOut, fixture.recorder.next(TransactionFailureResult.class, WAIT).getError());
        // Without a login the VIM fails the transaction itself, so nothing reaches the terminal.
        assertTrue(fixture.peer.getReceived().isEmpty());

        fixture.login();
        fixture.peer.setHoldingPayments(true);
        fixture.api.startTransaction(purchase("6.00"), fixture.recorder);
        fixture.api.startTransaction(purchase("7.00"), fixture.recorder);
        // The first purchase is held unanswered, so the first failure to arrive is the second
        // purchase being refused.
        assertEquals(FailureErrorType.NotAllowed, fixture.recorder.next(TransactionFailureResult.class, WAIT).getError());
        // the abort is for the held payment: it goes once the terminal holds it
        long end = System.currentTimeMillis() + WAIT * 1000L;
        // Waits for a PaymentRequest to reach the terminal; the loop also ends at the deadline
        // without failing.
        while (fixture.peer.getReceived().stream().noneMatch(m -> m.has("SaleToPOIRequest")
                && m.getAsJsonObject("SaleToPOIRequest").has("PaymentRequest")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        fixture.api.abort(new AbortParameters.Builder().ecrId(ECR_ID).build());
        assertEquals(FailureErrorType.Aborted, fixture.recorder.next(TransactionFailureResult.class, WAIT).getError());
    }

    @Test
    public void reversalOfAnUnknownTransactionFails() throws Exception {
        fixture.login();

        fixture.api.startTransaction(new TransactionParameters.ReversalBuilder().ecrId(ECR_ID)
                .terminalId(fixture.terminal.getTerminalInformation().getTerminalId())
                .terminalTransactionId(new TransactionId("T-unknown", new Date()))
                .amount(new BigDecimal("10.00")).build(), fixture.recorder);

        // A reversal of a terminal transaction id the terminal never issued fails as NotFound.
        assertEquals(FailureErrorType.NotFound, fixture.recorder.next(TransactionFailureResult.class, WAIT).getError());
    }

    @Test
    public void droppedConnectionIsReportedAndTheReconnectingTerminalCarriesOn() throws Exception {
        fixture.login();
        fixture.peer.dropConnection();
        assertEquals(ConnectionChangedEventType.Closed,
                fixture.recorder.nextEvent(ConnectionChangedEvent.class, WAIT).getType());

        String serial = fixture.terminal.getTerminalInformation().getSerialNumber();
        // Same serial and terminal id as before, so the VIM treats it as the same terminal coming
        // back and reports Reestablished rather than a new terminal.
        VimTerminalPeer again = new VimTerminalPeer(serial, fixture.terminal.getTerminalInformation().getTerminalId());
        try {
            assertTrue(TerminalFixture.connectPeer(again));
            assertEquals(ConnectionChangedEventType.Reestablished,
                    fixture.recorder.nextEvent(ConnectionChangedEvent.class, WAIT).getType());

            // The dialogue state went with the old connection, so the ECR logs in again.
            fixture.api.login(TerminalFixture.loginParameters(), fixture.recorder);
            fixture.recorder.next(LoginResult.class, WAIT);
            fixture.api.startTransaction(purchase("33.00"), fixture.recorder);
            TransactionResult payment = fixture.recorder.next(TransactionResult.class, WAIT);
            assertEquals(0, new BigDecimal("33.00").compareTo(payment.getAuthorizedAmount()));
        } finally {
            // Only the second peer is closed here; fixture.close handles the first.
            again.close();
        }
    }

    @Test
    public void silentTerminalMakesTheLoginTimeOut() throws Exception {
        fixture.peer.setSilent(true);

        fixture.api.login(TerminalFixture.loginParameters(), fixture.recorder);

        // Waits 75 s instead of WAIT, so the VIM's login timeout must end within that; the reason
        // carries the ECR id of the login.
        TimeoutReason reason = fixture.recorder.next(TimeoutReason.class, 75);
        assertEquals(ECR_ID, reason.getEcrId());
    }
}

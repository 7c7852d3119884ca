package com.solralio.vim;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.device_requests.display.DisplayRequestData;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.api.device_requests.input.InputReceiver;
import com.solralio.vim.api.device_requests.input.InputRequestAbortedData;
import com.solralio.vim.api.device_requests.input.InputRequestData;
import com.solralio.vim.api.device_requests.print.PrintReceiver;
import com.solralio.vim.api.device_requests.print.PrintRequestData;
import com.solralio.vim.api.events.AccountSearchEvent;
import com.solralio.vim.api.events.BarcodeScanEvent;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.MaintenanceEvent;
import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.listeners.AdminResultListener;
import com.solralio.vim.api.listeners.BalanceInquiryResultListener;
import com.solralio.vim.api.listeners.CardInfoResultListener;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.listeners.LogoutResultListener;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.ReconciliationResultListener;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.listeners.TransactionStatusResultListener;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.results.AccountOperationSelectionFailureResult;
import com.solralio.vim.api.results.AccountOperationSelectionResult;
import com.solralio.vim.api.results.AdminFailureResult;
import com.solralio.vim.api.results.AdminResult;
import com.solralio.vim.api.results.BalanceInquiryFailureResult;
import com.solralio.vim.api.results.BalanceInquiryResult;
import com.solralio.vim.api.results.CardInfoFailureResult;
import com.solralio.vim.api.results.CardInfoResult;
import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.api.results.LogoutFailureResult;
import com.solralio.vim.api.results.LogoutResult;
import com.solralio.vim.api.results.PrintFailureResult;
import com.solralio.vim.api.results.PrintResult;
import com.solralio.vim.api.results.ReconciliationFailureResult;
import com.solralio.vim.api.results.ReconciliationResult;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.api.results.TransactionStatusFailureResult;
import com.solralio.vim.api.results.TransactionStatusResult;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Records what the VIM hands to the ECR, as the POS app's listeners receive it. Print requests are
 * reported printed and confirmation requests answered with the configured choice.
 */
class Recorder implements VimApiListener, LoginResultListener, LogoutResultListener, TransactionResultListener,
        TransactionStatusResultListener, ReconciliationResultListener, AdminResultListener, PrintResultListener,
        CardInfoResultListener, BalanceInquiryResultListener, AccountOperationSelectionResultListener {

    /**
     * All onSuccess, onFailure and onTimeout calls land in this one queue, in arrival order. A
     * failure or timeout therefore shows up where a test expects its result.
     */
    final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Unsolicited events are queued apart from results, so they never get in the way of next().
     */
    final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    final BlockingQueue<Object> deviceRequests = new LinkedBlockingQueue<>();
    /**
     * Volatile, because the test thread sets it and the VIM's callback thread reads it.
     */
    volatile ConfirmType confirmation = ConfirmType.Yes;

    @SuppressWarnings("unchecked")
    <T> T next(Class<T> type, long seconds) throws InterruptedException {
        Object result = results.poll(seconds, TimeUnit.SECONDS);
        assertNotNull("no result within " + seconds + " s", result);
        assertTrue("expected " + type.getSimpleName() + " but got " + result, type.isInstance(result));
        return (T) result;
    }

    @SuppressWarnings("unchecked")
    <T> T nextEvent(Class<T> type, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // poll returns null once the remaining time runs out. isInstance(null) is false, so
            // the loop then reaches the deadline.
            Object event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (type.isInstance(event)) {
                return (T) event;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " within " + seconds + " s");
    }

    @Override public void onSuccess(LoginResult success) { results.add(success); }
    @Override public void onFailure(LoginFailureResult failure) { results.add(failure); }
    @Override public void onSuccess(LogoutResult success) { results.add(success); }
    @Override public void onFailure(LogoutFailureResult failure) { results.add(failure); }
    @Override public void onSuccess(TransactionResult success) { results.add(success); }
    @Override public void onFailure(TransactionFailureResult failure) { results.add(failure); }
    @Override public void onSuccess(TransactionStatusResult success) { results.add(success); }
    @Override public void onFailure(TransactionStatusFailureResult failure) { results.add(failure); }
    @Override public void onSuccess(ReconciliationResult success) { results.add(success); }
    @Override public void onFailure(ReconciliationFailureResult failure) { results.add(failure); }
    @Override public void onSuccess(AdminResult success) { results.add(success); }
    @Override public void onFailure(AdminFailureResult failure) { results.add(failure); }
    @Override public void onSuccess(PrintResult success) { results.add(success); }
    @Override public void onFailure(PrintFailureResult failure) { results.add(failure); }
    @Override public void onSuccess(CardInfoResult success) { results.add(success); }
    @Override public void onFailure(CardInfoFailureResult failure) { results.add(failure); }
    @Override public void onSuccess(BalanceInquiryResult success) { results.add(success); }
    @Override public void onFailure(BalanceInquiryFailureResult failure) { results.add(failure); }
    @Override public void onSuccess(AccountOperationSelectionResult success) { results.add(success); }
    @Override public void onFailure(AccountOperationSelectionFailureResult failure) { results.add(failure); }
    /**
     * A timeout goes into the results queue as its reason, so next() fails on the type check and
     * does not wait out its own limit.
     */
    @Override public void onTimeout(TimeoutReason reason) { results.add(reason); }

    @Override public void onDisplayRequest(DisplayRequestData data) { deviceRequests.add(data); }

    @Override
    public void onInputRequest(InputRequestData data, InputReceiver inputReceiver) {
        deviceRequests.add(data);
        // Answers at once, on the calling thread, with whatever choice is set at that moment.
        inputReceiver.inputConfirmation(confirmation);
    }

    @Override public void onInputRequestAborted(InputRequestAbortedData data) { deviceRequests.add(data); }

    @Override
    public void onPrintRequest(PrintRequestData data, PrintReceiver printReceiver) {
        deviceRequests.add(data);
        // Every print request is reported printed, so receipt printing never blocks a flow.
        printReceiver.printSuccess();
    }

    @Override public void onAccountSearchEvent(AccountSearchEvent event) { events.add(event); }
    @Override public void onBarcodeScanEvent(BarcodeScanEvent event) { events.add(event); }
    @Override public void onCardEvent(CardEvent event) { events.add(event); }
    @Override public void onCommunicationErrorEvent(CommunicationErrorEvent event) { events.add(event); }
    @Override public void onConnectionChangedEvent(ConnectionChangedEvent event) { events.add(event); }
    @Override public void onTerminalMaintenanceEvent(MaintenanceEvent event) { events.add(event); }
}

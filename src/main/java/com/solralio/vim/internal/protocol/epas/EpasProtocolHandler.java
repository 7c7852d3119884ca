/*
 * Connects VIM API calls to a terminal transport using Epas JSON messages. Each API method checks
 * the per-ECR holder in `dialogues`, builds an EpasSaleToPOIRequest, registers it with its
 * listener, turns it into JSON and queues a SEND event. One event thread, started by shutdown(),
 * drains eventQueue in arrival order. SEND events arm a timer and then write UTF-8 bytes. RECEIVE
 * events from onMessageReceived go to a new EpasMessageReceiver. Expired timers come back as
 * TIMEOUT events, CONNECTION_CLOSED clears timers and holders, and TERMINATE stops the loop;
 * listener callbacks always run on their own short-lived threads.
 */
package com.solralio.vim.internal.protocol.epas;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.events.CommunicationErrorType;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.listeners.AccountSelectionResultListener;
import com.solralio.vim.api.listeners.AdminResultListener;
import com.solralio.vim.api.listeners.BalanceInquiryResultListener;
import com.solralio.vim.api.listeners.CardInfoResultListener;
import com.solralio.vim.api.listeners.InputResultListener;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.listeners.LogoutResultListener;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.ReconciliationResultListener;
import com.solralio.vim.api.listeners.ResetContextResultListener;
import com.solralio.vim.api.listeners.ResultListener;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.listeners.TransactionStatusResultListener;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.parameters.AccountSelectionParameters;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.parameters.BalanceInquiryParameters;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.parameters.ResetContextParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.mapping.EpasRequestHolder;
import com.solralio.vim.internal.mapping.RequestContext;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.mapping.TimeoutTimerRegistry;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.Message;
import com.solralio.vim.internal.transport.Transport;
import com.solralio.vim.internal.protocol.DeviceDialogueTimeoutListener;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.ProtocolEvent;
import com.solralio.vim.internal.protocol.SessionRegistry;
import com.solralio.vim.internal.protocol.VimRequestSender;
import com.solralio.vim.internal.protocol.messages.AccountSelectionMapper;
import com.solralio.vim.internal.protocol.messages.CardAcquisitionMessages;
import com.solralio.vim.internal.protocol.messages.InputResponses;
import com.solralio.vim.internal.protocol.messages.LoginRequestBuilder;
import com.solralio.vim.internal.protocol.messages.PaymentRequestBuilder;
import com.solralio.vim.internal.protocol.messages.PrintResponseFactory;
import com.solralio.vim.internal.protocol.messages.ReconciliationMessageFactory;
import com.solralio.vim.internal.protocol.messages.TransactionStatusMessageFactory;
import com.solralio.vim.internal.protocol.notification.AccountSelectionResponseHandler;
import com.solralio.vim.internal.protocol.notification.AdminResponseHandler;
import com.solralio.vim.internal.protocol.notification.BalanceInquiryResponseHandler;
import com.solralio.vim.internal.protocol.notification.CardInfoResponseHandler;
import com.solralio.vim.internal.protocol.notification.EnableServiceResultNotifier;
import com.solralio.vim.internal.protocol.notification.InputResultNotifier;
import com.solralio.vim.internal.protocol.notification.LogoutResultNotifier;
import com.solralio.vim.internal.protocol.notification.PrintResultNotifier;
import com.solralio.vim.internal.protocol.notification.ReconciliationResultNotifier;
import com.solralio.vim.internal.protocol.epas.dialogue.EpasMessageReceiver;
import com.solralio.vim.internal.protocol.epas.dialogue.PrintDialogue;
import com.solralio.vim.internal.protocol.epas.dialogue.ServiceDialogueTimeoutListener;
import com.solralio.vim.internal.protocol.epas.responses.AccountOperationSelectionResponseHandler;
import com.solralio.vim.internal.protocol.epas.responses.LoginResponseHandler;
import com.solralio.vim.internal.protocol.epas.responses.PaymentResponseHandler;
import com.solralio.vim.internal.protocol.epas.responses.TransactionStatusResponseHandler;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays three roles at once: it receives transport callbacks (ConnectionListener), accepts VIM API
 * requests (VimRequestSender) and sends ECR replies to requests that the terminal starts
 * (EcrResponder). All three kinds of traffic funnel into the same eventQueue.
 */
public class EpasProtocolHandler implements ConnectionListener, VimRequestSender, EcrResponder {
    /**
     * Set when shutdown() starts the loop and set back to null by the loop when it exits normally.
     * shutdown() checks it so that a second consumer is not started while one is alive.
     */
    Thread eventThread;

    /**
     * May be null. Every notification path logs and skips when it is null. The value current at
     * receive time is handed to each EpasMessageReceiver, so a later setApiListener affects only
     * messages received after it.
     */
    VimApiListener apiListener;

    /**
     * Loop condition for the event thread. It is set true on each start and false only by a
     * TERMINATE event. Because TERMINATE is queued like any other event, everything queued before
     * it is still handled.
     */
    boolean running = true;
    /**
     * Unbounded queue, and the only route by which sends, received data, timeouts and connection
     * closes reach the event thread. This makes their handling strictly sequential.
     */
    final BlockingQueue<RequestContext> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Timers are cancelled and restarted by DialogueType (SERVICE or DEVICE) rather than per
     * request. cancelAll clears every timer at once on connection loss or transport change.
     */
    final TimeoutTimerRegistry timeoutScheduler = new TimeoutTimerRegistry();

    /**
     * Per-ECR request holders. getOrCreate makes a holder on first lookup, so even the validators
     * create entries. Requests are registered under MessageHeader.SaleID while checks use
     * parameters.getEcrId(), so the two must name the same ECR for the busy checks to see a
     * registered request.
     */
    final SessionRegistry<EpasRequestHolder> dialogues = new SessionRegistry<>(new EpasProtocolFactory());
    /**
     * Holds the terminal information and answers supports() and getConnectionInitiationType() for
     * the capability checks below. It is also passed to each EpasMessageReceiver.
     */
    final TransactionStatusMessageFactory terminalCapabilities = new TransactionStatusMessageFactory();

    /**
     * Not final, because takeOverTransport stores the new transport here when none is held yet.
     */
    Transport terminalConnection;
    final TerminalInformation terminalInformation;

    /**
     * Registers this handler as the transport's listener at once. Messages that arrive before the
     * loop starts are queued, and are then dropped when the loop starts, since start clears a
     * non-empty queue.
     */
    public EpasProtocolHandler(Transport terminalConnection, TerminalInformation terminalInformation) {
        this.terminalConnection = terminalConnection;
        this.terminalInformation = terminalInformation;

        this.terminalConnection.setListener(this);
        this.terminalCapabilities.setTerminalInformation(terminalInformation);
    }

    @Override
    public void takeOverTransport(Transport transport) {
        // Timers are cancelled before the holders are terminated. This way, requests made over the
        // old connection neither stay busy nor later raise a TIMEOUT for a dialogue that no longer
        // exists.
        timeoutScheduler.cancelAll();
        dialogues.terminateAll();

        // An existing transport takes over the new one, so the listener registered in the
        // constructor stays in place. The new transport is stored directly only when none is held.
        if (this.terminalConnection != null) {
            this.terminalConnection.takeOver(transport);
        } else {
            this.terminalConnection = transport;
        }
    }

    @Override
    public void setApiListener(VimApiListener listener) {
        apiListener = listener;
    }

    /**
     * Starts the event loop rather than stopping it, as its log line shows. If a live thread
     * already exists it returns at once, so repeated calls never create a second consumer of
     * eventQueue.
     */
    @Override
    public void shutdown() {
        LOG.info("TerminalId: {}, Epas protocol handler is initialising...", terminalInformation.getTerminalId());

        if (eventThread != null && eventThread.isAlive()) {
            LOG.info("EpasProtocolHandler thread already executing");
            return;
        }

        // Reset so that a handler stopped earlier by a TERMINATE event can be started again.
        running = true;
        // Events queued before the handler starts are dropped; those queued once it is starting
        // (a login right after the terminal is ready) wait for the loop.
        if (!eventQueue.isEmpty()) {
            LOG.warn("Clearing event queue on start. Events cleared: {}", eventQueue.size());
            eventQueue.clear();
        }
        // This thread is the only consumer of eventQueue. All protocol state changes made in the
        // switch below therefore happen one event at a time.
        eventThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LOG.info("Start EpasProtocolHandler");

                try {
                    while (running) {
                        // take() blocks until an event arrives. Setting running to false is only
                        // noticed after take() returns, which is why stopping needs a queued
                        // TERMINATE event to wake the loop.
                        RequestContext event = eventQueue.take();
                        if (event == null) {
                            continue;
                        }

                        LOG.info("TerminalId: {}, Handle event: Type: {}, Load: {}", terminalInformation.getTerminalId(), event.getProtocol(), event.getName());
                        String load = event.getName();

                        switch (event.getProtocol()) {
                            case SEND: {
                                // Arms the response timer before the bytes are written. A reply is
                                // a RECEIVE event handled later on this same thread, so the timer
                                // always exists by the time that reply can cancel it.
                                sendResponse(event.getTimeoutConfig());
                                byte[] data = ByteUtils.encodeUtf8(load);
                                terminalConnection.send(new Message(data));
                                break;
                            }
                            case RECEIVE: {
                                if (load == null) {
                                    LOG.error("TerminalId: {}, Discarding received event with no load", terminalInformation.getTerminalId());
                                    break;
                                }

                                // A new receiver per message, sharing this handler, the holders,
                                // the capabilities and the current apiListener. Any state carried
                                // between messages must therefore live in `dialogues`, not in the
                                // receiver.
                                EpasMessageReceiver responder = new EpasMessageReceiver(EpasProtocolHandler.this, dialogues, terminalCapabilities, apiListener);
                                responder.receive(load);
                                break;
                            }
                            case TIMEOUT: {
                                TimeoutConfig timeoutConfig = event.getTimeoutConfig();
                                if (timeoutConfig == null) {
                                    LOG.error("TerminalId: {}, Discarding empty Timeout event", terminalInformation.getTerminalId());
                                    break;
                                }

                                // Removes the timer for this dialogue type before the ECR is told.
                                // A reply that arrives after the timeout then finds no timer to
                                // cancel.
                                timeoutScheduler.cancelTimer(timeoutConfig.getMessageType());
                                String ecrId = timeoutConfig.getSessionId();
                                TimeoutReason timeout = new TimeoutReason.Builder().ecrId(ecrId).terminalId(terminalInformation.getTerminalId()).build();

                                LOG.warn("TerminalId: {}, EcrId: {}, Timeout occurred! Type: {}, Timeout in seconds: {}, TimeoutReason: {}", terminalInformation.getTerminalId(), timeoutConfig.getSessionId(), timeoutConfig.getMessageType(), timeoutConfig.getTimeoutSeconds(), timeout);
                                final TimeoutListener listener = timeoutConfig.getListener();
                                if (listener != null) {
                                    final TimeoutReason reason = timeout;
                                    // The ECR callback runs on its own thread so a slow listener
                                    // cannot stall the event loop. This also means the listener
                                    // may call synchronized API methods that enqueue events
                                    // without deadlocking against the loop.
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onTimeout(reason);
                                        }
                                    });
                                    t.start();
                                } else {
                                    LOG.error("Unable to notify ECR about timeout. No TimeoutListener available: {}", timeout);
                                }

                                break;
                            }
                            // The loop ends after this iteration. Events still queued behind
                            // TERMINATE stay unprocessed and are cleared by the next start.
                            case TERMINATE:
                                running = false;
                                break;
                            case CONNECTION_CLOSED:
                                // The same cleanup as takeOverTransport and onConnectFailed: timers and
                                // dialogues are cleared before the ECR hears that the connection
                                // closed.
                                timeoutScheduler.cancelAll();
                                dialogues.terminateAll();
                                notifyConnectionChanged(ConnectionChangedEventType.Closed);
                                break;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from take() ends the loop here and then falls through to the
                    // reset of eventThread below.
                    LOG.warn("Event loop interrupted:", e);
                } catch (Exception e) {
                    // Other runtime exceptions are logged and rethrown, which ends the thread
                    // without reaching the reset below. A later start still works, because a dead
                    // thread is no longer isAlive().
                    LOG.error("Exception in event loop:", e);
                    throw e;
                }

                // Clearing the reference lets a later start create a fresh thread.
                eventThread = null;
                LOG.info("Exit EpasProtocolHandler");
            }
        }
        );

        eventThread.start();
    }

    /**
     * Stops the handler. It first aborts every busy ECR, then pauses one second so the queued
     * abort SEND events have time to be written, and then queues TERMINATE behind them.
     * disconnectDevice and release run at once on the calling thread, not through the queue, which
     * is why the pause comes before them.
     */
    @Override
    public void disconnect() {
        LOG.info("TerminalId: {}, Epas protocol handler is uninitialising...", terminalInformation.getTerminalId());

        // Keys of holders that report a request in progress. Each one gets an abort that follows
        // that request's message header.
        List<String> busySessions = dialogues.getBusyKeys();
        if (!busySessions.isEmpty()) {
            for (String ecrId : busySessions) {
                AbortParameters abort = new AbortParameters.Builder().ecrId(ecrId).build();
                sendAbort(abort);
            }
            pauseBriefly();
        }

        enqueueEvent(new RequestContext(ProtocolEvent.TERMINATE, null, null));

        disconnectDevice();

        if (terminalConnection != null) {
            terminalConnection.release();
        }
    }

    /**
     * Sleeps 1000 ms. An interrupt is only logged and the method returns early, so the pause may
     * be shorter.
     */
    private static void pauseBriefly() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOG.warn("Interrupted while sleeping:", e);
        }
    }

    // VIM API calls

    @Override
    public synchronized void login(LoginParameters parameters, LoginResultListener listener) {
        // A login may start while another login request is still in progress
        boolean allowed = !hasRequestInProgress(parameters.getEcrId()) || dialogues.getOrCreate(parameters.getEcrId()).getEpasRequest().MessageHeader.MessageCategory == MessageCategory.Login;

        // A login is allowed when the ECR has no request in progress, or when the one in progress
        // is itself a Login. For example, a pending Payment request gives NotAllowed. Follow-up
        // (pending) requests are not checked here, so they do not block a login.
        boolean notAllowed = !allowed;
        if (notAllowed) {
            LoginResponseHandler.reportFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
        } else if (terminalCapabilities.getConnectionInitiationType() == ConnectionInitiationType.TerminalInitiated && !terminalConnection.isOpen()) {
            // With a terminal-initiated connection the handler cannot open the link itself. A
            // closed transport therefore gives TemporaryUnavailable instead of queuing a message
            // that could not be delivered.
            notAllowed = true;
            LoginResponseHandler.reportFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.TemporaryUnavailable, null);
        }

        if (notAllowed) {
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start login request.", terminalInformation.getTerminalId(), parameters.getEcrId());
            return;
        }

        EpasSaleToPOIRequest request = LoginRequestBuilder.buildEpasLoginRequest(terminalInformation, parameters);
        // Registration happens before the send, so the holder already has the request and listener
        // when the reply is processed. Because the method is synchronized, the check and this
        // registration cannot interleave with another API call.
        registerRequest(request, listener);

        final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        // A 60-second SERVICE timer, armed when the event thread sends the message.
        // createTimeoutListener binds the ECR's holder to the caller's listener.
        sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public synchronized void logout(LogoutParameters parameters, LogoutResultListener listener) {
        // When the holder's isReady() is true, logout reports success at once and sends nothing to
        // the terminal.
        if (isLoggedOut(parameters.getEcrId())) {
            LogoutResultNotifier.notifySuccess(parameters, terminalInformation.getTerminalId(), listener);
            return;
        }

        // A busy ECR gets a Busy failure and drops through to the warning below. The send branch
        // returns early, so the warning logs only the rejected case.
        if (isBusy(parameters.getEcrId())) {
            LogoutResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
        } else {
            EpasSaleToPOIRequest request = MessageHeaderFactory.epasLogoutRequest(terminalInformation, parameters);

            registerRequest(request, listener);

            final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
            TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
            sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
            return;
        }

        LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start logout request.", terminalInformation.getTerminalId(), parameters.getEcrId());
    }

    @Override
    public synchronized void startTransaction(TransactionParameters parameters, TransactionResultListener listener) {
        // Same gate as the other session calls: isLoggedOut is checked first, so an ECR that is
        // both logged out and busy always gets LoggedOut, not NotAllowed.
        boolean notAllowed = false;
        if (isLoggedOut(parameters.getEcrId())) {
            PaymentResponseHandler.reportFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            PaymentResponseHandler.reportFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            LOG.warn("TerminalId: {}, EcrId: {}, Not allowed to start transaction request.", terminalInformation.getTerminalId(), parameters.getEcrId());
            return;
        }

        EpasSaleToPOIRequest request;
        final DialogueType messageType;

        // The four payment-like types share one builder and Reversal uses another, both on SERVICE
        // timing. Any other type throws after the checks have passed but before anything is
        // registered or sent, so the holder stays unchanged.
        switch (parameters.getTransactionType()) {
            case Purchase:
            case Refund:
            case OneTimeReservation:
            case ReservationCompletion:
                request = PaymentRequestBuilder.buildEpasPaymentRequest(terminalInformation, parameters);
                messageType = DialogueType.SERVICE;
                break;
            case Reversal:
                request = MessageHeaderFactory.epasTransactionRequest(terminalInformation, parameters);
                messageType = DialogueType.SERVICE;
                break;
            default:
                final String errorMessage = "Unhandled transaction type: " + parameters.getTransactionType();
                LOG.error(errorMessage);
                throw new UnsupportedOperationException(errorMessage);
        }

        registerRequest(request, listener);

        String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        // Transactions use the epas.dialogue ServiceDialogueTimeoutListener, which also receives
        // the terminal information and this handler, instead of the plainer listener used by login
        // or admin.
        TimeoutListener timeoutListener = createDialogueTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(msg, createTimeout(messageType, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public synchronized void runAdmin(AdminParameters parameters, AdminResultListener listener) {
        // Rejections here notify the listener but, unlike startTransaction, write no warning log.
        boolean notAllowed = false;
        if (isLoggedOut(parameters.getEcrId())) {
            AdminResponseHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            AdminResponseHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        // The same register-then-queue sequence as the other SERVICE requests, with a 60-second
        // timer.
        EpasSaleToPOIRequest request = MessageHeaderFactory.epasAdminRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public synchronized void reconcile(ReconciliationParameters parameters, ReconciliationResultListener listener) {
        // LoggedOut takes priority over NotAllowed, as in the other session calls.
        boolean notAllowed = false;
        if (isLoggedOut(parameters.getEcrId())) {
            ReconciliationResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            ReconciliationResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        // The reconciliation request is built by ReconciliationMessageFactory, then registered and
        // sent under a 60-second SERVICE timer.
        EpasSaleToPOIRequest request = ReconciliationMessageFactory.buildEpasReconciliationRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public synchronized void getTransactionStatus(TransactionStatusParameters parameters, TransactionStatusResultListener listener) {
        // Only the logged-out state is checked; there is no busy check. A status query can
        // therefore be registered and sent while another request for the same ECR is still in
        // progress.
        if (isLoggedOut(parameters.getEcrId())) {
            TransactionStatusResponseHandler.reportFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            return;
        }

        EpasSaleToPOIRequest request = TransactionStatusMessageFactory.buildEpasTransactionStatusRequest(terminalInformation,
            parameters);
        registerRequest(request, listener);

        final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public synchronized void abort(AbortParameters parameters) {
        final String ecrId = parameters.getEcrId();
        // Aborts carry no listener, so a discarded abort is visible only in the log.
        if (isLoggedOut(ecrId)) {
            LOG.warn("EcrId: {}, Abort discarded, logged out!", ecrId);
            return;
        }

        if (!isBusy(ecrId)) {
            LOG.warn("EcrId: {}, Abort discarded, no dialogue in progress!", ecrId);
            return;
        }

        // Reached only for an ECR that is logged in and busy, so getMessageHeader finds a header
        // to follow.
        sendAbort(parameters);
    }

    /**
     * Builds an abort that refers to the header of the dialogue in progress. It is sent with no
     * timeout config, so no timer is armed and no timeout is reported for the abort itself.
     */
    private void sendAbort(AbortParameters parameters) {
        MessageHeader follow = getMessageHeader(parameters.getEcrId());
        EpasSaleToPOIRequest abortRequest = MessageHeaderFactory.epasAbortRequest(terminalInformation, parameters, follow);
        sendMessage(EpasMessageEnvelopeConverter.convertRequestToJson(abortRequest), (TimeoutConfig) null);
    }

    /**
     * A main request in progress takes precedence over a pending follow-up request. When neither
     * exists the result is null and the abort is built without a header to follow.
     */
    private MessageHeader getMessageHeader(String ecrId) {
        MessageHeader follow = null;

        if (hasRequestInProgress(ecrId)) {
            follow = dialogues.getOrCreate(ecrId).getEpasRequest().MessageHeader;
        } else if (hasResponseInProgress(ecrId)) {
            follow = dialogues.getOrCreate(ecrId).getEpasFollowUpRequest().MessageHeader;
        }
        return follow;
    }

    @Override
    public synchronized void requestInput(InputParameters parameters, InputResultListener listener) {
        boolean notAllowed = false;
        if (isLoggedOut(parameters.getEcrId())) {
            InputResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            InputResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        // Only Barcode input is handled, and only when the terminal reports BarcodeScan support.
        // Every other case reports UnavailableService without sending anything.
        switch (parameters.getInputType()) {
            case Barcode: {
                if (!terminalCapabilities.supports(TerminalCapabilitiesType.BarcodeScan)) {
                    InputResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.UnavailableService, null);
                    return;
                }

                final DialogueType messageType = DialogueType.DEVICE;

                EpasSaleToPOIRequest request = MessageHeaderFactory.epasInputRequest(terminalInformation, parameters);
                // Stored as the holder's follow-up request, not through registerRequest. It is
                // keyed by SaleID here, while the timeout listener below looks the holder up by
                // ecrId.
                dialogues.getOrCreate(request.MessageHeader.SaleID).setEpasFollowUpRequest(request, listener);

                String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);

                // A DEVICE-type timer, so setDialogueType or setDialogueTimeout calls for DEVICE
                // act on this request and not on SERVICE dialogues.
                DeviceDialogueTimeoutListener timeoutListener = new DeviceDialogueTimeoutListener(dialogues.getOrCreate(parameters.getEcrId()), listener);
                sendMessage(msg, createTimeout(messageType, 60, timeoutListener, parameters.getEcrId()));
                break;
            }
            // Unsupported input types log a warning and report UnavailableService to the listener.
            default:
                LOG.warn("TerminalId: {}, EcrId: {}, Start Input of type {} is called, but not supported.", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters.getInputType());
                InputResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.UnavailableService, null);
                break;
        }
    }

    @Override
    public synchronized void print(PrintParameters parameters, PrintResultListener listener) {
        boolean notAllowed = false;
        // The printer capability is checked only after the logged-out and busy checks, so those
        // two failures take priority over UnavailableService.
        if (isLoggedOut(parameters.getEcrId())) {
            PrintResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            PrintResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.Busy, null);
            notAllowed = true;
        } else if (!terminalCapabilities.supports(TerminalCapabilitiesType.PrinterDocument)) {
            PrintResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.UnavailableService, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        EpasRequestHolder dialogue = dialogues.getOrCreate(parameters.getEcrId());
        // PrintDialogue receives this handler as its sender and drives the whole exchange. Nothing
        // is registered here directly.
        PrintDialogue printDialogue = new PrintDialogue(parameters, terminalInformation, dialogue, this, listener);
        printDialogue.start();
    }

    @Override
    public synchronized void readCardInfo(CardInfoParameters parameters, CardInfoResultListener listener) {
        boolean notAllowed = false;
        // Same LoggedOut-then-NotAllowed gate as startTransaction.
        if (isLoggedOut(parameters.getEcrId())) {
            CardInfoResponseHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            CardInfoResponseHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        EpasSaleToPOIRequest request = CardAcquisitionMessages.createEpasRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        // Like transactions, card reading uses the dialogue-aware timeout listener that also
        // receives this handler.
        TimeoutListener timeoutListener = createDialogueTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public synchronized void resetContext(ResetContextParameters parameters, ResetContextResultListener listener) {
        boolean notAllowed = false;
        // A reset uses EnableServiceResultNotifier for its failures, and the same gate order as
        // the other session calls.
        if (isLoggedOut(parameters.getEcrId())) {
            EnableServiceResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            EnableServiceResultNotifier.notifyFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        // Built by MessageHeaderFactory, registered on the ECR's holder, then sent with a
        // 60-second SERVICE timer.
        EpasSaleToPOIRequest request = MessageHeaderFactory.epasResetContextRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public synchronized void inquireBalance(BalanceInquiryParameters parameters, BalanceInquiryResultListener listener) {
        boolean notAllowed = false;
        // Same gate as the other session calls: LoggedOut is reported before NotAllowed.
        if (isLoggedOut(parameters.getEcrId())) {
            BalanceInquiryResponseHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            BalanceInquiryResponseHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        // Follows the standard build, register and send sequence with a 60-second SERVICE timer.
        EpasSaleToPOIRequest request = MessageHeaderFactory.epasBalanceInquiryRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public synchronized void selectAccount(AccountSelectionParameters parameters, AccountSelectionResultListener listener) {
        boolean notAllowed = false;
        // The LoggedOut check comes first, then NotAllowed for a busy ECR.
        if (isLoggedOut(parameters.getEcrId())) {
            AccountSelectionResponseHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            AccountSelectionResponseHandler.notifyFailure(parameters, terminalInformation.getTerminalId(), listener,
                    FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }

        // Account selection uses MessageHeaderFactory, while account-operation selection below
        // uses AccountSelectionMapper.
        EpasSaleToPOIRequest request = MessageHeaderFactory.epasAccountSelectionRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public synchronized void selectAccountOperation(AccountOperationSelectionParameters parameters,
                                                    AccountOperationSelectionResultListener listener) {
        boolean notAllowed = false;
        // The same gate again, reported through
        // AccountOperationSelectionResponseHandler.reportFailure.
        if (isLoggedOut(parameters.getEcrId())) {
            AccountOperationSelectionResponseHandler.reportFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.LoggedOut, null);
            notAllowed = true;
        } else if (isBusy(parameters.getEcrId())) {
            AccountOperationSelectionResponseHandler.reportFailure(parameters, terminalInformation.getTerminalId(), listener, FailureErrorType.NotAllowed, null);
            notAllowed = true;
        }

        if (notAllowed) {
            return;
        }
        // The request is built by AccountSelectionMapper and then follows the usual
        // register-and-send path with a 60-second SERVICE timer.
        EpasSaleToPOIRequest request = AccountSelectionMapper.toEpasSaleRequest(terminalInformation, parameters);
        registerRequest(request, listener);

        final String msg = EpasMessageEnvelopeConverter.convertRequestToJson(request);
        TimeoutListener timeoutListener = createTimeoutListener(parameters.getEcrId(), listener);
        sendMessage(msg, createTimeout(DialogueType.SERVICE, 60, timeoutListener, parameters.getEcrId()));
    }

    @Override
    public void onConnectFailed() {
        timeoutScheduler.cancelAll();
        dialogues.terminateAll();

        notifyConnectionChanged(ConnectionChangedEventType.ConnectFailed);
    }

    @Override
    public void onMessageReceived(Message message) {
        // Decode the received bytes into a string
        String data = ByteUtils.decodeUtf8(message.getData());
        // Only decoding happens on the transport thread; parsing and dispatch wait for the event
        // thread, so received messages are handled in order with queued sends.
        enqueueEvent(new RequestContext(ProtocolEvent.RECEIVE, data, null));
    }

    @Override
    public void onDisconnect() {
        // Queued rather than handled inline, so a close is processed only after every message
        // received or queued before it.
        enqueueEvent(new RequestContext(ProtocolEvent.CONNECTION_CLOSED, null, null));
    }

    /**
     * Builds the event, logs it as a warning and hands it to the listener on a new thread. This is
     * shared by connect failure and connection close.
     */
    private void notifyConnectionChanged(ConnectionChangedEventType connectionChangedType) {
        ConnectionChangedEvent event = buildConnectionChangedEvent(connectionChangedType);
        logConnectionChange(event);
        dispatchConnectionChanged(apiListener, event);
    }

    private ConnectionChangedEvent buildConnectionChangedEvent(ConnectionChangedEventType connectionChangedType) {
        // Each event carries the current time and both the full terminal information and its
        // terminal id.
        return new ConnectionChangedEvent.Builder()
            .timestamp(new Date())
            .terminalInformation(terminalInformation)
            .terminalId(terminalInformation.getTerminalId())
            .type(connectionChangedType)
            .build();
    }

    private static void logConnectionChange(ConnectionChangedEvent event) {
        LOG.warn("Terminal connection change: {}", event);
    }

    /**
     * A null listener is logged and the event is dropped. Otherwise a new thread delivers it, so
     * the caller never waits on ECR code.
     */
    private void dispatchConnectionChanged(final VimApiListener listener, final ConnectionChangedEvent event) {
        if (listener == null) {
            LOG.error("Unable to notify ECR about connection change: {}. No apiListener available", event.getType());
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionChangedEvent(event);
            }
        });
        t.start();
    }

    @Override
    public void onError(String error) {
        // The event type is always SendMessageToTerminalFailed, whatever the error text passed in.
        final CommunicationErrorEvent event = new CommunicationErrorEvent.Builder()
            .terminalId(terminalInformation.getTerminalId()).timestamp(new Date())
            .details(error).type(CommunicationErrorType.SendMessageToTerminalFailed).build();
        LOG.error("Terminal communication error: {}", event);
        // Copied into a local variable so the delivery thread uses the same listener that passed
        // the null check.
        final VimApiListener listener = apiListener;
        if (listener == null) {
            LOG.error("Unable to notify ECR about failure to send message. No apiListener available: {}", event.getDetails());
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onCommunicationErrorEvent(event);
            }
        });
        t.start();
    }

    /**
     * The protocol-package ServiceDialogueTimeoutListener is fully qualified because the
     * epas.dialogue class of the same simple name is imported for the method below.
     */
    private TimeoutListener createTimeoutListener(String ecrId, TimeoutListener parent) {
        return new com.solralio.vim.internal.protocol.ServiceDialogueTimeoutListener(dialogues.getOrCreate(ecrId), parent);
    }

    /**
     * Unlike the method above, it also passes the terminal information, the ECR id and this
     * handler to the listener.
     */
    private TimeoutListener createDialogueTimeoutListener(String ecrId, TimeoutListener parent) {
        return new ServiceDialogueTimeoutListener(terminalInformation, ecrId, dialogues.getOrCreate(ecrId), this, parent);
    }

    private void registerRequest(EpasSaleToPOIRequest request, ResultListener listener) {
        // Keyed by the request's SaleID, so the builders must set SaleID to the caller's ECR id
        // for the validators to find the request.
        dialogues.getOrCreate(request.MessageHeader.SaleID).setEpasRequest(request, listener);
    }

    // Validators

    private boolean isLoggedOut(String ecrId) {
        // Returns the holder's isReady() flag. Like every validator here, the lookup creates an
        // empty holder for an ECR not seen before.
        return dialogues.getOrCreate(ecrId).isReady();
    }

    private boolean isBusy(String ecrId) {
        // Busy means either a main request or a follow-up request is outstanding for the ECR.
        return hasRequestInProgress(ecrId) || hasResponseInProgress(ecrId);
    }

    private boolean hasRequestInProgress(String ecrId) {
        return dialogues.getOrCreate(ecrId).isBusy();
    }

    private boolean hasResponseInProgress(String ecrId) {
        return dialogues.getOrCreate(ecrId).isPending();
    }

    /**
     * Create timeout configuration if possible
     */
    public static TimeoutConfig createTimeout(DialogueType messageType, int timeout, TimeoutListener listener, String sessionId) {
        // A null listener gives a null config, and sendResponse then arms no timer. For example,
        // createTimeout(SERVICE, 60, l, "A") gives a 60-second SERVICE config for ECR "A".
        return listener != null ? new TimeoutConfig(messageType, timeout, listener, sessionId) : null;
    }

    /**
     * Answers a terminal input request with text. The follow header ties the reply to that
     * request, and no timer is armed.
     */
    @Override
    public void sendTextInput(MessageHeader follow, InputRequest request, String string) {
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(InputResponses.createEpasTextResponse(follow, request, string)), (TimeoutConfig) null);
    }

    /**
     * Answers the input request with a captured signature, again with no timer.
     */
    @Override
    public void sendSignatureInput(MessageHeader follow, InputRequest request, Signature signature) {
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(InputResponses.createEpasSignatureResponse(follow, request, signature)), (TimeoutConfig) null);
    }

    /**
     * Answers the input request with a confirmation value.
     */
    @Override
    public void sendConfirmation(MessageHeader follow, InputRequest request, ConfirmType confirm) {
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(InputResponses.createEpasConfirmResponse(follow, request, confirm)), (TimeoutConfig) null);
    }

    /**
     * Answers the input request with an error of condition Cancel, carrying the caller's reason
     * text.
     */
    @Override
    public void sendInputCancel(MessageHeader follow, InputRequest request, String reason) {
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(InputResponses.createEpasErrorResponse(follow, request, ErrorCondition.Cancel, reason)), (TimeoutConfig) null);
    }

    /**
     * Confirms to the terminal that its print request succeeded.
     */
    @Override
    public void sendPrintSuccess(MessageHeader follow, PrintRequest request) {
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(PrintResponseFactory.buildEpasPrintResponse(follow, request)), (TimeoutConfig) null);
    }

    @Override
    public void sendPrintFailure(MessageHeader follow, PrintRequest request) {
        // Reports a print failure to the terminal with condition DeviceOut and fixed explanatory
        // text.
        sendMessage(EpasMessageEnvelopeConverter.convertResponseToJson(PrintResponseFactory.buildEpasErrorPrintResponse(follow, request, ErrorCondition.DeviceOut, "Printer is temporary out of service: ECR software failed to complete print")), (TimeoutConfig) null);
    }

    @Override
    public void sendMessage(String message, TimeoutConfig timeoutConfig) {
        enqueueEvent(buildSendEvent(message, timeoutConfig));
    }

    private static RequestContext buildSendEvent(String message, TimeoutConfig timeoutConfig) {
        return new RequestContext(ProtocolEvent.SEND, message, timeoutConfig);
    }

    /**
     * Arms a timer only when the config exists, has a positive timeout and has a listener. When it
     * expires, the task queues a TIMEOUT event instead of calling the listener, so timeouts are
     * handled on the event thread in order with received messages.
     */
    @Override
    public void sendResponse(final TimeoutConfig timeoutConfig) {
        if (timeoutConfig == null || timeoutConfig.getTimeoutSeconds() <= 0 || timeoutConfig.getListener() == null) {
            return;
        }

        final EpasProtocolHandler handler = this;

        timeoutScheduler.scheduleTimer(timeoutConfig, new TimerTask() {
            @Override
            public void run() {
                try {
                    RequestContext event = new RequestContext(ProtocolEvent.TIMEOUT, null, timeoutConfig);
                    handler.enqueueEvent(event);
                } catch (Exception e) {
                    LOG.error("OnTimeout Exception: ", e);
                }
            }
        });
    }

    /**
     * Cancels the running timer for the given dialogue type, for example once a response for that
     * dialogue has arrived.
     */
    @Override
    public void setDialogueType(DialogueType dialogueType) {
        timeoutScheduler.cancelTimer(dialogueType);
    }

    /**
     * Restarts the timer for the given dialogue type with a new number of seconds.
     */
    @Override
    public void setDialogueTimeout(DialogueType dialogueType, int timeoutSeconds)
    {
        timeoutScheduler.restartTimer(dialogueType, timeoutSeconds);
    }

    @Override
    public void disconnectDevice() {
        terminalConnection.disconnect();
    }

    @Override
    public void resumeKeepAlive() {
        // Passed straight through to the transport.
        terminalConnection.resumeKeepAlive();
    }

    @Override
    public void pauseKeepAlive() {
        // Passed straight through to the transport.
        terminalConnection.pauseKeepAlive();
    }

    /**
     * Null events are ignored. put() does not block on this unbounded queue, so only an interrupt
     * can stop the add, and the event is then logged and lost.
     */
    private void enqueueEvent(RequestContext event) {
        if (event == null) {
            return;
        }
        try {
            eventQueue.put(event);
        } catch (InterruptedException e) {
            LOG.error("Failed to put event in queue:", e);
        }
    }

    /**
     * Shared by the static helpers and both anonymous thread bodies.
     */
    static final Logger LOG = LoggerFactory.getLogger(EpasProtocolHandler.class);
}

/*
 * Implements the Nexo side of the terminal link by turning public API calls into queued JSON
 * messages and routing terminal traffic back to listeners. Each request method is synchronized and
 * checks the per-ECR session state. It then records the outgoing request in the SessionRegistry,
 * serialises it to JSON and calls sendMessage, which only puts a SEND event on a blocking queue.
 * One event-loop thread, started by shutdown(), takes these events in order. SEND arms an optional
 * timeout and writes UTF-8 bytes to the Transport, RECEIVE hands incoming JSON to a new
 * NexoMessageRouter, and TIMEOUT, CONNECTION_CLOSED and TERMINATE update timers, sessions and the
 * loop. Timer tasks, onMessageReceived and onConnectFailed also feed the queue, so sends and
 * incoming messages are handled on that thread, while timeout, connection and error notifications
 * run on short-lived threads of their own.
 */
package com.solralio.vim.internal.protocol.nexo;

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
import com.solralio.vim.internal.mapping.NexoRequestHolder;
import com.solralio.vim.internal.mapping.RequestContext;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.mapping.TimeoutTimerRegistry;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.Message;
import com.solralio.vim.internal.transport.Transport;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.protocol.DeviceDialogueTimeoutListener;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.ProtocolEvent;
import com.solralio.vim.internal.protocol.ServiceDialogueTimeoutListener;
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
import com.solralio.vim.internal.protocol.epas.responses.AccountOperationSelectionResponseHandler;
import com.solralio.vim.internal.protocol.nexo.dispatch.AbortOnTimeoutListener;
import com.solralio.vim.internal.protocol.nexo.dispatch.NexoMessageRouter;
import com.solralio.vim.internal.protocol.nexo.dispatch.PrintDialogue;
import com.solralio.vim.internal.protocol.nexo.dispatch.handler.LoginResponseHandler;
import com.solralio.vim.internal.protocol.nexo.dispatch.handler.PaymentResponseHandler;
import com.solralio.vim.internal.protocol.nexo.dispatch.handler.TransactionStatusResponseHandler;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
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

public class NexoProtocolHandler implements ConnectionListener, VimRequestSender, EcrResponder {
   /**
    * Static so the static helpers (pauseOneSecond, logConnectionChanged) and the timer task can
    * log through the same logger.
    */
   static final Logger logger = LoggerFactory.getLogger(NexoProtocolHandler.class);

   /**
    * Link to the terminal: used to write messages, to check isOpen for terminal-initiated logins,
    * for keep-alive control and for disconnect/release; the constructor registers this handler as
    * its listener.
    */
   Transport connection;
   VimApiListener apiListener;
   /**
    * Loop condition of the event thread; shutdown() sets it to true before starting the loop, and
    * only a TERMINATE event, handled on the loop thread, sets it to false.
    */
   boolean running = true;
   /**
    * Unbounded FIFO of events shared by the API threads, transport callbacks, timer tasks and the
    * loop thread, which is its only consumer; LinkedBlockingQueue rejects null elements, so
    * enqueueEvent filters nulls first.
    */
   final BlockingQueue<RequestContext> eventQueue = new LinkedBlockingQueue<>();
   /**
    * Reference to the running loop thread; shutdown() reads it to avoid starting a second loop,
    * and the loop sets it back to null when it exits normally.
    */
   Thread eventLoopThread;
   /**
    * Holds the scheduled timeout timers; individual timers are cancelled or restarted by the type
    * taken from a TimeoutConfig or a DialogueType, and cancelAll clears them on connection
    * changes.
    */
   final TimeoutTimerRegistry timeoutScheduler = new TimeoutTimerRegistry();
   /**
    * One NexoRequestHolder per ECR id, holding the current request, follow-up request and their
    * listeners; every logged-out, busy and pending check reads it through getOrCreate.
    */
   final SessionRegistry<NexoRequestHolder> sessions = new SessionRegistry<>(new NexoProtocolFactory());
   /**
    * Used for capability checks (BarcodeScan, PrinterDocument), for the connection initiation type
    * in login, and passed to each NexoMessageRouter; it is given the same TerminalInformation in
    * the constructor.
    */
   final TransactionStatusMessageFactory terminalCapabilities = new TransactionStatusMessageFactory();
   /**
    * Supplies the terminal id for logs and events and is the input to every request builder;
    * final, so it stays the same across transport takeovers.
    */
   final TerminalInformation terminalInformation;

   /**
    * Builds the handler and registers it with the transport, so received messages and connection
    * failures arrive through onMessageReceived, onConnectFailed, onDisconnect and onError; the
    * event loop is not started here, only by shutdown().
    */
   public NexoProtocolHandler(Transport connection, TerminalInformation terminalInformation) {
      this.connection = connection;
      this.terminalInformation = terminalInformation;
      this.connection.setListener(this);
      terminalCapabilities.setTerminalInformation(terminalInformation);
   }

   @Override
   public final void takeOverTransport(Transport transport) {
      // Timers and sessions are cleared before the switch so that no timeout or dialogue from the
      // old link fires or blocks requests on the new one.
      timeoutScheduler.cancelAll();
      sessions.terminateAll();
      // With an existing connection the new transport is handed to it through takeOver; only when
      // there is none does the new transport become the connection.
      if (connection != null) {
         connection.takeOver(transport);
      } else {
          connection = transport;
      }
   }

   @Override
   public final void setApiListener(VimApiListener apiListener) {
      this.apiListener = apiListener;
   }

   @Override
   public final void shutdown() {
      logger.info("TerminalId: {}, Nexo protocol handler is initialising...", terminalInformation.getTerminalId());
      // A call while the loop thread is still alive returns without starting another consumer; a
      // thread that ended, normally or by an exception, passes this check.
      if (eventLoopThread != null && eventLoopThread.isAlive()) {
         logger.info("NexoProtocolHandler thread already executing");
         return;
      }
      // Reset because a TERMINATE from an earlier run leaves running false, which would make a new
      // loop exit before taking any event.
      running = true;
      // Events left over from an earlier run are dropped before the loop starts, so a stale
      // SEND or TIMEOUT is never replayed on a new connection.
      if (!eventQueue.isEmpty()) {
         // Discard events left over from a previous run.
         logger.warn("Clearing event queue on start. Events cleared: {}", eventQueue.size());
         eventQueue.clear();
      }

      // The loop body: each event is handled to completion before the next take(), so sends,
      // received messages and timeouts never run at the same time on this thread.
      eventLoopThread = new Thread(new Runnable() {
         @Override
         public void run() {
            logger.info("Start NexoProtocolHandler");
            try {
               // take() blocks while the queue is empty, so an idle loop uses no CPU; the loop
               // only checks running after handling an event, so TERMINATE must arrive as an
               // event.
               while (running) {
                  //wait for event
                  RequestContext event = eventQueue.take();
                  // take() from a LinkedBlockingQueue never yields null, so this check only guards
                  // the switch below.
                  if (event != null) {
                     logger.info("TerminalId: {}, Handle event: Type: {}, Load: {}", terminalInformation.getTerminalId(), event.getProtocol(), event.getName());
                     switch (event.getProtocol()) {
                        case SEND:
                           // The timeout timer is armed before the bytes go out, so the 60-second
                           // window of a request starts as the loop handles its SEND; events with
                           // a null config, such as aborts and input or print replies, arm
                           // nothing.
                           sendResponse(event.getTimeoutConfig());
                           // For SEND and RECEIVE events the name field carries the JSON text.
                           byte[] cmdBytes = ByteUtils.encodeUtf8(event.getName());
                           Message m = new Message(cmdBytes);
                           connection.send(m);
                           break;
                        case RECEIVE:
                           String json = event.getName();
                           // A RECEIVE event without JSON is logged and dropped, and no router is
                           // created.
                           if (json == null) {
                              logger.error("TerminalId: {}, Discarding receive event with no load", terminalInformation.getTerminalId());
                              break;
                           }
                           // A fresh router per message gets this handler (to send replies and
                           // change timers), the sessions, the capabilities and the apiListener as
                           // it is at this moment, so a later setApiListener affects the next
                           // message.
                           NexoMessageRouter router = new NexoMessageRouter(NexoProtocolHandler.this, sessions, terminalCapabilities, apiListener);
                           router.handleMessage(json);
                           break;
                        // Queued by onConnectFailed; unlike onDisconnect, it clears timers and
                        // sessions on the loop thread, so it runs after every event queued before
                        // it, and it reports Closed.
                        case CONNECTION_CLOSED:
                           timeoutScheduler.cancelAll();
                           sessions.terminateAll();
                           notifyConnectionChanged(ConnectionChangedEventType.Closed);
                           break;
                        case TIMEOUT:
                           // A TIMEOUT event is only created by the timer task in sendResponse
                           // with its config, so a null config is logged and skipped.
                           TimeoutConfig config = event.getTimeoutConfig();
                           if (config == null) {
                              logger.error("TerminalId: {}, Discarding empty Timeout event", terminalInformation.getTerminalId());
                              break;
                           }
                           // The timer is cancelled by the config's type, then a TimeoutReason
                           // carrying the session id as ecrId and the terminal id is built for the
                           // listener.
                           timeoutScheduler.cancelTimer(config.getMessageType());
                           final String ecrId = config.getSessionId();
                           final TimeoutReason reason = new TimeoutReason.Builder()
                                   .ecrId(ecrId)
                                   .terminalId(terminalInformation.getTerminalId())
                                   .build();
                           logger.warn("TerminalId: {}, EcrId: {}, Timeout occurred! Type: {}, Timeout in seconds: {}, TimeoutReason: {}",
                                   terminalInformation.getTerminalId(), config.getSessionId(),
                                   config.getMessageType(), config.getTimeoutSeconds(), reason);
                           final TimeoutListener listener = config.getListener();
                           // createTimeoutCallback returns null for a null listener, so a config
                           // reaching here normally has one; if not, the timeout is only logged.
                           if (listener == null) {
                              logger.error("Unable to notify ECR about timeout. No TimeoutListener available: {}", reason);
                           } else {
                              // onTimeout runs on its own thread so that a slow ECR handler cannot
                              // stall the queue; it can therefore run at the same time as later
                              // events on the loop.
                              new Thread(new Runnable() {
                                 @Override
                                 public void run() {
                                    listener.onTimeout(reason);
                                 }
                              }).start();
                           }
                           break;
                        case TERMINATE:
                           // The loop exits after this event; events still queued stay in the
                           // queue until the next shutdown() call clears them.
                           running = false;
                           break;
                     }
                  }
               }
            } catch (InterruptedException e) {
               // An interrupt ends the loop quietly and still reaches the reference reset below.
               logger.warn("Event loop interrupted:", e);
            } catch (Exception e) {
               logger.error("Exception in event loop:", e);
               // Any other exception is logged and rethrown, ending the thread without the reset
               // below; eventLoopThread stays set, but isAlive() is then false, so shutdown() can
               // start a new loop.
               throw e;
            }
            // Cleared by the loop itself so that shutdown() sees no running thread.
            eventLoopThread = null;

            logger.info("Exit NexoProtocolHandler");
         }
      });
      eventLoopThread.start();
   }

   @Override
   public final void disconnect() {
      logger.info("TerminalId: {}, Nexo protocol handler is uninitialising...", terminalInformation.getTerminalId());

      // Every busy session gets an abort through sendAbort directly, so the logged-out and
      // no-dialogue checks in abort() are skipped here.
      List<String> sessionsInProgress = sessions.getBusyKeys();
      if (!sessionsInProgress.isEmpty()) {
         // Stop on-going dialogues
         for (String ecrId : sessionsInProgress) {
            sendAbort(new AbortParameters.Builder()
                    .ecrId(ecrId)
                    .build());
         }
         // The aborts are only queued, and disconnectDevice below runs on this thread; the
         // one-second pause gives the loop time to write the aborts before the link is cut. With
         // no busy session there is no pause.
         pauseOneSecond();
      }
      // TERMINATE is queued after the aborts, so in FIFO order the loop handles them first and
      // then stops.
      enqueueEvent(new RequestContext(ProtocolEvent.TERMINATE, null, null));
      // The device is disconnected and the transport released right away on the caller's thread,
      // without waiting for the loop to reach TERMINATE.
      disconnectDevice();
      if (connection != null) {
         connection.release();
      }
   }

   private static void pauseOneSecond() {
      try {
         // An interrupt ends the pause early and is only logged; disconnect carries on either way.
         Thread.sleep(1000);
      } catch (InterruptedException e) {
         logger.warn("Interrupted while sleeping:", e);
      }
   }

   @Override
   public final synchronized void login(final LoginParameters loginParameters, final LoginResultListener loginResultListener) {
      boolean rejected = false;
      // Rejection needs both a busy session and a recorded request whose category is not Login.
      // For example, a session busy with a Payment request gets NotAllowed, while one busy with an
      // earlier Login goes on to send a new login.
      boolean otherDialogueInProgress = hasLoginDialogue(loginParameters.getEcrId())
              && sessions.getOrCreate(loginParameters.getEcrId()).getNexoRequest().MessageHeader.MessageCategory != MessageCategory.Login;
      if (otherDialogueInProgress) {
         LoginResponseHandler.sendLoginFailure(loginParameters, terminalInformation.getTerminalId(), loginResultListener, FailureErrorType.NotAllowed, null);
         rejected = true;
      } else if (terminalCapabilities.getConnectionInitiationType() == ConnectionInitiationType.TerminalInitiated
              && !connection.isOpen()) {
         LoginResponseHandler.sendLoginFailure(loginParameters, terminalInformation.getTerminalId(), loginResultListener, FailureErrorType.TemporaryUnavailable, null);
         rejected = true;
      }
      if (rejected) {
         logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start login request.", terminalInformation.getTerminalId(), loginParameters.getEcrId());
         return;
      }

      final NexoSaleToPOIRequest nexoRequest = LoginRequestBuilder.buildNexoLoginRequest(terminalInformation, loginParameters);
      // The request is recorded in the session before its SEND is queued, so a reply routed on the
      // loop thread can already find the request and its listener.
      sendRequest(nexoRequest, loginResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      final TimeoutListener timeoutListener = wrapTimeoutListener(loginParameters.getEcrId(), loginResultListener);
      // A SERVICE timer of 60 seconds, with the listener wrapped in a
      // ServiceDialogueTimeoutListener for this ECR's session.
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, loginParameters.getEcrId()));
   }

   @Override
   public final synchronized void logout(final LogoutParameters logoutParameters, final LogoutResultListener logoutResultListener) {
      // When isLoggedOut reports true the listener gets success immediately and nothing is sent to
      // the terminal.
      if (isLoggedOut(logoutParameters.getEcrId())) {
         // already logged out
         LogoutResultNotifier.notifySuccess(logoutParameters, terminalInformation.getTerminalId(), logoutResultListener);
         return;
      }

      boolean rejected = false;
      // Unlike most request methods, a logout during a busy or pending dialogue fails with Busy
      // rather than NotAllowed.
      if (hasDialogueInProgress(logoutParameters.getEcrId())) {
         // dialogue in progress
         LogoutResultNotifier.notifyFailure(logoutParameters, terminalInformation.getTerminalId(), logoutResultListener, FailureErrorType.Busy, null);
         rejected = true;
      }
      if (rejected) {
         logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start logout request.", terminalInformation.getTerminalId(), logoutParameters.getEcrId());
         return;
      }

      final NexoSaleToPOIRequest nexoRequest = MessageHeaderFactory.nexoLogoutRequest(terminalInformation, logoutParameters);
      sendRequest(nexoRequest, logoutResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      final TimeoutListener timeoutListener = wrapTimeoutListener(logoutParameters.getEcrId(), logoutResultListener);
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, logoutParameters.getEcrId()));
   }

   @Override
   public final synchronized void startTransaction(final TransactionParameters transactionParameters, TransactionResultListener transactionResultListener) {
      boolean rejected = false;
      // Logged-out is checked before dialogue-in-progress, so a session that meets both gets
      // LoggedOut.
      if (isLoggedOut(transactionParameters.getEcrId())) {
         PaymentResponseHandler.sendPaymentFailure(transactionParameters, terminalInformation.getTerminalId(), transactionResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(transactionParameters.getEcrId())) {
         // dialogue in progress
         PaymentResponseHandler.sendPaymentFailure(transactionParameters, terminalInformation.getTerminalId(), transactionResultListener, FailureErrorType.NotAllowed, null);
         rejected = true;
      }
      if (rejected) {
         logger.warn("TerminalId: {}, EcrId: {}, Not allowed to start transaction request.", terminalInformation.getTerminalId(), transactionParameters.getEcrId());
         return;
      }

      final NexoSaleToPOIRequest nexoRequest;
      // Purchase, Refund, OneTimeReservation and ReservationCompletion use the payment builder and
      // Reversal uses MessageHeaderFactory. Any other type throws UnsupportedOperationException
      // after the checks but before any session state is recorded or any message queued.
      switch (transactionParameters.getTransactionType()) {
         case Purchase:
         case Refund:
         case OneTimeReservation:
         case ReservationCompletion:
            nexoRequest = PaymentRequestBuilder.buildNexoPaymentRequest(terminalInformation, transactionParameters);
            break;
         case Reversal:
            nexoRequest = MessageHeaderFactory.nexoTransactionRequest(terminalInformation, transactionParameters);
            break;
         default:
            String msg = "Unhandled transaction type: " + transactionParameters.getTransactionType();
            logger.error(msg);
            throw new UnsupportedOperationException(msg);
      }
      sendRequest(nexoRequest, transactionResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      // Transactions use AbortOnTimeoutListener, which is given this handler and the session,
      // instead of the service wrapper that most other requests use.
      final TimeoutListener timeoutListener = createNexoTimeoutListener(transactionParameters.getEcrId(), transactionResultListener);
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, transactionParameters.getEcrId()));
   }

   @Override
   public final synchronized void runAdmin(final AdminParameters adminParameters, final AdminResultListener adminResultListener) {
      boolean rejected = false;
      // Same checks as startTransaction, but a rejection is reported to the listener without a
      // warning log.
      if (isLoggedOut(adminParameters.getEcrId())) {
         AdminResponseHandler.notifyFailure(adminParameters, terminalInformation.getTerminalId(), adminResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(adminParameters.getEcrId())) {
         // dialogue in progress
         AdminResponseHandler.notifyFailure(adminParameters, terminalInformation.getTerminalId(), adminResultListener, FailureErrorType.NotAllowed, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }

      final NexoSaleToPOIRequest nexoRequest = MessageHeaderFactory.nexoAdminRequest(terminalInformation, adminParameters);
      sendRequest(nexoRequest, adminResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      final TimeoutListener timeoutListener = wrapTimeoutListener(adminParameters.getEcrId(), adminResultListener);
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, adminParameters.getEcrId()));
   }

   @Override
   public final synchronized void reconcile(final ReconciliationParameters reconciliationParameters, final ReconciliationResultListener reconciliationResultListener) {
      boolean rejected = false;
      // Logged-out beats dialogue-in-progress; both rejections go to the listener through
      // ReconciliationResultNotifier and nothing is queued.
      if (isLoggedOut(reconciliationParameters.getEcrId())) {
         ReconciliationResultNotifier.notifyFailure(reconciliationParameters, terminalInformation.getTerminalId(), reconciliationResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(reconciliationParameters.getEcrId())) {
         // dialogue in progress
         ReconciliationResultNotifier.notifyFailure(reconciliationParameters, terminalInformation.getTerminalId(), reconciliationResultListener, FailureErrorType.NotAllowed, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }
      final NexoSaleToPOIRequest nexoRequest = ReconciliationMessageFactory.buildNexoReconciliationRequest(terminalInformation, reconciliationParameters);
      sendRequest(nexoRequest, reconciliationResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      final TimeoutListener timeoutListener =
            wrapTimeoutListener(reconciliationParameters.getEcrId(), reconciliationResultListener);
      sendMessage(json,
            createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, reconciliationParameters.getEcrId()));
   }

   @Override
   public final synchronized void getTransactionStatus(final TransactionStatusParameters transactionStatusParameters, final TransactionStatusResultListener transactionStatusResultListener) {
      boolean rejected = false;
      // Only the logged-out state is checked, so a status request is recorded and sent even while
      // another dialogue is busy or pending for the same ECR id.
      if (isLoggedOut(transactionStatusParameters.getEcrId())) {
         TransactionStatusResponseHandler.sendTransactionStatusFailure(transactionStatusParameters, terminalInformation.getTerminalId(), transactionStatusResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }

      final NexoSaleToPOIRequest nexoRequest = TransactionStatusMessageFactory.buildNexoTransactionStatusRequest(terminalInformation, transactionStatusParameters);
      sendRequest(nexoRequest, transactionStatusResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      final TimeoutListener timeoutListener = wrapTimeoutListener(transactionStatusParameters.getEcrId(), transactionStatusResultListener);
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, transactionStatusParameters.getEcrId()));
   }

   /**
    * {@inheritDoc}
    *
    * <p>Sends Abort request message and thus cancels the ongoing dialogue.</p>
    */
   @Override
   public final synchronized void abort(AbortParameters abortParameters) {
      final String ecrId = abortParameters.getEcrId();
      // The public abort sends only when the session is not logged out and a dialogue is busy or
      // pending; otherwise the abort is only logged, and no listener is told.
      if (isLoggedOut(ecrId)) {
         // logged out
         logger.warn("EcrId: {}, Abort discarded, logged out!", ecrId);
         return;
      } else if (!hasDialogueInProgress(ecrId)) {
         // no dialogue in progress
         logger.warn("EcrId: {}, Abort discarded, no dialogue in progress!", ecrId);
         return;
      }
      sendAbort(abortParameters);
   }

   private void sendAbort(AbortParameters abortParameters) {
      // The header of the dialogue being aborted is looked up first and passed to the abort
      // builder; it is null when the session is neither busy nor pending.
      final MessageHeader header = findMessageHeader(abortParameters.getEcrId());
      final NexoSaleToPOIRequest nexoAbortRequest = MessageHeaderFactory.nexoAbortRequest(terminalInformation, abortParameters, header);
      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoAbortRequest);

      // No timeout config, so an abort never arms a timer.
      sendMessage(json, (TimeoutConfig) null);
   }

   private MessageHeader findMessageHeader(String ecrId) {
      MessageHeader header = null;
      // A busy session uses the header of its main request and a pending one the header of its
      // follow-up request; when both hold, busy wins, and with neither the result is null.
      if (hasLoginDialogue(ecrId)) {
         header = sessions.getOrCreate(ecrId).getNexoRequest().MessageHeader;
      } else if (hasAbortableDialogue(ecrId)) {
         header = sessions.getOrCreate(ecrId).getNexoFollowUpRequest().MessageHeader;
      }
      return header;
   }

   @Override
   public final synchronized void requestInput(InputParameters inputParameters, InputResultListener inputResultListener) {
      boolean rejected = false;
      if (isLoggedOut(inputParameters.getEcrId())) {
         InputResultNotifier.notifyFailure(inputParameters, terminalInformation.getTerminalId(), inputResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(inputParameters.getEcrId())) {
         InputResultNotifier.notifyFailure(inputParameters, terminalInformation.getTerminalId(), inputResultListener, FailureErrorType.Busy, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }

      // Only Barcode input is handled. Every other input type is logged and reported to the
      // listener as UnavailableService.
      switch (inputParameters.getInputType()) {
         case Barcode:
            // Barcode input also needs the BarcodeScan capability; without it the listener gets
            // UnavailableService and no session state changes.
            if (!terminalCapabilities.supports(TerminalCapabilitiesType.BarcodeScan)) {
               InputResultNotifier.notifyFailure(inputParameters, terminalInformation.getTerminalId(), inputResultListener, FailureErrorType.UnavailableService, null);
               return;
            }

            final NexoSaleToPOIRequest nexoRequest = MessageHeaderFactory.nexoInputRequest(terminalInformation, inputParameters);
            // The session is looked up by the request header's SaleID, as in sendRequest, and the
            // request is stored as the follow-up request that findMessageHeader reads for pending
            // sessions.
            NexoRequestHolder session = sessions.getOrCreate(nexoRequest.MessageHeader.SaleID);
            session.setNexoFollowUpRequest(nexoRequest, inputResultListener);

            String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
            String ecrId = inputParameters.getEcrId();
            TimeoutListener timeoutListener =
              new DeviceDialogueTimeoutListener(sessions.getOrCreate(ecrId), inputResultListener);

            sendMessage(json,
                  createTimeoutCallback(DialogueType.DEVICE, 60, timeoutListener, inputParameters.getEcrId()));
            break;
         default:
            logger.warn("TerminalId: {}, EcrId: {}, Start Input of type {} is called, but not supported.",
                  terminalInformation.getTerminalId(), inputParameters.getEcrId(), inputParameters.getInputType());
            // Any input type other than Barcode is logged and reported as UnavailableService
            // without contacting the terminal.
            InputResultNotifier.notifyFailure(inputParameters, terminalInformation.getTerminalId(), inputResultListener, FailureErrorType.UnavailableService, null);
            break;
      }
   }

   @Override
   public final synchronized void print(final PrintParameters printParameters, final PrintResultListener printResultListener) {
      boolean rejected = false;
      if (isLoggedOut(printParameters.getEcrId())) {
         PrintResultNotifier.notifyFailure(printParameters, terminalInformation.getTerminalId(), printResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(printParameters.getEcrId())) {
         PrintResultNotifier.notifyFailure(printParameters, terminalInformation.getTerminalId(), printResultListener, FailureErrorType.Busy, null);
         rejected = true;
      } else if (!terminalCapabilities.supports(TerminalCapabilitiesType.PrinterDocument)) {
         PrintResultNotifier.notifyFailure(printParameters, terminalInformation.getTerminalId(), printResultListener, FailureErrorType.UnavailableService, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }

      NexoRequestHolder session = sessions.getOrCreate(printParameters.getEcrId());

      // Unlike the other requests, nothing is recorded or queued here; PrintDialogue gets the
      // session and this handler and does its own sending.
      new PrintDialogue(printParameters, terminalInformation, session, this, printResultListener).start();
   }

   @Override
   public final synchronized void readCardInfo(final CardInfoParameters cardInfoParameters, final CardInfoResultListener cardInfoResultListener) {
      boolean rejected = false;
      if (isLoggedOut(cardInfoParameters.getEcrId())) {
         // Rejections go to the listener as LoggedOut or NotAllowed, and nothing is recorded or
         // queued.
         CardInfoResponseHandler.notifyFailure(cardInfoParameters, terminalInformation.getTerminalId(), cardInfoResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(cardInfoParameters.getEcrId())) {
         // dialogue in progress
         CardInfoResponseHandler.notifyFailure(cardInfoParameters, terminalInformation.getTerminalId(), cardInfoResultListener, FailureErrorType.NotAllowed, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }

      final NexoSaleToPOIRequest nexoRequest = CardAcquisitionMessages.createNexoRequest(terminalInformation, cardInfoParameters);
      sendRequest(nexoRequest, cardInfoResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      // As with transactions, card reading uses AbortOnTimeoutListener, with a 60-second SERVICE
      // timer.
      final TimeoutListener timeoutListener = createNexoTimeoutListener(cardInfoParameters.getEcrId(), cardInfoResultListener);
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, cardInfoParameters.getEcrId()));
   }

   @Override
   public final synchronized void resetContext(final ResetContextParameters resetContextParameters, final ResetContextResultListener resetContextResultListener) {
      boolean rejected = false;
      if (isLoggedOut(resetContextParameters.getEcrId())) {
         // Rejections of a context reset are reported through EnableServiceResultNotifier.
         EnableServiceResultNotifier.notifyFailure(resetContextParameters, terminalInformation.getTerminalId(), resetContextResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(resetContextParameters.getEcrId())) {
         // dialogue in progress
         EnableServiceResultNotifier.notifyFailure(resetContextParameters, terminalInformation.getTerminalId(), resetContextResultListener, FailureErrorType.NotAllowed, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }

      // The request is recorded in the session before its SEND is queued, with a 60-second SERVICE
      // timer wrapped for this ECR's session.
      final NexoSaleToPOIRequest nexoRequest = MessageHeaderFactory.nexoResetContextRequest(terminalInformation, resetContextParameters);
      sendRequest(nexoRequest, resetContextResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      final TimeoutListener timeoutListener = wrapTimeoutListener(resetContextParameters.getEcrId(), resetContextResultListener);
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, resetContextParameters.getEcrId()));
   }

   @Override
   public final synchronized void inquireBalance(final BalanceInquiryParameters balanceInquiryParameters, final BalanceInquiryResultListener balanceInquiryResultListener) {
      boolean rejected = false;
      // Logged-out beats dialogue-in-progress; either way the listener is told and nothing is
      // queued.
      if (isLoggedOut(balanceInquiryParameters.getEcrId())) {
         BalanceInquiryResponseHandler.notifyFailure(balanceInquiryParameters, terminalInformation.getTerminalId(), balanceInquiryResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(balanceInquiryParameters.getEcrId())) {
         // dialogue in progress
         BalanceInquiryResponseHandler.notifyFailure(balanceInquiryParameters, terminalInformation.getTerminalId(), balanceInquiryResultListener, FailureErrorType.NotAllowed, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }

      // The usual sequence follows: build, record in the session, serialise, then queue with a
      // 60-second SERVICE timer.
      final NexoSaleToPOIRequest nexoRequest = MessageHeaderFactory.nexoBalanceInquiryRequest(terminalInformation, balanceInquiryParameters);
      sendRequest(nexoRequest, balanceInquiryResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      final TimeoutListener timeoutListener = wrapTimeoutListener(balanceInquiryParameters.getEcrId(), balanceInquiryResultListener);
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, balanceInquiryParameters.getEcrId()));
   }

   @Override
   public final synchronized void selectAccount(final AccountSelectionParameters accountSelectionParameters, final AccountSelectionResultListener accountSelectionResultListener) {
      boolean rejected = false;
      // Same rejection rules as the other service requests: LoggedOut first, then NotAllowed for a
      // busy or pending dialogue.
      if (isLoggedOut(accountSelectionParameters.getEcrId())) {
         AccountSelectionResponseHandler.notifyFailure(accountSelectionParameters, terminalInformation.getTerminalId(), accountSelectionResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(accountSelectionParameters.getEcrId())) {
         // dialogue in progress
         AccountSelectionResponseHandler.notifyFailure(accountSelectionParameters, terminalInformation.getTerminalId(), accountSelectionResultListener, FailureErrorType.NotAllowed, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }

      final NexoSaleToPOIRequest nexoRequest = MessageHeaderFactory.nexoAccountSelectionRequest(terminalInformation, accountSelectionParameters);
      sendRequest(nexoRequest, accountSelectionResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      final TimeoutListener timeoutListener = wrapTimeoutListener(accountSelectionParameters.getEcrId(), accountSelectionResultListener);
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, accountSelectionParameters.getEcrId()));
   }

   @Override
   public final synchronized void selectAccountOperation(final AccountOperationSelectionParameters selectAccountOperationParameters, final AccountOperationSelectionResultListener accountOperationSelectionResultListener) {
      boolean rejected = false;
      // Rejections of an account operation selection are reported through
      // AccountOperationSelectionResponseHandler.reportFailure.
      if (isLoggedOut(selectAccountOperationParameters.getEcrId())) {
         AccountOperationSelectionResponseHandler.reportFailure(selectAccountOperationParameters, terminalInformation.getTerminalId(), accountOperationSelectionResultListener, FailureErrorType.LoggedOut, null);
         rejected = true;
      } else if (hasDialogueInProgress(selectAccountOperationParameters.getEcrId())) {
         // dialogue in progress
         AccountOperationSelectionResponseHandler.reportFailure(selectAccountOperationParameters, terminalInformation.getTerminalId(), accountOperationSelectionResultListener, FailureErrorType.NotAllowed, null);
         rejected = true;
      }
      if (rejected) {
         return;
      }

      // The request is built by AccountSelectionMapper, then recorded, serialised and queued like
      // the other service requests.
      final NexoSaleToPOIRequest nexoRequest = AccountSelectionMapper.toNexoSaleRequest(terminalInformation, selectAccountOperationParameters);
      sendRequest(nexoRequest, accountOperationSelectionResultListener);

      final String json = NexoMessageEnvelopeConverter.convertRequestToJson(nexoRequest);
      final TimeoutListener timeoutListener = wrapTimeoutListener(selectAccountOperationParameters.getEcrId(), accountOperationSelectionResultListener);
      sendMessage(json, createTimeoutCallback(DialogueType.SERVICE, 60, timeoutListener, selectAccountOperationParameters.getEcrId()));
   }

   @Override
   public final void onDisconnect() {
      timeoutScheduler.cancelAll();
      sessions.terminateAll();
      notifyConnectionChanged(ConnectionChangedEventType.ConnectFailed);
   }

   @Override
   public final void onMessageReceived(Message message) {
      // Only decoding happens on the transport's thread; routing is left to the loop so that it is
      // ordered with queued sends and timeouts.
      String json = ByteUtils.decodeUtf8(message.getData());
      enqueueEvent(new RequestContext(ProtocolEvent.RECEIVE, json, null));
   }

   @Override
   public final void onConnectFailed() {
      // Queued as CONNECTION_CLOSED, so the cleanup and the Closed notification happen on the loop
      // thread after earlier events.
      enqueueEvent(new RequestContext(ProtocolEvent.CONNECTION_CLOSED, null, null));
   }

   /*
    * Notify 3rd party app listener of a connection status change.
    */
   private void notifyConnectionChanged(ConnectionChangedEventType eventType) {
      // The event is built, logged at warn level, then handed to the listener on its own thread.
      final ConnectionChangedEvent event = buildConnectionChangedEvent(eventType);
      logConnectionChanged(event);
      notifyApiListener(apiListener, event);
   }

   /*
    * Build connection changed event to be notified to 3rd party app listener.
    */
   private ConnectionChangedEvent buildConnectionChangedEvent(ConnectionChangedEventType eventType) {
      // Stamped with the current time and carrying both the full terminal information and its id.
      return new ConnectionChangedEvent.Builder()
            .timestamp(new Date())
            .terminalInformation(terminalInformation)
            .terminalId(terminalInformation.getTerminalId())
            .type(eventType)
            .build();
   }

   /*
    * Output connection changed log.
    */
   private static void logConnectionChanged(ConnectionChangedEvent event) {
      logger.warn("Terminal connection change: {}", event);
   }

   /*
    * Notify 3rd party app listener about connection changed event on separate thread.
    */
   private void notifyApiListener(final VimApiListener listener, final ConnectionChangedEvent event) {
      // notify the 3rd party app on a separate thread so that event loop is not blocked
      // on potential slow 3rd party app event handling
      if (listener == null) {
         logger.error("Unable to notify ECR about connection change: {}. No apiListener available", event.getType());
         return;
      }
      new Thread(new Runnable() {
         @Override
         public void run() {
            listener.onConnectionChangedEvent(event);
         }
      }).start();
   }

   @Override
   public final void onError(String message) {
      // Every transport error is reported as SendMessageToTerminalFailed, with the transport's
      // message text as details.
      final CommunicationErrorEvent event = new CommunicationErrorEvent.Builder()
            .terminalId(terminalInformation.getTerminalId())
            .timestamp(new Date())
            .details(message)
            .type(CommunicationErrorType.SendMessageToTerminalFailed)
            .build();
      logger.error("Terminal communication error: {}", event);

      // apiListener is read once into a local, so the null check and the callback thread use the
      // same listener even if setApiListener runs meanwhile.
      final VimApiListener listener = apiListener;
      // notify the 3rd party app on a separate thread so that event loop is not blocked
      // on potential slow 3rd party app event handling
      if (listener == null) {
         logger.error("Unable to notify ECR about failure to send message. No apiListener available: {}", event.getDetails());
         return;
      }

      new Thread(new Runnable() {
         @Override
         public void run() {
            listener.onCommunicationErrorEvent(event);
         }
      }).start();
   }

   /**
    * Wrap timeout listener with ServiceDialogueTimeoutListener for the given session.
    * @param sessionId  SessionId (aka. EcrId)
    * @param nextListener  Next (service) timeout listener
    * @return Service timeout listener
    */
   private TimeoutListener wrapTimeoutListener(String sessionId, TimeoutListener nextListener) {
      // The session is looked up when the wrapper is built, so the listener holds that session
      // object rather than looking it up again on timeout.
      return new ServiceDialogueTimeoutListener(sessions.getOrCreate(sessionId), nextListener);
   }

   /**
    * Create Nexo specific timeout listener for the given session.
    * @param ecrId  Ecr id of the session
    * @param nextListener  Next listener to be executed
    * @return AbortOnTimeoutListener
    */
   private TimeoutListener createNexoTimeoutListener(String ecrId, TimeoutListener nextListener) {
      // Besides the session and the next listener, the listener receives this handler and the
      // terminal information.
      return new AbortOnTimeoutListener(terminalInformation, ecrId, sessions.getOrCreate(ecrId), this, nextListener);
   }

   /**
    * Sets request and listener for service dialogue.
    * @param nexoRequest Nexo request.
    */
   private void sendRequest(NexoSaleToPOIRequest nexoRequest, ResultListener nexoRequestListener) {
      // The session is looked up by the request header's SaleID, not by an ecrId argument; the
      // request and its result listener are stored there for reply routing.
      sessions.getOrCreate(nexoRequest.MessageHeader.SaleID).setNexoRequest(nexoRequest, nexoRequestListener);
   }

   private boolean isLoggedOut(String ecrId) {
      // Every logged-out check in this class comes down to the session's isReady() result;
      // getOrCreate means a lookup for an unknown id also goes through the registry.
      return sessions.getOrCreate(ecrId).isReady();
   }

   private boolean hasDialogueInProgress(String ecrId) {
      // A dialogue counts as in progress when the session is busy (login or main request) or
      // pending (follow-up or abortable request).
      return hasLoginDialogue(ecrId) || hasAbortableDialogue(ecrId);
   }

   /**
    * Check if Login dialogue is in progress.
    * @return <code>true</code> if in progress. Otherwise <code>false</code>.
    */
   private boolean hasLoginDialogue(String ecrId) {
      return sessions.getOrCreate(ecrId).isBusy();
   }

   /**
    * Check if Abortable dialogue is in progress.
    * @return <code>true</code> if in progress. Otherwise <code>false</code>.
    */
   private boolean hasAbortableDialogue(String ecrId) {
      return sessions.getOrCreate(ecrId).isPending();
   }

   public static TimeoutConfig createTimeoutCallback(DialogueType dialogueType, int timeoutSec, TimeoutListener listener, String ecrId) {
      // A null listener gives a null config, which sendResponse ignores, so no timer is armed. For
      // example, (SERVICE, 60, l, "A") gives a config that fires after 60 s, while a timeout of 0
      // gives a config that is never scheduled.
      if (listener == null) {
         return null;
      }
      return new TimeoutConfig(dialogueType, timeoutSec, listener, ecrId);
   }

   @Override
   public final void sendTextInput(final MessageHeader theirHeader, final InputRequest inputRequest, final String textValue) {
      // A reply to the terminal's input request, built from the terminal's own header, with no
      // timeout.
      sendMessage(NexoMessageEnvelopeConverter.convertResponseToJson(
              InputResponses.createNexoTextResponse(theirHeader, inputRequest, textValue)), (TimeoutConfig) null);
   }

   @Override
   public final void sendSignatureInput(final MessageHeader theirHeader, final InputRequest inputRequest, Signature signature) {
      // The captured signature is sent back as the input response to the terminal's request; no
      // timer is armed.
      sendMessage(NexoMessageEnvelopeConverter.convertResponseToJson(
              InputResponses.createNexoSignatureResponse(theirHeader, inputRequest, signature)), (TimeoutConfig) null);
   }

   @Override
   public final void sendConfirmation(final MessageHeader theirHeader, final InputRequest inputRequest, ConfirmType confirmType) {
      // The confirmation is wrapped in an input response for the terminal's request and queued
      // without a timeout.
      sendMessage(NexoMessageEnvelopeConverter.convertResponseToJson(
              InputResponses.createNexoConfirmResponse(theirHeader, inputRequest, confirmType)), (TimeoutConfig) null);
   }

   @Override
   public final void sendInputCancel(final MessageHeader theirHeader, final InputRequest inputRequest, String optionalRefusalReason) {
      // Cancelling input is sent as an error response with ErrorCondition.Cancel and the optional
      // refusal reason.
      sendMessage(NexoMessageEnvelopeConverter.convertResponseToJson(
              InputResponses.createNexoErrorResponse(theirHeader, inputRequest, ErrorCondition.Cancel, optionalRefusalReason)), (TimeoutConfig) null);
   }

   @Override
   public final void sendPrintSuccess(final MessageHeader theirHeader, final PrintRequest printRequest) {
      // A success response to the terminal's print request, queued without a timer.
      sendMessage(NexoMessageEnvelopeConverter.convertResponseToJson(
              PrintResponseFactory.buildNexoPrintResponse(theirHeader, printRequest)), (TimeoutConfig) null);
   }

   @Override
   public final void sendPrintFailure(final MessageHeader theirHeader, final PrintRequest printRequest) {
      // A failed print is always reported as DeviceOut with the same fixed text, whatever the
      // cause on the ECR side.
      sendMessage(NexoMessageEnvelopeConverter.convertResponseToJson(PrintResponseFactory.buildNexoErrorPrintResponse(
              theirHeader, printRequest, ErrorCondition.DeviceOut, "Printer is temporary out of service: ECR software failed to complete print")),
              (TimeoutConfig) null);
   }

   @Override
   public final void sendMessage(String json, TimeoutConfig timeoutConfig) {
      // Only queues a SEND event and returns at once; the timer and the write happen later on the
      // loop thread, so this can be called from any thread.
      RequestContext event = createSendEvent(json, timeoutConfig);
      enqueueEvent(event);
   }

   private static RequestContext createSendEvent(String json, TimeoutConfig timeoutConfig) {
      return new RequestContext(ProtocolEvent.SEND, json, timeoutConfig);
   }

   /**
    * Schedule timeout timer for given timeout config.
    */
   @Override
   public final void sendResponse(TimeoutConfig timeoutConfig) {
      //schedule timeout timer only if timeout config and listener exist & timeout not 0
      if (timeoutConfig != null
              && timeoutConfig.getTimeoutSeconds() > 0
              && timeoutConfig.getListener() != null) {

         // Captured because inside the TimerTask "this" refers to the task, not the handler.
         final NexoProtocolHandler handler = this;
         timeoutScheduler.scheduleTimer(timeoutConfig, new TimerTask() {
            @Override
            public void run() {
               try {
                  RequestContext timeoutEvent = new RequestContext(ProtocolEvent.TIMEOUT, null, timeoutConfig);
                  // The timer thread only queues the event, so the timeout itself is handled on
                  // the loop thread in order with other events.
                  handler.enqueueEvent(timeoutEvent);
               } catch (Exception e) {
                  // An exception while queuing is only logged, so it does not escape into the
                  // timer's thread.
                  logger.error("OnTimeout Exception: ", e);
               }
            }
         });
      }
   }

   @Override
   public final void setDialogueType(DialogueType dialogueType) {
      // Only cancels the timer registered for this dialogue type; nothing else is changed.
      timeoutScheduler.cancelTimer(dialogueType);
   }

   @Override
   public final void setDialogueTimeout(DialogueType dialogueType, int timeoutSec) {
      // Restarts the timer of this dialogue type with the given number of seconds.
      timeoutScheduler.restartTimer(dialogueType, timeoutSec);
   }

   @Override
   public final void disconnectDevice() {
      // Runs directly on the caller's thread, not through the queue, so it can overtake SEND
      // events that are still queued.
      connection.disconnect();
   }

   @Override
   public final void resumeKeepAlive() {
      // Forwarded to the transport.
      connection.resumeKeepAlive();
   }

   @Override
   public final void pauseKeepAlive() {
      // Forwarded to the transport.
      connection.pauseKeepAlive();
   }

   private void enqueueEvent(RequestContext event) {
      // Null events are dropped here because the queue does not accept null.
      if (event == null) return;
      try {
         eventQueue.put(event);
      } catch (InterruptedException e) {
         // If interrupted while putting, the event is logged and lost; the caller is not told.
         logger.error("Failed to put event in queue:", e);
      }
   }
}

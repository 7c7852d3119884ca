/*
 * Routes a terminal EventNotification by its EventToNotify value. Most values become a public
 * event object built from the header ids, the notification timestamp and its details; the event is
 * logged and delivered to the given VimApiListener on a new thread. Abort is forwarded to
 * InputRequestNotifier, which informs the session's input listener. BeginSleep and EndSleep only
 * pause or resume the EcrResponder keep-alive. StopAssistance and Completed are only logged, and
 * any other value passes through without action. For SaleWakeUp, two helper methods turn the
 * vendor event data into account search criteria.
 */
package com.solralio.vim.internal.protocol.dispatch;

import com.solralio.vim.api.common.account.AccountSearchCriteria;
import com.solralio.vim.api.common.account.AccountStatusType;
import com.solralio.vim.api.events.AccountSearchEvent;
import com.solralio.vim.api.events.BarcodeScanEvent;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CardEventType;
import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.events.CommunicationErrorType;
import com.solralio.vim.api.events.MaintenanceEvent;
import com.solralio.vim.api.events.MaintenanceEventType;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.converters.MessageTextUtils;
import com.solralio.vim.internal.mapping.InputResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event.EventNotification;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event.EventToNotify;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for dispatching events to the ECR.
 */
public class EventNotifier {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventNotifier.class);

    private EventNotifier() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The session is used only on the Abort path, and the responder only for the sleep events; the
     * listener receives every other user-facing event. The notification and header are
     * dereferenced directly, so both must be non-null.
     */
    public static void dispatch(
            final DialogueSession session,
            final MessageHeader messageHeader,
            final EventNotification notification,
            final VimApiListener listener,
            final EcrResponder responder
    ) {
        final EventToNotify eventToNotify = notification.EventToNotify;
        // Switching on a null enum would throw NullPointerException, so a notification without an
        // event type is logged and discarded before the switch.
        if (eventToNotify == null) {
            LOGGER.error("TerminalId: {}, EcrId: {}, Invalid EventNotification received. Discarding message.",
                    messageHeader.POIID, messageHeader.SaleID);
            return;
        }

        switch (eventToNotify) {
            case Abort:
                LOGGER.info("TerminalId: {}, EcrId: {}, Terminal Abort event", messageHeader.POIID, messageHeader.SaleID);
                // Abort carries no payload of its own. dispatchAbort checks the session for an
                // InputRequestListener and notifies it on a separate thread, so this branch does
                // not use the listener argument.
                InputRequestNotifier.dispatchAbort(session, messageHeader.SaleID, messageHeader.POIID);
                break;

            case BarcodeScanned:
                final BarcodeScanEvent barcodeScanEvent = new BarcodeScanEvent.Builder()
                        .ecrId(messageHeader.SaleID)
                        .terminalId(messageHeader.POIID)
                        .timestamp(notification.TimeStamp)
                        .barcode(InputResultMapper.mapBarcode(notification._vf_EventData.OutputBarcode, messageHeader))
                        .build();
                LOGGER.info("TerminalId: {}, EcrId: {}, Barcode scan event: {}",
                        barcodeScanEvent.getTerminalId(), barcodeScanEvent.getEcrId(), barcodeScanEvent);

                // Running the listener on a fresh thread lets dispatch return without waiting for
                // listener code. Because every event gets its own thread, the order in which
                // events are delivered is not guaranteed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBarcodeScanEvent(barcodeScanEvent);
                    }
                }).start();
                break;

            // These six protocol values share one public event class. They differ only in
            // MaintenanceEventType, which the nested switch maps one to one by name.
            case BeginMaintenance:
            case EndMaintenance:
            case Shutdown:
            case Initialised:
            case OutOfOrder:
            case SecurityAlarm:
                final MaintenanceEventType eventType;
                switch (eventToNotify) {
                    case BeginMaintenance:
                        eventType = MaintenanceEventType.BeginMaintenance;
                        break;

                    case EndMaintenance:
                        eventType = MaintenanceEventType.EndMaintenance;
                        break;

                    case Shutdown:
                        eventType = MaintenanceEventType.Shutdown;
                        break;

                    case Initialised:
                        eventType = MaintenanceEventType.Initialised;
                        break;

                    case OutOfOrder:
                        eventType = MaintenanceEventType.OutOfOrder;
                        break;

                    case SecurityAlarm:
                        eventType = MaintenanceEventType.SecurityAlarm;
                        break;

                    // The outer case labels let only the six values above reach this switch, so
                    // this branch is not taken from there. It exists so that the final eventType
                    // is definitely assigned, which a switch statement over an enum without a
                    // default does not guarantee.
                    default:
                        eventType = null;
                        break;
                }

                final MaintenanceEvent maintenanceEvent = new MaintenanceEvent.Builder()
                        .ecrId(messageHeader.SaleID)
                        .terminalId(messageHeader.POIID)
                        .timestamp(notification.TimeStamp)
                        .type(eventType)
                        .details(notification.EventDetails)
                        .build();
                LOGGER.info("TerminalId: {}, EcrId: {}, Maintenance event: {}",
                        maintenanceEvent.getTerminalId(), maintenanceEvent.getEcrId(), maintenanceEvent);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTerminalMaintenanceEvent(maintenanceEvent);
                    }
                }).start();
                break;

            case CardInserted:
            case CardRemoved:
                final CardEvent cardEvent = new CardEvent.Builder()
                        .ecrId(messageHeader.SaleID)
                        .terminalId(messageHeader.POIID)
                        .timestamp(notification.TimeStamp)
                        .type((notification.EventToNotify == EventToNotify.CardInserted) ? CardEventType.CardInserted : CardEventType.CardRemoved)
                        .build();
                LOGGER.info("TerminalId: {}, EcrId: {}, Card event: {}",
                        cardEvent.getTerminalId(), cardEvent.getEcrId(), cardEvent);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCardEvent(cardEvent);
                    }
                }).start();
                break;

            // A Reject is reported as a CommunicationErrorEvent of type MessageRejectedByTerminal
            // that carries the event details. The rejected message text goes only into the log,
            // not to the listener.
            case Reject:
                final CommunicationErrorEvent communicationErrorEvent = new CommunicationErrorEvent.Builder()
                        .ecrId(messageHeader.SaleID)
                        .terminalId(messageHeader.POIID)
                        .timestamp(notification.TimeStamp)
                        .type(CommunicationErrorType.MessageRejectedByTerminal)
                        .details(notification.EventDetails)
                        .build();

                final String rejectedMessage = notification.RejectedMessage;
                final String truncateRejectedMessage;
                // A missing RejectedMessage is logged as an empty string. Otherwise the text goes
                // through MessageTextUtils.truncate, and ByteUtils.decodeUtf8 decodes that result
                // before it is logged.
                if (rejectedMessage != null) {
                    truncateRejectedMessage = ByteUtils.decodeUtf8(MessageTextUtils.truncate(rejectedMessage, 0));
                } else {
                    truncateRejectedMessage = "";
                }

                // This branch logs at error level, unlike the other events, and uses the raw
                // header ids rather than the event getters.
                LOGGER.error("TerminalId: {}, EcrId: {}, Communication error event: {}. Rejected message: '{}'",
                        messageHeader.POIID, messageHeader.SaleID, communicationErrorEvent, truncateRejectedMessage);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCommunicationErrorEvent(communicationErrorEvent);
                    }
                }).start();
                break;

            case BeginSleep:
                LOGGER.info("TerminalId: {}, EcrId: {}, Terminal BeginSleep event", messageHeader.POIID, messageHeader.SaleID);
                // BeginSleep pauses the keep-alive and EndSleep resumes it.
                responder.pauseKeepAlive();
                break;

            case EndSleep:
                LOGGER.info("TerminalId: {}, EcrId: {}, Terminal EndSleep event", messageHeader.POIID, messageHeader.SaleID);
                responder.resumeKeepAlive();
                break;

            // StopAssistance and Completed reach no listener; they are only recorded in the log.
            case StopAssistance:
                LOGGER.info("TerminalId: {}, EcrId: {}, Received StopAssistance event, but it's not necessary to handle",
                        messageHeader.POIID, messageHeader.SaleID);
                break;

            case Completed:
                LOGGER.info("TerminalId: {}, EcrId: {}, Received Completed event. " +
                        "Message processing was complete before the terminal received AbortRequest",
                        messageHeader.POIID, messageHeader.SaleID);
                break;

            case SaleWakeUp:
                final AccountSearchEvent accountSearchEvent = new AccountSearchEvent.Builder()
                        .ecrId(messageHeader.SaleID)
                        .terminalId(messageHeader.POIID)
                        .timestamp(notification.TimeStamp)
                        .accountSearchCriteria(buildAccountSearchCriteria(notification))
                        .build();
                LOGGER.info("TerminalId: {}, EcrId: {}, Account search event: {}",
                        accountSearchEvent.getTerminalId(), accountSearchEvent.getEcrId(), accountSearchEvent);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAccountSearchEvent(accountSearchEvent);
                    }
                }).start();
                break;

            // Any other EventToNotify value is ignored without logging.
            default:
        }
    }

    /**
     * Returns null when EventDetails is missing, so the SaleWakeUp event then carries no criteria
     * at all. Otherwise EventDetails becomes the account id search string. The optional vendor
     * criteria add an operator id and status filters: for example, statuses [Open, Closed] give
     * two addAccountStatus calls in that order.
     */
    private static AccountSearchCriteria buildAccountSearchCriteria(final EventNotification eventNotification) {
        if (eventNotification.EventDetails == null) {
            return null;
        }

        final AccountSearchCriteria.Builder accountSearchCriteriaBuilder = new AccountSearchCriteria.Builder()
                .accountIdSearchString(eventNotification.EventDetails);

        // Without the vendor block or its criteria, the result holds only the search string.
        if (eventNotification._vf_EventData == null ||
            eventNotification._vf_EventData.AccountSearchCriteria == null) {
            return accountSearchCriteriaBuilder.build();
        }

        accountSearchCriteriaBuilder.operatorId(eventNotification._vf_EventData.AccountSearchCriteria.OperatorID);

        final AccountStatus[] accountStatuses = eventNotification._vf_EventData.AccountSearchCriteria.AccountStatus;
        if (accountStatuses != null) {
            // Each status is converted on its own. A null or unrecognised entry becomes null and
            // is still passed to addAccountStatus, so how it is handled depends on the builder.
            for (AccountStatus tempAccountStatus : accountStatuses) {
                accountSearchCriteriaBuilder.addAccountStatus(toAccountStatusType(tempAccountStatus));
            }
        }

        return accountSearchCriteriaBuilder.build();
    }

    /**
     * Maps the transport AccountStatus to the public enum by name. A null input, or any value
     * other than Open, Locked or Closed, gives null.
     */
    private static AccountStatusType toAccountStatusType(final AccountStatus accountStatus) {
        if (accountStatus == null) {
            return null;
        }

        switch (accountStatus) {
            case Open:
                return AccountStatusType.Open;

            case Locked:
                return AccountStatusType.Locked;

            case Closed:
                return AccountStatusType.Closed;

            default:
                return null;
        }
    }
}

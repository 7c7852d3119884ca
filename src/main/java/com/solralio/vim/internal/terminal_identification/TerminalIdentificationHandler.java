/*
 * Runs the terminal identification exchange for one transport connection on a single worker
 * thread. Transport callbacks and the listener's accept or reject decision become events on a
 * blocking queue, and only the worker acts on them, so running and slotHeld are plain fields. A
 * received request is parsed, its protocols are negotiated and a TerminalInformation is built.
 * Unless the terminal was already accepted, a TerminalCounter slot is taken before the listener
 * gets the terminal with a callback. Accept sends a success response and hands over the
 * connection. Reject and connection close return any held slot, and a TERMINATE event ends the
 * loop.
 */
package com.solralio.vim.internal.terminal_identification;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.TerminalSubDevice;
import com.solralio.vim.api.terminal_information.TerminalSubDeviceType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.core.ProtocolVersions;
import com.solralio.vim.internal.core.TerminalCounter;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.converters.SignatureConverter;
import com.solralio.vim.internal.mapping.TerminalDetails;
import com.solralio.vim.internal.transport.ConnectionListener;
import com.solralio.vim.internal.transport.Message;
import com.solralio.vim.internal.transport.SocketEndpoint;
import com.solralio.vim.internal.transport.Transport;
import com.solralio.vim.internal.terminal_identification.json.TIPMessageEnvelopeConverter;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.TIPMessageEnvelope;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.common.TIPProtocol;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.POIIdentificationRequest;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.TIPSubDevice;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.request.TIPSubDeviceType;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.POIIdentificationResponse;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPErrorCondition;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPResponse;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.TIPResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalIdentificationHandler implements ConnectionListener {

    private static final Logger logger = LoggerFactory.getLogger(TerminalIdentificationHandler.class);

    /**
     * Hands events from transport and decision threads to the worker in FIFO order;
     * LinkedBlockingQueue built without a capacity has no practical limit, so put does not wait
     * for space.
     */
    private final BlockingQueue<TerminalDetails> eventQueue;

    private final Transport connection;

    /**
     * Read and cleared only on the worker thread; only a TERMINATE event makes it false.
     */
    private boolean running = true;

    /**
     * Only the worker thread reads or writes this flag; true while a counter slot taken for this
     * connection awaits the listener's decision.
     */
    private boolean slotHeld = false;

    private final IdentificationListener listener;

    /**
     *  Constructor.
     * @param connection TCP connection
     * @param listener Identification listener
     */
    public TerminalIdentificationHandler(Transport connection, IdentificationListener listener) {
        this.eventQueue = new LinkedBlockingQueue<>();
        this.connection = connection;

        this.listener = listener;


        // Registers itself so that messages, disconnects and errors from the transport all become
        // queued events.
        connection.setListener(this);
    }


    /**
     *  Call when the terminal is accepted.
     * @param terminal accepted terminal
     */
    public final void acceptTerminal(TerminalInformation terminal) {
        // Called from TerminalDecisionCallback on whatever thread the listener uses; the terminal
        // travels in the event so the worker can build the success response.
        enqueueEvent(new TerminalDetails(EventType.TERMINAL_ACCEPT, null, terminal));
    }

    /**
     *  Call when the terminal is rejected.
     */
    public final void rejectTerminal() {
        enqueueEvent(new TerminalDetails(EventType.TERMINAL_REJECT, null, null));
    }

    /**
     *  Start new thread and process events from the
     *  TerminalIdentificationHandler message queue.
     */
    public final void start() {
        // One thread per start call runs the whole loop, and every processing method below runs
        // only on it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                logger.info("Start TerminalIdentificationHandler");
                // The transport is started from the worker itself, just before the first take;
                // events raised meanwhile wait in the queue.
                connection.start();
                try {
                    while(running) {
                        TerminalDetails event;
                        try {
                            event = eventQueue.take();
                        } catch (InterruptedException e) {
                            // An interrupt ends the loop at once and leaves unprocessed events in
                            // the queue.
                            logger.warn("Event loop interrupted:", e);
                            break;
                        }
                        if(null == event) continue;
                        // getTerminalIdentification holds the event type and getTerminalId the
                        // load, which for RECEIVE is the received JSON text.
                        logger.debug("Handle event: Type: {}, Load: {}",event.getTerminalIdentification(), event.getTerminalId());
                        switch (event.getTerminalIdentification()) {
                            case TERMINAL_ACCEPT:
                                onTerminalAccept(event.getTerminalInformation());
                                break;

                            case TERMINAL_REJECT:
                                onTerminalReject(event.getTerminalInformation());
                                break;

                            case SEND_FAILED:
                                onSendFailed(event.getTerminalInformation());
                                break;

                            case RECEIVE:
                                processReceivedMessage(event.getTerminalId());
                                break;

                            case CONNECTION_CLOSED:
                                onConnectionClosed(event.getTerminalInformation());
                                break;

                            case TERMINATE:
                                // Ends the loop at the next check, so events still queued behind
                                // this one are never handled.
                                running = false;
                        }
                    }
                } catch (Exception e) {
                    // A runtime exception, such as the IllegalStateException from protocol choice,
                    // is logged and rethrown, so the thread dies without the exit log line.
                    logger.error("Exception in event loop:", e);
                    throw e;
                }
                logger.info("Exit TerminalIdentificationHandler");
            }
        });
        thread.start();
    }

    @Override
    public final void onConnectFailed() {
        // Only logged: no event is queued, so the worker keeps waiting on the queue.
        logger.error("TerminalIdentificationHandler onConnectFailed!");
    }

    @Override
    public final void onMessageReceived(Message message) {
        // Decoding happens on the transport's thread; the worker receives only the text.
        String requestJson = ByteUtils.decodeUtf8(message.getData());
        enqueueEvent(new TerminalDetails(EventType.RECEIVE, requestJson, null));
    }

    @Override
    public final void onDisconnect() {
        enqueueEvent(new TerminalDetails(EventType.CONNECTION_CLOSED, null, null));
    }

    @Override
    public final void onError(String errorMsg) {
        // errorMsg is not passed on; every transport error is handled as SEND_FAILED.
        enqueueEvent(new TerminalDetails(EventType.SEND_FAILED, null, null));
    }

    /**
     * A null event is dropped; if the calling thread is interrupted while putting, the event is
     * lost and only logged.
     */
    private void enqueueEvent(TerminalDetails details) {
        if(null == details) return;
        try {
            eventQueue.put(details);
        } catch (InterruptedException e) {
            logger.error("Failed to put event in queue:", e);
        }
    }

    /**
     * Paths that give up before the listener is notified return without queuing TERMINATE, so the
     * loop keeps running until a later CONNECTION_CLOSED, SEND_FAILED or TERMINATE event.
     */
    private void processReceivedMessage(String msgJson) {
        if(null == msgJson) {
            logger.error("Discarding RECEIVE event with no load");
            return;
        }

        // convert -> validation, conversion
        TIPMessageEnvelope envelope = TIPMessageEnvelopeConverter.convertJsonToTIPEnvelope(msgJson);
        // A malformed envelope gets a MessageFormat failure response, sent before disconnect so it
        // still goes out on the open connection.
        if(null == envelope || !envelope.isValid()) {
            logger.error("Invalid TIP message received. Message: {}", msgJson);
            sendErrorResponse(TIPErrorCondition.MessageFormat);
            connection.disconnect();
            return;
        }
        // A well-formed message that is not a request gets no response; the connection is simply
        // dropped.
        if(!envelope.isRequest()) {
            logger.error("Unexpected TIP message received. Message: {}", msgJson);
            connection.disconnect();
            return;
        }

        // Checked after parsing and before any slot is taken: on a closed connection the request
        // is dropped with no response and no listener call.
        if (!connection.isOpen()) {
            logger.warn("Connection already closed. Discarding received TIP request.");
            return;
        }

        POIIdentificationRequest request = envelope.getRequest();

        // ProtocolVersion:
        // 1. extract protocol from "Protocol" element (if any) -> save in list (if valid)
        // 2. extract protocols from "SupportedProtocols" element:
        //    2.1 save values (if valid, avoid duplicates)
        // 3. keep only supported versions
        List<MessageHeaderFactory> protocols = new ArrayList<>();

        // The single Protocol element goes in first, so it keeps its place even if
        // SupportedProtocols repeats it.
        MessageHeaderFactory deprecatedProtocol = convertProtocol(request.Protocol);
        if(null != deprecatedProtocol) {
            protocols.add(deprecatedProtocol);
        }

        if(null != request.SupportedProtocols) {
            for(TIPProtocol supportedProtocol : request.SupportedProtocols) {
                MessageHeaderFactory protocol = convertProtocol(supportedProtocol);
                // Duplicates are judged by MessageHeaderFactory equality, and unusable entries
                // come back null and are skipped; Protocol A with SupportedProtocols [A, B, bad]
                // gives [A, B].
                if(null != protocol && !protocols.contains(protocol)) {
                    protocols.add(protocol);
                }
            }
        }

        List<MessageHeaderFactory> common = new ArrayList<>(protocols);
        // Keeps the offered order but drops versions missing from ProtocolVersions.VERSIONS; [A,
        // B] with only B supported leaves [B].
        common.retainAll(Arrays.asList(ProtocolVersions.VERSIONS));

        if(common.isEmpty()) {
            logger.error("TIP request with no supported protocols received.");
            sendErrorResponse(TIPErrorCondition.UnavailableService);
            connection.disconnect();
            return;
        }

        // choose one of the protocols
        MessageHeaderFactory chosenProtocol;
        // Preference is fixed rather than taken from the offer order: VF_NEXO_RETAILER_VERSION
        // wins whenever present, otherwise EPAS_VERSION.
        if (common.contains(ProtocolVersions.VF_NEXO_RETAILER_VERSION)) {
            chosenProtocol = ProtocolVersions.VF_NEXO_RETAILER_VERSION;
        } else if (common.contains(ProtocolVersions.EPAS_VERSION)){
            chosenProtocol = ProtocolVersions.EPAS_VERSION;
        } else {
            // Reached if no supported version left is either of these two; the exception leaves
            // the event loop and ends the worker thread.
            throw new IllegalStateException("Error choosing protocol");
        }

        TerminalInformation terminal = null;


        // construct terminal device
        SocketEndpoint endpoint = connection.getEndpoint();
        // The terminal opened this connection, so it is recorded as terminal-initiated and
        // persistent at the transport endpoint's address.
        terminal = new TerminalInformation.Builder()
                .serialNumber(request.POITerminal.POISerialNumber)
                .terminalId(request.POITerminal.POIID)
                .protocolName(chosenProtocol.getProtocolName())
                .protocolVersion(chosenProtocol.getProtocolVersion())
                .subDevices(convertSubDevices(request.POITerminal.SubDevice))
                .terminalConnection(new TcpTerminalConnection.Builder()
                        .socketAddress(endpoint.getAddress())
                        .connectionInitiationType(ConnectionInitiationType.TerminalInitiated)
                        .connectionManagementType(ConnectionManagementType.ConnectionPersistent)
                                .build())
                .build();

        if(null == terminal) {
            logger.error("Failed to identify terminal. TerminalInformation is null");
            connection.disconnect();
            return;
        }

        // An already accepted terminal is offered again without taking a slot, so slotHeld stays
        // false and neither accept nor reject of this request changes the counter.
        if(listener.isTerminalAlreadyAccepted(terminal)) {
            logger.warn("Terminal reconnect: {}", terminal.getSerialNumber());
            notifyIdentificationReceived(listener, terminal);
            return;
        }

        // When no slot is free the terminal is refused before the listener ever sees it.
        if(!TerminalCounter.tryAcquire()) {
            sendErrorResponse(TIPErrorCondition.Refusal);
            connection.disconnect();
            return;
        }
        // From here until accept, reject or close, this connection holds one counter slot.
        slotHeld = true;

        // notify listener
        notifyIdentificationReceived(listener, terminal);

    }

    /**
     * A null p, or any exception from building the factory, is treated as an unusable protocol and
     * yields null.
     */
    private static MessageHeaderFactory convertProtocol(TIPProtocol p) {
        if (null == p) return null;
        try {
            return new MessageHeaderFactory
                    .Builder()
                    .protocolName(p.Name)
                    .protocolVersion(p.Version)
                    .build();
        } catch (Exception e) {
            logger.warn("Discarding invalid protocol: '{} {}'", p.Name, p.Version);
            return null;
        }
    }

    /**
     * Invalid entries are skipped one by one instead of failing the request; [Hardware "A",
     * Logical "", null] yields one Hardware device with ID A, and null or empty input gives an
     * immutable empty list.
     */
    private List<TerminalSubDevice> convertSubDevices(TIPSubDevice[] subDevices) {
        if(null == subDevices || subDevices.length == 0) return Collections.emptyList();

        List<TerminalSubDevice> deviceList = new ArrayList<>(subDevices.length);
        for(TIPSubDevice subDevice : subDevices) {
            if(isValidSubDevice(subDevice)) {
                TerminalSubDevice tsd = convertSubDevice(subDevice);
                deviceList.add(tsd);
            } else {
                logger.warn("Invalid subDevice received in TIP request");
            }
        }
        return deviceList;
    }

    /**
     * Requires a non-null Type and a non-empty ID; an ID made of spaces still passes.
     */
    private static boolean isValidSubDevice(TIPSubDevice subDevice) {
        return subDevice != null &&
                null != subDevice.Type &&
                null != subDevice.ID &&
                !subDevice.ID.isEmpty();
    }

    private TerminalSubDevice convertSubDevice(TIPSubDevice subDevice) {
        return new TerminalSubDevice(convertSubDeviceType(subDevice.Type), subDevice.ID);
    }

    /**
     * Any TIPSubDeviceType other than Hardware and Logical maps to Unknown.
     */
    private static TerminalSubDeviceType convertSubDeviceType(TIPSubDeviceType type) {
        if(null == type) return TerminalSubDeviceType.Unknown;
        switch (type) {
            case Hardware:  return TerminalSubDeviceType.Hardware;
            case Logical:   return TerminalSubDeviceType.Logical;
            default:        return TerminalSubDeviceType.Unknown;
        }
    }

    /**
     * The listener gets a SignatureConverter bundling the terminal with a callback bound to this
     * handler; its decision returns later as a queued event, possibly from another thread.
     */
    private void notifyIdentificationReceived(IdentificationListener listener,
                                                     TerminalInformation terminalInfo) {
        SignatureConverter identificationResult = createIdentificationResult(terminalInfo);
        listener.onTerminalIdentificationReceived(identificationResult);
    }

    private SignatureConverter createIdentificationResult(TerminalInformation terminalInfo) {
        DecisionCallback callback = new TerminalDecisionCallback(terminalInfo, this);
        return new SignatureConverter(terminalInfo, callback);
    }

    /**
     * Clearing slotHeld without releasing keeps the slot counted for the accepted terminal, and
     * stops a CONNECTION_CLOSED handled before TERMINATE from releasing it.
     */
    private void onTerminalAccept(TerminalInformation terminal) {
        slotHeld = false;
        String response = buildSuccessResponse(terminal);

        sendResponse(response);

        // The success response goes out before the connection is handed to the listener, and the
        // TERMINATE that follows stops this handler from acting on later events.
        listener.onTerminalIdentificationFinished(terminal, connection);

        enqueueTerminate();
    }

    /**
     * The protocol echoed to the terminal is the one negotiated in processReceivedMessage, read
     * back from the terminal's protocol name and version.
     */
    private static String buildSuccessResponse(TerminalInformation terminal) {
        POIIdentificationResponse response = new POIIdentificationResponse();
        response.Response = new TIPResponse();
        response.Response.Result = TIPResult.Success;

        // chosen protocol:
        response.ChosenProtocol = new TIPProtocol();
        response.ChosenProtocol.Name = terminal.getProtocolName();
        response.ChosenProtocol.Version = terminal.getProtocolVersion();

        return TIPMessageEnvelopeConverter.convertTIPResponseToJson(response);
    }

    /**
     * Returns the slot only if this request took one; the reconnect path for an already accepted
     * terminal never takes one.
     */
    private void onTerminalReject(@SuppressWarnings("unused") TerminalInformation terminal) {
        if (slotHeld) {
            slotHeld = false;
            TerminalCounter.release();
        }
        sendErrorResponse(TIPErrorCondition.Refusal);
        // No TERMINATE is queued here; the loop waits for a later close, send failure or terminate
        // event.
        connection.disconnect();
    }

    private void sendErrorResponse(TIPErrorCondition condition) {
        String response = buildFailureResponse(condition);
        sendResponse(response);
    }

    /**
     * A failure response carries only Result Failure and the given ErrorCondition, with no
     * ChosenProtocol.
     */
    private static String buildFailureResponse(TIPErrorCondition condition) {
        POIIdentificationResponse response = buildFailureResponse();
        response.Response = new TIPResponse();
        response.Response.Result = TIPResult.Failure;
        response.Response.ErrorCondition = condition;
        return TIPMessageEnvelopeConverter.convertTIPResponseToJson(response);
    }

    private static POIIdentificationResponse buildFailureResponse() {
        return new POIIdentificationResponse();
    }


    private void onSendFailed(@SuppressWarnings("unused") TerminalInformation terminal) {
        // Unlike the reject path, this both disconnects and ends the loop, then releases the
        // transport.
        logger.info("Send failed during terminal identification process");
        connection.disconnect();
        // The terminate event is queued before the connection is released, so this handler's loop
        // ends.
        enqueueTerminate();
        connection.release();
    }

    private void onConnectionClosed(@SuppressWarnings("unused") TerminalInformation terminal) {
        logger.info("Connection closed during terminal identification process");
        // A slot taken by a pending request is released here, since its decision is never handled.
        if (slotHeld) {
            slotHeld = false;
            TerminalCounter.release();
        }
        // A decision arriving after this sits behind TERMINATE in the queue and is never handled.
        enqueueTerminate();
    }

    private void enqueueTerminate() {
        enqueueEvent(createTerminateEvent());
    }

    private static TerminalDetails createTerminateEvent() {
        return new TerminalDetails(EventType.TERMINATE, null, null);
    }

    /**
     * Each JSON response is UTF-8 encoded and sent as one Message; a failure reported through
     * onError comes back as a SEND_FAILED event.
     */
    private void sendResponse(String msgJson) {
        logger.debug("Sending TIP response: {}", msgJson);
        byte[] content = ByteUtils.encodeUtf8(msgJson);

        connection.send(new Message(content));
    }
}

/*
 * Converts terminal InputRequests into public InputRequestData and passes each one, with its
 * InputReceiver, to the session's InputRequestListener. It also notifies that listener when an
 * input request is aborted. Both entry points first look up the listener in the DialogueSession
 * and return after logging if none is available. dispatch accepts only five input commands, maps
 * the device to a DeviceType, and copies the timeout and length limits. The listener is always
 * called on a new thread.
 */
package com.solralio.vim.internal.protocol.dispatch;

import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.device_requests.input.InputReceiver;
import com.solralio.vim.api.device_requests.input.InputRequestAbortedData;
import com.solralio.vim.api.device_requests.input.InputRequestData;
import com.solralio.vim.api.listeners.InputRequestListener;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputRequestNotifier {
    private static final Logger LOGGER = LoggerFactory.getLogger(InputRequestNotifier.class);

    private InputRequestNotifier() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The inputReceiver is handed to the listener unchanged; this class never calls it.
     */
    public static void dispatch(final DialogueSession session,
                                final MessageHeader messageHeader,
                                final InputRequest inputRequest,
                                final InputReceiver inputReceiver) {
        if (!hasListener(session)) {
            LOGGER.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received InputRequest. No InputRequestListener available",
                    messageHeader.POIID, messageHeader.SaleID);
            return;
        }

        final InputRequestListener listener = getListener(session);
        final InputData sourceInputData = inputRequest.InputData;
        // A request without input data or an input command is discarded, because the command
        // decides both whether the request is handled and its inputType.
        if (sourceInputData == null || sourceInputData.InputCommand == null) {
            LOGGER.error("TerminalId: {}, EcrId: {}, Invalid InputRequest received. Discarding message.",
                    messageHeader.POIID, messageHeader.SaleID);
            return;
        }

        // Only TextString, Password, Email, SignatureCapture and GetConfirmation continue. Any
        // other command is logged and dropped without reaching the listener.
        switch (sourceInputData.InputCommand) {
            case TextString:
            case Password:
            case Email:
            case SignatureCapture:
            case GetConfirmation:
                break;

            default:
                LOGGER.error("TerminalId: {}, EcrId: {}, Unhandled input command: '{}'",
                        messageHeader.POIID, messageHeader.SaleID, sourceInputData.InputCommand);
                return;
        }

        final InputRequestData.Builder builder = new InputRequestData.Builder();
        // The display output is converted from the request's own DisplayOutput, separately from
        // the input data.
        builder.ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID)
                .displayOutput(ProtocolConverter.convertDisplayOutput(inputRequest.DisplayOutput))
                .inputType(ProtocolConverter.convertInputCommand(sourceInputData.InputCommand));

        final DeviceType deviceType;
        // The device is optional. When it is absent, or is neither CashierInput nor CustomerInput,
        // deviceType is null, and only an unexpected value is logged.
        if (sourceInputData == null || sourceInputData.Device == null) {
            deviceType = null;
        } else {
            switch (sourceInputData.Device) {
                case CashierInput:
                    deviceType = DeviceType.CashierInput;
                    break;

                case CustomerInput:
                    deviceType = DeviceType.CustomerInput;
                    break;

                default:
                    LOGGER.error("Illegal device for InputRequest: '{}'", sourceInputData.Device);
                    deviceType = null;
                    break;
            }
        }

        // MaxInputTime is passed as the timeout in seconds. The minimum and maximum length and the
        // default input string are taken from the same input data.
        final InputRequestData inputRequestData = builder.deviceType(deviceType)
                .timeoutInSeconds(sourceInputData.MaxInputTime)
                .minLength(sourceInputData.MinLength)
                .maxLength(sourceInputData.MaxLength)
                .defaultInputString(sourceInputData.DefaultInputString)
                .build();

        LOGGER.info("TerminalId: {}, EcrId: {}, InputRequest: {}",
                inputRequestData.getTerminalId(), inputRequestData.getEcrId(), inputRequestData);

        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onInputRequest(inputRequestData, inputReceiver);
            }
        }).start();
    }

    /**
     * EventNotifier calls this for the terminal's Abort event. The data carries only the ECR and
     * terminal ids, so the listener learns which pairing aborted, not which request.
     */
    public static void dispatchAbort(DialogueSession session, String ecrId, String terminalId) {
        if (!hasListener(session)) {
            LOGGER.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received InputRequest abort event. No InputRequestListener available",
                    terminalId, ecrId);
            return;
        }

        final InputRequestListener listener = getListener(session);
        final InputRequestAbortedData inputRequestAbortedData = new InputRequestAbortedData.Builder()
                .ecrId(ecrId)
                .terminalId(terminalId)
                .build();

        LOGGER.info("TerminalId: {}, EcrId: {}, InputRequest abort event: {}",
                inputRequestAbortedData.getTerminalId(), inputRequestAbortedData.getEcrId(), inputRequestAbortedData);

        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onInputRequestAborted(inputRequestAbortedData);
            }
        }).start();
    }

    /**
     * Both helpers resolve the listener through the session by class. dispatch and dispatchAbort
     * each call hasListener before getListener.
     */
    private static boolean hasListener(final DialogueSession session) {
        return session.supports(InputRequestListener.class);
    }

    private static InputRequestListener getListener(final DialogueSession session) {
        return session.getService(InputRequestListener.class);
    }
}

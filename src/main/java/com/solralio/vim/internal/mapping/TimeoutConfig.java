package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.common.ServiceIdentificationType;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.api.results.AdminFailureResult;
import com.solralio.vim.api.results.AdminResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;

/**
 * How long a dialogue of one type may wait for the terminal, and whom to tell when it expires.
 * Also maps the terminal's admin responses to the API results.
 */
public class TimeoutConfig {

    private final DialogueType messageType;
    private final int timeoutSeconds;
    private final TimeoutListener listener;
    private final String sessionId;

    /**
     * timeoutSeconds is not checked here. The registry multiplies it by 1000, and a negative
     * result makes Timer.schedule throw IllegalArgumentException.
     */
    public TimeoutConfig(DialogueType messageType, int timeoutSeconds, TimeoutListener listener, String sessionId) {
        this.messageType = messageType;
        this.timeoutSeconds = timeoutSeconds;
        this.listener = listener;
        this.sessionId = sessionId;
    }

    public DialogueType getMessageType() {
        return messageType;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public TimeoutListener getListener() {
        return listener;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The listener is deliberately left out of this text.
     */
    @Override
    public String toString() {
        return "TimeoutConfig{" +
                "messageType=" + messageType +
                ", timeoutSeconds=" + timeoutSeconds +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }

    /**
     * serviceIdentification is null when the request or its ServiceIdentification is null.
     */
    public static AdminResult buildAdminResult(AdminRequest request, MessageHeader header) {
        return new AdminResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceIdentification(serviceIdentification(request))
                .build();
    }

    /**
     * response.Response must be non-null, since its ErrorCondition and AdditionalResponse are read
     * directly.
     */
    public static AdminFailureResult buildAdminFailureResult(AdminRequest request, MessageHeader header,
                                                             AdminResponse response) {
        return new AdminFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .serviceIdentification(serviceIdentification(request))
                .build();
    }

    /**
     * A string that is not an exact constant name makes valueOf throw IllegalArgumentException,
     * which propagates out of both builders.
     */
    private static ServiceIdentificationType serviceIdentification(AdminRequest request) {
        return request == null || request.ServiceIdentification == null ? null
                : ServiceIdentificationType.valueOf(request.ServiceIdentification);
    }
}

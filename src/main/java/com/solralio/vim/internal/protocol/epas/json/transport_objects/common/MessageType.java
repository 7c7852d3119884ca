package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Message type qualification
 * <ul>
 * <li>Request</li>
 * <li>Response to the request</li>
 * <li>Notification</li>
 * </ul>
 */
public enum MessageType {
    /**
     * Request
     */
    Request,
    /**
     * Response
     */
    Response,
    /**
     * Notification
     */
    Notification;
}

package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Message class qualification
 * <ul>
 * <li>Service message</li>
 * <li>Message for device</li>
 * <li>Event message</li>
 * </ul>
 */
public enum MessageClass {
    /**
     * Service message
     */
    Service,
    /**
     * Message for device
     */
    Device,
    /**
     * Event message
     */
    Event;
}

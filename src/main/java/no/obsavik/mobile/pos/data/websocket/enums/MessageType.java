/*
 * Thirteen message type constants with no fields or behavior of their own.
 */
package no.obsavik.mobile.pos.data.websocket.enums;

public enum MessageType {
    PING,
    PONG,
    AUTH,
    AUTH_RESPONSE,
    REGISTER,
    REGISTRATION_RESPONSE,
    EVENT,
    ORDER_CREATE,
    NOTIFICATION,
    SYNC,
    STATUS_UPDATE,
    ERROR,
    LOCAL_EVENT
}

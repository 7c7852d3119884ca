/*
 * Six status constants with no fields or behavior of their own.
 */
package no.obsavik.mobile.pos.data.websocket.enums;

public enum MessageStatus {
    SUCCESS,
    ERROR,
    PENDING,
    PROCESSING,
    COMPLETED,
    FAILED
}

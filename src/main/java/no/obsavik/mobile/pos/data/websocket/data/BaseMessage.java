/*
 * Shared header for every websocket message: a type, a creation time and an id, all filled at
 * construction. Lombok's @Data adds getters and setters, so a parser can overwrite them
 * afterwards.
 */
package no.obsavik.mobile.pos.data.websocket.data;

import java.util.Date;

import lombok.Data;
import no.obsavik.mobile.pos.data.websocket.enums.MessageType;

@Data
public class BaseMessage {

    private MessageType type;
    private Date timestamp;
    private String id;

    public BaseMessage() {
        this.timestamp = new Date();
        this.id = generateId();
    }

    public BaseMessage(MessageType type) {
        this();
        this.type = type;
    }

    /**
     * this() first stamps the time and generates an id, and the given id then replaces that
     * generated one.
     */
    public BaseMessage(MessageType type, String id) {
        this();
        this.type = type;
        this.id = id;
    }

    /**
     * The id has the form msg_<millis>_<threadId>, so two messages built on the same thread within
     * one millisecond get the same id.
     */
    private String generateId() {
        return "msg_" + System.currentTimeMillis() + "_" + Thread.currentThread().getId();
    }
}

/*
 * Converts websocket messages to and from JSON text by handing them to Json; buildMessage accepts
 * only BaseMessage subtypes, while parseMessage takes any target class.
 */
package no.obsavik.mobile.pos.data.websocket;

import no.obsavik.mobile.pos.data.websocket.data.BaseMessage;
import no.obsavik.mobile.pos.json.Json;

public class MessageBuilder {

    public static <T extends BaseMessage> String buildMessage(T message) {
        return Json.toJson(message);
    }

    public static <T> T parseMessage(String json, Class<T> messageClass) {
        return Json.fromJson(json, messageClass);
    }

}

package org.obnelin.nod.client.listener;

import java.util.List;

import org.obnelin.nod.client.NODClient;

/**
 * Receives a message with its id, its minimum and maximum duration and its text lines.
 */
public interface MessageListener {
    void message(String msgID, long minDuration, long maxDuration, List<String> lines, NODClient client) throws MessageListenerException;
}

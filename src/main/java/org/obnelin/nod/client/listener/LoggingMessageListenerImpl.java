package org.obnelin.nod.client.listener;

import java.util.List;

import org.obnelin.nod.client.NODClient;
import org.slf4j.Logger;

public class LoggingMessageListenerImpl implements MessageListener {
    private static final Logger LOG = NODClient.LOG;

    @Override
    public void message(String msgID, long minDuration, long maxDuration, List<String> lines, NODClient client) {
        // Only logs; lines print as a list, e.g. [a, b], and the durations are not waited for.
        LOG.info("Message {} ({}-{}ms): {}", msgID, minDuration, maxDuration, lines);
    }
}

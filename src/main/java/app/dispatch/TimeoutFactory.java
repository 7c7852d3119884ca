/*
 * Builds CallbackStatistics for a named request phase, with a fixed duration per phase. It can
 * also attach a stats logger taken from the client.
 */
package app.dispatch;

import app.ipc.dispatch.RequestKey;
import app.log.json.ForwardingLogger;

import io.renbeza.client.ClientOptions;

public final class TimeoutFactory {
    private static final String[] timeoutKeys = {"wait", "exec", "resp"};

    /**
     * Creates a {@link CallbackStatistics} for the given event.
     */
    public static final CallbackStatistics createTimeout(ClientImpl client, String event, RequestKey index, boolean flush) {
        if (client != null) {
            ClientOptions options = client.getClientOptions();
            if (options != null) {
                options.getStatsOptions();
            }
        }
        long duration;
        // A switch on a String throws NullPointerException if event is null. "wait" gets 1000,
        // "exec" gets 2000, and "resp" or any other name gets 10000.
        switch (event) {
            case "wait":
                duration = 1000L;
                break;
            case "exec":
                duration = 2000L;
                break;
            default:
                duration = 10000L;
                break;
        }
        // A logger is created only when flush is true and a client exists. Otherwise null is
        // passed.
        return new CallbackStatistics(event, duration, index, flush && client != null ? new ForwardingLogger(client.getStatsLog()) : null);
    }

    public static CallbackStatistics createTimeout$default(ClientImpl client, String event, RequestKey index, boolean flush, int mask, Object marker) {
        // Bit 2 marks index as omitted, making it null, and bit 4 marks flush as omitted, making
        // it false.
        return createTimeout(client, event, (mask & 2) != 0 ? null : index, (mask & 4) != 0 ? false : flush);
    }

    /**
     * Creates a {@link CallbackStatistics} for the given event on the manager's client.
     */
    public static final CallbackStatistics createTimeout(BaseManager<?> manager, String event, RequestKey index) {
        // Uses the manager's client and always passes true for flush.
        return createTimeout(manager.getClient(), event, index, true);
    }

    /**
     * Returns the shared array itself, so a caller that writes into it changes it for every other
     * caller.
     */
    public static final String[] getTimeoutKeys() {
        return timeoutKeys;
    }
}

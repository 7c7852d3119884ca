/*
 * Exposes a ClientImpl as a LogProvider by wrapping it in a ClientLogger.
 */
package app.log.json;

import app.dispatch.ClientImpl;
import app.log.LogProvider;

public final class LogAdapters {

    public static LogProvider asLogProvider(ClientImpl $this$asLogProvider) {
        return new ClientLogger($this$asLogProvider);
    }
}

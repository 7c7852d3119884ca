/*
 * Carries one line of log text as a LOG_COMMAND message, overriding the base getter that would
 * otherwise throw.
 */
package eu.quamera.baxi.threadIO;

import eu.quamera.baxi.threadIO.message.Message;

@SuppressWarnings("SameParameterValue")
public class LogCommand extends Message {
    private String _logText;

    public LogCommand(String logText) {
		super(Message.Type.LOG_COMMAND);
        _logText = logText;
    }


    @Override
    public String getLogText() {
        return _logText;
    }

    @Override
    public String getName() {
        return "LOG_COMMAND";
    }
}

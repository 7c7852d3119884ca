package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

import java.nio.charset.Charset;

/**
 * Reset timer frame 'C' from the terminal; the digits after the command byte are the new timeout
 * in seconds.
 */
public class DFS13ResetTimerMessage extends DFS13Message {

    /**
     * The default is in milliseconds. It is used when the digits are missing or not a number.
     */
    private static final int DEFAULT_RESET_TIME = 58500;

    public DFS13ResetTimerMessage(byte[] msg, int len) {
        super(Message.Type.DFS_13_FRAME);
        _dataLength = len;
        _data = new byte[len];
        System.arraycopy(msg, 0, _data, 0, len);
        _cmd = (byte) 'C';
    }

    /**
     * The timeout in milliseconds; without a valid number the default bank mode timeout.
     */
    public int getResetTime() {
        try {
            // Skips the command byte, so "C30" gives 30 * 1000 = 30000 ms. An empty frame also
            // ends in the catch and gives the default.
            return Integer.parseInt(new String(_data, 1, _dataLength - 1, Charset.forName("ISO-8859-1")).trim()) * 1000;
        } catch (RuntimeException e) {
            return DEFAULT_RESET_TIME;
        }
    }
}

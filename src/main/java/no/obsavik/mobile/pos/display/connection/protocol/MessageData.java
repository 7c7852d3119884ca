/*
 * Immutable result of decoding one frame, where packet holds the sender bytes followed by the body
 * bytes.
 */
package no.obsavik.mobile.pos.display.connection.protocol;

import java.util.Arrays;

public class MessageData {
    private final int type;
    private final int id;
    private final int senderLength;
    private final byte[] packet;

    public MessageData(final int type, final int id, final int senderLength, final byte[] packet) {
        this.type = type;
        this.id = id;
        this.senderLength = senderLength;
        this.packet = packet;
    }

    public int getType() {
        return type;
    }

    /**
     * Skips the first senderLength bytes and decodes the rest with the platform default charset;
     * bodiless frames carry a null packet, which makes copyOfRange throw NullPointerException.
     */
    public String getBody() {
        final byte[] copyOfRange = Arrays.copyOfRange(packet, senderLength, packet.length);
        return new String(copyOfRange);
    }
}

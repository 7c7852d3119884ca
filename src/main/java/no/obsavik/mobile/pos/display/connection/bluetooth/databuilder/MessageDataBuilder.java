/*
 * Collects chunks of a regular message until the codec reports that a full message is buffered,
 * then decodes it.
 */
package no.obsavik.mobile.pos.display.connection.bluetooth.databuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import no.obsavik.mobile.pos.display.connection.protocol.MessageCodec;
import no.obsavik.mobile.pos.display.connection.protocol.MessageData;

public class MessageDataBuilder implements DataBuilder<MessageData> {

    private final ByteArrayOutputStream packetBytes;
    private final MessageCodec<MessageData> messageCodec;
    private boolean complete = false;
    private byte[] remaining;

    public MessageDataBuilder(MessageCodec<MessageData> messageCodec) {
        packetBytes = new ByteArrayOutputStream();
        this.messageCodec = messageCodec;
    }

    @Override
    public void newData(byte[] data) throws IOException {
        packetBytes.write(data);
        // Checks the whole accumulated buffer each time because a message may span several chunks.
        complete = messageCodec.hasFullMessage(new ByteArrayInputStream(packetBytes.toByteArray()));
    }

    @Override
    public MessageData getData() throws IOException {
        // Decoding is where the surplus past the message is found, so getRemaining returns null
        // until getData has run.
        ByteArrayInputStream is = new ByteArrayInputStream(packetBytes.toByteArray());
        MessageData data = messageCodec.decodeMessage(is);
        remaining = DataUtils.getRemainingBytes(is);
        return data;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public byte[] getRemaining() {
        return remaining;
    }
}

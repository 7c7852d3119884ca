/*
 * Contract for framing typed messages on a byte stream: test whether a complete frame is buffered,
 * read its type, decode it, and build outgoing frames or file-size announcements.
 */
package no.obsavik.mobile.pos.display.connection.protocol;

import java.io.IOException;
import java.io.InputStream;

public interface MessageCodec<T> {

    boolean hasFullMessage(InputStream rawSource) throws IOException;

    int getMessageType(InputStream rawSource) throws IOException;

    T decodeMessage(InputStream rawSource) throws IOException;

    byte[] encodeMessage(int type, int id, String sender, byte[] packet);

    byte[] encodeFileSendMessage(long fileSize);
}

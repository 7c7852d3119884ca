/*
 * Frames messages as a type byte followed, except for types 14, 15 and 10, by a sender-length
 * byte, a data length as decimal digits least significant first ending in 255, one id byte, then
 * sender bytes and data bytes. hasFullMessage and decodeMessage parse the same header from the
 * stream they receive. Because hasFullMessage consumes those header bytes, decoding afterwards
 * needs the stream rewound or a fresh copy of it. The encoders write the same digit order, so a
 * length of 123 goes out as 3, 2, 1, 255.
 */
package no.obsavik.mobile.pos.display.connection.protocol;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PosMessageCodec implements MessageCodec<MessageData> {

    @Override
    public MessageData decodeMessage(final InputStream rawSource) throws IOException {
        int type;
        // At end of stream read returns -1. That value matches none of the bodiless types, so the
        // next read also fails and raises EOFException.
        type = rawSource.read();

        if ((type == 14) || (type == 15) || (type == 10)) {  // these types carry no header or body
            return new MessageData(type, 0, 0, null);
        }
        Log.d("PosMessageCodec", "Got data type: " + type);
        final int senderLen = rawSource.read();
        if (senderLen < 0) {
            throw new EOFException();
        }
        // length is sent as decimal digits, least significant first, terminated by 255
        final int dataLen = readLength(rawSource);
        if (dataLen < 0) {
            throw new EOFException();
        }
        final int id = rawSource.read();
        if (id < 0) {
            throw new EOFException();
        }
        final ByteArrayOutputStream rawOutputStream = new ByteArrayOutputStream();
        // Summed as a long, so a sender length of up to 255 plus a data length of up to
        // Integer.MAX_VALUE cannot overflow.
        final long total = (long) senderLen + dataLen;
        for (long i = 0; i < total; ++i) {
            final int b = rawSource.read();
            if (b < 0) {
                throw new EOFException();
            }
            rawOutputStream.write(b);
        }
        final byte[] data = rawOutputStream.toByteArray();
        Log.d("PosMessageCodec", "Finished message parsing");
        // The packet keeps the sender and body together, and MessageData splits them again using
        // senderLen.
        return new MessageData(type, id, senderLen, data);
    }

    @Override
    public boolean hasFullMessage(final InputStream rawSource) throws IOException {
        int type;
        type = rawSource.read();

        if ((type == 14) || (type == 15) || (type == 10)) {  // these types carry no header or body
            return true;
        }
        final int senderLen = rawSource.read();
        if (senderLen < 0) {
            return false;
        }
        final int dataLen = readLength(rawSource);
        if (dataLen < 0) {
            return false;
        }
        // The id byte is read only to confirm that it has arrived.
        if (rawSource.read() < 0) {
            return false;
        }
        // available() counts only bytes readable without blocking, so a frame that is still in
        // transit reports false.
        final int available = rawSource.available();
        final long needed = (long) dataLen + senderLen;
        Log.d("Codec", "Available=" + available + " Needed=" + needed);
        if (rawSource.available() < needed)
            return false;
        return true;
    }

    @Override
    public int getMessageType(final InputStream rawSource) throws IOException {
        return rawSource.read();
    }

    /**
     * Accumulates digits until byte 255 and returns -1 if the stream ends first. For example, 7,
     * 0, 2, 255 gives 7 + 0·10 + 2·100 = 207. A leading 255 counts as a digit above 9 and is
     * rejected, so a zero length must be sent as 0, 255.
     */
    private static int readLength(final InputStream rawSource) throws IOException {
        long length = 0;
        long multiplier = 1;
        int rawLen = rawSource.read();
        do {
            if (rawLen < 0) {
                return -1;
            }
            // The multiplier passes 10^9 only at the eleventh digit, so at most ten digits are
            // accepted.
            if (rawLen > 9 || multiplier > 1000000000L) {
                throw new IOException("Invalid message length");
            }
            // The int digit is widened to long here, so the product cannot wrap before the range
            // check.
            length += rawLen * multiplier;
            if (length > Integer.MAX_VALUE) {
                throw new IOException("Invalid message length");
            }
            multiplier *= 10;
            rawLen = rawSource.read();
        } while (rawLen != 255);
        return (int) length;
    }

    @Override
    public byte[] encodeMessage(final int type, final int id, final String sender, final byte[] data) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(type);
        // The sender length goes in one byte, so only its low 8 bits survive beyond 255
        // bytes; it counts encoded bytes, not chars.
        output.write(sender.getBytes().length);
        int dataLen = data.length;
        // Because this is a do-while, an empty data array still writes the single digit 0.
        do {
            output.write(dataLen % 10);
            dataLen /= 10;
        } while (dataLen > 0);
        try {
            output.write(255);
            output.write(id);
            output.write(sender.getBytes());
            output.write(data);
        } catch (final IOException e) {
            try {
                output.write(255);
                output.write(id);
                output.write(sender.getBytes());
                output.write(data);
            } catch (final IOException ie) {
                System.err.println("Error in building packet.");
                return null;
            }
        }
        return output.toByteArray();
    }

    @Override
    public byte[] encodeFileSendMessage(long fileSize) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(10);
        do {
            // For a non-negative size each remainder is between 0 and 9, so the narrowing cast
            // keeps the digit intact.
            output.write((int) (fileSize % 10));
            fileSize /= 10;
        } while (fileSize > 0);
        output.write(255);
        return output.toByteArray();
    }
}

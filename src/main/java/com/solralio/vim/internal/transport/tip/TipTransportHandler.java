package com.solralio.vim.internal.transport.tip;

import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.transport.Message;
import com.solralio.vim.internal.transport.epas.EpasFrame;
import com.solralio.vim.internal.transport.ethernet.EthernetTransportHandler;

import java.net.Socket;

/**
 * Transport for the terminal identification exchange on a socket the terminal opened. Messages
 * carry the same 4-byte length header as EPAS messages.
 */
public class TipTransportHandler extends EthernetTransportHandler {

    private byte[] receiveBuffer;

    public TipTransportHandler(Socket socket) {
        super(socket);
    }

    @Override
    public void send(Message message) {
        // Adds the 4-byte length header. The caller's Message holds the framed bytes afterwards.
        message.setData(MessageHeaderFactory.prefixWithLength(message.getData()));
        super.send(message);
    }

    @Override
    public synchronized void receiveBytes(byte[] bytes) {
        // Bytes are accumulated across reads, so a frame split over several chunks is reassembled.
        receiveBuffer = receiveBuffer == null ? bytes : ByteUtils.concat(receiveBuffer, bytes);
        while (!ByteUtils.isEmpty(receiveBuffer)) {
            EpasFrame frame = new EpasFrame(receiveBuffer);
            frame.parse();
            // There is no complete frame yet; the buffer is kept until more bytes arrive.
            if (frame.getPayload() == null) {
                break;
            }
            receiveBuffer = frame.getRemainder();
            // Frames with an empty payload are consumed but not passed on.
            if (frame.getPayload().length > 0) {
                super.receiveBytes(frame.getPayload());
            }
        }
    }
}

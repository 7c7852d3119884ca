/*
 * Translates NOD's Ultralight page commands into ACS reader frames and maps the replies back. A
 * two-byte READ frame or a WRITE frame becomes a reader frame that carries a start page and a byte
 * count; anything else goes out as a no-op. The trailing two bytes of each reply are checked
 * against the reader's success status. Writes collapse to a single success byte, reads lose their
 * status bytes, and a reader IO error blocks all later frames on this instance.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

import com.acs.smartcard.ReaderException;

import java.util.Arrays;

import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.error.L;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.listener.APDUListener;
import org.obnelin.nod.client.listener.APDUListenerException;

// All interaction with the reader from NOD happen here
public class UltralightAPDUProcessor implements APDUListener {

    private AcrNfcTransmitter transmitter;

    private boolean ignoreAllSubsequentFrames;

    public UltralightAPDUProcessor(AcrNfcTransmitter transmitter) {
        this.transmitter = transmitter;
    }

    @Override
    public byte[] APDUFrame(byte[] apduframe, boolean autoHandleAF, NODClient nodClient) throws APDUListenerException {

        if (ignoreAllSubsequentFrames)
            throw new APDUListenerException("Previous APDU frame failed. Will ignore this frame.");

        AcrNfcFrame frame;
        byte[] payload;
        // Only a two-byte READ qualifies; a longer frame starting with the read opcode falls
        // through to the no-op branch.
        if (apduframe[0] == NodUltralight.READ.getCommand() && apduframe.length == 2) {
            // READ from page apduframe[1]
            payload = new byte[] { apduframe[1], 0x10 };
            frame = new AcrNfcFrame(AcrCommand.READ, payload);
        }
        else if (apduframe[0] == NodUltralight.WRITE.getCommand()) {
            // WRITE to page apduframe[1]
            byte[] content = Arrays.copyOfRange(apduframe, 2, apduframe.length);
            // The header is the start page followed by the data length: frame A2 05 11 22 33 44
            // becomes payload 05 04 11 22 33 44.
            byte[] startPageAndByteCountHeader = new byte[] { apduframe[1], (byte) content.length };
            payload = Utilities.concatenateByteArrays(startPageAndByteCountHeader, content);
            frame = new AcrNfcFrame(AcrCommand.WRITE, payload);
        }
        else {
            // NO-OP
            frame = new AcrNfcFrame(AcrCommand.NOP, new byte[] { 0x00 });
        }
        AcrResponse response = null;
        try {
            response = transmit(frame);
        } catch (ReaderException e) {
            this.ignoreAllSubsequentFrames = true;
            L.e(e);
            throw new APDUListenerException("Travel card IO error while executing transmit()", e);
        }

        if (frame.getAcrCommand() == AcrCommand.WRITE) {
            boolean success = Arrays.equals(response.getStatus(), AcrNfcFrame.ACR_1252_SUCCESS);
            // On success NOD gets the single SUCCESS byte; otherwise it gets the whole raw reply,
            // status bytes included.
            return success ? new byte[] { NodUltralight.SUCCESS.getCommand() } : Arrays.copyOf(response.getResponse(), response.getResponseLength());
        }
        else if (frame.getAcrCommand() == AcrCommand.READ) {
            // the last two bytes are the status ACR response
            if (!Arrays.equals(response.getStatus(), AcrNfcFrame.ACR_1252_SUCCESS))
                throw new APDUListenerException("Travel card page read failed");
            // The two status bytes are dropped, so an 18-byte reply yields 16 data bytes.
            return Arrays.copyOf(response.getResponse(), response.getResponseLength() - 2);
        }
        else {
            return Arrays.copyOf(response.getResponse(), response.getResponseLength());
        }
    }

    private AcrResponse transmit(AcrNfcFrame frame) throws ReaderException {
        byte[] response = transmitter.transmit(frame.getBytes());
        // The last two bytes are taken as the reader status, and the full reply is kept alongside
        // them.
        byte[] status = Arrays.copyOfRange(response, response.length - 2, response.length);
        return new AcrResponse(status, response, response.length);
    }


}

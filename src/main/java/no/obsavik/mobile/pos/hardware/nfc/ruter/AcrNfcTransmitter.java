/*
 * Sends one raw frame to the ACS reader slot it was built for and returns the reply trimmed to the
 * length the reader reports. Both card processors route every exchange through it, so a
 * ReaderException reaches them unchanged.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;

import java.util.Arrays;

public class AcrNfcTransmitter {
    private int BUFFER_SIZE = 258;
    private Reader reader;
    private int slotNumber;

    public AcrNfcTransmitter(Reader reader, int slotNumber) {
        this.reader = reader;
        this.slotNumber = slotNumber;
    }

    public byte[] transmit(byte[] frameBytes) throws ReaderException {
        byte[] responseBuffer = new byte[this.BUFFER_SIZE];
        int responseLength = this.reader.transmit(this.slotNumber, frameBytes, frameBytes.length, responseBuffer, this.BUFFER_SIZE);
        // Only the first responseLength bytes are reply data, so the rest of the buffer is
        // dropped.
        return Arrays.copyOfRange(responseBuffer, 0, responseLength);
    }
}

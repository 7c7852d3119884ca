/*
 * Bridges the NOD client's Desfire APDU frames to the ACS reader. Each call sends the frame and
 * splits each reply into a leading status byte and data. When the caller asks for it, the
 * processor keeps resending the status byte while it is 0xAF and joins the data of every reply.
 * After a reader failure the instance refuses all later frames, so one processor serves a single
 * card operation.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

import com.acs.smartcard.ReaderException;

import java.util.Arrays;

import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.utils.BytesToHex;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.listener.APDUListener;
import org.obnelin.nod.client.listener.APDUListenerException;

public class DesfireAPDUProcessor implements APDUListener {

    private AcrNfcTransmitter transmitter;

    /**
     * Set after a ReaderException; from then on every APDUFrame call throws at once.
     */
    private boolean ignoreAllSubsequentFrames;

    public DesfireAPDUProcessor(AcrNfcTransmitter transmitter) {
        this.transmitter = transmitter;
    }

    @Override
    public byte[] APDUFrame(byte[] apduframe, boolean autoHandleAF, NODClient client)
            throws APDUListenerException {

        if (ignoreAllSubsequentFrames)
            throw new APDUListenerException("Previous APDU frame failed. Will ignore this frame.");

        try {
            byte[] overAllRxResponseData = new byte[0];
            byte[] tailStatus = null;

            do {
                L.d("Transmitting " + apduframe.length + " bytes, handleaf: " + autoHandleAF);

                client.getPerfMon().begin("Isodep.transcieve");
                byte[] response;
                try {
                    response = transmitter.transmit(apduframe);
                }
                finally {
                    client.getPerfMon().end("Isodep.transcieve");
                    // The recorded byte count is the sent frame plus the data gathered by earlier
                    // rounds, since this round's reply has not been added yet.
                    client.getPerfMon().addResult("Isodep.bytes", apduframe.length + overAllRxResponseData.length);
                }
                byte[] status = new byte[0];
                byte[] data = new byte[0];

                // An empty reply leaves the status, the data and the outgoing frame unchanged.
                if (response.length > 0) {
                    status = Arrays.copyOf(response, 1);
                    data = Arrays.copyOfRange(response, 1, response.length);
                    overAllRxResponseData = Utilities.concatenateByteArrays(overAllRxResponseData, data);
                    tailStatus = status;
                    // The next round sends the status byte itself, so a reply starting with 0xAF
                    // is followed by a single-byte 0xAF frame.
                    apduframe = status;
                }
                // 0xAF signals that additional frames follow
                L.d("Handling AF this time: " + (apduframe.length == 1 && apduframe[0] == (byte) 0xAF && autoHandleAF) + ", status: " + BytesToHex.bytesToHex(tailStatus) + ", partialData: " + BytesToHex.bytesToHex(data));
            }
            while (apduframe.length == 1 && apduframe[0] == (byte) 0xAF && autoHandleAF);

            byte[] result = null;
            if (tailStatus != null) {
                // The result is the last status followed by all data: replies AF 01 02 and then 00
                // 03 give 00 01 02 03. If no reply had any byte, null is returned.
                result = Utilities.concatenateByteArrays(tailStatus, overAllRxResponseData);
            }

            return result;
        } catch (ReaderException e) {
            this.ignoreAllSubsequentFrames = true;
            L.e("RUTER", e.getMessage(), e);
            throw new APDUListenerException("Travel card IO error while executing tranceive()", e);
        }
    }
}

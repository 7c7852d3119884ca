/*
 * Wraps a received barcode reader frame as a DFS13 message and returns its text without the
 * leading command byte.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;

public class DFS13BarcodeReader extends DFS13Message {

    public DFS13BarcodeReader(byte[] data, int datalen) {
        super(Message.Type.DFS_13_FRAME);

        this._dataLength = datalen;
        this._data = new byte[_dataLength];
        this._usrMsgType = Message.UsrMsgType.BARCODE_READER_TEXT;
        this._cmd = (byte) 0xBC;

        // Copies only the first datalen bytes; data must hold at least that many or arraycopy
        // throws.
        System.arraycopy(data, 0, _data, 0, datalen);
    }


    /**
     * Needs at least one byte, since substring(1) on an empty string throws.
     */
    @Override
    public String getBarcodeReaderText() {
        // skip the leading command byte
        return new String(
                new String(Conversions.byteArr2CharArr(_data,_dataLength)).substring(1).getBytes(),
                    Charset.forName("ISO-8859-1"));

    }

}

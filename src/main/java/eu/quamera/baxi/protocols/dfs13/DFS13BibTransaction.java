package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

/**
 * BIB transaction request sent as a DFS13 frame with command byte 0xAB: command, space, the
 * amount as eleven digits and the transaction data.
 */
public class DFS13BibTransaction extends DFS13Message {

    public DFS13BibTransaction(GuiCommand guiCmd) {
        super(Message.Type.DFS_13_FRAME);
        this._GuiCmd = guiCmd;
        this._cmd = (byte) 0xAB;
    }

    @Override
    public byte[] getByteArray() {
        // null bib data counts as empty.
        String bibData = _GuiCmd.getBibData() != null ? _GuiCmd.getBibData() : "";
        // Zero-padded to eleven digits, so 1250 gives " 00000001250". A negative amount gives "-"
        // and ten digits. Longer amounts are not cut.
        String text = " " + String.format("%011d", _GuiCmd.getBibAmount()) + bibData;
        byte[] data = new byte[1 + text.length()];
        data[0] = _cmd;
        System.arraycopy(Conversions.charArr2ByteArr(text.toCharArray(), text.length()), 0, data, 1, text.length());
        return data;
    }
}

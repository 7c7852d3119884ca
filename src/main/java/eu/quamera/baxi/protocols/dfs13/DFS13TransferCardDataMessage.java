package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

/**
 * Transfer card data request sent as a DFS13 frame with command byte 'T': command, track type
 * byte and the track data.
 */
public class DFS13TransferCardDataMessage extends DFS13Message {

    public DFS13TransferCardDataMessage(GuiCommand guiCmd) {
        super(Message.Type.DFS_13_FRAME);
        this._GuiCmd = guiCmd;
        this._cmd = 'T';
    }

    @Override
    public byte[] getByteArray() {
        String track = _GuiCmd.getTrackData();
        // Two header bytes (command, track type), then one byte per track character. The copy
        // takes track.length() bytes from the converted array.
        byte[] data = new byte[2 + track.length()];
        data[0] = _cmd;
        data[1] = _GuiCmd.getTrackType();
        System.arraycopy(Conversions.charArr2ByteArr(track.toCharArray(), track.length()), 0, data, 2, track.length());
        return data;
    }
}

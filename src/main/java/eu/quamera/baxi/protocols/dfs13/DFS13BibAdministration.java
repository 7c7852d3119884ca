/*
 * Serialises a GUI administration command into a ten-byte DFS13 frame: command byte, a space, the
 * operator ID, then the admin code as high and low bytes.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;

public class DFS13BibAdministration extends DFS13Message {


    public DFS13BibAdministration(GuiCommand guiCmd) {
        super(Message.Type.DFS_13_FRAME);

        this._GuiCmd = guiCmd;
        this._cmd = (byte) 0xAA;
    }


    @Override
    public byte[] getByteArray() {


        // The ten bytes are filled exactly when the operator ID has six characters: 2 + 6 + 2.
        byte[] data = new byte[10];

        data[0] = _cmd;
        data[1] = ' ';
        System.arraycopy(Conversions.charArr2ByteArr(new String(_GuiCmd.getOperID().getBytes(),
                Charset.forName("ISO-8859-1")).toCharArray(),
                _GuiCmd.getOperID().length()), 0, data, 2, _GuiCmd.getOperID().length());

        int appWidx = 2 + _GuiCmd.getOperID().length();
        data[appWidx++] = (byte) (_GuiCmd.getAdminCode() >> 8);
        data[appWidx++] = (byte) (_GuiCmd.getAdminCode() & 0xff);

        return data;

    }

}

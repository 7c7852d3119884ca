/*
 * Serialises an administration request held in a GUI command into a DFS13 frame that starts with
 * the command character S. getByteArray writes a 21-byte header of the command and twenty ASCII
 * zeros, then the operator ID, a two-byte admin code and a separator, followed by any optional
 * data.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;

public class DFS13AdministrationMessage extends DFS13Message {


    public DFS13AdministrationMessage(GuiCommand guiCmd) {
        super(Message.Type.DFS_13_FRAME);

        this._GuiCmd = guiCmd;
        this._cmd = 'S';
    }


    @Override
    public byte[] getByteArray() {

        // find number of chars
        int numData = 0;
        // Null and empty optional data both give zero extra bytes, so the final copy is skipped.
        if (_GuiCmd.getOptionalData() != null && !_GuiCmd.getOptionalData().isEmpty()){
            numData = _GuiCmd.getOptionalData().length();
        }

        // The 28 fixed bytes cover header, operator ID, admin code and separator when the operator
        // ID has four characters; e.g. ID "1234" puts the separator at index 27 and optional data
        // starts at 28.
        byte[] data = new byte[28 + numData];

        data[0] = _cmd;
        data[1] = '0';
        data[2] = '0';
        data[3] = '0';
        data[4] = '0';
        data[5] = '0';
        data[6] = '0';
        data[7] = '0';
        data[8] = '0';
        data[9] = '0';
        data[10] = '0';
        data[11] = '0';
        data[12] = '0';
        data[13] = '0';
        data[14] = '0';
        data[15] = '0';
        data[16] = '0';
        data[17] = '0';
        data[18] = '0';
        data[19] = '0';
        data[20] = '0';
        System.arraycopy(Conversions.charArr2ByteArr(new String(_GuiCmd.getOperID().getBytes(),
                Charset.forName("ISO-8859-1")).toCharArray(),
                _GuiCmd.getOperID().length()), 0, data, 21, _GuiCmd.getOperID().length());

        int appWidx = 21 + _GuiCmd.getOperID().length();
        // Admin code is written big-endian, high byte first.
        data[appWidx++] = (byte) (_GuiCmd.getAdminCode() >> 8);
        data[appWidx++] = (byte) (_GuiCmd.getAdminCode() & 0xff);
        data[appWidx++] = 28; // field separator

        // copy optional data
        if (numData > 0) {

            System.arraycopy(Conversions.charArr2ByteArr(new String(_GuiCmd.getOptionalData().getBytes(),
                    Charset.forName("ISO-8859-1")).toCharArray(),
                    _GuiCmd.getOptionalData().length()), 0, data, appWidx, numData);

        }


        return data;

    }

}

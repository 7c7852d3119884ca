package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;

import java.util.Arrays;

/**
 * A DFS13 application frame: the command byte followed by its data. Frames from the terminal are
 * made by createMessageFromITU, frames to the terminal are serialised by getByteArray.
 */
public class DFS13Message extends Message {

    protected byte[] _data;
    protected int _dataLength;
    protected byte _cmd;
    protected GuiCommand _GuiCmd;

    public DFS13Message(Message.Type type) {
        super(type);
    }

    public byte getCmd() {
        return _cmd;
    }

    public byte[] getData() {
        return _data;
    }

    /**
     * Copies only the first _dataLength bytes, so a subclass that sets _data must also set
     * _dataLength. Arrays.copyOf pads with zeros when _dataLength is longer than the array.
     */
    public byte[] getByteArray() {
        return Arrays.copyOf(_data, _dataLength);
    }

    /**
     * Builds the message class that belongs to the command byte of a frame from the terminal;
     * an unknown command gives a plain DFS13Message, which the controller reports as unknown.
     */
    public static DFS13Message createMessageFromITU(Message.Type type, byte[] frame, int len) {
        DFS13Message msg;
        // An empty frame gives command 0, which falls through to the default case.
        byte cmd = len > 0 ? frame[0] : 0;

        switch (cmd) {
            case '[':
                msg = new DFS13ResponseMessage(frame, len);
                break;
            case 'A':
                msg = new DFS13DisplayTextMessage(frame, len);
                break;
            case 'B':
                msg = new DFS13PrintTextMessage(frame, len);
                break;
            case 'C':
                msg = new DFS13ResetTimerMessage(frame, len);
                break;
            case 'D':
                msg = new DFS13LocalModeMessage(frame, len);
                break;
            case 'E':
                msg = new DFS13LastFinancialTransactionResult(frame, len);
                break;
            case 'I':
                // the command byte is not part of the send data payload
                msg = new DFS13SendDataMessage(Arrays.copyOfRange(frame, 1, len), len - 1);
                break;
            case 'b':
                msg = new DFS13StatusRequestResponseMessage(frame, len);
                break;
            case 'c':
                msg = new DFS13StatusRequestResponseTLD(frame, len);
                break;
            // The cast is needed because 0xBC is outside the signed byte range, so it cannot be a
            // byte case label without it.
            case (byte) 0xBC:
                msg = new DFS13BarcodeReader(frame, len);
                break;
            default:
                // For an unknown command the whole frame, command byte included, is kept as data.
                msg = new DFS13Message(type);
                msg._cmd = cmd;
                msg._dataLength = len;
                msg._data = Arrays.copyOf(frame, len);
                break;
        }
        // The caller's type replaces the type that each subclass constructor set.
        msg.setMsgType(type);
        return msg;
    }

    /**
     * Replaces the Norwegian ISO 646 characters in place with their ISO-8859-1 bytes:
     * [ \ ] { | } become Æ Ø Å æ ø å.
     */
    protected static void convertFromISOR646(byte[] data, int len) {
        // Only the first len bytes are changed, so len must not exceed data.length.
        for (int i = 0; i < len; i++) {
            switch (data[i]) {
                case '[': data[i] = (byte) 0xC6; break;
                case '\\': data[i] = (byte) 0xD8; break;
                case ']': data[i] = (byte) 0xC5; break;
                case '{': data[i] = (byte) 0xE6; break;
                case '|': data[i] = (byte) 0xF8; break;
                case '}': data[i] = (byte) 0xE5; break;
                default: break;
            }
        }
    }

    @Override
    public String getName() {
        // The command is printed unsigned: 0xBC shows as 188.
        return getClass().getSimpleName() + " (cmd " + (_cmd & 0xFF) + ")";
    }
}

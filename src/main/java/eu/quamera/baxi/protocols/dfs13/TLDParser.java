package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Tag Length Data: each entry is a two-character tag, the data length as three ASCII digits and
 * the data, e.g. "TI00812345678".
 */
public class TLDParser {

    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private static final int TAG_SIZE = 2;
    private static final int LENGTH_SIZE = 3;

    public static final byte[] TLD_TAG_TERMINAL_ID = "TI".getBytes(ISO_8859_1);
    public static final byte[] TLD_TAG_SITE_ID = "SI".getBytes(ISO_8859_1);
    public static final byte[] TLD_TAG_TERMINAL_VERSION = "TV".getBytes(ISO_8859_1);
    public static final byte[] TLD_TAG_ITU_SERIAL_NO = "SN".getBytes(ISO_8859_1);
    public static final byte[] TLD_TAG_SWC_VERSION = "SW".getBytes(ISO_8859_1);
    private static final byte[] TLD_TAG_TERMINAL_REBOOT = "RB".getBytes(ISO_8859_1);

    /** Fixed part of a send data request after its two code bytes. */
    static final String SEND_DATA_FIXED_FIELD = "00000000";

    public enum enType {
        NOT_SET, TLD_REQUEST, TLD_RESPONSE, TLD_TERM_STAT
    }

    /**
     * Matches enum names ignoring case, so "tld_request" gives TLD_REQUEST. NOT_SET is skipped, so
     * unknown or null text gives NOT_SET.
     */
    public static enType getTldTypeFromString(String tldType) {
        for (enType type : enType.values()) {
            if (type != enType.NOT_SET && type.name().equalsIgnoreCase(tldType)) {
                return type;
            }
        }
        return enType.NOT_SET;
    }

    /**
     * Returns the data of the first entry with the given tag, or null when the tag is missing or
     * the TLD is malformed before it.
     */
    public static byte[] getTLDTag(byte[] tag, byte[] dataTld) {
        if (tag == null || dataTld == null) {
            return null;
        }
        int pos = 0;
        // Stops once fewer than five bytes remain, so trailing bytes too short for a header are
        // ignored.
        while (pos + TAG_SIZE + LENGTH_SIZE <= dataTld.length) {
            int length = entryLength(dataTld, pos);
            int dataPos = pos + TAG_SIZE + LENGTH_SIZE;
            // A non-digit length, or data running past the end, ends the search even if the wanted
            // tag comes later.
            if (length < 0 || dataPos + length > dataTld.length) {
                return null;
            }
            // Only the first two tag bytes are compared. Searching "SI" in "TI003abcSI00212" skips
            // 3 + 5 bytes and returns "12".
            if (dataTld[pos] == tag[0] && dataTld[pos + 1] == tag[1]) {
                return Arrays.copyOfRange(dataTld, dataPos, dataPos + length);
            }
            pos = dataPos + length;
        }
        return null;
    }

    /**
     * True when the field is one or more well-formed entries and nothing else.
     */
    public static boolean validateTldField(enType type, byte[] tldField) {
        if (type == enType.NOT_SET || tldField == null || tldField.length == 0) {
            return false;
        }
        int pos = 0;
        while (pos < tldField.length) {
            // A header cut short by the end fails validation, whereas getTLDTag just stops there.
            if (pos + TAG_SIZE + LENGTH_SIZE > tldField.length) {
                return false;
            }
            int length = entryLength(tldField, pos);
            if (length < 0) {
                return false;
            }
            pos += TAG_SIZE + LENGTH_SIZE + length;
        }
        // pos passes the end when the last entry declares more data than remains.
        return pos == tldField.length;
    }

    /**
     * Only a TLD request goes from the ECR to the terminal; any other type gives GUICMD_INVALID.
     */
    public static GuiCommand buildGuiCmdSendDataFromTLD(enType type, byte[] tldField) {
        if (type != enType.TLD_REQUEST) {
            return new GuiCommand(GuiCommand.enCommand.GUICMD_INVALID);
        }
        GuiCommand guiCmd = new GuiCommand(GuiCommand.enCommand.GUICMD_SENDDATA);
        // E.g. the code characters + "00000000" + "TI003abc". The TLD bytes are taken as
        // characters one by one.
        guiCmd.setData(sendDataCodeString(DFS13SendDataMessage.SendDataCode.TLD_REQUEST_FROM_ECR_TO_ITU)
                + SEND_DATA_FIXED_FIELD
                + new String(Conversions.byteArr2CharArr(tldField, tldField.length)));
        return guiCmd;
    }

    public static boolean isBankModeSendDataTLDRequest(GuiCommand guiCmd) {
        return guiCmd.getCmd() == GuiCommand.enCommand.GUICMD_SENDDATA && guiCmd.getData() != null
                && guiCmd.getData().startsWith(sendDataCodeString(DFS13SendDataMessage.SendDataCode.TLD_REQUEST_FROM_ECR_TO_ITU));
    }

    /**
     * A terminal status whose reboot entry is "1".
     */
    public static boolean isTerminalReboot(DFS13SendDataMessage msg) {
        // A status without a reboot entry, or with malformed TLD before it, counts as no reboot.
        byte[] reboot = getTLDTag(TLD_TAG_TERMINAL_REBOOT, msg.getDataFieldInSendDataBuffer());
        return reboot != null && reboot.length == 1 && reboot[0] == '1';
    }

    /**
     * Every send data from the terminal except JSON is passed on as TLD, typed by its send data
     * code; a missing data field gives an empty field.
     */
    public static TLDDataObject parseDFS13SendDataMessage(DFS13SendDataMessage msg) {
        DFS13SendDataMessage.SendDataCode code = msg.getSendDataCode();
        if (code == DFS13SendDataMessage.SendDataCode.JSON_RESPONSE_FROM_ITU_TO_ECR
                || code == DFS13SendDataMessage.SendDataCode.JSON_REQUEST_PIN_BYPASS) {
            return null;
        }
        byte[] field = msg.getDataFieldInSendDataBuffer();
        return new TLDDataObject(DFS13SendDataMessage.SendDataCode.toString(code), field != null ? field : new byte[0]);
    }

    static String sendDataCodeString(DFS13SendDataMessage.SendDataCode code) {
        // High byte then low byte of the code value as two characters; a value of 0x4142 gives
        // "AB".
        return new String(new char[]{(char) (code.getValue() >> 8), (char) (code.getValue() & 0xFF)});
    }

    /**
     * Reads the three digits after the tag, so "012" gives 12 and any non-digit gives -1. The
     * caller must make sure pos + 5 stays within the array.
     */
    private static int entryLength(byte[] tld, int pos) {
        int length = 0;
        for (int i = pos + TAG_SIZE; i < pos + TAG_SIZE + LENGTH_SIZE; i++) {
            if (tld[i] < '0' || tld[i] > '9') {
                return -1;
            }
            length = length * 10 + (tld[i] - '0');
        }
        return length;
    }
}

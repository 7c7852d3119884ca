package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.util.Conversions;

/**
 * JSON carried in DFS13 send data: requests from the ECR and responses from the terminal.
 */
public class DFS13JsonParser {

    /**
     * Returns null for null JSON. Otherwise the data is the two JSON request code characters, then
     * the fixed field, then the JSON text.
     */
    public static GuiCommand buildGuiCmdSendDataFromJson(String json) {
        if (json == null) {
            return null;
        }
        GuiCommand guiCmd = new GuiCommand(GuiCommand.enCommand.GUICMD_SENDDATA);
        guiCmd.setData(TLDParser.sendDataCodeString(DFS13SendDataMessage.SendDataCode.JSON_REQUEST_FROM_ECR_TO_ITU)
                + TLDParser.SEND_DATA_FIXED_FIELD + json);
        return guiCmd;
    }

    /**
     * Recognises a command made by buildGuiCmdSendDataFromJson by its leading code characters. A
     * command without data is never a match.
     */
    public static boolean isBankModeSendDataJsonRequest(GuiCommand guiCmd) {
        return guiCmd.getCmd() == GuiCommand.enCommand.GUICMD_SENDDATA && guiCmd.getData() != null
                && guiCmd.getData().startsWith(TLDParser.sendDataCodeString(DFS13SendDataMessage.SendDataCode.JSON_REQUEST_FROM_ECR_TO_ITU));
    }

    /**
     * The JSON text of a JSON send data from the terminal, or null for any other send data.
     */
    public static String createJsonStringFromReceivedSendData(DFS13SendDataMessage msg) {
        if (msg.getSendDataCode() != DFS13SendDataMessage.SendDataCode.JSON_RESPONSE_FROM_ITU_TO_ECR
                && msg.getSendDataCode() != DFS13SendDataMessage.SendDataCode.JSON_REQUEST_PIN_BYPASS) {
            return null;
        }
        byte[] field = msg.getDataFieldInSendDataBuffer();
        // A missing data field gives null, not an empty string.
        return field == null ? null : new String(Conversions.byteArr2CharArr(field, field.length));
    }
}

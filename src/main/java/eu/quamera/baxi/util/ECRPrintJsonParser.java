package eu.quamera.baxi.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.quamera.baxi.protocols.dfs13.DFS13JsonParser;
import eu.quamera.baxi.threadIO.GuiCommand;

import java.util.LinkedList;
import java.util.Map;

/**
 * Splits a "printmsg" JSON that is too long for one send data into several printmsg JSONs: the
 * longest text member is cut into pieces, each piece in a copy of the message.
 */
public class ECRPrintJsonParser {

    /**
     * Returns the send data commands of the pieces, each JSON at most maxLength characters, or
     * null when the JSON has no printmsg object with text to split.
     */
    public static LinkedList<GuiCommand> renderECRPrintJsonMsg(String json, int maxLength) {
        JsonObject root;
        JsonObject printMsg;
        try {
            // Malformed JSON, a root that is not an object, or a printmsg that is not an object
            // throws here and gives null.
            root = new JsonParser().parse(json).getAsJsonObject();
            printMsg = root.getAsJsonObject("printmsg");
        } catch (RuntimeException e) {
            return null;
        }
        if (printMsg == null) {
            return null;
        }
        String textKey = null;
        for (Map.Entry<String, JsonElement> member : printMsg.entrySet()) {
            JsonElement value = member.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    && (textKey == null || value.getAsString().length() > printMsg.get(textKey).getAsString().length())) {
                textKey = member.getKey();
            }
        }
        if (textKey == null) {
            return null;
        }
        String text = printMsg.get(textKey).getAsString();
        // Emptying the text first measures how much of maxLength the rest of the message takes.
        printMsg.addProperty(textKey, "");
        // room is what is left for text, e.g. maxLength 200 with an 80-character emptied message
        // leaves 120.
        int room = maxLength - root.toString().length();
        // No piece can fit when the message without its text already fills maxLength.
        if (room <= 0) {
            return null;
        }
        LinkedList<GuiCommand> pieces = new LinkedList<GuiCommand>();
        int pos = 0;
        // An empty text gives an empty list rather than null.
        while (pos < text.length()) {
            int end = Math.min(text.length(), pos + room);
            printMsg.addProperty(textKey, text.substring(pos, end));
            // escaped characters make the JSON longer than the piece: cut the piece shorter
            while (root.toString().length() > maxLength) {
                // Shortens the piece by as many characters as the JSON is over maxLength, then
                // measures again.
                end -= root.toString().length() - maxLength;
                printMsg.addProperty(textKey, text.substring(pos, end));
            }
            // Each piece is the whole message with only the text member replaced.
            pieces.add(DFS13JsonParser.buildGuiCmdSendDataFromJson(root.toString()));
            pos = end;
        }
        return pieces;
    }
}

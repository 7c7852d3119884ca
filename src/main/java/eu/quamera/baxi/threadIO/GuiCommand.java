package eu.quamera.baxi.threadIO;

import eu.quamera.baxi.threadIO.message.Message;

/**
 * A command from BaxiCtrl to the DFS13 controller, with the parameters of the API call.
 */
public class GuiCommand extends Message {

    public enum enCommand {
        GUICMD_INVALID,
        GUICMD_OPEN_REQUEST,
        GUICMD_OPEN,
        GUICMD_CLOSE,
        GUICMD_ADMINISTRATION,
        GUICMD_TRANSACTION,
        GUICMD_SENDDATA,
        GUICMD_TRANSFER_CARDDATA,
        GUICMD_BIB_ADMINISTRATION,
        GUICMD_BIB_TRANSACTION,
        /**
         * Built inside BAXI by InjectAbort, not by a BaxiCtrl call.
         */
        GUICMD_INJECTED_ADMIN_CANCEL,
        GUICMD_INTERNAL_RESEND
    }

    private enCommand _cmd;
    /**
     * The operator id defaults to empty. The other strings default to null.
     */
    private String _operID = "";
    private int _adminCode;
    private String _optionalData;
    private int _type1;
    private int _amount1;
    private int _type2;
    private int _amount2;
    private int _type3;
    private int _amount3;
    /**
     * For send data this holds two code characters, the eight-character fixed field, then the JSON
     * or TLD text.
     */
    private String _data;
    private String _articleDetails;
    private String _paymentConditionCode;
    private String _authCode;
    /**
     * Sent as the raw byte after the 'T' command in DFS13TransferCardDataMessage.
     */
    private byte _trackType;
    /**
     * Must be set before a transfer card data frame is built, because its length gives the frame
     * size.
     */
    private String _trackData;
    private int _bibAmount;
    private String _bibData;

    /**
     * Only the command is set. Amounts, types and codes start at 0 and must be set for each call.
     */
    public GuiCommand(enCommand cmd) {
        super(Message.Type.GUI_COMMAND);
        _cmd = cmd;
    }

    public enCommand getCmd() { return _cmd; }

    public String getOperID() { return _operID; }
    public void setOperID(String operID) { _operID = operID; }

    public int getAdminCode() { return _adminCode; }
    public void setAdminCode(int adminCode) { _adminCode = adminCode; }

    public String getOptionalData() { return _optionalData; }
    public void setOptionalData(String optionalData) { _optionalData = optionalData; }

    public int getType1() { return _type1; }
    public void setType1(int type1) { _type1 = type1; }
    public int getAmount1() { return _amount1; }
    public void setAmount1(int amount1) { _amount1 = amount1; }

    public int getType2() { return _type2; }
    public void setType2(int type2) { _type2 = type2; }
    public int getAmount2() { return _amount2; }
    public void setAmount2(int amount2) { _amount2 = amount2; }

    public int getType3() { return _type3; }
    public void setType3(int type3) { _type3 = type3; }
    public int getAmount3() { return _amount3; }
    public void setAmount3(int amount3) { _amount3 = amount3; }

    public String getData() { return _data; }
    public void setData(String data) { _data = data; }

    public String getArticleDetails() { return _articleDetails; }
    public void setArticleDetails(String articleDetails) { _articleDetails = articleDetails; }

    public String getPaymentConditionCode() { return _paymentConditionCode; }
    public void setPaymentConditionCode(String paymentConditionCode) { _paymentConditionCode = paymentConditionCode; }

    public String getAuthCode() { return _authCode; }
    public void setAuthCode(String authCode) { _authCode = authCode; }

    public byte getTrackType() { return _trackType; }
    public void setTrackType(byte trackType) { _trackType = trackType; }

    public String getTrackData() { return _trackData; }
    public void setTrackData(String trackData) { _trackData = trackData; }

    public int getBibAmount() { return _bibAmount; }
    public void setBibAmount(int bibAmount) { _bibAmount = bibAmount; }

    public String getBibData() { return _bibData; }
    public void setBibData(String bibData) { _bibData = bibData; }

    @Override
    public String getName() {
        // Logs show the command name only, not its parameters.
        return _cmd.name();
    }
}

package eu.quamera.baxi.client;

/**
 * Codes and texts BaxiCtrl sets when it rejects an API call (getMethodRejectCode/-Info).
 */
public class MethodReject {

    /**
     * Codes run 7100-7113 and 7508-7515 with gaps. Any other code, such as 7114, 7511, 0 or a
     * negative one, gives "UNKNOWN METHOD REJECT".
     */
    protected static String getMethodRejectString(int methodReject) {
        switch (methodReject) {
            case 7100: return "BUSY WITH A REQUEST";
            case 7101: return "REJECTED BY THE CONTROLLER";
            case 7102: return "OPEN REJECTED, ALREADY OPEN";
            case 7103: return "NOT OPEN";
            case 7104: return "BUSY WITH ADMINISTRATION";
            case 7105: return "INVALID COMMUNICATION DRIVER";
            case 7106: return "INVALID SOCKET LISTENER PORT";
            case 7107: return "INVALID OPERATOR ID";
            case 7108: return "INVALID ADMINISTRATION CODE";
            case 7109: return "INVALID AMOUNT";
            case 7110: return "INVALID TRANSACTION TYPE";
            case 7111: return "INVALID PAYMENT CONDITION CODE";
            case 7112: return "INVALID TRACK TYPE";
            case 7113: return "INVALID TRACK DATA";
            case 7508: return "INVALID TLD TYPE";
            case 7509: return "INVALID TLD FIELD";
            case 7510: return "TLD TYPE CANNOT BE SENT";
            case 7515: return "INVALID JSON";
            default: return "UNKNOWN METHOD REJECT";
        }
    }
}

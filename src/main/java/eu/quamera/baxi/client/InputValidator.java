package eu.quamera.baxi.client;

import eu.quamera.baxi.threadIO.GuiCommand;

/**
 * Checks the settings and API parameters before a command is sent; each check returns -1 when
 * the input is valid, otherwise the MethodReject code.
 */
public class InputValidator {

    private static final int OPER_ID_LENGTH = 4;
    private static final int BIB_OPER_ID_MAX_LENGTH = 6;

    private final BaxiCtrl baxi;

    public InputValidator(BaxiCtrl baxi) {
        this.baxi = baxi;
    }

    public int validateForOpen() {
        String driver = baxi.getSerialDriver();
        // The name is compared case-insensitively. Only ip, ingenico and usb are accepted; null is
        // rejected.
        if (driver == null || !(driver.equalsIgnoreCase("ip") || driver.equalsIgnoreCase("ingenico") || driver.equalsIgnoreCase("usb"))) {
            return 7105;
        }
        // The port is only checked for non-usb drivers and must be 1..65535.
        if (!driver.equalsIgnoreCase("usb") && (baxi.getSocketListenerPort() < 1 || baxi.getSocketListenerPort() > 65535)) {
            return 7106;
        }
        return -1;
    }

    public int validateForAdmin(int admCode, String operID) {
        if (operID == null || operID.length() != OPER_ID_LENGTH) {
            return 7107;
        }
        return validAdminCode(admCode) ? -1 : 7108;
    }

    public int validateForTransferAmount(GuiCommand guiCmd) {
        if (guiCmd.getOperID() == null || guiCmd.getOperID().length() != OPER_ID_LENGTH) {
            return 7107;
        }
        // 0x30..0x3F inclusive, so 48..63.
        if (guiCmd.getType1() < 0x30 || guiCmd.getType1() > 0x3F) {
            return 7110;
        }
        // Only negative amounts are rejected; zero passes.
        if (guiCmd.getAmount1() < 0 || guiCmd.getAmount2() < 0 || guiCmd.getAmount3() < 0) {
            return 7109;
        }
        // A null code is allowed; otherwise it may have at most 3 characters.
        if (guiCmd.getPaymentConditionCode() != null && guiCmd.getPaymentConditionCode().length() > 3) {
            return 7111;
        }
        return -1;
    }

    public int validateForTransferCardData(int trackType, String trackData) {
        // The track type must fit in one byte, 0..255.
        if (trackType < 0 || trackType > 0xFF) {
            return 7112;
        }
        return (trackData == null || trackData.isEmpty()) ? 7113 : -1;
    }

    public int validateForBibAdmin(int admCode, String operID) {
        // 1 to 6 characters here, whereas validateForAdmin requires exactly 4.
        if (operID == null || operID.isEmpty() || operID.length() > BIB_OPER_ID_MAX_LENGTH) {
            return 7107;
        }
        return validAdminCode(admCode) ? -1 : 7108;
    }

    public int validateForBibTransaction(BiBTransactionArgs args) {
        return args.getAmount() < 0 ? 7109 : -1;
    }

    private boolean validAdminCode(int admCode) {
        // The code must be 1..65535; 0 is rejected.
        return admCode > 0 && admCode <= 0xFFFF;
    }
}

package eu.quamera.baxi.protocols.dfs13;

/**
 * The device attributes BAXI sends to the terminal.
 */
public class DeviceAttributesData {

    public String BBSData = "";
    public String ECRData = "";
    public int CutterSupport;
    public int PrinterWidth;
    public int DisplayWidth;
    public int IndicateEotTransaction;
    public int AutoGetCustomerInfo;
    public int TerminalReady;
    public int UseDisplayTextID;
    public int UseExtendedLocalMode;
    public int UseSplitDisplayText;
    public int PreventLoyaltyFromPurchase;
    public int PinByPass;
    public int mPosReceipt;
    public int AlwaysUseTotalAmountInExtendedLM;

    private String baxiVersion = "";

    /**
     * Kept as six digits, the width BBSData gives the version: "1.3.2.0" becomes "001320".
     */
    public void setBaxiVersion(String version) {
        String digits = version.replace(".", "");
        while (digits.length() < 6) {
            digits = "0" + digits;
        }
        baxiVersion = digits.substring(digits.length() - 6);
    }

    public String getBaxiVersion() {
        return baxiVersion;
    }
}

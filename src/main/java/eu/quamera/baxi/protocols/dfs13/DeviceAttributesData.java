package eu.quamera.baxi.protocols.dfs13;

/**
 * The device attributes BAXI sends to the terminal.
 */
public class DeviceAttributesData {

    /**
     * Starts empty rather than null, so it can be concatenated before it is set.
     */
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
     * Kept without the dots, as BBSData carries it: "1.3.2.0" becomes "1320".
     */
    public void setBaxiVersion(String version) {
        // Only dots are removed. Every other character is kept as given.
        baxiVersion = version.replace(".", "");
    }

    public String getBaxiVersion() {
        return baxiVersion;
    }
}

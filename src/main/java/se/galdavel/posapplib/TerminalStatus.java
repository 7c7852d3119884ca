package se.galdavel.posapplib;

public class TerminalStatus {
    /**
     * Null when the reply held no valid currency code.
     */
    private MerchantInfo merchantInfo;

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public void setMerchantInfo(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }
}

package eu.quamera.baxi.ef;

import java.util.EventObject;

/**
 * Card data and customer data the terminal reported for the card in use.
 */
public class CardInfoAllArgs extends EventObject {
    /**
     * vas through cardValidation match the eight tags sendCustomerInfo requests. iccGroupId
     * through bankAgent match those of sendCardInfoAllTags.
     */
    private String vas;
    private String pspVasId;
    private String pspCommand;
    private String customerId;
    private String statusCode;
    private String informationField1;
    private String informationField2;
    private String cardValidation;
    private String iccGroupId;
    private String pan;
    /**
     * The only int field: it reads 0 until set, while the string fields read null.
     */
    private int issuerId;
    private String countryCode;
    private String cardRestrictions;
    private String cardFee;
    /**
     * BaxiEF sends this as card data only when it is neither null nor empty.
     */
    private String track2;
    private String tcc;
    private String bankAgent;

    /**
     * BaxiEF passes itself as the source.
     */
    public CardInfoAllArgs(Object source) {
        super(source);
    }

    public String getVAS() { return vas; }
    public void setVAS(String vas) { this.vas = vas; }
    public String getPspVasId() { return pspVasId; }
    public void setPspVasId(String pspVasId) { this.pspVasId = pspVasId; }
    public String getPspCommand() { return pspCommand; }
    public void setPspCommand(String pspCommand) { this.pspCommand = pspCommand; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public String getInformationField1() { return informationField1; }
    public void setInformationField1(String informationField1) { this.informationField1 = informationField1; }
    public String getInformationField2() { return informationField2; }
    public void setInformationField2(String informationField2) { this.informationField2 = informationField2; }
    public String getCardValidation() { return cardValidation; }
    public void setCardValidation(String cardValidation) { this.cardValidation = cardValidation; }
    public String getICCGroupId() { return iccGroupId; }
    public void setICCGroupId(String iccGroupId) { this.iccGroupId = iccGroupId; }
    public String getPAN() { return pan; }
    public void setPAN(String pan) { this.pan = pan; }
    public int getIssuerId() { return issuerId; }
    public void setIssuerId(int issuerId) { this.issuerId = issuerId; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getCardRestrictions() { return cardRestrictions; }
    public void setCardRestrictions(String cardRestrictions) { this.cardRestrictions = cardRestrictions; }
    public String getCardFee() { return cardFee; }
    public void setCardFee(String cardFee) { this.cardFee = cardFee; }
    public String getTrack2() { return track2; }
    public void setTrack2(String track2) { this.track2 = track2; }
    public String getTCC() { return tcc; }
    public void setTCC(String tcc) { this.tcc = tcc; }
    public String getBankAgent() { return bankAgent; }
    public void setBankAgent(String bankAgent) { this.bankAgent = bankAgent; }
}

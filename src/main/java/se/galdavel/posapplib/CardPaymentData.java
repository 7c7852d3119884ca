package se.galdavel.posapplib;

/**
 * Card-specific result of a payment, filled from the reply intent by CardPaymentDataSerialiser;
 * every field is null until set, and no setter checks its value.
 */
public class CardPaymentData extends PaymentData {
    /**
     * The new authorisation data structure
     */
    private AuthorisationData authorisationData;

    /**
     * The authorization code replied from host
     */
    private String approvalCode;

    /**
     * The source of approval code: online authorisation or stand-in authorisation
     */
    private AuthorisingEntity authorisingEntity;

    /**
     * The name of authorisation method.
     */
    private AuthorisationMethod authorisationMethod;


    /**
     * The name of the card scheme. (on Sweden domestic cards it is "MAESTRO/VPAY", "VISA/VPAY DEBIT", or "MASTERCARD")
     */
    private String cardName;

    /**
     * The expiry date. Format is "MM-YY".
     */
    private String cardExpiryDate;

    /**
     * The desired application selection for a multiple application card
     */
    private DebitCreditSelection debitCreditSelection;
    /**
     * Data from a chip
     */
    private EmvData emvData;

    /**
     * The chipless/contactless flag
     */
    private Boolean isContactless;

    /**
     * The obscured pan received from the card, used for presentation to the cardholder.
     */
    private String cardholderObscuredPan;

    /**
     * The obscured pan sent by the terminal to the authorisation host, used for presentation to the merchant.
     */
    private String merchantObscuredPan;

    /**
     * The cardholder verification method ,
     * if PIN pad present: IN-PAD, if in-pad encrypted PIN is bypassed: EXTERNAL
     * if no PIN pad: NONE
     */
    private VerificationMethod verificationMethod;

    /**
     * The data related to Dynamic Currency Conversion
     */
    private DccData dccData;

    /**
     * The payment brand used for authorisation of this transaction
     */
    private String acquirerName;

    /**
     * Reference ID to a transaction used by acquirer. For example Visa "TransactionIdentifier" field.
     */
    private String acquirerReference;

    /**
     * PoS entry mode yielded by the terminal.
     */

    private PosEntryModes posEntryMode;

    /**
     * The card number alias replied from host
     */
    private String cardNumberAlias;

    /**
     * The loyalty Id. Unique identifier of the loyalty card
     */
    private String loyaltyId;

    /**
     * Holds the authorisation structure read alongside the older approval code, entity and method
     * fields, which are still filled independently.
     */
    public AuthorisationData getAuthorisationData() {
        return authorisationData;
    }

    public void setAuthorisationData( AuthorisationData authorisationData) {
        this.authorisationData=authorisationData;
    }
    /**
     * Still populated by the serialiser, so callers reading it keep working while
     * authorisationData is the structure to prefer.
     */
    @Deprecated
    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    /**
     * Deprecated like the approval code; the serialiser still fills it from its own intent extra.
     */
    @Deprecated
    public AuthorisingEntity getAuthorisingEntity() {
        return authorisingEntity;
    }

    public void setAuthorisingEntity(AuthorisingEntity authorisingEntity) {
        this.authorisingEntity = authorisingEntity;
    }

    /**
     * Deprecated reader; the value is set from a separate enum extra, not derived from
     * authorisationData.
     */
    @Deprecated
    public AuthorisationMethod getAuthorisationMethod() {
        return authorisationMethod;
    }

    public void setAuthorisationMethod(AuthorisationMethod authorisationMethod) {
        this.authorisationMethod = authorisationMethod;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardExpiryDate() {
        return cardExpiryDate;
    }

    public void setCardExpiryDate(String cardExpiryDate) {
        this.cardExpiryDate = cardExpiryDate;
    }

    public DebitCreditSelection getDebitCreditSelection() {
        return debitCreditSelection;
    }

    public void setDebitCreditSelection(DebitCreditSelection debitCreditSelection) {
        this.debitCreditSelection = debitCreditSelection;
    }

    public EmvData getEmvData() {
        return emvData;
    }

    public void setEmvData(EmvData emvData) {
        this.emvData = emvData;
    }

    /**
     * Boxed so it can be null, but the serialiser defaults it to false, so results read from an
     * intent are never null here.
     */
    public Boolean getIsContactless() {
        return isContactless;
    }

    public void setIsContactless(Boolean value) {
        this.isContactless = value;
    }

    public String getCardholderObscuredPan() {
        return cardholderObscuredPan;
    }

    public void setCardholderObscuredPan(String cardholderObscuredPan) {
        this.cardholderObscuredPan = cardholderObscuredPan;
    }

    public String getMerchantObscuredPan() {
        return merchantObscuredPan;
    }

    public void setMerchantObscuredPan(String merchantObscuredPan) {
        this.merchantObscuredPan = merchantObscuredPan;
    }

    public VerificationMethod getVerificationMethod() { return verificationMethod; }

    public void setVerificationMethod(VerificationMethod verificationMethod) {
        this.verificationMethod = verificationMethod;
    }

    /**
     * Null when the reply carried no DCC currency code, so callers must check before reading
     * conversion values.
     */
    public DccData getDccData() { return this.dccData; }

    public void setDccData(DccData dccData) {
        this.dccData = dccData;
    }

    public String getAcquirerName() {
        return acquirerName;
    }

    public void setAcquirerName(String value) {
        this.acquirerName = value;
    }

    public String getAcquirerReference() {
        return acquirerReference;
    }

    public void setAcquirerReference(String value) {
        this.acquirerReference = value;
    }

    /**
     * May be null if the reply had no entry mode extra.
     */
    public PosEntryModes getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(PosEntryModes posEntryMode) {
        this.posEntryMode= posEntryMode;
    }


    public String getCardNumberAlias() {
        return cardNumberAlias;
    }

    public void setCardNumberAlias(String cardNumberAlias) {
        this.cardNumberAlias = cardNumberAlias;
    }

    public String getLoyaltyId() {
        return loyaltyId;
    }

    public void setLoyaltyId(String loyaltyId) {
        this.loyaltyId = loyaltyId;
    }
}

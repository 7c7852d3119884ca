package eu.quamera.baxi.client;

/**
 * Parameters of BaxiCtrl.transferAmount: operator id (4 chars), up to three operation types
 * with their amounts in cents, and the optional fields.
 */
public class TransferAmountArgs {
    /**
     * Length is not checked here; the class comment asks for four characters.
     */
    private String operID;
    private int type1;
    /**
     * Amounts are int cents, so the largest is 2147483647 cents (21474836.47).
     */
    private int amount1;
    /**
     * type2/amount2 and type3/amount3 stay 0 when not set.
     */
    private int type2;
    private int amount2;
    private int type3;
    private int amount3;
    /**
     * The optional fields stay null unless set. Setters store them as given, without trimming or
     * checking.
     */
    private String hostData;
    private String articleDetails;
    private String paymentConditionCode;
    private String authCode;
    private String optionalData;

    public String getOperID() { return operID; }
    public void setOperID(String operID) { this.operID = operID; }

    public int getType1() { return type1; }
    public void setType1(int type1) { this.type1 = type1; }
    public int getAmount1() { return amount1; }
    public void setAmount1(int amount1) { this.amount1 = amount1; }

    public int getType2() { return type2; }
    public void setType2(int type2) { this.type2 = type2; }
    public int getAmount2() { return amount2; }
    public void setAmount2(int amount2) { this.amount2 = amount2; }

    public int getType3() { return type3; }
    public void setType3(int type3) { this.type3 = type3; }
    public int getAmount3() { return amount3; }
    public void setAmount3(int amount3) { this.amount3 = amount3; }

    public String getHostData() { return hostData; }
    public void setHostData(String hostData) { this.hostData = hostData; }

    public String getArticleDetails() { return articleDetails; }
    public void setArticleDetails(String articleDetails) { this.articleDetails = articleDetails; }

    public String getPaymentConditionCode() { return paymentConditionCode; }
    public void setPaymentConditionCode(String paymentConditionCode) { this.paymentConditionCode = paymentConditionCode; }

    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }

    public String getOptionalData() { return optionalData; }
    public void setOptionalData(String optionalData) { this.optionalData = optionalData; }
}

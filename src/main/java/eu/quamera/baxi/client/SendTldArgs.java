package eu.quamera.baxi.client;

/**
 * Parameters of BaxiCtrl.sendTLD: the TLD type name and the TLD field.
 */
public class SendTldArgs {
    private String tldType;
    /**
     * Stored by reference, so later changes to the caller's array show through getTldField.
     */
    private byte[] tldField;

    public String getTldType() { return tldType; }
    public void setTldType(String tldType) { this.tldType = tldType; }

    public byte[] getTldField() { return tldField; }
    public void setTldField(byte[] tldField) { this.tldField = tldField; }
}

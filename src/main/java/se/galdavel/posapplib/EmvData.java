package se.galdavel.posapplib;

/**
 * Chip data of a card payment.
 */
public class EmvData {
    private String aid;
    private String tvr;
    private String tsi;
    private String authResponseCode;
    private int panSequenceNumber;

    public String getAid() { return aid; }

    public void setAid(String aid) { this.aid = aid; }

    public String getTvr() { return tvr; }

    public void setTvr(String tvr) { this.tvr = tvr; }

    public String getTsi() { return tsi; }

    public void setTsi(String tsi) { this.tsi = tsi; }

    public String getAuthResponseCode() { return authResponseCode; }

    public void setAuthResponseCode(String authResponseCode) { this.authResponseCode = authResponseCode; }

    public int getPanSequenceNumber() { return panSequenceNumber; }

    public void setPanSequenceNumber(int panSequenceNumber) { this.panSequenceNumber = panSequenceNumber; }
}

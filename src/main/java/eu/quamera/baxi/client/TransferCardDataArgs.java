package eu.quamera.baxi.client;

/**
 * Parameters of BaxiCtrl.transferCardData.
 */
public class TransferCardDataArgs {
    /**
     * Stays 0, and trackData stays null, until set.
     */
    private int trackType;
    private String trackData;

    public int getTrackType() { return trackType; }
    public void setTrackType(int trackType) { this.trackType = trackType; }

    public String getTrackData() { return trackData; }
    public void setTrackData(String trackData) { this.trackData = trackData; }
}

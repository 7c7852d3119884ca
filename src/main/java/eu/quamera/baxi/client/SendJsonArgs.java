package eu.quamera.baxi.client;

/**
 * Parameters of BaxiCtrl.sendJson.
 */
public class SendJsonArgs {
    /**
     * Held as given, not checked; null until set.
     */
    private String jsonData;

    public String getJsonData() { return jsonData; }
    public void setJsonData(String jsonData) { this.jsonData = jsonData; }
}

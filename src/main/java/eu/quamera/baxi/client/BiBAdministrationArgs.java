package eu.quamera.baxi.client;

/**
 * Parameters of BaxiCtrl.biBAdministration: the Bank in Box request code and the operator id.
 */
public class BiBAdministrationArgs {
    public int AdmCode;
    /**
     * 1 to 6 characters, unlike the exactly 4 required by AdministrationArgs. Otherwise 7107 is
     * returned.
     */
    public String OperID;
}

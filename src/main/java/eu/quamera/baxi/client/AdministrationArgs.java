package eu.quamera.baxi.client;

/**
 * Parameters of BaxiCtrl.administration: the administration code, the operator id (4 chars)
 * and optional data.
 */
public class AdministrationArgs {
    /**
     * Must be 1..0xFFFF (65535) to pass validateForAdmin, otherwise 7108 is returned.
     */
    public int AdmCode;
    public String OperID;
    public String OptionalData;
}

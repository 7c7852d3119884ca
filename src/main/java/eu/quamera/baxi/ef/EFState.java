package eu.quamera.baxi.ef;

/**
 * State of the EF (card info) flow: IDLE, collecting card data (EFDATA) or in a transaction.
 */
public enum EFState {
    /**
     * BaxiEF starts in IDLE; only EFDATA makes transferAmount cache.
     */
    IDLE, EFDATA, TRANSACTION
}

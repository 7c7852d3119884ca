package eu.quamera.baxi.ef;

import eu.quamera.baxi.client.MethodReject;

/**
 * This class provides error codes for failed method calls in the EF functionality.
 */
public class EFMethodReject extends MethodReject {

    /** When the EF functionality is busy. */
    protected final static int EF_BUSY = 7998;
    
    /** When the EF functionality is not activated at all. */
    protected final static int EF_NOT_ACTIVATED = 7999;
    
    /**
     * Adds the two EF reject codes, 7998 and 7999, and defers every other code to MethodReject, so
     * shared codes keep their base texts.
     */
    protected static String getMethodRejectString(int methodReject) {
        switch (methodReject) {
            case EF_BUSY:
                {
                    return "EF FUNCTIONALITY IS BUSY";
                }
            case EF_NOT_ACTIVATED:
                {
                    return "EF FUNCTIONALITY IS NOT ACTIVATED";
                }
            default:
                return MethodReject.getMethodRejectString(methodReject);
        }
    }
}

/*
 * Turns callback codes into readable names by looking each code up among constants gathered by
 * reflection from CallbackIds.INSTANCE and from this class's own instance.
 */
package app.dispatch;

import io.renbeza.client.meta.CallbackIds;

public final class CallbackCodes {
    public static final CallbackCodes INSTANCE = new CallbackCodes();
    private static final ConstantNames<Integer> codeNames;

    static {
        codeNames = new ConstantNames<>(Integer.class, CallbackIds.INSTANCE, INSTANCE);
    }

    private CallbackCodes() {}

    /**
     * Bit 2 of the mask marks withName as omitted, in which case it becomes false. The code is
     * passed through as given.
     */
    public static String describeCallback$default(CallbackCodes codes, Integer code, boolean withName, int mask, Object marker) {
        return codes.describeCallback(code, (mask & 2) != 0 ? false : withName);
    }

    public final String describeCallback(Integer code, boolean withName) {
        return codeNames.describe(code, withName);
    }
}

/*
 * Copies EmvData to and from intent extras under keys that all start with PREFIX, using the put
 * and get helpers inherited from IntentSerialiser; writeToIntent fills five extras and
 * readFromIntent rebuilds the object from the same keys.
 */
package se.galdavel.posapplib;

import android.content.Intent;

class EmvDataSerialiser extends IntentSerialiser {

    protected static final String PREFIX = "se.galdavel.posapplib.EMVDATA_";
    private static final String AID = PREFIX + "AID";
    private static final String TVR = PREFIX + "TVR";
    private static final String TSI = PREFIX + "TSI";
    private static final String AUTH_RESPONSE_CODE = PREFIX + "AUTH_RESPONSE_CODE";
    private static final String PAN_SEQUENCE_NO = PREFIX + "PAN_SEQUENCE_NO";

    /**
     * Returns null when the AID extra is empty or absent, so data written with an empty AID does
     * not come back; a missing PAN sequence number becomes 0.
     */
    protected static EmvData readFromIntent(Intent intent) {
        EmvData data = null;
        String aid = getString(intent, AID);

        // Only return an object if the AID string is present
        if (aid != null && aid.length() > 0) {
            data = new EmvData();
            data.setAid(aid);
            data.setTvr(getString(intent, TVR));
            data.setTsi(getString(intent, TSI));
            data.setAuthResponseCode(getString(intent, AUTH_RESPONSE_CODE));
            data.setPanSequenceNumber(getInt(intent, PAN_SEQUENCE_NO, 0));
        }

        return data;
    }

    protected static void writeToIntent(EmvData data, Intent intent) {
        put(intent, AID, data.getAid());
        put(intent, TVR, data.getTvr());
        put(intent, TSI, data.getTsi());
        put(intent, AUTH_RESPONSE_CODE, data.getAuthResponseCode());
        put(intent, PAN_SEQUENCE_NO, data.getPanSequenceNumber());
    }
}

/*
 * Reads terminal replies to initialisation from intent extras: the response itself, an encrypted
 * daily password with its valid day, and an encrypted merchant password, each from a separate
 * method that returns null for a null intent. The success and error keys match
 * GenericResponseSerialiser's, and the terminal status is read from the same intent by
 * TerminalStatusSerialiser.
 */
package se.galdavel.posapplib;

import android.content.Intent;

import java.util.Date;

class InitialisationResponseSerialiser extends IntentSerialiser {

    private static final long TICKS_AT_EPOCH = 621355968000000000L;
    private static final long TICKS_PER_MILLISECOND = 10000;

    private static final String SUCCESS = "se.galdavel.posapplib.SUCCESS";
    private static final String ERROR_MESSAGE = "se.galdavel.posapplib.ERROR_MESSAGE";
    private static final String DAILY_PASSWORD = "se.galdavel.posapplib.DAILY_PASSWORD";
    private static final String DAILY_PASSWORD_VALID_DAY = "se.galdavel.posapplib.DAILY_PASSWORD_VALID_DAY";
    private static final String MERCHANT_PASSWORD = "se.galdavel.posapplib.MERCHANT_PASSWORD";

    protected static InitialisationResponse readFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        InitialisationResponse response = new InitialisationResponse();
        response.setSuccess(getBool(intent, SUCCESS, false));
        response.setErrorMessage(getString(intent, ERROR_MESSAGE));
        response.setTerminalStatus(TerminalStatusSerialiser.readFromIntent(intent));
        return response;
    }

    protected static DailyCode readDailyCodeFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        DailyCode code = new DailyCode();
        code.setEncryptedDailyPassword(getString(intent, DAILY_PASSWORD));
        // The valid day arrives as a tick count of 10000 per millisecond, offset so TICKS_AT_EPOCH
        // maps to Date(0); e.g. TICKS_AT_EPOCH + 864000000000 gives 86400000 ms, one day later. A
        // missing extra reads as 0 and yields a negative millisecond value.
        long ticks = getLong(intent, DAILY_PASSWORD_VALID_DAY, 0L);
        long dateMillis = (ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND;
        code.setValidDay(new Date(dateMillis));
        return code;
    }

    protected static MerchantPassword readMerchantPassword(Intent intent) {
        if (intent == null) {
            return null;
        }

        MerchantPassword password = new MerchantPassword();
        password.setEncryptedMerchantPassword(getString(intent, MERCHANT_PASSWORD));
        return password;
    }
}

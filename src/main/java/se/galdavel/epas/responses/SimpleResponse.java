/*
 * Wraps the common outcome of a terminal reply: a result flag, an error condition matched by enum
 * name, and free-text additional information, each read from an EpasMessage by a dotted element
 * path. parseAmount is a locale-independent number parser that returns a success flag with the
 * value, so a caller can tell a missing or malformed amount from a real zero.
 */
package se.galdavel.epas.responses;

import java.text.NumberFormat;
import java.util.Locale;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.export.Pair;

public class SimpleResponse {

    protected boolean mResult = false;
    public ApiDefinitions.ErrorConditions mErrorCondition = ApiDefinitions.ErrorConditions.None;
    public String mAdditionalInformation = "";

    public SimpleResponse(EpasMessage message) {
        if (message != null) {
            mResult = message.mResponseResult;
            try {
                // valueOf needs an exact, case-sensitive constant name; a null or unmatched text
                // throws, and the empty catch keeps the default None.
                mErrorCondition = ApiDefinitions.ErrorConditions.valueOf(message.elementValue("Response.ErrorCondition"));
            } catch (Exception ex) {}
            mAdditionalInformation = message.elementValue("AdditionalResponse");
        }
    }

	public static Pair<Boolean, Double> parseAmount(String amount) {
		boolean result = false;
		double value = 0;
		try {
			if (StringUtils.isNoneEmpty(amount)) {
				// Locale.ROOT fixes '.' as the decimal separator whatever the device locale, e.g.
				// "12.50" gives 12.5; parse reads a leading number, so "12.5x" also gives 12.5.
				NumberFormat format = NumberFormat.getInstance(Locale.ROOT);
				Number number = format.parse(amount);
				value = number.doubleValue();
				result = true;
			}

		} catch (Exception e) {
			Logger.Error(e.toString() + " Unable to convert string to int. value " + amount);
		}
		// Empty or unparseable input yields (false, 0.0).
		return new Pair<>(result, value);
	}

}

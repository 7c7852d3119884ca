/*
 * Normalises amounts to BigDecimal with four decimal places and renders them as plain strings
 * scaled to the default fraction digits of the stored locale's currency. parseAmount feeds
 * prepareBigDecimal; convertToString rounds for display.
 */
package com.solralio.utilities;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/***
 * Class for amount conversion.
 * 
 * 
 */
public class ConversionUtility {

	private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_DOWN;
	public static final MathContext DEFAULT_DECIMAL_MATH_CONTEXT = new MathContext(4, ROUNDING_MODE);
	public static final BigDecimal DEFAULT_BIG_DECIMAL = new BigDecimal("0.0000", DEFAULT_DECIMAL_MATH_CONTEXT);

	private static Locale sLocale = Locale.getDefault();

	public static Locale getLocale() {
		return sLocale;
	}

	public static BigDecimal parseAmount(final String amount) {

		BigDecimal default4DigitInternalAmount = null;

		if (amount != null) {
			// A non-numeric string throws NumberFormatException here; a null amount returns null
			// instead.
			final BigDecimal amountFromString = new BigDecimal(amount);

			default4DigitInternalAmount =  prepareBigDecimal(amountFromString);
		}

		return default4DigitInternalAmount;
	}

	public static BigDecimal prepareBigDecimal(BigDecimal amount) {
		// The precision of 4 serves as the scale, with ties rounded down, so 12.34565 becomes
		// 12.3456.
		return DEFAULT_BIG_DECIMAL.add(amount).setScale(DEFAULT_DECIMAL_MATH_CONTEXT.getPrecision(), ROUNDING_MODE);
	}

	public static String convertToString(final BigDecimal amount) {

		String localeSpecificStringAmount = null;

		if (amount != null) {
			int defaultFractionalDigits = Currency.getInstance(ConversionUtility.getLocale()).getDefaultFractionDigits();
			// Currency reports -1 for currencies without fraction digits; clamping gives whole
			// numbers.
			if (defaultFractionalDigits < 0) {
				defaultFractionalDigits = 0;
			}
			// With two digits, 1.2350 gives "1.23", since HALF_DOWN rounds the tie down.
			localeSpecificStringAmount = amount.setScale(defaultFractionalDigits, ROUNDING_MODE).toPlainString();
		}
		return localeSpecificStringAmount;
	}
}

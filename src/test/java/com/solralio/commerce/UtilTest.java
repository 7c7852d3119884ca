package com.solralio.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solralio.payment_sdk.Decimal;

import org.junit.Test;

import java.math.BigDecimal;

/**
 * Amounts handed to and read from the payment SDK: BigDecimal and Decimal keep scale and digits.
 */
public class UtilTest {

    @Test
    public void amountsKeepScaleAndDigitsBothWays() {
        // Decimal holds an unscaled long and a scale, so 123.45 becomes 12345 with scale 2.
        Decimal decimal = Util.getAsDecimal(new BigDecimal("123.45"));

        assertEquals(2, decimal.getScale());
        assertEquals(12345L, decimal.getValue());
        assertEquals(new BigDecimal("123.45"), Util.getAsBigDecimal(decimal));
        // The prepared form widens the scale to 4, giving 123.4500 for the same value.
        assertEquals(new BigDecimal("123.4500"), Util.getAsPreparedBigDecimal(decimal));
    }

    @Test
    public void missingAmountsStayMissing() {
        assertNull(Util.getAsDecimal(null));
        assertNull(Util.getAsBigDecimal(null));
        assertNull(Util.getAsPreparedBigDecimal(null));
        // The supplier's value is returned only for non-null input; null gives null.
        assertNull(Util.getAsDeveloperSdk(null, () -> "wrapped"));
        assertEquals("wrapped", Util.getAsDeveloperSdk(new Object(), () -> "wrapped"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void amountBeyondTheSdkRangeIsRejected() {
        // An unscaled value of 2^63 is one more than Long.MAX_VALUE and cannot fit Decimal's long.
        Util.getAsDecimal(new BigDecimal(new java.math.BigInteger("9223372036854775808"), 2));
    }
}

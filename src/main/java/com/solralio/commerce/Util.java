package com.solralio.commerce;

import com.solralio.payment_sdk.Decimal;
import com.solralio.utilities.ConversionUtility;

import java.math.BigDecimal;
import java.util.function.Supplier;

/**
 * Conversions between the entity types and the payment SDK components; null stays null.
 */
public class Util {

    public static Decimal getAsDecimal(BigDecimal value) {
        // Null in gives null out.
        return value == null ? null : Decimal.valueOf(value);
    }

    public static BigDecimal getAsBigDecimal(Decimal value) {
        return value == null ? null : value.toBigDecimal();
    }

    public static BigDecimal getAsPreparedBigDecimal(Decimal value) {
        return value == null ? null : ConversionUtility.prepareBigDecimal(value.toBigDecimal());
    }

    /**
     * Wraps a payment SDK component in its entity, or returns null when there is no component.
     */
    public static <P, E> E getAsDeveloperSdk(P psdkComponent, Supplier<E> wrapper) {
        // wrapper.get() runs only for a non-null component, so the wrapper need not check it.
        return psdkComponent == null ? null : wrapper.get();
    }
}

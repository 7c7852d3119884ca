/*
 * Turns failure codes into names. One table is built from constants on the general, transaction
 * and config failure holders. A second table is built from this class's own instance.
 */
package app.dispatch;

import io.renbeza.client.Failures;
import io.renbeza.client.config.ConfigFailures;
import io.renbeza.client.transaction.TransactionFailures;

public final class FailureDescriptions {
    public static final FailureDescriptions INSTANCE = new FailureDescriptions();
    private static final ConstantNames<Integer> failureNames;
    private static final ConstantNames<Integer> codeNames;

    static {
        failureNames = new ConstantNames<>(Integer.class, Failures.INSTANCE, TransactionFailures.INSTANCE, ConfigFailures.INSTANCE);
        codeNames = new ConstantNames<>(Integer.class, INSTANCE);
    }

    private FailureDescriptions() {}

    /**
     * Bit 4 of the mask marks withName as omitted, which makes it false.
     */
    public static String describeCode$default(FailureDescriptions descriptions, int code, Integer detail, boolean withName, int mask, Object marker) {
        return descriptions.describeCode(code, detail, (mask & 4) != 0 ? false : withName);
    }

    public final String describeCode(int code, Integer detail, boolean withName) {
        // For code 800 with a null or non-negative detail, the detail itself comes back as plain
        // digits, or null. For example, code 800 with detail 42 gives "42". Detail -1, or any
        // other code, is looked up in codeNames instead.
        return code == 800 && (detail == null || detail.intValue() >= 0)
                ? detail != null ? String.valueOf(detail.intValue()) : null : codeNames.describe(detail, withName);
    }

    public final String describeFailure(Integer code, boolean withName) {
        return failureNames.describe(code, withName);
    }
}

/*
 * Supplies a fixed set of receipt key names.
 */
package app.capabilities.output;

import io.renbeza.client.domain.Receipt;

import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

/**
 * `Receipt.Keys` sets.
 */
public final class ReceiptKeySets {

    /**
     * Minimal receipt keys.
     */
    public static final @NotNull Set<String> requiredKeys(final @NotNull Receipt.Keys keys) {
        // The result holds exactly these two names and iterates them in the order listed.
        return SetsKt.setOf(
            "STORE_PHONE",
            "STORE_BRN"
        );
    }

}

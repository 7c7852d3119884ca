package io.renbeza.client.domain;

/**
 * Code that accepts TransactionCvm may also receive implementations other than this enum.
 */
public enum TransactionCvms implements TransactionCvm {

    /**
     * No cvm.
     */
    @SuppressWarnings("unused")
    NONE,

    /**
     * A PIN.
     *
     * @see TransactionCvm
     */
    @SuppressWarnings("unused")
    PIN,

    /**
     * A verification on the consumer device.
     */
    @SuppressWarnings("unused")
    CONSUMER_DEVICE,
}

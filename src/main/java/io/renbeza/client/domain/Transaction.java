package io.renbeza.client.domain;

import io.renbeza.client.Output;

/**
 * A transaction documents a monetary movement performed with a specific set of parameters.
 */
public interface Transaction extends Output, Comparable<Transaction> {

    /**
     * Typed as Object, so callers must check the runtime type before using the value.
     */
    Object getAcquirerStoreId();

    /**
     * The monetary amount of the transaction.
     *
     * @return The amount.
     * @see Amount
     */
    Amount getAmount();

    /**
     * The date of the transaction.
     *
     * @return The transaction date.
     */
    long getDate();

    /**
     * The transaction aid.
     *
     * @return The transaction aid.
     * @see Aid
     */
    Aid getAid();

    /**
     * The request identifier under which it was performed.
     *
     * @return The request identifier.
     */
    String getRequestId();

    /**
     * The partial account number.
     *
     * @return The partial account number.
     */
    String getPartialPan();

    /**
     * The receipt associated with the transaction.
     *
     * @return The receipt.
     * @see Receipt
     */
    Receipt getReceipt();

    /**
     * The reference number given by the POS.
     *
     * @return The POS reference number.
     */
    String getPosReferenceNumber();

    /**
     * The terminal identifier.
     *
     * @return The terminal identifier.
     */
    String getTerminalId();

    /**
     * The batch number.
     *
     * @return The batch number.
     */
    String getBatchNumber();

    /**
     * The audit number.
     *
     * @return The audit number.
     */
    String getAuditNumber();

    /**
     * The identifier of the store.
     *
     * @return The store identifier.
     */
    long getStoreId();

    /**
     * The store in which the transaction was performed.
     *
     * @return The store.
     */
    Store getStore();

    /**
     * The scheme of the card used.
     *
     * @return The scheme.
     */
    Scheme getScheme();

    /**
     * The transaction type.
     *
     * @return The type.
     */
    TransactionType getType();

    /**
     * The transaction state.
     *
     * @return The state.
     */
    TransactionState getState();

    /**
     * The loyalty token of the card used, if any.
     *
     * @return The loyalty token.
     */
    LoyaltyToken getLoyaltyToken();

    /**
     * The tip included in the amount, if any.
     *
     * @return The tip.
     */
    Tip getTip();

    /**
     * The surcharge included in the amount, in the minor unit of its currency, or null if none was
     * applied or reported.
     *
     * @return The surcharge.
     */
    default Long getSurcharge() {
        return null;
    }

    /**
     * The payment processor that carried the transaction, or null if not reported.
     *
     * @return The processor.
     */
    default PaymentProcessor getProcessor() {
        return null;
    }

    /**
     * The token of the card stored with the transaction, or null if no card was stored.
     *
     * @return The card token.
     */
    default CardToken getCardToken() {
        return null;
    }

    /**
     * Whether the card was stored, or null if storing was not asked for.
     *
     * @return True if the card was stored.
     */
    default Boolean getCardStored() {
        return null;
    }

    /**
     * The token of the receipt of the transaction, or null if none was issued.
     *
     * @return The receipt token.
     */
    default ReceiptId getReceiptToken() {
        return null;
    }

    /**
     * The payment account reference of the card, or null if not reported.
     *
     * @return The par.
     */
    default String getPar() {
        return null;
    }

    /**
     * Redeclared only to document it. Object's own toString still satisfies this method.
     */
    @Override
    String toString();

}

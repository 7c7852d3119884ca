/*
 * Maps the two transaction kinds to the text ids "Sale" and "Refund" and back.
 */
package no.obsavik.globalone.integration.teron.model;

public enum TeronTransactionType {
    SALE("Sale"),
    REFUND("Refund");

    final String id;

    TeronTransactionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static TeronTransactionType fromValue(String value) {
        for (TeronTransactionType t : TeronTransactionType.values()) {
            if (t.id.equals(value)) {
                return t;
            }
        }

        // Matching is exact and case-sensitive, so null or any other text, such as "sale", ends
        // here.
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}

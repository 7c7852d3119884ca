package eu.quamera.baxi.ef;

/**
 * Card status reported by the terminal in the card inserted status TLD.
 */
public enum CardStatus {
    UNKNOWN(-1), REMOVED(0), INSERTED(1), SWIPED(2);

    private final int value;

    CardStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Values not in the table, such as 3 or -2, give UNKNOWN, never null.
     */
    public static CardStatus getMatch(int value) {
        for (CardStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNKNOWN;
    }
}

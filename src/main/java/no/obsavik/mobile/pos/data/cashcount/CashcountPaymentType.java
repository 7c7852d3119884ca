/*
 * Lists payment types, each tied to a one-character code; forId maps a code back to its constant,
 * and label gives an English display name.
 */
package no.obsavik.mobile.pos.data.cashcount;

public enum CashcountPaymentType {
    CASH("1"),
    CHEQUE("2"),
    TERMINAL("3"),
    MANUAL("4"),
    GIFT_CARD("5"),
    CREDIT_VOUCHER("6"),
    CASH_CURRENCY("7"),
    GIRO("8"),
    CASH_ON_DELIVERY("9"),
    EXTERNAL_GIFTCARD("E"),
    BONUS("B"),
    VIPPS("V"),
    HOTEL("H"),
    KLARNA_PAY_LATER("L"),
    KLARNA("K"),
    CUSTOM("C"),
    SUMUP("S"),
    INVOICE("I"),
    SWISH("W"),
    SUMUP_ONLINE("U"),
    SOLRALIO_ONLINE("R"),
    NETS_EASY("N"),
    FRONT_GO("F");

    /**
     * Digits serve as codes for the first nine types and letters for the rest; forId matches
     * against this value.
     */
    private final String id;

    CashcountPaymentType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Linear scan of values() with a case-sensitive code match; it returns null when nothing
     * matches, and id must not be null because equals is called on it.
     */
    public static CashcountPaymentType forId(String id) {
        for (CashcountPaymentType value : values()) {
            if (id.equals(value.id)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns a fixed English name per constant, so label(forId("K")) is Klarna; a null value
     * throws NullPointerException from the switch.
     */
    public static String label(CashcountPaymentType value) {
        switch (value) {
            case CASH:
                return "Cash";
            case CHEQUE:
                return "Cheque";
            case TERMINAL:
                return "Terminal";
            case MANUAL:
                return "Manual";
            case GIFT_CARD:
                return "Gift Card";
            case CREDIT_VOUCHER:
                return "Credit Voucher";
            case CASH_CURRENCY:
                return "Cash (Currency)";
            case GIRO:
                return "Giro";
            case CASH_ON_DELIVERY:
                return "Cash On Delivery";
            case EXTERNAL_GIFTCARD:
                return "External";
            case BONUS:
                return "Bonus";
            case VIPPS:
                return "Vipps";
            case HOTEL:
                return "Hotel";
            case KLARNA_PAY_LATER:
                return "Klarna (Pay later)";
            case KLARNA:
                return "Klarna";
            // CUSTOM, SUMUP, INVOICE, SWISH, SUMUP_ONLINE, SOLRALIO_ONLINE, NETS_EASY and FRONT_GO
            // have no case and end up here.
            default:
                return "Unknown";
        }
    }
}

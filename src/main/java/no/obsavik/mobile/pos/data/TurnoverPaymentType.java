/*
 * Payment types, each tied to a one-character id. Ids map back to constants with a lookup, and
 * each constant maps to an English display label.
 */
package no.obsavik.mobile.pos.data;

public enum  TurnoverPaymentType {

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
    SWISH("W");

    /**
     * Every id is distinct, so forId can match at most one constant.
     */
    private final String id;

    TurnoverPaymentType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Scans values() in order and returns the matching constant. An unknown id such as "X" gives
     * null, and a null id throws NullPointerException because equals is called on it.
     */
    public static TurnoverPaymentType forId(String id) {
        for (TurnoverPaymentType type : TurnoverPaymentType.values()) {
            if (id.equals(type.id)) {
                return type;
            }
        }
        return null;
    }

    /**
     * CUSTOM, SUMUP, INVOICE and SWISH have no case, so they reach default and are labelled
     * "Unknown". Switching on a null type throws NullPointerException.
     */
    public static String label(TurnoverPaymentType type) {
        switch (type) {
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
            default:
                return "Unknown";
        }
    }
}

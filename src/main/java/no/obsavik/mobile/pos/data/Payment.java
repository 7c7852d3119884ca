package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Payment implements Serializable {

    /**
     * The number, not the declaration order, identifies a type, so every new type needs a code not
     * yet used.
     */
    public enum PaymentType {
        CASH(0),
        CARD(1),
        GIFT_CARD(2),
        INVOICE(3),
        CHEQUE(4),
        BONUS(5),
        EXTERNAL_GIFTCARD(6),
        CASHBACK(7),
        CURRENCY(8),
        VIPPS(9),
        HOTEL(10),
        KLARNA(11),
        MANUAL_CARD(12),
        SWISH(13),
        SUMUP_ONLINE(14),
        SOLRALIO_ONLINE(15),
        NETS_EASY(16),
        FRONT_GO(17),
        CUSTOM(18),
        TIP(19),
        SK_GIFTCARD(20),
        SK_COUPON(21),
        STRIPE(22);

        private final int value;

        PaymentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for an unknown code.
         */
        public static PaymentType getType(int value) {
            for (PaymentType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // Callers must handle null for codes this enum does not know.
            return null;
        }
    }

    private long id;
    private String orderId;
    private String shopId;
    private PaymentType type;
    private int customTypeId;
    private String typeName;
    /**
     * Starts at zero, so getPaidAmount can add it without a null check.
     */
    private Decimal amount = Decimal.ZERO;
    private String number;
    private int terminalType;
    private int cardId;
    private String cardName;
    private String issuedShop;
    private String currencyId;
    private Decimal amountInCurrency;
    private Decimal tipsAmount;
    private String methodCode;
    private int provider;
    private String vas;
    private String receipt;

    public Payment(Payment other) {
        // Field by field: a field added to the class is not copied unless it is added here too.
        // Decimal values are shared, which is harmless since Decimal is immutable.
        id = other.id;
        type = other.type;
        amount = other.amount;
        orderId = other.orderId;
        shopId = other.shopId;
        customTypeId = other.customTypeId;
        typeName = other.typeName;
        number = other.number;
        terminalType = other.terminalType;
        cardId = other.cardId;
        cardName = other.cardName;
        issuedShop = other.issuedShop;
        currencyId = other.currencyId;
        amountInCurrency = other.amountInCurrency;
        tipsAmount = other.tipsAmount;
        methodCode = other.methodCode;
        provider = other.provider;
        vas = other.vas;
        receipt = other.receipt;
    }
}

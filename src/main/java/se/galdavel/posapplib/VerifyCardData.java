package se.galdavel.posapplib;

/**
 * The card the terminal asks the merchant to check, e.g. against the cardholder's ID.
 */
public class VerifyCardData {
    private String cardName;
    private String cardholderObscuredPan;

    public String getCardName() { return cardName; }

    public void setCardName(String cardName) { this.cardName = cardName; }

    public String getCardholderObscuredPan() { return cardholderObscuredPan; }

    public void setCardholderObscuredPan(String cardholderObscuredPan) { this.cardholderObscuredPan = cardholderObscuredPan; }

    @Override
    public String toString() {
        // A null field prints as "null" through string concatenation.
        return cardName + " " + cardholderObscuredPan;
    }
}

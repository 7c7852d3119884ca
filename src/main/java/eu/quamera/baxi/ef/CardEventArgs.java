package eu.quamera.baxi.ef;

import java.util.EventObject;

/**
 * A card was inserted, swiped or removed.
 */
public class CardEventArgs extends EventObject {
    private int issuerID;
    /**
     * cardStatus is null until set; UNKNOWN is not the default. issuerID reads 0.
     */
    private CardStatus cardStatus;

    public CardEventArgs(Object source) {
        super(source);
    }

    public int getIssuerID() { return issuerID; }
    public void setIssuerID(int issuerID) { this.issuerID = issuerID; }

    public CardStatus getCardStatus() { return cardStatus; }
    public void setCardStatus(CardStatus cardStatus) { this.cardStatus = cardStatus; }
}

// Stand-in for the Telpo device SDK's CardTypeMsg: UID and type of a contactless card.
package com.common.entity;

public class CardTypeMsg {
    private String cardType;
    private String cardUID;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardUID() {
        return cardUID;
    }

    public void setCardUID(String cardUID) {
        this.cardUID = cardUID;
    }
}

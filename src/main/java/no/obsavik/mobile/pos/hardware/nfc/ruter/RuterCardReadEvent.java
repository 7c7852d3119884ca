package no.obsavik.mobile.pos.hardware.nfc.ruter;

import java.util.EventObject;

import no.obsavik.mobile.pos.util.UUIDUtil;

/**
 * Event describing a travel card (public transport) read from a physical interaction.
 */
public class RuterCardReadEvent extends EventObject {

    String eventId;

    int cardType;

    String content;

    public RuterCardReadEvent(int cardType, Object source) {
        // source in this context is the String content
        super(source);
        this.cardType = cardType;
        eventId = UUIDUtil.getTimeBasedUUID().toString();
    }

    public String getEventId() {
        return eventId;
    }

    public int getCardType() {
        return cardType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

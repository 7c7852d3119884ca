package no.obsavik.mobile.pos.hardware.nfc.ruter;

import java.util.EventObject;

import no.obsavik.mobile.pos.util.UUIDUtil;

/**
 * Event signalling that a travel card (public transport) was removed from the reader.
 */
public class RuterCardAbsentEvent extends EventObject {

    String eventId = UUIDUtil.getTimeBasedUUID().toString();

    public RuterCardAbsentEvent(Object source) {
        super(source);
    }

    public String getEventId() {
        return eventId;
    }
}

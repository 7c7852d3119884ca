package no.obsavik.mobile.pos.hardware.nfc.ruter;

/**
 * The answers to reset that an ACS contactless reader gives for the two travel card kinds: the
 * PC/SC storage-card ATR of a MIFARE Ultralight, and the ISO 14443-4 ATR of a DESFire.
 */
public final class TravelCardIdentifiers {

    public static final byte[] ULTRALIGHT_ATR = {
            0x3B, (byte) 0x8F, (byte) 0x80, 0x01, (byte) 0x80, 0x4F, 0x0C, (byte) 0xA0, 0x00, 0x00, 0x03, 0x06,
            0x03, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00, 0x68};

    public static final byte[] DESFIRE_ATR = {0x3B, (byte) 0x81, (byte) 0x80, 0x01, (byte) 0x80, (byte) 0x80};

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private TravelCardIdentifiers() {
    }
}

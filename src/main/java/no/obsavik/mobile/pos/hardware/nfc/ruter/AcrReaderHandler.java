/*
 * Watches an ACS USB reader and turns card taps into bus events. The constructor builds the Reader
 * and registers a state listener. When a slot reports a card, the handler warm-resets it, sets T1
 * if needed and matches the ATR against the Desfire and Ultralight signatures. NodNfcManager then
 * runs the read through the matching APDU processor, and a RuterCardReadEvent is posted. Removal
 * clears the stored type and content and posts a RuterCardAbsentEvent. writeNodOrderGroupIdOnCard
 * reuses the last reported slot, so a write only makes sense after a card has been seen.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.acs.smartcard.Reader;

import java.util.Arrays;
import java.util.Date;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.error.L;

/**
 * Wraps the low level ACR reader interaction.
 * Propagates parsed RuterCardReadEvents through the central EventBus.
 */
public class AcrReaderHandler {

    private static AcrReaderHandler instance = null;

    private NodNfcManager manager;
    private Reader reader;

    /**
     * Slot of the last state change; readCardPresented and writeNodOrderGroupIdOnCard both talk to
     * this slot.
     */
    private int slotNumber = 0;
    private int status = Reader.CARD_ABSENT;
    /**
     * Card kind of the last read: 0 for none or removed, 1 for Desfire, 2 for Ultralight.
     * writeNodOrderGroupIdOnCard expects the same codes as cardType.
     */
    private int type = 0;
    private String content = null;

    public AcrReaderHandler(NodNfcManager manager) {
        this.manager = manager;
        // The Reader is built on the system USB service and needs open with a device, which
        // NodNfcManager.init performs, before it can talk to a card.
        UsbManager mUsbManager = (UsbManager) ObsavikPOSApplication.getContext().getSystemService(Context.USB_SERVICE);
        reader = new Reader(mUsbManager);
        // prepare function for tapping
        init();
    }

    public static AcrReaderHandler getInstance() {
        if (instance == null)
            instance = new AcrReaderHandler(NodNfcManager.getInstance());
        return instance;
    }

    public void open(UsbDevice device) {
        try {
            reader.open(device);
        } catch (Exception e) {

        }
    }

    public void init() {
        // Runs on each state change of any slot. status and slotNumber are updated before the card
        // is touched, so the getters show the new state even if the read then fails.
        reader.setOnStateChangeListener((slot, previousState, currentState) -> {
            status = currentState;
            slotNumber = slot;

            if (currentState == Reader.CARD_PRESENT) {
                try {
                    handleCardPresented(reader, slot);
                } catch (Exception e) {
                    // Read failures are only logged, so no RuterCardReadEvent is posted for that
                    // tap.
                    L.e(e);
                }
            } else if (currentState == Reader.CARD_ABSENT) {
                type = 0;
                content = null;
                EventBus.getInstance().post(new RuterCardAbsentEvent(new Date()));
            }
        });
    }

    public void handleCardPresented(Reader reader, int slotNumber) throws Exception {
        // The warm reset returns the ATR, which later picks between Desfire and Ultralight; a null
        // ATR ends the read here.
        byte[] atr = reader.power(slotNumber, Reader.CARD_WARM_RESET);
        if (atr == null) {
            throw new RuntimeException("Unknown card type");
        }

        // Enable the proper APDU protocol
        int state = reader.getState(slotNumber);
        // States below CARD_SPECIFIC have no protocol chosen yet, so T1 is set before any APDU is
        // sent.
        if (state < Reader.CARD_SPECIFIC) {
            reader.setProtocol(slotNumber, Reader.PROTOCOL_T1);
        }

        readCardContents(reader, atr, slotNumber);
    }

    public void readCardPresented() throws Exception {
        byte[] atr = reader.power(slotNumber, Reader.CARD_WARM_RESET);
        if (atr == null) {
            throw new RuntimeException("Unknown card type");
        }

        // Enable the proper APDU protocol
        int state = reader.getState(slotNumber);
        if (state < Reader.CARD_SPECIFIC) {
            reader.setProtocol(slotNumber, Reader.PROTOCOL_T1);
        }

        readCardContents(reader, atr, slotNumber);
    }

    private void readCardContents(Reader reader, byte[] atr, int slotNumber) throws Exception {
        AcrNfcTransmitter transmitter = new AcrNfcTransmitter(reader, slotNumber);
        // Type and content are reset first, so a failed match or read leaves 0 and null instead of
        // the previous card's values.
        content = null;
        type = 0;

        // The ATR must equal one of the two known signatures byte for byte; any other card throws,
        // and nothing is posted.
        if (Arrays.equals(atr, TravelCardIdentifiers.DESFIRE_ATR)) {
            DesfireAPDUProcessor processor = new DesfireAPDUProcessor(transmitter);
            content = manager.readDesfireCardContents(processor);
            type = 1;
        }
        else if (Arrays.equals(atr, TravelCardIdentifiers.ULTRALIGHT_ATR)) {
            UltralightAPDUProcessor processor = new UltralightAPDUProcessor(transmitter);
            content = manager.readUltralightCardContents(processor);
            type = 2;
        }
        else {
            throw new RuntimeException("ATR was not recognized as Desfire or Ultralight.");
        }

        L.d("RUTER", "Card content read: " + content);
        // at this point, the content has been read and parsed
        RuterCardReadEvent event = new RuterCardReadEvent(type, content);
        event.setContent(content);
        EventBus.getInstance().post(event);
    }

    public void writeNodOrderGroupIdOnCard(int cardType, String nodOrderGroupId) throws Exception {
        AcrNfcTransmitter transmitter = new AcrNfcTransmitter(reader, slotNumber);
        // should NOT post event on write

        // 1 = Desfire, 2 = Ultralight
        if (1 == cardType) {
            DesfireAPDUProcessor processor = new DesfireAPDUProcessor(transmitter);
            manager.writeCardContents(nodOrderGroupId, processor);
        }
        else if (2 == cardType) {
            UltralightAPDUProcessor processor = new UltralightAPDUProcessor(transmitter);
            manager.writeCardContents(nodOrderGroupId, processor);
        }
        else {
            throw new RuntimeException("ATR was not recognized as Desfire or Ultralight.");
        }
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

}

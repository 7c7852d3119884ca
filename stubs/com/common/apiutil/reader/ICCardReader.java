// Stand-in for the Telpo device SDK's ICCardReader, the local IC card slot driver. No reader
// hardware is here: each slot holds a simulated card. Card type 1 is an SLE4428 (1024 bytes,
// 2-byte PSC FFFF), type 2 an SLE4442 (256 bytes, 3-byte PSC FFFFFF, 3 tries); memory writes need
// a verified PSC. A CPU card answers every APDU with 6D00 (instruction not supported) over T=0.
package com.common.apiutil.reader;

import android.content.Context;

import com.common.apiutil.CommonException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ICCardReader {

    private static class Card {
        final int type;
        final byte[] memory;
        byte[] psc;
        int triesLeft = 3;
        boolean verified;

        Card(int type) {
            this.type = type;
            memory = new byte[type == 0 ? 0 : type == 1 ? 1024 : 256];
            Arrays.fill(memory, (byte) 0xFF);
            psc = type == 1 ? new byte[]{(byte) 0xFF, (byte) 0xFF} : new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        }
    }

    private final Map<Integer, Card> cards = new HashMap<Integer, Card>();
    private int protocol;

    public ICCardReader(Context context) {
    }

    public synchronized void open(int cardType, int slot) throws CommonException {
        if (cardType < 0 || cardType > 2) {
            throw new CommonException("Unsupported card type " + cardType);
        }
        Card card = cards.get(slot);
        if (card == null || card.type != cardType) {
            cards.put(slot, new Card(cardType));
        } else {
            card.verified = false;
        }
    }

    private Card card(int slot) {
        return cards.get(slot);
    }

    public synchronized int readmMinMemory(int slot, int address, int length, byte[] buffer, int[] wLength) {
        Card card = card(slot);
        if (card == null) {
            return -1;
        }
        if (address < 0 || length < 0 || address + length > card.memory.length) {
            return -2;
        }
        System.arraycopy(card.memory, address, buffer, 0, length);
        if (wLength.length > 0) {
            wLength[0] = length;
        }
        return 0;
    }

    public synchronized int writeMainMemory(int slot, int address, byte[] data, int length) {
        Card card = card(slot);
        if (card == null) {
            return -1;
        }
        if (!card.verified) {
            return -3;
        }
        if (address < 0 || length > data.length || address + length > card.memory.length) {
            return -2;
        }
        System.arraycopy(data, 0, card.memory, address, length);
        return 0;
    }

    public synchronized int verifyPsc(int slot, byte[] psw) {
        Card card = card(slot);
        if (card == null) {
            return -1;
        }
        if (card.triesLeft == 0) {
            return -4;
        }
        if (Arrays.equals(card.psc, psw)) {
            card.triesLeft = 3;
            card.verified = true;
            return 0;
        }
        card.triesLeft--;
        card.verified = false;
        return -3;
    }

    public synchronized int updatePsc(int slot, byte[] psw) {
        Card card = card(slot);
        if (card == null) {
            return -1;
        }
        if (!card.verified) {
            return -3;
        }
        if (psw.length != card.psc.length) {
            return -2;
        }
        card.psc = psw.clone();
        return 0;
    }

    public synchronized byte[] transmit(int slot, byte[] apdu, int length) throws CommonException {
        Card card = card(slot);
        if (card == null || card.type != 0) {
            throw new CommonException("No CPU card powered in slot " + slot);
        }
        if (length < 4) {
            throw new CommonException("APDU too short");
        }
        return new byte[]{0x6D, 0x00};
    }

    public synchronized int getProtocol(int slot) throws CommonException {
        return protocol;
    }

    public synchronized int set_mode(int speed, int unknow) throws CommonException {
        return speed > 0 ? 0 : -1;
    }

    public synchronized int set_pps(int width, int protocol) {
        if (protocol != 0 && protocol != 1) {
            return -1;
        }
        this.protocol = protocol;
        return 0;
    }
}

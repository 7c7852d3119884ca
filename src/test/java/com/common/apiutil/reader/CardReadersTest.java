package com.common.apiutil.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardReadersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Java bytes are signed, so values above 127 such as 0xFF wrap to negative bytes; this lets
     * the tests write card bytes as unsigned literals.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void sle4442WritesAfterThePscIsVerifiedAndReadsBack() {
        SLE4442Reader reader = new SLE4442Reader(context);
        assertTrue(reader.open());
        // Writes to main memory are refused until the PSC is verified; on a freshly opened reader
        // the three 0xFF bytes are accepted.
        assertTrue(reader.pscVerify(bytes(0xFF, 0xFF, 0xFF)));

        assertTrue(reader.updateMainMemory(32, "TELPO".getBytes()));

        assertArrayEquals("TELPO".getBytes(), reader.readMainMemory(32, 5));
        assertTrue(reader.pscModify(bytes(1, 2, 3)));
        // After pscModify the card is opened again, so the new code must be verified again;
        // accepting 1,2,3 shows the change took.
        reader.open();
        assertTrue(reader.pscVerify(bytes(1, 2, 3)));
    }

    @Test
    public void sle4442RefusesWritesWithoutTheRightPscAndLocksAfterThreeTries() {
        SLE4442Reader reader = new SLE4442Reader(context);
        reader.open();
        assertFalse(reader.updateMainMemory(0, bytes(1)));
        assertFalse(reader.pscModify(bytes(1, 2, 3)));
        // Three wrong PSC attempts lock the card, so the fourth try fails even with the code the
        // other test accepts.
        assertFalse(reader.pscVerify(bytes(0, 0, 0)));
        assertFalse(reader.pscVerify(bytes(0, 0, 0)));
        assertFalse(reader.pscVerify(bytes(0, 0, 0)));
        assertFalse(reader.pscVerify(bytes(0xFF, 0xFF, 0xFF)));
        // A read covering offsets 250 to 259 returns null, not a shorter array.
        assertNull(reader.readMainMemory(250, 10));
    }

    @Test
    public void sle4428HasItsOwnMemoryAndTwoBytePsc() {
        SLE4428Reader reader = new SLE4428Reader(context);
        assertTrue(reader.open());
        byte[] memory = reader.readMainMemory(1000, 24);
        // Only the first two of the 24 bytes read at offset 1000 are checked.
        assertTrue(Arrays.equals(bytes(0xFF, 0xFF), Arrays.copyOf(memory, 2)));
        // A three-byte PSC is refused because this card's code is two bytes.
        assertFalse(reader.pscVerify(bytes(0xFF, 0xFF, 0xFF)));
        assertTrue(reader.pscVerify(bytes(0xFF, 0xFF)));
        assertTrue(reader.updateMainMemory(1000, bytes(7, 8)));
        assertArrayEquals(bytes(7, 8), reader.readMainMemory(1000, 2));

        SLE4428Reader2 second = new SLE4428Reader2(context);
        assertTrue(second.open());
        assertTrue(second.pscVerify(bytes(0xFF, 0xFF)));
    }

    @Test
    public void smartCardReaderSendsApdusToThePoweredCard() {
        SmartCardReader reader = new SmartCardReader(context, SmartCardReader.SLOT_PSAM1);
        // Before open powers the card, transmit returns null.
        assertNull(reader.transmit(bytes(0x00, 0xA4, 0x04, 0x00)));
        assertTrue(reader.open());

        // 6D00 is the ISO 7816 status for an instruction that is not supported.
        assertArrayEquals(bytes(0x6D, 0x00), reader.transmit(bytes(0x00, 0xA4, 0x04, 0x00)));
        // A one-byte command is shorter than an APDU header and gets null.
        assertNull(reader.transmit(bytes(0x00)));
        // set_pps returns 0 on success, and getProtocol then reports the protocol it chose.
        assertEquals(0, reader.set_pps(0, SmartCardReader.PROTOCOL_T1));
        assertEquals(SmartCardReader.PROTOCOL_T1, reader.getProtocol());
    }
}

package jp.co.dradania.vx.framework.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SerialComTest {

    private SerialCom connected() {
        SerialCom com = new SerialCom();
        // open returns 0 on success and keeps 3 as the com number.
        assertEquals(0, com.open(3, 1, null));
        // 5, 8, 0, 0, 0 are the highest values accepted in each position, and the last must be 0.
        assertEquals(0, com.connectCom(5, 8, 0, 0, 0));
        return com;
    }

    @Test
    public void openConnectWriteReadStatusAndClose() {
        SerialCom com = connected();
        assertEquals(3, com.getComNo());

        byte[] sent = "PING".getBytes();
        assertEquals(0, com.writeData(sent, sent.length));
        byte[] received = new byte[16];
        assertEquals(4, com.readData(received));
        assertArrayEquals(sent, Arrays.copyOf(received, 4));
        assertEquals(0, com.getEndStatus());

        // getStatus reads back the lines set here, and 0x09 leaves both DTR and RTS raised.
        assertEquals(0, com.setControl(0x09));
        SerialCom.Status[] status = { com.new Status() };
        assertEquals(0, com.getStatus(status));
        assertTrue(status[0].DTR);
        assertTrue(status[0].RTS);

        assertEquals(0, com.disconnectCom());
        assertEquals(0, com.close());
        // After close, reads fail with -2, as on a com that was never opened.
        assertEquals(-2, com.readData(received));
    }

    @Test
    public void everyCallButOpenIsRefusedUntilTheComIsOpen() {
        SerialCom com = new SerialCom();
        assertEquals(-2, com.connectCom(5, 8, 0, 0, 0));
        assertEquals(-2, com.writeData(new byte[1], 1));
        assertEquals(-2, com.getStatus(new byte[6]));
        assertEquals(-2, com.close());
        // An out-of-range port gives -1 and leaves the com closed, so the next call still gets -2.
        assertEquals(-1, com.open(9, 1, null));
        assertEquals(-2, com.setControl(1));
    }

    @Test
    public void outOfRangeSettingsAreRejectedBeforeTheDevice() {
        SerialCom com = new SerialCom();
        com.open(1, 1, null);
        assertEquals(-1, com.connectCom(6, 8, 0, 0, 0));
        assertEquals(-1, com.connectCom(5, 9, 0, 0, 0));
        assertEquals(-1, com.connectCom(5, 8, 3, 0, 0));
        assertEquals(-1, com.connectCom(5, 8, 0, 2, 0));
        assertEquals(-1, com.connectCom(5, 8, 0, 0, 1));
        // not connected: no buffer sizes, so any write is too long
        assertEquals(-1, com.writeData(new byte[1], 1));
        // A 5-byte status buffer is too short; the 6 bytes used above pass the size check.
        assertEquals(-1, com.getStatus(new byte[5]));
    }

    @Test
    public void longWritesGoOutInChunksThatArriveInOrder() {
        SerialCom com = connected();
        // The bytes count up and wrap every 256, so a chunk out of order breaks the comparison.
        byte[] sent = new byte[3200];
        for (int i = 0; i < sent.length; i++) {
            sent[i] = (byte) i;
        }
        assertEquals(0, com.writeData(sent, sent.length));
        byte[] received = new byte[4096];
        assertEquals(3200, com.readData(received));
        assertArrayEquals(sent, Arrays.copyOf(received, 3200));
        // a short read buffer drops the rest
        com.writeData(sent, 100);
        byte[] small = new byte[10];
        // Only 10 of the 100 bytes fit, and the next read finds nothing left.
        assertEquals(10, com.readData(small));
        assertEquals(0, com.readData(received));
        assertEquals(-1, com.writeData(sent, 5000));
    }
}

package eu.quamera.baxi.protocols.dfs13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import eu.quamera.baxi.io.TerminalIO;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The serial framing of the USB link layer: DLE STX data DLE ETX LRC, DLE doubled, ACK/NAK/EOT.
 */
@RunWith(RobolectricTestRunner.class)
public class DFS13LinkLayerUSBSMTest {

    /**
     * Control bytes of the framing. A 0x10 inside the data is sent twice so that it is not read as
     * the start of a control pair.
     */
    private static final byte DLE = 0x10, STX = 0x02, ETX = 0x03, EOT = 0x04, ACK = 0x06, NAK = 0x15;

    /**
     * The link layer writes from its own thread. A blocking queue lets each test wait for the next
     * write.
     */
    private final BlockingQueue<byte[]> sent = new LinkedBlockingQueue<byte[]>();
    private NetsMessageQueueMap queues;
    private DFS13LinkLayerUSBSM linkLayer;

    @Before
    public void setUp() {
        FileAccess fileAccess = new FileAccess(RuntimeEnvironment.getApplication(), 0, null);
        // The queue map is a shared instance, so it is initialised again for every test.
        queues = NetsMessageQueueMap.getInstance();
        queues.init(fileAccess);
        linkLayer = new DFS13LinkLayerUSBSM(queues, new TerminalIO() {
            @Override public void dispose() { }
            @Override public boolean connect() { return true; }
            @Override public boolean disconnect() { return true; }
            @Override public boolean open(int comPort, int baudRate, String deviceString) { return true; }
            @Override public boolean close(boolean systemHalt) { return true; }
            @Override public boolean isOpen() { return true; }
            @Override public boolean sendMessage(byte[] data, int length) {
                // Only the first length bytes are sent, so only those are recorded.
                sent.add(java.util.Arrays.copyOf(data, length));
                return true;
            }
        }, fileAccess);
        // The link layer runs as its own thread and reads the DFS_13_LOW_LEVEL queue. tearDown
        // stops it.
        linkLayer.start();
    }

    @After
    public void tearDown() {
        linkLayer.stopThread();
        // This wakes the thread if it is blocked waiting, so the stop request takes effect.
        linkLayer.interrupt();
    }

    @Test
    public void frameToTerminal_isStuffedWithLrc_andEndsWithEotAfterAck() throws Exception {
        queues.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("test", new DFS13DisplayTextMessage("x\u0010y"));

        // The LRC is the XOR of every byte after STX up to and including ETX. The doubled 0x10
        // counts once, because the LRC is over the unstuffed data. The closing DLE counts.
        byte lrc = (byte) ('A' ^ '0' ^ '0' ^ '0' ^ 'x' ^ DLE ^ 'y' ^ DLE ^ ETX);
        // The text is prefixed with "A000". Only the data 0x10 is doubled, not the closing DLE.
        assertArrayEquals(new byte[]{DLE, STX, 'A', '0', '0', '0', 'x', DLE, DLE, 'y', DLE, ETX, lrc}, next());

        // EOT is sent only after the terminal acknowledges the frame.
        fromTerminal(ACK);
        assertArrayEquals(new byte[]{EOT}, next());
    }

    @Test
    public void frameFromTerminal_withWrongLrc_isNaked_andTheRightOneDelivered() throws Exception {
        byte[] text = "A000Hello".getBytes("ISO-8859-1");
        // Starts from the trailer DLE ETX, so only the text bytes are left to fold in. STX is not
        // part of the LRC.
        byte lrc = (byte) (DLE ^ ETX);
        for (byte b : text) {
            lrc ^= b;
        }

        // Flipping the lowest bit makes the LRC wrong by exactly one bit.
        fromTerminal(frame(text, (byte) (lrc ^ 0x01)));
        assertArrayEquals(new byte[]{NAK}, next());

        // The same frame is resent with the correct LRC.
        fromTerminal(frame(text, lrc));
        assertArrayEquals(new byte[]{ACK}, next());
        fromTerminal(EOT);
        // The controller queue is read only after the terminal's EOT ends the exchange.
        Message received = queues.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).receive("test", 10000);
        assertEquals(Message.Type.DFS_13_FRAME, received.getMsgType());
        // The "A000" prefix is not part of the delivered display text.
        assertEquals("Hello", received.getDisplayText());
    }

    /**
     * There is no DLE stuffing here, so the text must not contain 0x10. For example, the 9 bytes
     * of "A000Hello" give a 14-byte frame.
     */
    private static byte[] frame(byte[] text, byte lrc) {
        byte[] frame = new byte[text.length + 5];
        frame[0] = DLE;
        frame[1] = STX;
        System.arraycopy(text, 0, frame, 2, text.length);
        frame[text.length + 2] = DLE;
        frame[text.length + 3] = ETX;
        frame[text.length + 4] = lrc;
        return frame;
    }

    /**
     * Bytes from the terminal arrive as a DATA message on the same low-level queue that carries
     * outgoing messages.
     */
    private void fromTerminal(byte... bytes) {
        DataReceived data = new DataReceived(Message.Type.DATA);
        data.setdata(bytes);
        queues.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("test", data);
    }

    private byte[] next() throws InterruptedException {
        // The bound makes a missing reply fail the test instead of hanging it.
        byte[] bytes = sent.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing sent to the terminal", bytes);
        return bytes;
    }
}

package no.obsavik.mobile.pos.hardware.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.bus.events.PosConnectionEvent;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.display.connection.BTConnectionManager;
import no.obsavik.mobile.pos.display.connection.protocol.MessageData;
import no.obsavik.mobile.pos.display.connection.protocol.PosMessage;
import no.obsavik.mobile.pos.display.connection.protocol.PosMessageCodec;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import rx.Subscription;

/**
 * The Bluetooth link to the customer display: the cart goes out as a type 4 message once the link
 * is up, and the display's messages come back on the event bus.
 */
@RunWith(RobolectricTestRunner.class)
public class BTConnectionManagerTest {

    private final PosMessageCodec codec = new PosMessageCodec();
    /**
     * The bus can deliver off the test thread while the loops below poll these lists, so they are
     * synchronized.
     */
    private final List<PosConnectionEvent> connections = Collections.synchronizedList(new ArrayList<>());
    private final List<PosMessage> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<Subscription> subscriptions = new ArrayList<>();
    private BTConnectionManager manager;
    private BluetoothSocket socket;

    @Before
    public void connect() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Subscribed before connecting, so the connected event is not missed.
        subscriptions.add(EventBus.getInstance().register(PosConnectionEvent.class).subscribe(connections::add));
        subscriptions.add(EventBus.getInstance().register(PosMessage.class).subscribe(messages::add));
        BluetoothDevice display = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // every device hands out the same stand-in socket, the one the manager connects
        socket = display.createRfcommSocketToServiceRecord(UUID.fromString("28286a80-137b-11e4-bbe8-0002a5d5c51b"));
        manager = new BTConnectionManager("POS-1", codec);
        manager.connect(display);
        // Waits up to 200 × 50 ms = 10 s for the first connection event; if none arrives, get(0)
        // fails with IndexOutOfBoundsException.
        for (int i = 0; i < 200 && connections.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(connections.get(0).isConnected());
    }

    @After
    public void disconnect() {
        manager.disconnect();
        // EventBus is a shared instance, so leaving these subscribed would feed later tests'
        // events into this test's lists.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }

    /**
     * Collects what the manager wrote to the socket until the codec sees a whole frame. A frame
     * can come in several chunks, so each check covers all bytes so far. Gives up after about 10
     * s.
     */
    private MessageData readFrame() throws Exception {
        InputStream sink = Shadows.shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int i = 0; i < 200; i++) {
            int available = sink.available();
            if (available > 0) {
                byte[] bytes = new byte[available];
                received.write(bytes, 0, sink.read(bytes));
                // The check and the decode each get their own stream over the same bytes.
                if (codec.hasFullMessage(new ByteArrayInputStream(received.toByteArray()))) {
                    return codec.decodeMessage(new ByteArrayInputStream(received.toByteArray()));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no frame from the POS, got " + received.size() + " bytes");
    }

    @Test
    public void theCartGoesToTheDisplayAndTheDisplaysAnswerToTheBus() throws Exception {
        // Cart.INSTANCE is shared between tests, so it is emptied first.
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        Product tea = new Product();
        tea.setId("P2");
        tea.setName("Tea");
        tea.setPrice(Decimal.make(20));
        Cart.INSTANCE.addOrderLine(tea, true, false);
        // Two lines of the same product are expected, the second with quantity 2; the asserts
        // below check both lines.
        Cart.INSTANCE.addOrderLine(tea, false, false).setQuantity(Decimal.make(2));

        // The send is debounced, so readFrame polls until the frame appears.
        manager.sendMessageWithDebounce(Cart.INSTANCE.getOrder());

        MessageData frame = readFrame();
        assertEquals(4, frame.getType());
        JsonObject cart = JsonParser.parseString(frame.getBody()).getAsJsonObject();
        assertEquals(2, cart.get("action").getAsInt());
        JsonArray lines = cart.getAsJsonArray("lines");
        assertEquals(2, lines.size());
        assertEquals("Tea", lines.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(2, lines.get(1).getAsJsonObject().get("id").getAsInt());
        assertEquals(2f, lines.get(1).getAsJsonObject().get("qty").getAsFloat(), 0f);
        assertEquals(-1, lines.get(0).getAsJsonObject().get("discount_type").getAsInt());

        String answer = Json.toJson(new PosMessage.Builder(5).withEmailAndPhone("kari@example.no", "91234567").build());
        // The display's answer goes in as a type 4 frame; the manager should decode it and post
        // the PosMessage on the bus.
        Shadows.shadowOf(socket).getInputStreamFeeder().write(codec.encodeMessage(4, 1, "Display", answer.getBytes(StandardCharsets.UTF_8)));
        for (int i = 0; i < 200 && messages.isEmpty(); i++) {
            Thread.sleep(50);
            // The main looper is run on each turn in case the message reaches the bus through it.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5, messages.get(0).getAction());
        assertEquals("91234567", messages.get(0).getPhone());
    }

    @Test
    public void nothingIsSentWhileSendingIsOff() throws Exception {
        // Sending is off, so "hello" must never reach the socket. The empty body sent next must
        // not either.
        manager.setMessageSendEnabled(false);
        manager.sendMessage("hello");
        manager.setMessageSendEnabled(true);
        manager.sendMessage("");
        manager.sendMessage("shown");

        MessageData frame = readFrame();
        // Had "hello" or "" been written, it would be the first frame here instead of "shown".
        assertEquals("shown", frame.getBody());
        // No bytes are left after the one frame.
        assertFalse(Shadows.shadowOf(socket).getOutputStreamSink().available() > 0);
    }
}

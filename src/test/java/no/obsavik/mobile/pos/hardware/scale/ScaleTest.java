package no.obsavik.mobile.pos.hardware.scale;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.serialport.SerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.UUID;

import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PeripheralProvider;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * A scale set in the parameters is started with the main screen; its weight lines become the
 * quantity of the selected weighed line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScaleTest.ShadowSerialPort.class)
public class ScaleTest {

    /**
     * The same address is written to the parameters and used to look up the device whose socket
     * the test feeds.
     */
    private static final String SCALE_ADDRESS = "00:11:22:33:44:55";

    /**
     * The serial device is a plain file here: the native open hands back its descriptor.
     */
    @Implements(SerialPort.class)
    public static class ShadowSerialPort {
        /**
         * Mode "rw" creates the file if it is missing, so the reader gets a descriptor on the
         * test's file, and bytes appended to it later can be read through it.
         */
        @Implementation
        protected FileDescriptor open(String path, int baudrate, int dataBits, int parity, int stopBits, int flags) throws IOException {
            return new RandomAccessFile(path, "rw").getFD();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    @Before
    public void emptyCart() {
        // Cart is a singleton shared by all tests; emptying it keeps the order total down to the
        // one line each test adds.
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        DbAPI.Parameters.putString("LICENSE", "TEST-LICENCE");
        // any provider but NONE means a scale is attached
        DbAPI.Parameters.putInt("SCALE_PROVIDER", 1);
    }

    @After
    public void closeScale() {
        if (controller != null) {
            // The activity is taken down to destroy so whatever it started, the scale included,
            // ends before the next test builds a new one.
            controller.pause().stop().destroy();
        }
    }

    private OrderLine startWithLine(boolean weighed) {
        // setup runs the activity through create, start and resume, and the scale is started with
        // the screen; idling then runs the work that startup posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Product product = new Product();
        product.setId("P7");
        product.setName("Apples");
        product.setPrice(Decimal.make(30));
        // Only a product with ABC_WEIGHED takes readings; any other code sells it by the piece.
        product.setAbcCode(weighed ? Product.ABC_WEIGHED : "");
        return Cart.INSTANCE.addOrderLine(product, true, false);
    }

    private static void awaitQuantity(OrderLine line, String quantity) throws InterruptedException {
        // Waits at most 200 rounds of 50 ms, about 10 s. The main looper is run each round because
        // posted work only runs when it is idled.
        for (int i = 0; i < 200 && line.getQuantity().compareTo(Decimal.make(quantity)) != 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, line.getQuantity().compareTo(Decimal.make(quantity)));
    }

    @Test
    public void aBluetoothScaleSetsTheWeightOfTheSelectedLine() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        DbAPI.Parameters.putString("SCALE_DEVICE", SCALE_ADDRESS);
        OrderLine line = startWithLine(true);

        // every device hands out the same stand-in socket, the one the scale manager connects
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE_ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // A whole line ending in CR LF is written, so the reader gets one complete reading of
        // 1.250.
        Shadows.shadowOf(socket).getInputStreamFeeder().write("1.250\r\n".getBytes(StandardCharsets.US_ASCII));

        awaitQuantity(line, "1.25");
        // Weight 1.25 times price 30 gives an order amount of 37.5.
        assertEquals(0, Cart.INSTANCE.getOrder().getAmount().compareTo(Decimal.make("37.5")));
    }

    @Test
    public void aSerialScaleSkipsLinesThatAreNoWeight() throws Exception {
        File port = folder.newFile("ttyS1");
        DbAPI.Parameters.putString("SCALE_DEVICE", port.getAbsolutePath());
        OrderLine line = startWithLine(true);

        // Appending keeps anything already in the file. Only the second line is a weight; "ST,GS"
        // has to be skipped, not turned into a quantity.
        Files.write(port.toPath(), "ST,GS\n0.750\n".getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);

        awaitQuantity(line, "0.75");
    }

    @Test
    public void aReadingLeavesALineSoldByThePieceAlone() {
        // With provider NONE no scale is started, so the only reading is the one passed to
        // notifyWeight by hand.
        DbAPI.Parameters.putInt("SCALE_PROVIDER", PeripheralProvider.NONE.ordinal());
        OrderLine line = startWithLine(false);

        controller.get().notifyWeight("0.750");
        ShadowLooper.idleMainLooper();

        // The quantity stays at 1, the quantity the line was added with.
        assertEquals(0, line.getQuantity().compareTo(Decimal.make(1)));
    }
}

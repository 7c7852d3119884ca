package com.solralio.platform.usbserial.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A payment terminal on USB: the probe table picks the CDC ACM driver for the terminal's vendor
 * and product, and bytes written to its port leave on the bulk endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class CdcAcmSerialDriverTest {

    /**
     * The prober matches on both this vendor and this product.
     */
    private static final int VENDOR = 0x11CA;
    private static final int PRODUCT = 0x0220;

    private UsbManager usbManager;

    @Before
    public void setUp() {
        usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Builds a CDC ACM layout. The comm-class control interface has an interrupt IN endpoint
     * (0x83). The data interface has bulk IN 0x81 and bulk OUT 0x02. Passing false leaves out the
     * data interface.
     */
    private static UsbDevice device(String name, int vendor, boolean withDataInterface) {
        UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(withDataInterface ? new UsbInterface[]{control, data} : new UsbInterface[]{control});
        return new UsbDevice.Builder(name, vendor, PRODUCT, 2, 0, 0, "maker", "terminal", "1.0",
                new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }

    @Test
    public void terminalIsFoundAndTakesWrites() throws IOException {
        UsbDevice terminal = device("/dev/bus/usb/001/002", VENDOR, true);
        shadowOf(usbManager).addOrUpdateUsbDevice(terminal, true);
        // A second device with another vendor is attached, and the prober must skip it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x1234, true), true);

        List<UsbSerialDriver> drivers = new UsbSerialProber(new ProbeTable()
                .addProduct(VENDOR, PRODUCT, CdcAcmSerialDriver.class)).findAllDrivers(usbManager);

        assertEquals(1, drivers.size());
        assertTrue(drivers.get(0) instanceof CdcAcmSerialDriver);
        assertSame(terminal, drivers.get(0).getDevice());

        UsbSerialPort port = drivers.get(0).getPorts().get(0);
        UsbDeviceConnection connection = usbManager.openDevice(terminal);
        // The port is opened on the connection before line parameters are set.
        port.open(connection);
        // The arguments are 115200 baud, 8 data bits, 1 stop bit and parity 0.
        port.setParameters(115200, 8, 1, 0);
        byte[] message = "0123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(message.length, port.write(message, 1000));

        byte[] sent = new byte[message.length];
        // Reads the bytes the shadow connection recorded as sent out. They must match the message
        // byte for byte.
        shadowOf(connection).readOutgoingData(sent);
        assertEquals("0123456789", new String(sent, StandardCharsets.US_ASCII));
        port.close();
    }

    @Test
    public void deviceWithoutDataInterfaceCannotBeOpened() {
        UsbDevice device = device("/dev/bus/usb/001/004", VENDOR, false);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        UsbSerialPort port = new CdcAcmSerialDriver(device).getPorts().get(0);
        try {
            // Opening fails with IOException when the device has no CDC data interface.
            port.open(usbManager.openDevice(device));
            fail("opened without a data interface");
        } catch (IOException expected) {
        }
    }

    @Test
    public void unknownStopBitsAreRefused() throws IOException {
        UsbDevice device = device("/dev/bus/usb/001/005", VENDOR, true);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        UsbSerialPort port = new CdcAcmSerialDriver(device).getPorts().get(0);
        port.open(usbManager.openDevice(device));
        try {
            // An unsupported stop-bit value raises IllegalArgumentException before anything is
            // sent.
            port.setParameters(9600, 8, 4, 0);
            fail("accepted 4 stop bits");
        } catch (IllegalArgumentException expected) {
        }
    }
}

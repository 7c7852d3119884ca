package com.common.apiutil.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.common.apiutil.multireader.MultiReader;
import com.common.entity.IdentityMsg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class T2OReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAnAttachedUsbReaderNoIdCardIsRead() {
        // No USB device has been added to the manager in this test.
        T2OReader reader = new T2OReader(context);
        // Expected true even with no device attached.
        assertTrue(reader.isUSBReader(context));
        assertFalse(reader.openReader(context));
        assertFalse(reader.findIDCard());
        assertNull(reader.checkIDCard());

        final List<String> outcome = new ArrayList<>();
        reader.checkID_IC(new ReadCallBack() {
            @Override
            public void checkIDfailed() {
                outcome.add("id failed");
            }

            @Override
            public void checkIDSuccess(IdentityMsg msg) {
                outcome.add("id");
            }

            @Override
            public void checkICfailed() {
                outcome.add("ic failed");
            }

            @Override
            public void checkICSuccess(String value) {
                outcome.add("ic");
            }
        });
        // Both the ID and IC reads must fail. The message shows the callbacks actually received.
        assertTrue(outcome.toString(), outcome.contains("id failed") && outcome.contains("ic failed"));

        MultiReader multiReader = new MultiReader(context);
        // Without a reader the returned result exists but holds no card UID.
        assertNull(multiReader.readUIDType(false).getCardUID());
    }

    @Test
    public void anIdCardPutOnTheAttachedUsbReaderIsRead() {
        // Built without a constructor. Only the name is set, which is enough for the manager to
        // list the device.
        UsbDevice usbReader = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usbReader, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbReader, true);
        IdentityMsg card = new IdentityMsg();
        card.setName("Kari Nordmann");
        card.setNo("110101199001011234");
        // The card is held statically, so it is cleared in finally and later tests see no card.
        T2OUSBReader.putCard(card);
        try {
            T2OReader reader = new T2OReader(context);
            assertTrue(reader.openReader(context));
            assertTrue(reader.findIDCard());
            assertEquals("110101199001011234", reader.checkIDCard().getNo());
            // Only the first 15 UTF-16LE characters are compared, with surrounding spaces trimmed.
            // The 13-character name fits within them.
            assertEquals("Kari Nordmann", new String(reader.readIDCard(), StandardCharsets.UTF_16LE).substring(0, 15).trim());
        } finally {
            T2OUSBReader.putCard(null);
        }
    }
}

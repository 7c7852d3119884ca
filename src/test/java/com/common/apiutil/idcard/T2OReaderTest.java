package com.common.apiutil.idcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.common.apiutil.multireader.MultiReader;
import com.common.entity.IdentityMsg;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T2OReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAnAttachedUsbReaderNoIdCardIsRead() {
        T2OReader reader = new T2OReader(context);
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
        assertTrue(outcome.toString(), outcome.contains("id failed") && outcome.contains("ic failed"));

        MultiReader multiReader = new MultiReader(context);
        assertNull(multiReader.readUIDType(false).getCardUID());
    }
}

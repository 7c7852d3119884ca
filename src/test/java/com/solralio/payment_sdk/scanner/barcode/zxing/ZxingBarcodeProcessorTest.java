package com.solralio.payment_sdk.scanner.barcode.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solralio.payment_sdk.ScannerBarcodeFormatEnum;
import com.solralio.payment_sdk.scanner.Prefs;
import com.solralio.payment_sdk.scanner.ScannerActivity;
import com.solralio.payment_sdk.scanner.ScannerActivityKt;
import com.solralio.payment_sdk.scanner.SetupBarcodeData;
import com.solralio.payment_sdk.scanner.barcode.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Camera barcode scanning: preview frames go through the ZXing readers of the enabled formats and
 * a code is reported once it was read often enough.
 */
@RunWith(RobolectricTestRunner.class)
public class ZxingBarcodeProcessorTest {

    /**
     * Frame width and height in pixels; the QR image is rendered at the same size, so pixels map
     * one to one.
     */
    private static final int SIZE = 240;

    private final List<BarcodeResult> results = new ArrayList<>();
    /**
     * Opened by the first reported result.
     */
    private final CountDownLatch resultLatch = new CountDownLatch(1);
    /**
     * Gets one permit per processed frame, released by the frame-time callback.
     */
    private final Semaphore framesDone = new Semaphore(0);
    private ZxingBarcodeProcessor processor;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Preferences are held statically and may already be set by an earlier test, so they are
        // created only once.
        if (ScannerActivity.Companion.getPreferences() == null) {
            ScannerActivity.Companion.setPreferences(new Prefs(context));
        }
        processor = new ZxingBarcodeProcessor();
    }

    @After
    public void tearDown() {
        // Each test builds a new processor, so the old one is shut down here.
        processor.shutdown();
    }

    private void setup(ScannerBarcodeFormatEnum... formats) {
        // Only readers for the enabled formats take part in decoding.
        ScannerActivityKt.getPrefs().enableFormat(new ArrayList<>(Arrays.asList(formats)));
        processor.setup(new SetupBarcodeData(new Size(SIZE, SIZE), SetupBarcodeData.CameraApi.API_1, false,
                result -> {
                    // The result callback may run off the test thread, so the list is guarded by
                    // its own lock.
                    synchronized (results) {
                        results.add(result);
                    }
                    resultLatch.countDown();
                    return Unit.INSTANCE;
                },
                time -> {
                    framesDone.release();
                    return Unit.INSTANCE;
                },
                new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication()));
    }

    /**
     * Builds a one-byte-per-pixel grayscale frame of 240 × 240 = 57600 bytes: dark modules become
     * 0 and the rest 0xff.
     */
    private static byte[] qrFrame(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        byte[] frame = new byte[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                frame[y * SIZE + x] = matrix.get(x, y) ? (byte) 0 : (byte) 0xff;
            }
        }
        return frame;
    }

    /**
     * Processing is asynchronous; waiting for the frame callback keeps frames from overlapping and
     * fails after 20 s.
     */
    private void processFrame(byte[] frame) throws InterruptedException {
        processor.process(frame, SIZE, SIZE, () -> Unit.INSTANCE);
        assertTrue("frame not processed", framesDone.tryAcquire(20, TimeUnit.SECONDS));
    }

    @Test
    public void qrCodeInThePreviewIsReported() throws Exception {
        setup(ScannerBarcodeFormatEnum.QRCODE);
        byte[] frame = qrFrame("PAY-42");

        // A code is reported only after it was read often enough, so up to three frames are fed
        // until the latch opens.
        for (int i = 0; i < 3 && resultLatch.getCount() > 0; i++) {
            processFrame(frame);
        }

        assertTrue(resultLatch.await(20, TimeUnit.SECONDS));
        synchronized (results) {
            assertEquals("PAY-42", results.get(0).getText());
            assertEquals(ScannerBarcodeFormatEnum.QRCODE.name(), results.get(0).getBarcodeFormatStr());
            assertEquals(ScannerBarcodeFormatEnum.QRCODE.ordinal(), results.get(0).getBarcodeFormatId());
        }
    }

    @Test
    public void codeOfAFormatNotAskedForIsNotReported() throws Exception {
        setup(ScannerBarcodeFormatEnum.EAN13);
        byte[] frame = qrFrame("PAY-42");

        // The QR frame is fed twice with only EAN-13 enabled, and nothing may be reported.
        processFrame(frame);
        processFrame(frame);

        synchronized (results) {
            assertTrue(results.isEmpty());
        }
    }
}

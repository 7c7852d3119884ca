package com.solralio.payment_sdk.scanner.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.solralio.payment_sdk.R;
import com.solralio.payment_sdk.ScannerBarcodeFormatEnum;
import com.solralio.payment_sdk.scanner.ScannerActivity;
import com.solralio.payment_sdk.scanner.ScannerActivityKt;
import com.solralio.payment_sdk.scanner.ScannerUtilConstants;
import com.solralio.payment_sdk.scanner.barcode.zxing.ZxingScannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/**
 * The scanner screen as the SDK starts it: the requested formats become the scanner settings and
 * each accepted barcode is broadcast to the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /**
     * Camera permission is granted first; the intent carries the requested formats and the
     * single-scan flag.
     */
    private ActivityController<ScannerActivity> start(boolean singleScan) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Passing true under the CONTINUOUS_SCAN key makes the activity finish after the first
        // barcode, as the single-scan test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra("com.solralio.peripherals.ATTRIBUTE_SCANNING_FORMATS", new String[]{"QRCODE", "EAN13"})
                .putExtra("com.solralio.peripherals.ATTRIBUTE_CONTINUOUS_SCAN", singleScan);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, intent).setup();
        // Idling the main looper runs posted work, so the fragment is attached and the scanning
        // status is broadcast before assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ScannerFragment scannerFragment(ScannerActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof ZxingScannerFragment);
        return (ScannerFragment) fragment;
    }

    /**
     * Returns the latest broadcast with the given action, or null if none; earlier ones stay in
     * Robolectric's list.
     */
    private static Intent lastBroadcast(String action) {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = null;
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) last = intent;
        }
        return last;
    }

    @Test
    public void scannerTakesTheRequestedFormatsAndBroadcastsABarcode() {
        ScannerActivity activity = start(false).get();

        // The requested formats are split into groups: QR code as an alternate format, EAN-13 as a
        // product format, no industrial format.
        assertEquals(Collections.singletonList(ScannerBarcodeFormatEnum.QRCODE),
                ScannerActivityKt.getPrefs().getAlternateFormats());
        assertEquals(Collections.singletonList(ScannerBarcodeFormatEnum.EAN13),
                ScannerActivityKt.getPrefs().getProductFormats());
        assertTrue(ScannerActivityKt.getPrefs().getIndustrialFormats().isEmpty());
        assertEquals("com.solralio.peripherals.STATUS_SCANNING",
                lastBroadcast(ScannerUtilConstants.Companion.getINTENT_SCANSTATUS())
                        .getStringExtra(ScannerUtilConstants.Companion.getBROADCAST_SCANNER_STATUS()));

        // Hands a result straight to the fragment without any camera frames.
        scannerFragment(activity).onBarcodeResult(Collections.singletonList(
                new BarcodeResult("PAY-42", ScannerBarcodeFormatEnum.QRCODE.ordinal(), "QRCODE", 5L)), null, null);
        // The data broadcast is sent from posted work, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent scan = lastBroadcast(ScannerUtilConstants.Companion.getINTENT_SCANDATA());
        assertEquals("PAY-42", scan.getStringExtra(ScannerUtilConstants.Companion.getBARCODE_EXTRA()));
        assertEquals(ScannerBarcodeFormatEnum.QRCODE.ordinal(),
                scan.getIntExtra(ScannerUtilConstants.Companion.getFORMAT_EXTRA(), -1));
        // With the flag false the activity stays open for more codes.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void singleScanClosesTheScannerAfterTheFirstBarcode() {
        ScannerActivity activity = start(true).get();

        scannerFragment(activity).onBarcodeResult(Collections.singletonList(
                new BarcodeResult("5901234123457", ScannerBarcodeFormatEnum.EAN13.ordinal(), "EAN13", 5L)), null, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}

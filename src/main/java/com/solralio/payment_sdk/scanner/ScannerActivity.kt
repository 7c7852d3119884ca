/*
 * Hosts the barcode scanner screen. onCreate creates the shared Prefs and ModelConfigParser in the
 * companion object, saves the requested barcode formats, then shows a ZXing scanner fragment. The
 * top-level prefs and modelConfigParser values read those companion fields lazily, so they can be
 * used only after onCreate has set them. Pressing back from SettingsFragment brings a fresh
 * scanner back; from any other screen it closes the activity.
 */
package com.solralio.payment_sdk.scanner

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solralio.payment_sdk.PsdkBaseActivity
import com.solralio.payment_sdk.R
import com.solralio.payment_sdk.ScannerBarcodeFormatEnum
import com.solralio.payment_sdk.scanner.barcode.zxing.ZxingScannerFragment

/**
 * Resolved on first access and cached after that; throws NullPointerException if read before
 * ScannerActivity.onCreate has set preferences.
 */
val prefs: Prefs by lazy { ScannerActivity.preferences!! }

val modelConfigParser: ModelConfigParser by lazy { ScannerActivity.modelConfigParser!! }

class ScannerActivity : PsdkBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These must be set before setupScanFormats, which goes through the top-level prefs and so
        // dereferences this field.
        preferences = Prefs(applicationContext)
        modelConfigParser= ModelConfigParser(applicationContext)
        setContentView(R.layout.scanner_activity_root)

        setupScanFormats()

        val fragment: Fragment = getFragment()

        // Only on a fresh start; after recreation the fragment manager restores the container
        // fragment itself, so it isn't added twice.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(ROOT)
                .commit()
        }
    }

    override fun onBackPressed() {
        val containerFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (containerFragment is SettingsFragment) {
            // Pops the ROOT entry and everything above it, emptying the back stack before the new
            // scanner fragment is pushed under the same name.
            supportFragmentManager.popBackStack(ROOT, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val fragment: Fragment = getFragment()
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(ROOT)
                .commit()
        } else
            finish()
    }


    private fun getFragment():Fragment{
        return  ZxingScannerFragment.newInstance()
    }

    private fun setupScanFormats(){

        var customizedScanFormat = arrayListOf<ScannerBarcodeFormatEnum>()
        val formatName = intent.getStringArrayExtra("com.solralio.peripherals.ATTRIBUTE_SCANNING_FORMATS")
        formatName?.let{
            if(formatName.isNotEmpty()){
                for (name in formatName) {
                    // Each name must match a ScannerBarcodeFormatEnum constant exactly, or valueOf
                    // throws IllegalArgumentException; e.g. ["EAN13", "QRCODE"] enables just those
                    // two.
                    customizedScanFormat.add(ScannerBarcodeFormatEnum.valueOf(name))
                }
            }else{
                // An empty array and a missing extra both fall back to the defaults, and the
                // shared list object itself is passed on.
                customizedScanFormat = DEFAULT_SCAN_FORMATS
            }
        }?: let{
            customizedScanFormat = DEFAULT_SCAN_FORMATS
        }

        prefs.enableFormat(customizedScanFormat)
    }

    companion object {

        var modelConfigParser: ModelConfigParser? = null
        var preferences: Prefs? = null

        /**
         * Formats used when the caller gives none.
         */
        val DEFAULT_SCAN_FORMATS: ArrayList<ScannerBarcodeFormatEnum> = arrayListOf(
            ScannerBarcodeFormatEnum.UPCA,
            ScannerBarcodeFormatEnum.UPCE,
            ScannerBarcodeFormatEnum.EAN13,
            ScannerBarcodeFormatEnum.EAN8,
            ScannerBarcodeFormatEnum.CODE128,
            ScannerBarcodeFormatEnum.GS1_128,
            ScannerBarcodeFormatEnum.QRCODE
        )

        /**
         * Back stack entry name that onBackPressed pops to.
         */
        const val ROOT = "root"
    }
}

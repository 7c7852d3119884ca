/*
 * A camera scanner fragment that gives CameraScannerFragment a ZxingBarcodeProcessor and shows the
 * aimer view whenever a session callback arrives.
 */
package com.solralio.payment_sdk.scanner.barcode.zxing

import android.os.Bundle
import android.view.View

import com.solralio.payment_sdk.R
import com.solralio.payment_sdk.scanner.Aimer
import com.solralio.payment_sdk.scanner.SessionData
import com.solralio.payment_sdk.scanner.barcode.CameraScannerFragment
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger

internal class ZxingScannerFragment : CameraScannerFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Logger.log(LogLevel.LOG_DEBUG, TAG + "onActivityCreated")
        // The processor is assigned after the base setup runs, and a new one is created each time
        // onActivityCreated fires.
        barcodeProcessor = ZxingBarcodeProcessor()

    }

    override fun onSessionCallback(sessionState: SessionData.SessionState) {
        super.onSessionCallback(sessionState)
        // Both !! operators throw if the fragment has no view or the layout lacks R.id.aimer. The
        // aimer is made visible for every session state.
        view!!.findViewById<Aimer>(R.id.aimer)!!.apply {
            visibility = View.VISIBLE
        }
    }

    companion object {
        private val TAG = ZxingScannerFragment::class.java.simpleName
        @JvmStatic
        fun newInstance(): ZxingScannerFragment {
            return ZxingScannerFragment()
        }
    }
}

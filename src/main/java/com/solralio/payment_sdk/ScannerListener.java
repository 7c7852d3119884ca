package com.solralio.payment_sdk;

import java.util.HashMap;

public abstract class ScannerListener {
    /**
     * details maps string keys to untyped values, so receivers must cast each one.
     */
    public abstract void onBarcodeResult(String event, HashMap<String, Object> details);
}

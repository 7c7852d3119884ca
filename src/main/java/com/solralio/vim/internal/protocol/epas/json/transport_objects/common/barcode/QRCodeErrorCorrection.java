package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode;

/**
 * 
 * Error correction level used in QR Codes. Different levels may be used in
 * order to change the precision of the generated code. The smaller the
 * correction level is, the smaller the barcode area, but the less likely it
 * will be readable if e.g. Some data gets lost or misread. Usually, the level "Q"
 * value is considered a good compromise.
 * 
 * <ul>
 * <li>Level Low 7%: smallest size, 30 characters</li>
 * <li>Level Medium 15%: "standard", 20 characters</li>
 * <li>Level Quartile 25%: high precision, 15 characters</li>
 * <li>Level High 30%: smallest code size, but most of the storage capacity for recognition</li>
 * </ul>
 */
public enum QRCodeErrorCorrection {
    /**
     * Levels run from least to most correction: L 7%, M 15%, Q 25%, H 30%. OutputBarcode uses Q
     * when none is set.
     */
    L, M, Q, H;
}

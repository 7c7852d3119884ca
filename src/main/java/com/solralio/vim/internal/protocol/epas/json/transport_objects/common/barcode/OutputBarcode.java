package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode;

import java.io.Serializable;

/**
 * Generated barcode definition.
 */

public class OutputBarcode implements Serializable {

    /**
     * Generated barcode value
     */
    public String BarcodeValue;

    /**
     * Generated barcode type, if not defined, default QRCode is taken
     */
    public BarcodeType BarcodeType;

    /**
     * Generated barcode physical width, if not defined, default value is taken
     */
    public Integer _vf_BarcodeWidth;

    /**
     * Generated barcode physical height, if not defined, default value is taken
     */
    public Integer _vf_BarcodeHeight;

    /**
     * Error level, if not defined default QRCodeErrorCorrection_Q is taken
     */
    public QRCodeErrorCorrection QRCodeErrorCorrection;

    /**
     * If not defined, default QRCodeEncodingType_Binary is taken
     */
    public QRCodeEncodingMode QRCodeEncodingMode;
}

package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

/**
 * Receipt printer details. LineLength is a character count per line, for example 42 or 40.
 */
public class Printer implements Serializable {

    /*
     * Line length of receipt printer. Example: 42, 40 etc.
     */
    public Integer LineLength;

    /*
     * If the flag is true print merchant information on the receipt printed by
     * POI
     */
    public Boolean PrintMerchantInformationFlag;
}

/*
 * Identifies an earlier message by its category plus its device, sale, service and POI
 * identifiers, each held as a string that may be null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;

import java.io.Serializable;

public class MessageReference implements Serializable {
    public MessageCategory MessageCategory;
    public String DeviceID;
    public String SaleID;
    public String ServiceID;
    public String POIID;
}

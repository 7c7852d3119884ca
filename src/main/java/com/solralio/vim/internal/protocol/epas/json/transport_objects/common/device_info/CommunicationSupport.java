package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

/**
 * Communication links of the POI Proxy application. Boolean is nullable, so null means not
 * reported rather than false.
 */
public class CommunicationSupport implements Serializable {
    /*
     * True is returned if terminal does support BLUETOOTH link.
     */
    public Boolean BluetoothSupport;
}

package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

/**
 * Operating system name and version of the POI, both kept as free text.
 */
public class DeviceOS implements Serializable {
    /*
     * Name of Operating System running on POI.
     */
    public String OSName;

    /*
     * Version of Operating System running on POI.
     */
    public String OSVersion;
}

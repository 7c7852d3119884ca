package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

/**
 * Memory figures in kilobytes, sent as strings such as "123456". Parse them before comparing
 * sizes.
 */
public class Memory implements Serializable {

    /*
     * Free memory available. Memory units are Kilobytes. Example: "123456"
     */
    public String FreeMemory;

    /*
     * Total amount of useable memory. Memory units are Kilobytes.
     */
    public String TotalMemory;
}

package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info._vf_DeviceInfo;

import java.io.Serializable;

/**
 * Set of data representing sale terminal
 */
public class SaleTerminalData implements Serializable {

    /**
     * Total group active for the POI Terminal
     */
    public String TotalsGroupID;

    /**
     * Terminal capabilities
     */
    public SaleCapabilities[] SaleCapabilities;

    /**
     * Services supported
     */
    public SaleProfile SaleProfile;

    /**
     * Information about sale terminal
     */
    public TerminalEnvironment TerminalEnvironment;

    /**
     * Information about sale terminal serial number
     */
    public String _vf_SaleTerminalSerialNumber;

    /**
     * Device information structure
     */
    public _vf_DeviceInfo _vf_DeviceInfo;
}

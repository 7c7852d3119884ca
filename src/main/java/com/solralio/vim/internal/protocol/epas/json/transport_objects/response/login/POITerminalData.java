/*
 * Describes the terminal by serial number, device info, environment, profile and capabilities, and
 * is reached from EpasPOISystemData in the login reply.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TerminalEnvironment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info._vf_DeviceInfo;

import java.io.Serializable;

public class POITerminalData
        implements Serializable {

    public String POISerialNumber;

    public _vf_DeviceInfo _vf_DeviceInfo;

    public TerminalEnvironment TerminalEnvironment;

    public POIProfile POIProfile;

    /**
     * Kept as strings, so entries set here are not checked against the POICapabilities enum.
     */
    public String[] POICapabilities;
}

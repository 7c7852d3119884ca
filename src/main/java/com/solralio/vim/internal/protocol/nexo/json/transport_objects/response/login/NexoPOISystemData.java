/*
 * Describes the terminal system returned in a login reply: its software list, proxy software,
 * status, clock time and terminal data. Its software entries use NexoPOISoftware.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.POIStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.POITerminalData;

import java.io.Serializable;
import java.util.Date;

public class NexoPOISystemData implements Serializable {
    public NexoPOISoftware[] POISoftware;

    public _vf_POIProxySoftware _vf_POIProxySoftware;
    public POIStatus POIStatus;
    /**
     * java.util.Date stores an instant and carries no time zone of its own.
     */
    public Date DateTime;

    public POITerminalData POITerminalData;
}

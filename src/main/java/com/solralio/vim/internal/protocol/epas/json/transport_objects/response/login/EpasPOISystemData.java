/*
 * System description returned at login, combining a date, proxy and POI software details, terminal
 * data and the POIStatus that diagnosis also reuses.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;

import java.io.Serializable;
import java.util.Date;

public class EpasPOISystemData
        implements Serializable {

    public Date DateTime;

    public _vf_POIProxySoftware _vf_POIProxySoftware;

    public EpasPOISoftware POISoftware;

    public POITerminalData POITerminalData;

    public POIStatus POIStatus;
}

/*
 * Login body for the sale-to-POI envelope, carrying the sale software list, terminal data,
 * operator and shift details, training flag and gateway credentials. Its sale software entries use
 * NexoSaleSoftware, and the other nested types come from the common epas packages.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleTerminalData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials._vf_Credentials;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login._vf_VIM;

import java.io.Serializable;
import java.util.Date;

public class NexoLoginRequest implements Serializable {
    public NexoSaleSoftware[] SaleSoftware;
    public SaleTerminalData SaleTerminalData;
    public _vf_POIProxySoftware _vf_POIProxySoftware;
    public _vf_VIM _vf_VIM;
    public String OperatorLanguage;
    public String OperatorID;
    public String ShiftNumber;
    public Date DateTime;
    /**
     * A boxed Boolean, so it can be left null as well as set true or false.
     */
    public Boolean TrainingModeFlag;
    public String POISerialNumber;
    public _vf_Credentials _vf_GatewayLoginCredentials;

}

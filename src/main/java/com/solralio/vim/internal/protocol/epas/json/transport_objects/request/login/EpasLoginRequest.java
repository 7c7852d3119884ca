/*
 * Login request describing the operator, language, shift, training mode, POI serial number and
 * time, plus the sale software, sale terminal, _vf_POIProxySoftware, _vf_VIM details and gateway
 * credentials.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleTerminalData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials._vf_Credentials;

import java.io.Serializable;
import java.util.Date;

public class EpasLoginRequest implements Serializable {
    public String OperatorID;
    public String OperatorLanguage;
    public String ShiftNumber;
    /**
     * Boxed Boolean, so null leaves training mode unset rather than false.
     */
    public Boolean TrainingModeFlag;
    public String POISerialNumber;
    /**
     * java.util.Date holds an instant with no zone, and how it is written out depends on the
     * serializer.
     */
    public Date DateTime;
    public EpasSaleSoftware SaleSoftware;
    public SaleTerminalData SaleTerminalData;
    public _vf_POIProxySoftware _vf_POIProxySoftware;
    public _vf_VIM _vf_VIM;
    public _vf_Credentials _vf_GatewayLoginCredentials;
}

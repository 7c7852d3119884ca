/*
 * Diagnosis reply combining the shared Response status, per-acquirer host reachability, logged
 * sale IDs and the POIStatus type that the login reply also uses.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.diagnosis;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.POIStatus;

import java.io.Serializable;

public class DiagnosisResponse
        implements Serializable {

    public Response Response;

    public HostStatus[] HostStatus;

    public String[] LoggedSaleID;

    public POIStatus POIStatus;
}

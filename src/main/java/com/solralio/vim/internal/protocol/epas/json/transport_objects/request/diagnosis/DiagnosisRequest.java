/*
 * Diagnosis request naming acquirer IDs, a POI ID and whether host diagnosis is wanted.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.diagnosis;

import java.io.Serializable;

public class DiagnosisRequest implements Serializable {
    public String[] AcquirerID;
    public Boolean HostDiagnosisFlag;
    public String POIID;
}

/*
 * Identifies one piece of sale-side software by provider, application name, version and
 * certification code, all as free strings.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login;

import java.io.Serializable;

public class NexoSaleSoftware implements Serializable {
    public String ProviderIdentification;
    public String ApplicationName;
    public String SoftwareVersion;
    public String CertificationCode;

}

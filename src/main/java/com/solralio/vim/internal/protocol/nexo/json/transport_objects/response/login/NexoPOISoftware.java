/*
 * Identifies one piece of terminal-side software, with the same four string fields as
 * NexoSaleSoftware on the request side.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login;

import java.io.Serializable;

public class NexoPOISoftware implements Serializable {
    public String ProviderIdentification;
    public String ApplicationName;
    public String SoftwareVersion;
    public String CertificationCode;

}

/*
 * Identifies the sale software by manufacturer, application name, version and certification code,
 * each as a string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login;

import java.io.Serializable;

public class EpasSaleSoftware implements Serializable {
    public String ManufacturerID;
    public String ApplicationName;
    public String SoftwareVersion;
    public String CertificationCode;
}

/*
 * Identifies the POI software by application name, version, certification code and manufacturer
 * ID, all stored as strings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import java.io.Serializable;

public class EpasPOISoftware
        implements Serializable {

    public String ApplicationName;

    public String SoftwareVersion;

    public String CertificationCode;

    public String ManufacturerID;

}

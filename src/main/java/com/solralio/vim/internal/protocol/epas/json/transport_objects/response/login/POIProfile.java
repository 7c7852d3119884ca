/*
 * Terminal profile pairing a GenericProfile with a list of service profile names kept as plain
 * strings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.GenericProfile;

import java.io.Serializable;

public class POIProfile
        implements Serializable {

    public GenericProfile GenericProfile;

    public String[] ServiceProfiles;
}

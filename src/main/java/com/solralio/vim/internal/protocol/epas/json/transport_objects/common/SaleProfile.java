package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import java.io.Serializable;

/**
 * Describing activation of services. If device does not send profile in
 * {@link MessageCategory#Login} service message, transmitter should consider
 * that device is capable of processing standard profile services only
 */
public class SaleProfile implements Serializable {

    /**
     * Simple transaction profile, describing allowed size of the transaction
     */
    public GenericProfile GenericProfile;

    /**
     * List of supported extended services , if NULL - standard services (as
     * defined in particular service chapter) are supported
     */
    public ServiceProfiles[] ServiceProfiles;
}

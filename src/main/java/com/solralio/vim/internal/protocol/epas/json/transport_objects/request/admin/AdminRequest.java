package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin;

import java.io.Serializable;

/**
 * Request to begin Admin Service
 */
public class AdminRequest implements Serializable {
    /**
     * Field names are spelled as the message keys and capitalised to match, so renaming a field
     * changes what is sent.
     */
    public String ServiceIdentification;
}

/*
 * Points to stored content by ReferenceID, with an optional Language string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

import java.io.Serializable;

public class PredefinedContent implements Serializable {
    public String Language;
    public String ReferenceID;
}

/*
 * Request body that wraps exactly one PrintOutput field.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print;

import java.io.Serializable;

public class PrintRequest implements Serializable {
    public PrintOutput PrintOutput;
}

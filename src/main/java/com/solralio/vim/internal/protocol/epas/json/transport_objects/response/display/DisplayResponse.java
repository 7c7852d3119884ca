/*
 * Display reply holding an array of OutputResult entries, each with its own status.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display;

import java.io.Serializable;

public class DisplayResponse
        implements Serializable {

    public OutputResult[] OutputResult;
}

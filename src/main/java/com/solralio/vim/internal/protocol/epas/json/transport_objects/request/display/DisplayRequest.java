/*
 * Display request carrying an array of DisplayOutput entries, which may hold several outputs or be
 * null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;

public class DisplayRequest implements Serializable {
    public DisplayOutput[] DisplayOutput;
}

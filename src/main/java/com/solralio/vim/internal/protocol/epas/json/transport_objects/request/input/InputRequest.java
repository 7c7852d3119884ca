/*
 * Input request pairing what to display with the InputData that describes what to collect, and
 * both start as null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;

public class InputRequest implements Serializable {
    public DisplayOutput DisplayOutput;
    public InputData InputData;
}

/*
 * Input reply pairing the OutputResult of the display part with the InputResult that holds the
 * captured input.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.OutputResult;

import java.io.Serializable;

public class InputResponse
        implements Serializable {

    public OutputResult OutputResult;

    public InputResult InputResult;
}

/*
 * Result of the input part: the shared Response status, the InfoQualify and Device the input came
 * from, and the captured Input values.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class InputResult
        implements Serializable {

    public Response Response;

    public InfoQualify InfoQualify;

    public Input Input;

    public Device Device;
}

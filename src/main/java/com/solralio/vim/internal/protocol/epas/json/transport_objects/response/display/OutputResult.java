/*
 * Status of one display output, pairing the shared Response with the InfoQualify and Device it
 * applies to; InputResponse reuses this type for the display part of an input request.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class OutputResult
        implements Serializable {

    public Response Response;

    public InfoQualify InfoQualify;

    public Device Device;
}

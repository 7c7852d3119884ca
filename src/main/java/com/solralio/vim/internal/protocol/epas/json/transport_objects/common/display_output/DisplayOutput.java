/*
 * Groups one display request: Device, InfoQualify, minimum display time, signature string,
 * response flag and the nested OutputContent. Boxed types let each field stay null when unset.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;

import java.io.Serializable;

public class DisplayOutput implements Serializable {
    public Device Device;
    public InfoQualify InfoQualify;
    public Integer MinimumDisplayTime;
    public com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent OutputContent;
    public String OutputSignature;
    public Boolean ResponseRequiredFlag;
}

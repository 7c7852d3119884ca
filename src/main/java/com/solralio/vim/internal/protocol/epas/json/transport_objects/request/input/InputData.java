/*
 * Parameters for one input: what to ask for through InputCommand, on which device, with length and
 * time limits, a string mask, a default string and direction of entry.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;

import java.io.Serializable;

public class InputData implements Serializable {
    public InfoQualify InfoQualify;
    public InputCommand InputCommand;
    /**
     * All Boolean and Integer fields here are boxed, so null means unset rather than false or
     * zero.
     */
    public Boolean ImmediateResponseFlag;
    public Boolean WaitUserValidationFlag;
    public String StringMask;
    public Integer MaxLength;
    public Integer MinLength;
    public String DefaultInputString;
    public Boolean FromRightToLeftFlag;
    public Integer MaxInputTime;
    public Integer MaxDecimalLength;
    public Device Device;
    public Boolean NotifyCardInputFlag;
}

/*
 * Event message naming an EventToNotify kind, with a timestamp, text details, a maintenance flag,
 * display outputs, a rejected message and extra _vf_EventData.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;
import java.util.Date;

public class EventNotification
        implements Serializable {

    public EventToNotify EventToNotify;

    public Date TimeStamp;

    public String EventDetails;

    public Boolean MaintenanceRequiredFlag;

    public DisplayOutput[] DisplayOutput;

    public String RejectedMessage;

    public _vf_EventData _vf_EventData;
}

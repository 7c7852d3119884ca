/*
 * Enable service request with a start or abort action, the list of services to enable, and a
 * single DisplayOutput rather than the array DisplayRequest takes.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;

public class EnableServiceRequest implements Serializable {
    public TransactionAction TransactionAction;
    public ServicesEnabled[] ServicesEnabled;
    public DisplayOutput DisplayOutput;
}

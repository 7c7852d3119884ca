/*
 * Extra payload attached to an EventNotification, carrying a barcode output and account search
 * criteria; either reference stays null when unset.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountSearchCriteria;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.OutputBarcode;

import java.io.Serializable;

public class _vf_EventData
        implements Serializable {

    public OutputBarcode OutputBarcode;

    public AccountSearchCriteria AccountSearchCriteria;
}

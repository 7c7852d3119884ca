/*
 * Wraps an array of DisplayOutput entries, referenced from TransactionConditions under the same
 * name.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;

import java.io.Serializable;

public class _vf_ApprovalScreenAdditions implements Serializable {
    public DisplayOutput[] DisplayOutput;
}

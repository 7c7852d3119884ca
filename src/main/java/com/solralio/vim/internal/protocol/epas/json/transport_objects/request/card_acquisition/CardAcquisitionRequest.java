/*
 * Pairs the card acquisition settings with the sale data, as plain public fields with no checks,
 * so either may be null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;

import java.io.Serializable;

public class CardAcquisitionRequest implements Serializable {
    public CardAcquisitionTransaction CardAcquisitionTransaction;
    public SaleData SaleData;
}

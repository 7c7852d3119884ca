/*
 * Balance inquiry body holding a payment account part and a loyalty account part, and any part
 * left unset stays null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry;

import java.io.Serializable;

public class BalanceInquiryRequest implements Serializable {
    public PaymentAccountReq PaymentAccountReq;
    public LoyaltyAccountReq LoyaltyAccountReq;
}

/*
 * Balance inquiry result: the shared Response plus separate status objects, one for a payment
 * account and one for a loyalty account.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class BalanceInquiryResponse implements Serializable {
    public Response Response;
    public PaymentAccountStatus PaymentAccountStatus;
    public LoyaltyAccountStatus LoyaltyAccountStatus;
}

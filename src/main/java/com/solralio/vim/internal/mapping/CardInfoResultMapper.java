package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.loyalty.IdentificationSupportType;
import com.solralio.vim.api.common.loyalty.IdentificationType;
import com.solralio.vim.api.common.loyalty.LoyaltyAccount;
import com.solralio.vim.api.common.loyalty.LoyaltyAccountId;
import com.solralio.vim.api.common.token.Token;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.results.CardInfoFailureResult;
import com.solralio.vim.api.results.CardInfoResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyAccountID;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps card acquisition responses from the terminal to the API card info results.
 */
public final class CardInfoResultMapper {

    private CardInfoResultMapper() {
        throw new IllegalStateException("Utility class");
    }

    public static CardInfoResult mapCardInfoResult(MessageHeader header, CardAcquisitionResponse response) {
        List<Token> tokens = ProtocolConverter.convertTokens(response._vf_Token);
        return new CardInfoResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .ecrTransactionId(ecrTransactionId(response.SaleData))
                .terminalTransactionId(terminalTransactionId(response.POIData))
                .paymentInstrumentData(ProtocolConverter.convertPaymentInstrumentData(response.PaymentInstrumentData))
                .loyaltyAccounts(loyaltyAccounts(response.LoyaltyAccount))
                .tokens(tokens)
                .tokenResponses(ProtocolConverter.convertTokenResponses(response._vf_TokenResponse, tokens))
                .build();
    }

    public static CardInfoFailureResult mapCardInfoFailureResult(MessageHeader header, CardAcquisitionResponse response) {
        return new CardInfoFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .serviceId(header.ServiceID)
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .ecrTransactionId(ecrTransactionId(response.SaleData))
                .terminalTransactionId(terminalTransactionId(response.POIData))
                .build();
    }

    public static CardInfoFailureResult cardInfoFailureFromParameters(CardInfoParameters parameters, String terminalId,
                                                                      FailureErrorType error, String additionalReason) {
        return new CardInfoFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(error)
                .additionalReason(additionalReason)
                .ecrTransactionId(parameters.getEcrTransactionId())
                .build();
    }

    private static TransactionId ecrTransactionId(SaleData saleData) {
        return saleData == null ? null : ProtocolConverter.convertTransactionId(saleData.SaleTransactionID);
    }

    private static TransactionId terminalTransactionId(POIData poiData) {
        return poiData == null ? null : ProtocolConverter.convertTransactionId(poiData.POITransactionID);
    }

    private static List<LoyaltyAccount> loyaltyAccounts(
            com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.LoyaltyAccount[] accounts) {
        if (accounts == null || accounts.length == 0) {
            return Collections.emptyList();
        }
        List<LoyaltyAccount> result = new ArrayList<>(accounts.length);
        for (com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.LoyaltyAccount account : accounts) {
            if (account != null) {
                result.add(new LoyaltyAccount.Builder()
                        .loyaltyAccountId(loyaltyAccountId(account.LoyaltyAccountID))
                        .loyaltyBrand(account.LoyaltyBrand)
                        .build());
            }
        }
        return result;
    }

    private static LoyaltyAccountId loyaltyAccountId(LoyaltyAccountID accountId) {
        if (accountId == null) {
            return null;
        }
        return new LoyaltyAccountId.Builder()
                .entryMode(ProtocolConverter.convertEntryMode(accountId.EntryMode))
                .identificationType(identificationType(accountId.IdentificationType))
                .identificationSupport(accountId.IdentificationSupport == null ? null
                        : IdentificationSupportType.valueOf(accountId.IdentificationSupport.name()))
                .loyaltyId(accountId.LoyaltyID)
                .build();
    }

    private static IdentificationType identificationType(
            com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.IdentificationType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case PAN:
                return IdentificationType.PAN;
            case ISOTrack2:
                return IdentificationType.ISOTrack2;
            case AccountNumber:
                return IdentificationType.AccountNumber;
            case PhoneNumber:
                return IdentificationType.PhoneNumber;
            default:
                return null;
        }
    }
}

/*
 * Stateless static helpers that translate between the protocol's transport objects (public fields,
 * transport enums, arrays) and the builder-made API objects. Most methods map inbound data to API
 * types; convertEntryModeType, convertTokenRequests and convertAccountItem map outbound. Enum
 * mappings are switches over matching constants, and an unmatched or unsupported value is logged
 * and becomes null rather than throwing. Composite conversions such as payment instrument data,
 * token responses and display output delegate to the smaller converters here, plus
 * SignatureConverter. A null transport input generally yields null, while a null or empty
 * transport array generally yields an immutable empty list.
 */
package com.solralio.vim.internal.converters;

import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.common.EntryModeType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.account.AccountId;
import com.solralio.vim.api.common.account.AccountStatusType;
import com.solralio.vim.api.common.content.ContentPredefined;
import com.solralio.vim.api.common.content.ContentText;
import com.solralio.vim.api.common.content.FormattedText;
import com.solralio.vim.api.common.payment_instrument_data.AlternativePaymentData;
import com.solralio.vim.api.common.payment_instrument_data.CardData;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentType;
import com.solralio.vim.api.common.sensitive_card_data.SensitiveCardData;
import com.solralio.vim.api.common.sensitive_card_data.TrackFormatType;
import com.solralio.vim.api.common.token.EnrolmentStatusType;
import com.solralio.vim.api.common.token.EnrolmentType;
import com.solralio.vim.api.common.token.Token;
import com.solralio.vim.api.common.token.TokenFailureErrorType;
import com.solralio.vim.api.common.token.TokenRequest;
import com.solralio.vim.api.common.token.TokenResponse;
import com.solralio.vim.api.common.token.TokenResultType;
import com.solralio.vim.api.common.token.TokenRetrievalType;
import com.solralio.vim.api.common.token.TokenType;
import com.solralio.vim.api.device_requests.display.DisplayContent;
import com.solralio.vim.api.device_requests.display.DisplayFormatType;
import com.solralio.vim.api.device_requests.display.DisplayOutput;
import com.solralio.vim.api.device_requests.input.InputRequestType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.SaleAccountID;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputText;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.PredefinedContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.EntryMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.TrackFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data._vf_AlternativePaymentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.Enrolment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.EnrolmentStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRequestedType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_Token;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountItem;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputCommand;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implementing conversion from Protocol (Transport) objects to API objects and vice versa.
 */
public class ProtocolConverter {
    /**
     * The only shared state: one class-wide logger, used by every converter to report null
     * mandatory fields and values that have no counterpart.
     */
    private final static Logger logger = LoggerFactory.getLogger(ProtocolConverter.class);

    /**
     * Private and throwing, so the class cannot be instantiated, even through reflection; all
     * members are meant to be reached statically.
     */
    private ProtocolConverter() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Maps a transport error condition onto the API failure type. Each name that exists on both
     * sides maps one-to-one, except DeviceOut, which becomes TemporaryUnavailable. messageHeader
     * is read only to label the log line of an unmatched condition.
     */
    public static FailureErrorType convertFailureError(ErrorCondition errorCondition, MessageHeader messageHeader){
        // A missing error condition means no failure, so null comes back without any logging.
        if(errorCondition == null) {
            return null;
        }
        FailureErrorType failureError;
        switch(errorCondition) {
            case Aborted:
                failureError = FailureErrorType.Aborted;
                break;
            case Busy:
                failureError = FailureErrorType.Busy;
                break;
            case Cancel:
                failureError = FailureErrorType.Cancel;
                break;
            // The only constant with a different name on the API side: an out-of-service device is
            // reported as TemporaryUnavailable.
            case DeviceOut:
                failureError = FailureErrorType.TemporaryUnavailable;
                break;
            case InProgress:
                failureError = FailureErrorType.InProgress;
                break;
            case LoggedOut:
                failureError = FailureErrorType.LoggedOut;
                break;
            case MessageFormat:
                failureError = FailureErrorType.MessageFormat;
                break;
            case NotAllowed:
                failureError = FailureErrorType.NotAllowed;
                break;
            case NotFound:
                failureError = FailureErrorType.NotFound;
                break;
            case PaymentRestriction:
                failureError = FailureErrorType.PaymentRestriction;
                break;
            case Refusal:
                failureError = FailureErrorType.Refusal;
                break;
            case UnavailableService:
                failureError = FailureErrorType.UnavailableService;
                break;
            case InvalidCard:
                failureError = FailureErrorType.InvalidCard;
                break;
            case UnreachableHost:
                failureError = FailureErrorType.UnreachableHost;
                break;
            case WrongPIN:
                failureError = FailureErrorType.WrongPIN;
                break;
            default:
                // The terminal (POIID) and ECR (SaleID) ids from the header go into the log so the
                // unmatched condition can be tied to a device pair.
                logger.error("TerminalId: {}, EcrId: {}, Unhandled error condition: '{}'",
                        messageHeader.POIID, messageHeader.SaleID, errorCondition);
                // Unmatched conditions are not fatal; the caller receives null, the same as for a
                // missing condition.
                failureError = null;
                break;
        }
        return failureError;
    }

    /**
     * Builds the API payment instrument from its transport form, choosing the branch by the
     * transport PaymentInstrumentType. Card copies card and sensitive card data, Cash copies only
     * the type, AlternativePayment copies the alternative payment block, and any other type yields
     * null.
     */
    public static PaymentInstrumentData convertPaymentInstrumentData(com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData
                                                                             transportPaymentInstrumentData){
        PaymentInstrumentData paymentInstrumentData = null;
        // A null input yields null, with nothing logged.
        if(transportPaymentInstrumentData == null){
            return paymentInstrumentData;
        }

        switch (transportPaymentInstrumentData.PaymentInstrumentType) {
            case Card:
                // The type is converted through convertPaymentInstrumentType, so the API
                // instrument always carries the matching API type for the three handled cases.
                PaymentInstrumentData.Builder paymentInstrumentDataBuilder = new PaymentInstrumentData.Builder()
                        .paymentInstrumentType(ProtocolConverter.convertPaymentInstrumentType(transportPaymentInstrumentData.PaymentInstrumentType));

                com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.CardData cardDataTransportDTO = transportPaymentInstrumentData.CardData;

                // Without CardData the Card instrument is still built, carrying its type but no
                // card data.
                if(cardDataTransportDTO != null) {
                    // PaymentBrand, MaskedPAN and CardCountryCode are copied as they are; only the
                    // entry mode needs an enum conversion, and an unknown mode becomes null.
                    CardData.Builder cardDataBuilder = new CardData.Builder()
                            .paymentBrand(cardDataTransportDTO.PaymentBrand)
                            .maskedPan(cardDataTransportDTO.MaskedPAN)
                            .entryMode(convertEntryMode(cardDataTransportDTO.EntryMode))
                            .cardCountryCode(cardDataTransportDTO.CardCountryCode);

                    com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.SensitiveCardData sensitiveCardDataTransportDTO = cardDataTransportDTO.SensitiveCardData;
                    SensitiveCardData sensitiveCardData = null;

                    // Sensitive data is optional; when it is absent, null is passed to the card
                    // builder explicitly.
                    if (sensitiveCardDataTransportDTO != null) {
                        SensitiveCardData.Builder sensitiveCardDataBuilder = new SensitiveCardData.Builder()
                                .pan(sensitiveCardDataTransportDTO.PAN)
                                .cardSequenceNumber(sensitiveCardDataTransportDTO.CardSeqNumb)
                                .expiryDate(sensitiveCardDataTransportDTO.ExpiryDate);

                        com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.TrackData[] trackDataArrayTransportDTO = sensitiveCardDataTransportDTO.TrackData;
                        List<com.solralio.vim.api.common.sensitive_card_data.TrackData> trackDataList;

                        // A null or zero-length track array becomes the immutable
                        // Collections.emptyList(), so the API object never holds a null track
                        // list.
                        if (trackDataArrayTransportDTO != null && trackDataArrayTransportDTO.length != 0) {
                            // The initial capacity of 4 is only a sizing hint; the list still
                            // grows past it if more tracks arrive.
                            trackDataList = new ArrayList<>(4);

                            for (com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.TrackData trackDataTransportDTO : trackDataArrayTransportDTO) {
                                // The format stays null when the transport track has no format or
                                // has one without an API counterpart. The track is still added in
                                // either case, so every transport track yields exactly one API
                                // track.
                                TrackFormatType trackFormatType = null;
                                TrackFormat transportTrackFormat = trackDataTransportDTO.TrackFormat;

                                if (transportTrackFormat != null) {
                                    switch (transportTrackFormat) {
                                        case ISO:
                                            trackFormatType = TrackFormatType.ISO;
                                            break;
                                        case JIS_I:
                                            trackFormatType = TrackFormatType.JIS_I;
                                            break;
                                        case JIS_II:
                                            trackFormatType = TrackFormatType.JIS_II;
                                            break;
                                        case AAMVA:
                                            trackFormatType = TrackFormatType.AAMVA;
                                            break;
                                        case CMC_7:
                                            trackFormatType = TrackFormatType.CMC_7;
                                            break;
                                        case E_13B:
                                            trackFormatType = TrackFormatType.E_13B;
                                            break;
                                        default:
                                            logger.error("Unknown track format type: {}", transportTrackFormat);
                                            break;
                                    }
                                }

                                // TrackNumb and TrackValue are copied unchanged; only the format
                                // goes through the mapping above.
                                com.solralio.vim.api.common.sensitive_card_data.TrackData trackData = new com.solralio.vim.api.common.sensitive_card_data.TrackData.Builder()
                                        .TrackNumb(trackDataTransportDTO.TrackNumb)
                                        .trackFormat(trackFormatType)
                                        .trackValue(trackDataTransportDTO.TrackValue)
                                        .build();
                                trackDataList.add(trackData);
                            }

                        } else {
                            trackDataList = Collections.emptyList();
                        }
                        // The track list is attached even when empty, so sensitive card data built
                        // here always has a non-null track list.
                        sensitiveCardDataBuilder.trackData(trackDataList);
                        sensitiveCardData = sensitiveCardDataBuilder.build();
                    }
                    cardDataBuilder.sensitiveCardData(sensitiveCardData);
                    paymentInstrumentDataBuilder.cardData(cardDataBuilder.build());
                }
                paymentInstrumentData = paymentInstrumentDataBuilder.build();
                break;
            case Cash:
                paymentInstrumentData = new PaymentInstrumentData.Builder()
                        .paymentInstrumentType(ProtocolConverter.convertPaymentInstrumentType(transportPaymentInstrumentData.PaymentInstrumentType))
                        .build();
                break;
            case AlternativePayment:
                // This reuses the builder variable declared under the Card case, since a local
                // declared in one case is in scope for the rest of the switch block. It is
                // assigned fresh here, so no Card state leaks into this branch.
                paymentInstrumentDataBuilder = new PaymentInstrumentData.Builder()
                        .paymentInstrumentType(ProtocolConverter.convertPaymentInstrumentType(transportPaymentInstrumentData.PaymentInstrumentType));

                _vf_AlternativePaymentData alternativePaymentDataTransportDTO = transportPaymentInstrumentData._vf_AlternativePaymentData;
                AlternativePaymentData alternativePaymentData = null;
                // The alternative payment block is optional; when it is absent, the instrument is
                // built with null alternative payment data.
                if(alternativePaymentDataTransportDTO != null) {
                    alternativePaymentData = new AlternativePaymentData.Builder()
                            .alternativePaymentBrand(alternativePaymentDataTransportDTO.AlternativePaymentBrand)
                            .entryMode(convertEntryMode(alternativePaymentDataTransportDTO.EntryMode))
                            .providerTransactionId(convertTransactionId(alternativePaymentDataTransportDTO.ProviderTransactionID))
                            .build();
                }
                paymentInstrumentData = paymentInstrumentDataBuilder.alternativePaymentData(alternativePaymentData).build();
                break;
            // These three transport types exist but have no API conversion, so
            // paymentInstrumentData stays null and the method returns null after logging.
            case Check:
            case Mobile:
            case StoredValue:
                logger.error("Unhandled payment instrument type: {}", transportPaymentInstrumentData.PaymentInstrumentType);
                break;
            default:
                logger.error("Unknown payment instrument type: {}", transportPaymentInstrumentData.PaymentInstrumentType);
                break;
        }
        return paymentInstrumentData;
    }

    /**
     * One-to-one mapping of the three supported instrument types. Check, Mobile and StoredValue
     * are logged as unhandled and return null, as does any other constant.
     */
    public static PaymentInstrumentType convertPaymentInstrumentType(com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentType transportPaymentInstrumentType){
        PaymentInstrumentType paymentInstrumentType = null;
        if(transportPaymentInstrumentType == null) {
            return paymentInstrumentType;
        }

        switch(transportPaymentInstrumentType) {
            case Card:
                paymentInstrumentType = PaymentInstrumentType.Card;
                break;
            case Cash:
                paymentInstrumentType = PaymentInstrumentType.Cash;
                break;
            case AlternativePayment:
                paymentInstrumentType = PaymentInstrumentType.AlternativePayment;
                break;
            case Check:
            case Mobile:
            case StoredValue:
                logger.error("Unhandled payment instrument type: {}", transportPaymentInstrumentType);
                break;
            default:
                logger.error("Unknown payment instrument type: {}", transportPaymentInstrumentType);
                break;
        }
        return paymentInstrumentType;
    }

    /**
     * Wraps the transport TransactionID and TimeStamp into one API TransactionId, passing both
     * values unchanged, or returns null when the transport object is absent.
     */
    public static TransactionId convertTransactionId(TransactionIdentificationType transactionIdentificationType) {
        TransactionId transactionId = null;
        if(transactionIdentificationType != null) {
            transactionId = new TransactionId(transactionIdentificationType.TransactionID, transactionIdentificationType.TimeStamp);
        }
        return transactionId;
    }

    /**
     * Transport-to-API entry mode. Every constant listed maps to the API constant of the same
     * name. The default branch is reached only by a transport constant not listed here, which is
     * logged and yields null.
     */
    public static EntryModeType convertEntryMode(EntryMode transportEntryMode) {
        if(transportEntryMode == null) {
            return null;
        }
        EntryModeType entryModeType;
        switch(transportEntryMode) {
            case RFID:
                entryModeType = EntryModeType.RFID;
                break;
            case Keyed:
                entryModeType = EntryModeType.Keyed;
                break;
            case Manual:
                entryModeType = EntryModeType.Manual;
                break;
            case File:
                entryModeType = EntryModeType.File;
                break;
            case Scanned:
                entryModeType = EntryModeType.Scanned;
                break;
            case MagStripe:
                entryModeType = EntryModeType.MagStripe;
                break;
            case ICC:
                entryModeType = EntryModeType.ICC;
                break;
            case SynchronousICC:
                entryModeType = EntryModeType.SynchronousICC;
                break;
            case Tapped:
                entryModeType = EntryModeType.Tapped;
                break;
            case Contactless:
                entryModeType = EntryModeType.Contactless;
                break;
            case Mobile:
                entryModeType = EntryModeType.Mobile;
                break;
            default:
                logger.error("Unknown entry mode: {}", transportEntryMode);
                entryModeType = null;
                break;
        }
        return entryModeType;
    }

    /**
     * Exact inverse of convertEntryMode, used on the outbound path. Any constant added to one enum
     * must also be added to both switches, or it will convert to null in one direction.
     */
    public static EntryMode convertEntryModeType(EntryModeType apiEntryModeType) {
        if(apiEntryModeType == null) {
            return null;
        }
        EntryMode entryModeType;
        switch(apiEntryModeType) {
            case RFID:
                entryModeType = EntryMode.RFID;
                break;
            case Keyed:
                entryModeType = EntryMode.Keyed;
                break;
            case Manual:
                entryModeType = EntryMode.Manual;
                break;
            case File:
                entryModeType = EntryMode.File;
                break;
            case Scanned:
                entryModeType = EntryMode.Scanned;
                break;
            case MagStripe:
                entryModeType = EntryMode.MagStripe;
                break;
            case ICC:
                entryModeType = EntryMode.ICC;
                break;
            case SynchronousICC:
                entryModeType = EntryMode.SynchronousICC;
                break;
            case Tapped:
                entryModeType = EntryMode.Tapped;
                break;
            case Contactless:
                entryModeType = EntryMode.Contactless;
                break;
            case Mobile:
                entryModeType = EntryMode.Mobile;
                break;
            default:
                logger.error("Unknown entry mode: {}", apiEntryModeType);
                entryModeType = null;
                break;
        }
        return entryModeType;
    }

    /*
     *  Token objects related converters.
     */
    public static _vf_TokenRequest[] convertTokenRequests(List<TokenRequest> tokenRequests) {
        // Outbound conversion of API token requests into a transport array with the same order and
        // length. An empty list yields null rather than a zero-length array.
        _vf_TokenRequest[] tokenRequestArray = null;
        if(!tokenRequests.isEmpty()) {
            // index advances once per request, so slot i of the array holds the conversion of the
            // i-th list element.
            int index = 0;
            tokenRequestArray = new _vf_TokenRequest[tokenRequests.size()];
            for (TokenRequest apiTokenRequest : tokenRequests) {
                _vf_TokenRequest transportTokenRequest = new _vf_TokenRequest();

                TokenType tokenType = apiTokenRequest.getType();
                TokenRequestedType transportTokenRequestedType = null;

                // A token type other than Transaction or Customer is logged and leaves
                // TokenRequestedType null on the transport request; the request is still added.
                switch(tokenType) {
                    case Transaction:
                        transportTokenRequestedType = TokenRequestedType.Transaction;
                        break;
                    case Customer:
                        transportTokenRequestedType = TokenRequestedType.Customer;
                        break;
                    default:
                        logger.error("Unhandled TokenType: {}", tokenType);
                        break;
                }
                transportTokenRequest.TokenRequestedType = transportTokenRequestedType;

                TokenRetrievalType apiTokenRetrievalType = apiTokenRequest.getRetrievalType();
                com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRetrievalType transportTokenRetrievalType = null;

                // Retrieval type is optional: a null API value and an unhandled one both leave the
                // transport field null.
                if(apiTokenRetrievalType != null) {
                    switch(apiTokenRetrievalType) {
                        case RetrieveOnly:
                            transportTokenRetrievalType = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRetrievalType.RetrieveOnly;
                            break;
                        case CreateIfNotExisting:
                            transportTokenRetrievalType = com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRetrievalType.CreateIfNotExisting;
                            break;
                        default:
                            logger.error("Unhandled TokenRetrievalType: {}", apiTokenRetrievalType);
                            break;
                    }
                }
                transportTokenRequest.TokenRetrievalType = transportTokenRetrievalType;

                // The scheme id is copied unchanged. It is what findMatchingToken later compares
                // to pair a response with a returned token.
                transportTokenRequest.TokenSchemeID = apiTokenRequest.getSchemeId();

                List<String> tokenBrandPriorityList = apiTokenRequest.getTokenBrandPriority();

                // An empty priority list becomes null instead of a zero-length array; otherwise
                // the order is kept, e.g. ["A","B"] is sent as {"A","B"}.
                transportTokenRequest.TokenBrandPriority = tokenBrandPriorityList.isEmpty() ? null : tokenBrandPriorityList.toArray(new String[] {});

                EnrolmentType apiEnrolmentType = apiTokenRequest.getEnrolmentType();
                Enrolment transportEnrolmentType = null;

                // Enrolment follows the same rule as retrieval type: absent or unhandled values
                // leave the transport field null.
                if (apiEnrolmentType != null) {
                    switch (apiEnrolmentType) {
                        case Allowed:
                            transportEnrolmentType = Enrolment.Allowed;
                            break;
                        case Forbidden:
                            transportEnrolmentType = Enrolment.Forbidden;
                            break;
                        default:
                            logger.error("Unhandled Enrolment: {}", apiEnrolmentType);
                            break;
                    }
                }
                transportTokenRequest.Enrolment = transportEnrolmentType;
                tokenRequestArray[index++] = transportTokenRequest;
            }
        }
        return tokenRequestArray;
    }

    /**
     * Converts transport token responses into API responses. Each response's echoed request is
     * converted back to an API TokenRequest, and on success the matching token from tokensList is
     * attached. tokensList is normally the output of convertTokens for the same message.
     */
    public static List<TokenResponse> convertTokenResponses(_vf_TokenResponse[] tokenResponseArray,
                                                            List<Token> tokensList) {
        List<TokenResponse> tokenResponseList;
        // A null or empty response array yields the immutable Collections.emptyList(), so callers
        // must not add to the returned list in that case.
        if((tokenResponseArray != null) && (tokenResponseArray.length != 0)) {
            tokenResponseList = new ArrayList<>();
            for(_vf_TokenResponse transportTokenResponse : tokenResponseArray) {
                TokenResponse apiTokenResponse = null;
                // Null elements of the transport array are skipped, so the result can be shorter
                // than the input array.
                if(transportTokenResponse != null) {
                    TokenRequest apiTokenRequest = convertTokenRequest(transportTokenResponse._vf_TokenRequest);

                    Token apiToken = null;
                    // Only successful responses look for a token. Failed or result-less responses
                    // carry a null token even when a token with the same type and scheme is
                    // present.
                    if(transportTokenResponse.TokenResult == TokenResult.Success) {
                        apiToken = findMatchingToken(apiTokenRequest, tokensList);
                    }

                    TokenResponse.Builder tokenResponseBuilder = new TokenResponse.Builder()
                            .tokenRequest(apiTokenRequest);

                    TokenResult tokenResult = transportTokenResponse.TokenResult;
                    TokenResultType apiTokenResultType = null;
                    // A missing or unknown TokenResult leaves the API result null; the response is
                    // still built and added.
                    if(tokenResult != null) {
                        switch (tokenResult) {
                            case Success:
                                apiTokenResultType = TokenResultType.Success;
                                break;
                            case Failure:
                                apiTokenResultType = TokenResultType.Failure;
                                break;
                            default:
                                logger.error("Unknown TokenResult received: {}", tokenResult);
                                break;
                        }
                    }
                    tokenResponseBuilder.tokenResult(apiTokenResultType);

                    TokenErrorCondition tokenErrorCondition = transportTokenResponse.TokenErrorCondition;

                    TokenFailureErrorType tokenFailureErrorType = null;

                    // The error condition is mapped one-to-one by name. When it is missing or
                    // unknown the API error is null, which is also the normal value for a
                    // successful response.
                    if(tokenErrorCondition != null) {
                        switch (tokenErrorCondition) {
                            case NotFound:
                                tokenFailureErrorType = TokenFailureErrorType.NotFound;
                                break;
                            case UnreachableHost:
                                tokenFailureErrorType = TokenFailureErrorType.UnreachableHost;
                                break;
                            case Refusal:
                                tokenFailureErrorType = TokenFailureErrorType.Refusal;
                                break;
                            case NotAllowed:
                                tokenFailureErrorType = TokenFailureErrorType.NotAllowed;
                                break;
                            case MessageFormat:
                                tokenFailureErrorType = TokenFailureErrorType.MessageFormat;
                                break;
                            case RetrievalFailed:
                                tokenFailureErrorType = TokenFailureErrorType.RetrievalFailed;
                                break;
                            default:
                                logger.error("Unknown TokenErrorCondition received: {}", tokenErrorCondition);
                                break;
                        }
                    }
                    // TokenAdditionalResponse is passed through unchanged as the additional
                    // reason.
                    apiTokenResponse = tokenResponseBuilder.tokenError(tokenFailureErrorType)
                            .tokenAdditionalReason(transportTokenResponse.TokenAdditionalResponse)
                            .token(apiToken)
                            .build();
                }
                if(apiTokenResponse != null) {
                    tokenResponseList.add(apiTokenResponse);
                }
            }
        } else {
            tokenResponseList = Collections.emptyList();
        }
        return tokenResponseList;
    }

    /**
     * Returns the first token whose type and scheme id equal those of the request, or null. Two
     * successful requests with the same type and scheme therefore receive the same token instance.
     * A null request or list returns null without the warning.
     */
    private static Token findMatchingToken(TokenRequest apiTokenRequest, List<Token> tokenList) {
        Token token = null;

        if((apiTokenRequest != null) && (tokenList != null)) {
            for (Token t : tokenList) {
                // Type is compared with ==, which is correct for enum constants; the scheme id
                // needs equals because it is an object compared by value.
                if ((t.getType() == apiTokenRequest.getType()) && (t.getSchemeId().equals(apiTokenRequest.getSchemeId()))) {
                    token = t;
                    break;
                }
            }
            // Reaching here means the host reported success but sent no token for that type and
            // scheme; this is logged as a warning, not an error, and the response keeps a null
            // token.
            if(token == null) {
                logger.warn("Found no matching token for successful request: {}", apiTokenRequest);
            }
        }
        return token;
    }

    /**
     * Rebuilds the API request echoed inside a transport response, using the private inverse
     * mappings below. A null transport request yields null, which then makes findMatchingToken
     * return null.
     */
    private static TokenRequest convertTokenRequest(_vf_TokenRequest transportTokenRequest) {
        TokenRequest apiTokenRequest = null;
        if(transportTokenRequest != null){
            final TokenRequest.Builder tokenRequestBuilder = new TokenRequest.Builder()
                    .type(ProtocolConverter.convertTokenType(transportTokenRequest.TokenRequestedType))
                    .retrievalType(ProtocolConverter.convertTokenRetrievalType(transportTokenRequest.TokenRetrievalType))
                    .schemeId(transportTokenRequest.TokenSchemeID)
                    .enrolmentType(ProtocolConverter.convertEnrolment(transportTokenRequest.Enrolment));

            final String[] transportTokenBrandPriority = transportTokenRequest.TokenBrandPriority;

            // Brand priorities are added one by one in array order; a null array leaves the
            // builder's priority list as the builder created it.
            if (transportTokenBrandPriority != null) {
                for (String tokenBrandPriority : transportTokenBrandPriority) {
                    tokenRequestBuilder.addTokenBrandPriority(tokenBrandPriority);
                }
            }
            apiTokenRequest = tokenRequestBuilder.build();
        }
        return apiTokenRequest;
    }

    /**
     * Transport-to-API inverse of the retrieval-type switch in convertTokenRequests; a null or
     * unknown value yields null.
     */
    private static TokenRetrievalType convertTokenRetrievalType(com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token.TokenRetrievalType transportTokenRetrievalType) {
        TokenRetrievalType apiTokenRetrievalType;
        if(transportTokenRetrievalType != null) {
            switch (transportTokenRetrievalType) {
                case CreateIfNotExisting:
                    apiTokenRetrievalType = TokenRetrievalType.CreateIfNotExisting;
                    break;
                case RetrieveOnly:
                    apiTokenRetrievalType = TokenRetrievalType.RetrieveOnly;
                    break;
                default:
                    logger.error("Unknown TokenRetrievalType received: {}", transportTokenRetrievalType);
                    apiTokenRetrievalType = null;
                    break;
            }
        } else {
            apiTokenRetrievalType = null;
        }
        return apiTokenRetrievalType;
    }

    /**
     * Transport-to-API inverse of the enrolment switch in convertTokenRequests; a null or unknown
     * value yields null, but only the unknown case is logged.
     */
    private static EnrolmentType convertEnrolment(Enrolment transportEnrolment) {
        EnrolmentType apiEnrolmentType = null;
        if(transportEnrolment != null) {
            switch (transportEnrolment) {
                case Allowed:
                    apiEnrolmentType = EnrolmentType.Allowed;
                    break;
                case Forbidden:
                    apiEnrolmentType = EnrolmentType.Forbidden;
                    break;
                default:
                    logger.error("Unknown Enrolment value received: {}", transportEnrolment);
                    break;
            }
        }
        return apiEnrolmentType;
    }

    /**
     * Converts the transport tokens returned by the host into API tokens that
     * convertTokenResponses can match against.
     */
    public static List<Token> convertTokens(_vf_Token[] tokenArray) {
        List<Token> tokenList = null;
        // tokenList starts null but is replaced on both branches, so the method never returns
        // null. A null or empty array gives the immutable empty list, and otherwise a mutable
        // ArrayList.
        if((tokenArray != null) && (tokenArray.length != 0)) {
            tokenList = new ArrayList<>();
            for(_vf_Token transportToken : tokenArray) {
                Token apiToken = null;
                if(transportToken != null) {
                    // Value, ExpiryDateTime and TokenSchemeID are copied unchanged; type goes
                    // through convertTokenType, so an unknown type becomes null and such a token
                    // can never be matched by findMatchingToken.
                    Token.Builder tokenBuilder = new Token.Builder()
                            .type(ProtocolConverter.convertTokenType(transportToken.TokenRequestedType))
                            .value(transportToken.TokenValue)
                            .expiry(transportToken.ExpiryDateTime)
                            .schemeId(transportToken.TokenSchemeID);

                    EnrolmentStatus transportEnrolmentStatus = transportToken.EnrolmentStatus;
                    EnrolmentStatusType enrolmentStatusType = null;
                    // Enrolment status is optional, and each of its five known values maps by
                    // name. A missing or unknown status leaves it null, and the token is still
                    // kept.
                    if(transportEnrolmentStatus != null) {
                        switch(transportEnrolmentStatus) {
                            case EnrolmentOccurred:
                                enrolmentStatusType = EnrolmentStatusType.EnrolmentOccurred;
                                break;
                            case AlreadyEnrolled:
                                enrolmentStatusType = EnrolmentStatusType.AlreadyEnrolled;
                                break;
                            case RejectedByCardholder:
                                enrolmentStatusType = EnrolmentStatusType.RejectedByCardholder;
                                break;
                            case RejectedByProvider:
                                enrolmentStatusType = EnrolmentStatusType.RejectedByProvider;
                                break;
                            case FailedByProvider:
                                enrolmentStatusType = EnrolmentStatusType.FailedByProvider;
                                break;
                            default:
                                logger.error("Unknown EnrolmentStatus received: {}", transportEnrolmentStatus);
                                break;
                        }
                    }
                    apiToken = tokenBuilder.enrolmentStatus(enrolmentStatusType)
                            .build();
                }
                // Null transport entries produce no API token, so, as with responses, the output
                // may be shorter than the input.
                if(apiToken != null) {
                    tokenList.add(apiToken);
                }
            }
        } else {
            tokenList = Collections.emptyList();
        }
        return tokenList;
    }

    /**
     * Shared by convertTokenRequest and convertTokens to map the transport requested type onto the
     * API TokenType; a null or unknown value yields null.
     */
    private static TokenType convertTokenType(TokenRequestedType transportTokenRequestedType) {
        TokenType apiTokenType;
        if(transportTokenRequestedType != null) {
            switch (transportTokenRequestedType) {
                case Transaction:
                    apiTokenType = TokenType.Transaction;
                    break;
                case Customer:
                    apiTokenType = TokenType.Customer;
                    break;
                default:
                    logger.error("Unknown TokenRequestedType received: {}", transportTokenRequestedType);
                    apiTokenType = null;
                    break;
            }
        } else {
            apiTokenType = null;
        }
        return apiTokenType;
    }
    /* ** Token object related converters end ** */

    public static AccountId convertAccountId(SaleAccountID saleAccountID) {
        // SaleAccountID is treated as mandatory: its absence is logged as an error, yet null is
        // returned rather than an exception thrown. AccountID and TimeStamp are passed to
        // AccountId unchanged.
        if(saleAccountID == null) {
            logger.error("Mandatory field SaleAccountID is null");
            return null;
        }
        return new AccountId(saleAccountID.AccountID, saleAccountID.TimeStamp);
    }

    /**
     * Maps the transport input command onto the API input request type. Only five commands are
     * supported: Email, Password, GetConfirmation, TextString and SignatureCapture.
     */
    public static InputRequestType convertInputCommand(InputCommand inputCommand) {
        if(inputCommand == null){
            logger.error("InputCommand is null");
            return null;
        }
        InputRequestType inputRequestType;

        // The seven commands in the first group exist in the protocol but have no API request
        // type; they, unknown commands and a null command all return null after logging.
        switch(inputCommand){
            case DigitString:
            case DecimalString:
            case GetAnyKey:
            case SiteManager:
            case GetFunctionKey:
            case GetMenuEntry:
            case Barcode:
                logger.error("Unhandled input command: '{}'", inputCommand);
                return null;
            case Email:
                inputRequestType = InputRequestType.Email;
                break;
            case Password:
                inputRequestType = InputRequestType.Password;
                break;
            // Two of the supported commands are renamed on the API side: GetConfirmation becomes
            // Confirmation, and TextString becomes Text.
            case GetConfirmation:
                inputRequestType = InputRequestType.Confirmation;
                break;
            case TextString:
                inputRequestType = InputRequestType.Text;
                break;
            case SignatureCapture:
                inputRequestType = InputRequestType.SignatureCapture;
                break;
            default:
                logger.error("Unknown input command: '{}'", inputCommand);
                return null;
        }

        return inputRequestType;
    }

    /**
     * Turns the transport's string ReferenceID into the API's integer reference id; for example
     * "12" becomes 12.
     */
    public static ContentPredefined convertPredefinedContent(PredefinedContent predefinedContent) {
        if(predefinedContent == null){
            return null;
        }
        ContentPredefined contentPredefined;
        try {
            contentPredefined = new ContentPredefined.Builder()
                    .referenceId(Integer.parseInt(predefinedContent.ReferenceID))
                    .build();
        } catch (Exception e) {
            contentPredefined = null;
            logger.error("Unsupported ReferenceID: '{}'", predefinedContent.ReferenceID);
        }

        return contentPredefined;
    }

    /**
     * Converts the transport's text lines into one ContentText holding a FormattedText per line,
     * in input order. A null or empty array returns null rather than empty content.
     */
    public static ContentText convertOutputTexts(OutputText[] outputTexts){
        if(outputTexts == null || outputTexts.length == 0){
            return null;
        }
        ContentText.Builder builder = new ContentText.Builder();

        List<FormattedText> formattedTexts;
        if (outputTexts.length == 0) {
            formattedTexts = Collections.emptyList();
        } else {
            final int outputTextsLength = outputTexts.length;
            formattedTexts = new ArrayList<>(outputTextsLength);
            for (OutputText outputText : outputTexts) {
                FormattedText.Builder formattedTextBuilder = new FormattedText.Builder();
                String outputTextLine = outputText.Text;
                final Boolean isNewLine = outputText.EndOfLineFlag;
                // The end-of-line flag defaults to true: a null or true flag appends the platform
                // line separator, and only an explicit false joins the next line directly. For
                // example, "Total" with a null flag becomes "Total\n" on a system that uses \n,
                // while "Total" with false stays "Total".
                if (isNewLine == null || isNewLine) {
                    outputTextLine += System.lineSeparator();
                }
                formattedTextBuilder.text(outputTextLine);
                formattedTexts.add(formattedTextBuilder.build());
            }
        }

        return builder.formattedTexts(formattedTexts).build();
    }

    /**
     * Converts a display request into the API DisplayOutput, resolving the target device and the
     * content format, then converting predefined, text and signature content.
     */
    public static DisplayOutput convertDisplayOutput(com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput messageDisplayOutput){
        if(messageDisplayOutput == null){
            return null;
        }

        DisplayOutput.Builder displayOutputBuilder = new DisplayOutput.Builder();
        DeviceType deviceType = null;
        Device device = messageDisplayOutput.Device;

        // Only customer and cashier displays are valid targets; a missing or other device is
        // logged and leaves deviceType null, and the output is still built.
        if(device == null) {
            logger.error("Device is null");
        } else {
            switch(device) {
                case CustomerDisplay:
                    deviceType = DeviceType.CustomerDisplay;
                    break;
                case CashierDisplay:
                    deviceType = DeviceType.CashierDisplay;
                    break;
                default:
                    logger.error("Illegal device for DisplayOutput content: '{}'", device);
                    break;
            }
        }
        displayOutputBuilder.deviceType(deviceType);

        OutputContent outputContent = messageDisplayOutput.OutputContent;
        // Without OutputContent the result still has a content object, an empty DisplayContent, so
        // API consumers get non-null content with every field unset.
        if(outputContent == null) {
            logger.error("OutputContent is null");
            return displayOutputBuilder.content(new DisplayContent.Builder().build()).build();
        }
        DisplayContent.Builder displayContentBuilder = new DisplayContent.Builder();
        DisplayFormatType displayFormatType = null;
        OutputFormat outputFormat = outputContent.OutputFormat;

        if(outputFormat == null){
            logger.error("OutputFormat is null");
        } else {
            switch(outputFormat) {
                case Text:
                    displayFormatType = DisplayFormatType.Text;
                    break;
                // The transport's MessageRef format is the API's Predefined format, matching the
                // ReferenceID-based content converted below.
                case MessageRef:
                    displayFormatType = DisplayFormatType.Predefined;
                    break;
                case Signature:
                    displayFormatType = DisplayFormatType.Signature;
                    break;
                default:
                    logger.error("Unsupported OutputFormat for DisplayOutput content: '{}'", outputFormat);
                    break;
            }
        }
        // All three content kinds are converted whatever the format says; the converters return
        // null for absent parts, so normally only the part matching the format is filled in.
        DisplayContent displayContent = displayContentBuilder
                .format(displayFormatType)
                .predefined(convertPredefinedContent(outputContent.PredefinedContent))
                .text(convertOutputTexts(outputContent.OutputText))
                .signature(SignatureConverter.fromOutputSignature(outputContent._vf_OutputSignature))
                .build();
        return displayOutputBuilder.content(displayContent).build();
    }

    /**
     * Looks the string up as a CurrencyType constant name, which must match exactly, including
     * case. A null string, which makes valueOf throw NullPointerException, and an unknown name,
     * which makes it throw IllegalArgumentException, are both caught, logged and returned as null.
     */
    public static CurrencyType parseCurrency(String currency){
        CurrencyType currencyType = null;
        try {
            currencyType = CurrencyType.valueOf(currency);
        } catch (Exception e){
            logger.error("Unknown currency: '{}'", currency);
        }

        return currencyType;
    }

        /**
         * Outbound conversion of an API account item into the transport AccountItem. Its fields
         * are filled from the API getters, and status and sale account id are logged as mandatory
         * when missing but still sent as null.
         */
        public static AccountItem convertAccountItem(com.solralio.vim.api.common.account.AccountItem apiAccountItem) {
        AccountItem accountItem = new AccountItem();
        AccountStatusType apiAccountStatusType = apiAccountItem.getStatus();

        AccountStatus accountStatus = null;
        // Only Open, Locked and Closed have transport counterparts; a null or other status leaves
        // AccountStatus null on the item.
        if (apiAccountStatusType == null) {
            logger.error("Mandatory field AccountStatus is null");
        } else {
            switch (apiAccountStatusType) {
                case Open:
                    accountStatus = AccountStatus.Open;
                    break;
                case Locked:
                    accountStatus = AccountStatus.Locked;
                    break;
                case Closed:
                    accountStatus = AccountStatus.Closed;
                    break;
                default:
                    logger.error("Discarding unknown AccountStatusType: {}",
                            apiAccountStatusType);
                    break;
            }
        }
        accountItem.AccountStatus = accountStatus;
        accountItem.AccountLockedBy = apiAccountItem.getAccountLockedBy();
        // The currency is sent as the enum constant's name, which is the same form parseCurrency
        // accepts on the way back.
        accountItem.Currency = apiAccountItem.getCurrency().name();
        accountItem.OperatorID = apiAccountItem.getOperatorId();
        BigDecimal remainingAmount = apiAccountItem.getRemainingAmount();
        // The remaining amount is sent only when it differs from the total. compareTo ignores
        // scale, so remaining 100.00 with total 100 sends null, while remaining 50 with total 100
        // sends 50.
        accountItem.RemainingAmount = (remainingAmount.compareTo(apiAccountItem.getTotalAmount()) == 0) ? null
                : remainingAmount;
        AccountId apiAccountId = apiAccountItem.getAccountId();

        SaleAccountID saleAccountID = null;
        // The sale account id is rebuilt from the API AccountId's id and timestamp, the reverse of
        // convertAccountId.
        if (apiAccountId == null) {
            logger.error("Cannot create mandatory field SaleAccountID. " +
                    "AccountId missing!");
        } else {
            saleAccountID = new SaleAccountID();
            saleAccountID.AccountID = apiAccountId.getId();
            saleAccountID.TimeStamp = apiAccountId.getTimestamp();
        }
        accountItem.SaleAccountID = saleAccountID;
        // The total amount is always copied, even when RemainingAmount was left null because the
        // two are equal.
        accountItem.TotalAmount = apiAccountItem.getTotalAmount();
        return accountItem;
    }

}

/*
 * Builds the request envelopes sent to a payment terminal and frames their serialized bytes. An
 * instance only carries a protocol name and version, validated by its Builder. All the static
 * methods are stateless: each public epas/nexo pair fills the same header and body into an ePAS or
 * a Nexo SaleToPOIRequest. Most headers get a freshly drawn service id from SequenceIdGenerator,
 * while input requests draw a device id instead and reversals reuse the caller's service id. The
 * byte helpers at the end put a 4-byte big-endian int in front of a payload and read it back,
 * either as a length or as a flag.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.parameters.AccountSelectionParameters;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.parameters.BalanceInquiryParameters;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.ResetContextParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.ids.SequenceIdGenerator;
import com.solralio.vim.internal.ids.SequenceKind;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.InfoQualify;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageClass;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.abort.AbortRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountItem;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.AccountType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.PaymentAccountReq;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.TransactionAction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputCommand;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.EpasReversalRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.ReversalReason;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.reversal.NexoReversalRequest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class MessageHeaderFactory {

    /**
     * Both fields are only ever set from a Builder whose build rejects null or empty values, so
     * equals and hashCode can dereference them without null checks.
     */
    private final String protocolName;
    private final String protocolVersion;

    public final String getProtocolName() {
        return protocolName;
    }

    public final String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * The text uses the label IntegrationProtocol, not the class name; for example, name X and
     * version 1.0 give IntegrationProtocol{protocolName='X', protocolVersion='1.0'}.
     */
    @Override
    public final String toString() {
        return "IntegrationProtocol"
                + "{"
                + "protocolName='"
                + protocolName
                + "\'"
                + ", protocolVersion='"
                + protocolVersion
                + "\'"
                + '}';
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means an object can only equal another
        // object of exactly the same runtime class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MessageHeaderFactory that = (MessageHeaderFactory) obj;
        return protocolName.equals(that.protocolName) && protocolVersion.equals(that.protocolVersion);
    }

    /**
     * Hashes the same two fields that equals compares, so equal objects get equal hash codes.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(protocolName, protocolVersion);
    }

    /**
     * The constructor is private, so Builder.build is the only way to create an instance, and it
     * runs only after validation.
     */
    private MessageHeaderFactory(final Builder builder) {
        this.protocolName = builder.protocolName;
        this.protocolVersion = builder.protocolVersion;
    }

    /**
     * Builder for the protocol name and version.
     */
    public static final class Builder {

        /**
         * Both values stay null until their setter is called; calling a setter again overwrites
         * the earlier value, and build reads whatever was set last.
         */
        private String protocolName;
        private String protocolVersion;

        /**
         * Create object.
         */
        public Builder() {
            // Empty default constructor
        }

        /**
         * Set Protocol name.
         * @param name
         *            Protocol name
         * @return Builder object
         */
        public Builder protocolName(final String name) {
            this.protocolName = name;
            return this;
        }

        /**
         * Set Protocol version.
         * @param version
         *            Protocol version
         * @return Builder object
         */
        public Builder protocolVersion(final String version) {
            this.protocolVersion = version;
            return this;
        }

        /**
         * Build the IntegrationProtocol object.
         * @return IntegrationProtocol object
         */
        public MessageHeaderFactory build() {
            // The name is checked before the version, so a builder with neither set reports the
            // missing protocolName first; an empty string fails the same way as null.
            if (protocolName == null || protocolName.isEmpty()) {
                throw new IllegalArgumentException("A valid protocolName is mandatory");
            }
            if (protocolVersion == null || protocolVersion.isEmpty()) {
                throw new IllegalArgumentException("A valid protocolVersion is mandatory");
            }
            return new MessageHeaderFactory(this);
        }
    }

    /**
     * The header describes the abort message itself, with its own new service id and the Abort
     * category, while the body points back at messageHeader, the header of the message being
     * cancelled.
     */
    public static EpasSaleToPOIRequest epasAbortRequest(TerminalInformation terminalInformation, AbortParameters params, MessageHeader messageHeader) {
        EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = MessageHeaderFactory.abortHeader(terminalInformation, params);
        epasSaleToPOIRequest.AbortRequest = MessageHeaderFactory.abortRequest(messageHeader);
        return epasSaleToPOIRequest;
    }

    /**
     * Puts the same content as the ePAS variant into a Nexo envelope; each call draws its own
     * service id.
     */
    public static NexoSaleToPOIRequest nexoAbortRequest(TerminalInformation terminalInformation, AbortParameters params, MessageHeader messageHeader) {
        NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = MessageHeaderFactory.abortHeader(terminalInformation, params);
        nexoSaleToPOIRequest.AbortRequest = MessageHeaderFactory.abortRequest(messageHeader);
        return nexoSaleToPOIRequest;
    }

    /**
     * Each abort draws a new value from the SERVICE_ID sequence instead of reusing the id of the
     * message it cancels; that older id travels in the MessageReference instead.
     */
    private static MessageHeader abortHeader(TerminalInformation terminalInformation, AbortParameters parameters) {
        String serviceID = SequenceIdGenerator.nextSequence(SequenceKind.SERVICE_ID);
        return MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(), parameters.getEcrId(),
                serviceID, MessageCategory.Abort);
    }

    private static AbortRequest abortRequest(MessageHeader messageHeader) {
        AbortRequest abortRequest = new AbortRequest();
        // Every abort sent from here carries this same fixed reason text.
        abortRequest.AbortReason = "Aborted by operator";
        abortRequest.MessageReference = MessageHeaderFactory.messageReference(messageHeader);
        return abortRequest;
    }

    /**
     * Copies the identifying fields and the category from the target header. For headers built by
     * this class, only one of ServiceID or DeviceID is set, so the reference carries whichever one
     * that message used.
     */
    private static MessageReference messageReference(MessageHeader messageHeader) {
        MessageReference messageReference = new MessageReference();
        messageReference.ServiceID = messageHeader.ServiceID;
        messageReference.DeviceID = messageHeader.DeviceID;
        messageReference.SaleID = messageHeader.SaleID;
        messageReference.POIID = messageHeader.POIID;
        messageReference.MessageCategory = messageHeader.MessageCategory;
        return messageReference;
    }

    /**
     * The header takes the ECR id from parameters, and the body converts the caller's account
     * items into protocol AccountItem objects.
     */
    public static EpasSaleToPOIRequest epasAccountSelectionRequest(TerminalInformation terminalInformation,
                                                                   AccountSelectionParameters parameters) {
        EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = MessageHeaderFactory.accountSelectionHeader(terminalInformation, parameters);
        epasSaleToPOIRequest.AccountSelectionRequest = MessageHeaderFactory.accountSelectionRequest(parameters);
        return epasSaleToPOIRequest;
    }

    public static NexoSaleToPOIRequest nexoAccountSelectionRequest(TerminalInformation terminalInformation,
                                                                   AccountSelectionParameters parameters) {
        NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = MessageHeaderFactory.accountSelectionHeader(terminalInformation, parameters);
        nexoSaleToPOIRequest.AccountSelectionRequest = MessageHeaderFactory.accountSelectionRequest(parameters);
        return nexoSaleToPOIRequest;
    }

    private static MessageHeader accountSelectionHeader(TerminalInformation terminalInformation, AccountSelectionParameters parameters) {
        String serviceID = SequenceIdGenerator.nextSequence(SequenceKind.SERVICE_ID);
        return MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(), parameters.getEcrId(),
                serviceID, MessageCategory.AccountSelection);
    }

    private static AccountSelectionRequest accountSelectionRequest(AccountSelectionParameters parameters) {
        AccountSelectionRequest accountSelectionRequest = new AccountSelectionRequest();
        accountSelectionRequest.AccountItem = MessageHeaderFactory.accountItems(parameters.getAccountItems());
        return accountSelectionRequest;
    }

    /**
     * An empty list yields null rather than a zero-length array, which leaves AccountItem unset; a
     * null list throws NullPointerException at isEmpty.
     */
    private static AccountItem[] accountItems(List<com.solralio.vim.api.common.account.AccountItem> items) {
        if (items.isEmpty()) {
            return null;
        }

        AccountItem[] accountItems = new AccountItem[items.size()];
        int index = 0;

        // The index advances together with the iteration, so the array keeps the list order; three
        // items fill slots 0, 1 and 2 in order.
        for (com.solralio.vim.api.common.account.AccountItem item : items) {
            accountItems[index] = ProtocolConverter.convertAccountItem(item);
            index++;
        }

        return accountItems;
    }

    /**
     * Builds an Admin-category request whose body holds only the service identification taken from
     * parameters.
     */
    public static EpasSaleToPOIRequest epasAdminRequest(TerminalInformation terminalInformation, AdminParameters parameters) {
        EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = MessageHeaderFactory.adminHeader(terminalInformation, parameters);
        epasSaleToPOIRequest.AdminRequest = MessageHeaderFactory.adminRequest(parameters);
        return epasSaleToPOIRequest;
    }

    public static NexoSaleToPOIRequest nexoAdminRequest(TerminalInformation terminalInformation, AdminParameters parameters) {
        NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = MessageHeaderFactory.adminHeader(terminalInformation, parameters);
        nexoSaleToPOIRequest.AdminRequest = MessageHeaderFactory.adminRequest(parameters);
        return nexoSaleToPOIRequest;
    }

    private static MessageHeader adminHeader(TerminalInformation terminalInformation, AdminParameters parameters) {
        String serviceID = SequenceIdGenerator.nextSequence(SequenceKind.SERVICE_ID);
        return MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(), parameters.getEcrId(),
                serviceID, MessageCategory.Admin);
    }

    private static AdminRequest adminRequest(AdminParameters parameters) {
        AdminRequest adminRequest = new AdminRequest();
        // The name() of the service identification is sent as text; a null identification throws
        // NullPointerException here.
        adminRequest.ServiceIdentification = parameters.getServiceIdentification().name();
        return adminRequest;
    }

    /**
     * Only the header depends on parameters; the body is the same on every call.
     */
    public static EpasSaleToPOIRequest epasBalanceInquiryRequest(TerminalInformation terminalInformation,
                                                                 BalanceInquiryParameters parameters) {
        EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = MessageHeaderFactory.balanceInquiryHeader(terminalInformation, parameters);
        epasSaleToPOIRequest.BalanceInquiryRequest = MessageHeaderFactory.balanceInquiryRequest();
        return epasSaleToPOIRequest;
    }

    public static NexoSaleToPOIRequest nexoBalanceInquiryRequest(TerminalInformation terminalInformation,
                                                                 BalanceInquiryParameters parameters) {
        NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = MessageHeaderFactory.balanceInquiryHeader(terminalInformation, parameters);
        nexoSaleToPOIRequest.BalanceInquiryRequest = MessageHeaderFactory.balanceInquiryRequest();
        return nexoSaleToPOIRequest;
    }

    private static MessageHeader balanceInquiryHeader(TerminalInformation terminalInformation,
                                                      BalanceInquiryParameters parameters) {
        String serviceID = SequenceIdGenerator.nextSequence(SequenceKind.SERVICE_ID);
        return MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(), parameters.getEcrId(),
                serviceID, MessageCategory.BalanceInquiry);
    }

    private static BalanceInquiryRequest balanceInquiryRequest() {
        BalanceInquiryRequest balanceInquiryRequest = new BalanceInquiryRequest();
        balanceInquiryRequest.PaymentAccountReq = paymentAccountRequest();
        return balanceInquiryRequest;
    }

    /**
     * Fills AccountType with Default and no other field of the account request.
     */
    private static PaymentAccountReq paymentAccountRequest() {
        PaymentAccountReq paymentAccountReq= new PaymentAccountReq();
        paymentAccountReq.AccountType = AccountType.Default;
        return paymentAccountReq;
    }

    /**
     * A context reset is sent as an EnableService message whose body asks the terminal to abort
     * the current transaction.
     */
    public static EpasSaleToPOIRequest epasResetContextRequest(TerminalInformation terminalInformation,
                                                               ResetContextParameters parameters) {
        EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = MessageHeaderFactory.resetContextHeader(terminalInformation, parameters);
        epasSaleToPOIRequest.EnableServiceRequest = MessageHeaderFactory.enableServiceRequest();
        return epasSaleToPOIRequest;
    }

    public static NexoSaleToPOIRequest nexoResetContextRequest(TerminalInformation terminalInformation,
                                                               ResetContextParameters parameters) {
        NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = MessageHeaderFactory.resetContextHeader(terminalInformation, parameters);
        nexoSaleToPOIRequest.EnableServiceRequest = MessageHeaderFactory.enableServiceRequest();
        return nexoSaleToPOIRequest;
    }

    private static MessageHeader resetContextHeader(TerminalInformation terminalInformation,
                                                    ResetContextParameters parameters) {
        String serviceID = SequenceIdGenerator.nextSequence(SequenceKind.SERVICE_ID);
        return MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(), parameters.getEcrId(),
                serviceID, MessageCategory.EnableService);
    }

    private static EnableServiceRequest enableServiceRequest() {
        EnableServiceRequest enableServiceRequest = new EnableServiceRequest();
        // This action is the only field of the request that gets set.
        enableServiceRequest.TransactionAction = TransactionAction.AbortTransaction;
        return enableServiceRequest;
    }

    /**
     * Unlike the other builders, this produces a device-class message rather than a service-class
     * one.
     */
    public static EpasSaleToPOIRequest epasInputRequest(TerminalInformation terminalInformation,
                                                        InputParameters parameters) {
        EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = MessageHeaderFactory.inputHeader(terminalInformation, parameters);
        epasSaleToPOIRequest.InputRequest = MessageHeaderFactory.inputRequest(parameters);
        return epasSaleToPOIRequest;
    }

    public static NexoSaleToPOIRequest nexoInputRequest(TerminalInformation terminalInformation,
                                                        InputParameters parameters) {
        NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = MessageHeaderFactory.inputHeader(terminalInformation, parameters);
        nexoSaleToPOIRequest.InputRequest = MessageHeaderFactory.inputRequest(parameters);
        return nexoSaleToPOIRequest;
    }

    /**
     * Draws from the DEVICE_ID sequence and fills DeviceID, leaving ServiceID unset; an abort that
     * references this message therefore carries the DeviceID.
     */
    private static MessageHeader inputHeader(TerminalInformation terminalInformation, InputParameters parameters) {
        String deviceID = SequenceIdGenerator.nextSequence(SequenceKind.DEVICE_ID);
        return MessageHeaderFactory.deviceMessageHeader(terminalInformation.getTerminalId(), parameters.getEcrId(),
                deviceID, MessageCategory.Input);
    }

    /**
     * The input is fixed to a barcode read from a barcode scanner; the only field taken from
     * parameters is the timeout.
     */
    private static InputRequest inputRequest(InputParameters parameters) {
        InputRequest inputRequest = new InputRequest();
        InputData inputData = new InputData();
        // InputData is attached before its fields are filled; this works because
        // inputRequest.InputData and inputData refer to the same object.
        inputRequest.InputData = inputData;
        inputData.Device = Device.BarcodeScanner;
        inputData.InfoQualify = InfoQualify.Input;
        inputData.InputCommand = InputCommand.Barcode;

        // Only a positive timeout is copied, so 30 sends MaxInputTime 30, while 0 or a negative
        // value leaves the field unset.
        if (parameters.getTimeoutInSeconds() > 0) {
            inputRequest.InputData.MaxInputTime = parameters.getTimeoutInSeconds();
        }

        return inputRequest;
    }

    /**
     * The body is an empty LogoutRequest; the header carries all the data.
     */
    public static EpasSaleToPOIRequest epasLogoutRequest(TerminalInformation terminalInformation,
                                                         LogoutParameters parameters) {
        EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = MessageHeaderFactory.logoutHeader(terminalInformation, parameters);
        epasSaleToPOIRequest.LogoutRequest = new LogoutRequest();
        return epasSaleToPOIRequest;
    }

    public static NexoSaleToPOIRequest nexoLogoutRequest(TerminalInformation terminalInformation,
                                                         LogoutParameters parameters) {
        NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = MessageHeaderFactory.logoutHeader(terminalInformation, parameters);
        nexoSaleToPOIRequest.LogoutRequest = new LogoutRequest();
        return nexoSaleToPOIRequest;
    }

    private static MessageHeader logoutHeader(TerminalInformation terminalInformation, LogoutParameters parameters) {
        String serviceID = SequenceIdGenerator.nextSequence(SequenceKind.SERVICE_ID);
        return MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(), parameters.getEcrId(),
                serviceID, MessageCategory.Logout);
    }

    /**
     * Sets MessageClass to Service and MessageType to Request; POIID gets the terminal id and
     * SaleID the ECR id, while DeviceID stays unset.
     */
    public static MessageHeader serviceMessageHeader(String terminalId, String ecrId, String serviceId, MessageCategory messageCategory) {
        MessageHeader messageHeader = MessageHeaderFactory.newHeader(MessageClass.Service, MessageType.Request, messageCategory);
        messageHeader.POIID = terminalId;
        messageHeader.ServiceID = serviceId;
        messageHeader.SaleID = ecrId;
        return messageHeader;
    }

    /**
     * Mirrors serviceMessageHeader for device-class messages: DeviceID is filled instead of
     * ServiceID.
     */
    public static MessageHeader deviceMessageHeader(String terminalId, String ecrId, String deviceId, MessageCategory messageCategory) {
        MessageHeader messageHeader = MessageHeaderFactory.newHeader(MessageClass.Device, MessageType.Request, messageCategory);
        messageHeader.POIID = terminalId;
        messageHeader.DeviceID = deviceId;
        messageHeader.SaleID = ecrId;
        return messageHeader;
    }

    /**
     * Sets only the three classification fields; the callers fill in the identifiers.
     */
    private static MessageHeader newHeader(MessageClass messageClass, MessageType messageType, MessageCategory messageCategory) {
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.MessageClass = messageClass;
        messageHeader.MessageType = messageType;
        messageHeader.MessageCategory = messageCategory;
        return messageHeader;
    }

    /**
     * Builds a Reversal-category request. The body holds the optional sale data, the original
     * terminal transaction, the amount as ReversedAmount, and the fixed reason MerchantCancel.
     */
    public static EpasSaleToPOIRequest epasTransactionRequest(TerminalInformation terminalInformation,
                                                              TransactionParameters parameters) {
        EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = MessageHeaderFactory.reversalHeader(terminalInformation, parameters);
        EpasReversalRequest epasReversalRequest = new EpasReversalRequest();
        epasReversalRequest.SaleData = MessageHeaderFactory.saleData(parameters);
        epasReversalRequest.OriginalPOITransaction = MessageHeaderFactory.originalPoiTransaction(parameters);
        epasReversalRequest.ReversedAmount = parameters.getAmount();
        epasReversalRequest.ReversalReason = ReversalReason.MerchantCancel;
        epasSaleToPOIRequest.ReversalRequest = epasReversalRequest;
        return epasSaleToPOIRequest;
    }

    /**
     * Same content as the ePAS variant, placed in a NexoReversalRequest inside a Nexo envelope.
     */
    public static NexoSaleToPOIRequest nexoTransactionRequest(TerminalInformation terminalInformation,
                                                              TransactionParameters parameters) {
        NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = MessageHeaderFactory.reversalHeader(terminalInformation, parameters);
        NexoReversalRequest nexoReversalRequest = new NexoReversalRequest();
        nexoReversalRequest.SaleData = MessageHeaderFactory.saleData(parameters);
        nexoReversalRequest.OriginalPOITransaction = MessageHeaderFactory.originalPoiTransaction(parameters);
        nexoReversalRequest.ReversedAmount = parameters.getAmount();
        nexoReversalRequest.ReversalReason = ReversalReason.MerchantCancel;
        nexoSaleToPOIRequest.ReversalRequest = nexoReversalRequest;
        return nexoSaleToPOIRequest;
    }

    /**
     * Unlike the other headers, this one takes the service id from parameters instead of drawing
     * one from SequenceIdGenerator, so the caller's id is sent unchanged.
     */
    private static MessageHeader reversalHeader(TerminalInformation terminalInformation, TransactionParameters parameters) {
        return MessageHeaderFactory.serviceMessageHeader(terminalInformation.getTerminalId(),
                parameters.getEcrId(), parameters.getServiceId(), MessageCategory.Reversal);
    }

    /**
     * Returns null when there is no ECR transaction id, which leaves SaleData unset; otherwise the
     * id and timestamp are copied into SaleTransactionID.
     */
    private static SaleData saleData(TransactionParameters parameters) {
        TransactionId transactionId = parameters.getEcrTransactionId();
        if (transactionId == null) {
            return null;
        }

        SaleData saleData = new SaleData();
        saleData.SaleTransactionID = new TransactionIdentificationType();
        saleData.SaleTransactionID.TransactionID = transactionId.getId();
        saleData.SaleTransactionID.TimeStamp = transactionId.getTimestamp();
        return saleData;
    }

    /**
     * Always returns an object, even when POITransactionID is null. Its POIID comes from
     * parameters.getTerminalId(), not from the TerminalInformation used for the header.
     */
    private static OriginalPOITransaction originalPoiTransaction(TransactionParameters parameters) {
        OriginalPOITransaction originalPOITransaction = new OriginalPOITransaction();
        originalPOITransaction.POITransactionID = MessageHeaderFactory.terminalTransactionId(parameters);
        originalPOITransaction.POIID = parameters.getTerminalId();
        return originalPOITransaction;
    }

    /**
     * Returns null when the parameters have no terminal transaction id; otherwise it copies that
     * id and its timestamp.
     */
    private static TransactionIdentificationType terminalTransactionId(TransactionParameters parameters) {
        if (parameters.getTerminalTransactionId() == null) {
            return null;
        }

        TransactionIdentificationType transactionID = new TransactionIdentificationType();
        transactionID.TransactionID = parameters.getTerminalTransactionId().getId();
        transactionID.TimeStamp = parameters.getTerminalTransactionId().getTimestamp();
        return transactionID;
    }

    /**
     * Puts the payload length in front as a 4-byte big-endian int; for example, a 300-byte payload
     * gets the prefix 00 00 01 2C, for 304 bytes in total.
     */
    public static byte[] prefixWithLength(final byte[] json) {
        int lengthJson = json.length;
        return ByteUtils.concat(ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(lengthJson).array(), json);
    }

    /**
     * Reads only the first four bytes as a big-endian int, which is the ByteBuffer default and
     * matches prefixWithLength; for example, 00 00 01 2C gives 300. Fewer than four bytes makes
     * wrap throw IndexOutOfBoundsException.
     */
    public static int readLength(final byte[] lenBytes) {
        return ByteBuffer.wrap(lenBytes, 0, 4).getInt();
    }

    /**
     * A non-empty payload gets the int 1 in front as a 4-byte big-endian flag, which is the
     * pattern that hasFlagSet looks for.
     */
    public static byte[] prefixWithFlag(final byte[] json) {
        if (json.length != 0) {
            return ByteUtils.concat(ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(1).array(), json);
        } else {
            // An empty payload comes back as a new empty array with no flag, so hasFlagSet reports
            // false for it.
            return Arrays.copyOf(json, json.length);
        }
    }

    /**
     * Exactly four bytes yields an empty array; input shorter than four bytes makes copyOfRange
     * throw.
     */
    public static byte[] stripLengthPrefix(final byte[] dataWithLength) {
        // packet has a protocol specific part of the len a.k.a 4 bytes from the start denoting
        // the length of the data. Strip those before you proceed with reading and handling the packet.
        return Arrays.copyOfRange(dataWithLength, 4, dataWithLength.length);
    }

    /**
     * Returns true only when the first four bytes read as the big-endian int 1; for example, 00 00
     * 00 01 followed by data gives true, and 00 00 00 02 gives false.
     */
    public static boolean hasFlagSet(final byte[] bytesWithFlag) {
        if (bytesWithFlag == null) {
            return false;
        }

        // Arrays shorter than four bytes cannot hold the flag and would make wrap throw, so they
        // count as unflagged.
        boolean emptyFlag = bytesWithFlag.length < 4;
        return !emptyFlag && ByteBuffer.wrap(bytesWithFlag, 0, 4).getInt() == 0x1;
    }
}

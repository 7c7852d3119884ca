/*
 * Entry point that turns each public request into a call on the protocol sender. Every method
 * first rejects a null parameter object or listener, then logs the request with the terminal id
 * and the ECR id taken from the parameters, and then hands both objects unchanged to the matching
 * VimRequestSender method. The two fields are set once at construction and only read afterwards,
 * so no state changes between calls. Abort is the one request without a listener, so it checks
 * only its parameters.
 */
package com.solralio.vim.internal;

import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.listeners.AccountSelectionResultListener;
import com.solralio.vim.api.listeners.AdminResultListener;
import com.solralio.vim.api.listeners.BalanceInquiryResultListener;
import com.solralio.vim.api.listeners.CardInfoResultListener;
import com.solralio.vim.api.listeners.InputResultListener;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.listeners.LogoutResultListener;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.ReconciliationResultListener;
import com.solralio.vim.api.listeners.ResetContextResultListener;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.listeners.TransactionStatusResultListener;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.parameters.AccountSelectionParameters;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.parameters.BalanceInquiryParameters;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.parameters.ResetContextParameters;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.protocol.VimRequestSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each method returns as soon as the sender method returns; this class never reads a result or
 * calls a listener itself, it only passes the listener through.
 */
public class VimApiImpl implements VimApi {

    private static final Logger LOG = LoggerFactory.getLogger(VimApiImpl.class);

    /**
     * Receives every request after validation and logging; several target names differ from the
     * public ones, e.g. startAdmin goes to runAdmin, startReconciliation to reconcile and
     * getCardInfo to readCardInfo.
     */
    private final VimRequestSender protocolHandler;
    /**
     * Read only to put the terminal id into each log line; it is not part of any forwarded
     * request.
     */
    private final TerminalInformation terminalInformation;

    /**
     * Stores both collaborators as given, without checks; every request method later reads both of
     * them.
     */
    public VimApiImpl(final VimRequestSender protocolHandler, final TerminalInformation terminalInformation) {
        this.protocolHandler = protocolHandler;
        this.terminalInformation = terminalInformation;
    }

    @Override
    public void login(final LoginParameters parameters, final LoginResultListener listener) {
        // Validation must come before the log line, because logging calls parameters.getEcrId()
        // and a null would otherwise fail there without the descriptive message.
        validateArguments(parameters, listener);
        // The parameters object is the last placeholder, so its toString output is what appears in
        // the log.
        LOG.info("TerminalId: {}, EcrId: {}, Start login: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        protocolHandler.login(parameters, listener);
    }

    @Override
    public void logout(final LogoutParameters parameters, final LogoutResultListener listener) {
        validateArguments(parameters, listener);
        // Same validate, log, forward order as login; only the log text and the sender method
        // change.
        LOG.info("TerminalId: {}, EcrId: {}, Start logout: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        protocolHandler.logout(parameters, listener);
    }

    @Override
    public void startTransaction(final TransactionParameters parameters, final TransactionResultListener listener) {
        validateArguments(parameters, listener);
        // The transaction type is logged on its own before the full parameters, so the kind of
        // transaction sits right after the ECR id in the line.
        LOG.info("TerminalId: {}, EcrId: {}, Start {} transaction: {}",
                terminalInformation.getTerminalId(), parameters.getEcrId(), parameters.getTransactionType(), parameters);
        protocolHandler.startTransaction(parameters, listener);
    }

    @Override
    public void startAdmin(final AdminParameters parameters, final AdminResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Start admin: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        protocolHandler.runAdmin(parameters, listener);
    }

    @Override
    public void startReconciliation(final ReconciliationParameters parameters, final ReconciliationResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Start reconciliation: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        protocolHandler.reconcile(parameters, listener);
    }

    @Override
    public void abort(final AbortParameters parameters) {
        // Abort has no listener, so validateArguments does not fit; this check repeats its
        // parameter branch with the same message.
        if (parameters == null) {
            throw new NullPointerException("Parameter object is null");
        }
        LOG.info("TerminalId: {}, EcrId: {}, Start abort: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        // No listener travels with this request, so this method gives the caller no callback of
        // its own for the abort.
        protocolHandler.abort(parameters);
    }

    @Override
    public void transactionStatus(final TransactionStatusParameters parameters, final TransactionStatusResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Start transaction status: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        // Maps the public transactionStatus name onto getTransactionStatus; the status answer
        // reaches the caller only through the listener passed along.
        protocolHandler.getTransactionStatus(parameters, listener);
    }

    @Override
    public void startInput(final InputParameters parameters, final InputResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Start input: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        protocolHandler.requestInput(parameters, listener);
    }

    @Override
    public void startTerminalPrint(final PrintParameters parameters, final PrintResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Start terminal print: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        protocolHandler.print(parameters, listener);
    }

    @Override
    public void getCardInfo(final CardInfoParameters parameters, final CardInfoResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Get card info: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        protocolHandler.readCardInfo(parameters, listener);
    }

    @Override
    public void resetContext(final ResetContextParameters parameters, final ResetContextResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Reset context: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        protocolHandler.resetContext(parameters, listener);
    }

    @Override
    public void startBalanceInquiry(final BalanceInquiryParameters parameters, final BalanceInquiryResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Start balance inquiry: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        protocolHandler.inquireBalance(parameters, listener);
    }

    @Override
    public void startAccountSelection(final AccountSelectionParameters parameters, final AccountSelectionResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Start account selection: {}", terminalInformation.getTerminalId(), parameters.getEcrId(), parameters);
        // Account selection and the account operation selection below follow the same order, each
        // forwarding to its own sender method.
        protocolHandler.selectAccount(parameters, listener);
    }

    @Override
    public void startAccountOperationSelection(final AccountOperationSelectionParameters parameters,
                                               final AccountOperationSelectionResultListener listener) {
        validateArguments(parameters, listener);
        LOG.info("TerminalId: {}, EcrId: {}, Start account operation selection: {}", terminalInformation.getTerminalId(), parameters.getEcrId(),
                parameters);
        protocolHandler.selectAccountOperation(parameters, listener);
    }

    /**
     * Takes both as Object so one check serves every request type; parameters are checked first,
     * so when both are null the message names the parameter object.
     */
    private static void validateArguments(final Object parameters,
                                          final Object listener) {
        if (parameters == null) {
            throw new NullPointerException("Parameter object is null");
        }
        if (listener == null) {
            throw new NullPointerException("ResultListener object is null");
        }
    }
}

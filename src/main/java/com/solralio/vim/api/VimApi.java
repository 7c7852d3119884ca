package com.solralio.vim.api;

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

/**
 * All calls reach a single terminal; the results for those that take one arrive on the listener
 * passed in.
 */
public interface VimApi {
    /**
     * Starts a transaction and reports its result to apiResult.
     */
    void startTransaction(TransactionParameters start,
                          TransactionResultListener apiResult);

    /**
     * Call to invoke Login.
     *
     * @param login      to be performed
     * @param apiResult result of the Login
     */
    void login(LoginParameters login, LoginResultListener apiResult);

    /**
     * Call to invoke Abort.
     *
     * @param abort     to be performed
     */
    void abort(AbortParameters abort);

    /**
     * Call to invoke Logout.
     *
     * @param logout     to be performed
     * @param apiResult result of the Logout
     */
    void logout(LogoutParameters logout, LogoutResultListener apiResult);

    /**
     * Call to invoke transaction status request.
     *
     * @param request to be performed
     * @param apiResult result of the Transactionstatus
     */
    void transactionStatus(TransactionStatusParameters request, TransactionStatusResultListener apiResult);

    /**
     * Call to invoke start card info request.
     *
     * @param cardInfoParameters to be performed
     * @param apiResult result of the card info request
     */
    void getCardInfo(CardInfoParameters cardInfoParameters, CardInfoResultListener apiResult);

    /**
     * Call to invoke admin request.
     *
     * @param adminParameters to be performed
     * @param apiResult result of the admin
     */
    void startAdmin(AdminParameters adminParameters, AdminResultListener apiResult);

    /**
     * Call to invoke Input request.
     *
     * @param inputParameters to be performed
     * @param apiResult result of the input
     */
    void startInput(InputParameters inputParameters, InputResultListener apiResult);

    /**
     * Call to invoke Reconciliation request..
     *
     * @param reconciliationParameters to be performed
     * @param apiResult result of the reconciliation
     */
    void startReconciliation(ReconciliationParameters reconciliationParameters, ReconciliationResultListener apiResult);

    /**
     * Call to invoke Terminal Print request..
     *
     * @param printParameters to be performed
     * @param apiResult result of the terminal print
     */
    void startTerminalPrint(PrintParameters printParameters, PrintResultListener apiResult);

    /**
     * Call to invoke Reset context request..
     *
     * @param resetContextParameters to be performed
     * @param apiResult result of the reset context
     */
    void resetContext(ResetContextParameters resetContextParameters, ResetContextResultListener apiResult);

    /**
     * Call to invoke BalanceInquiry request..
     *
     * @param balanceInquiryParameters to be performed
     * @param apiResult result of the balance inquiry request
     */
    void startBalanceInquiry(BalanceInquiryParameters balanceInquiryParameters, BalanceInquiryResultListener apiResult);

    /**
     * Call to invoke AccountOperationSelection request..
     *
     * @param accountOperationSelectionParameters to be performed
     * @param apiResult result of the account operation selection request
     */
    void startAccountOperationSelection(AccountOperationSelectionParameters accountOperationSelectionParameters, AccountOperationSelectionResultListener apiResult);

    /**
     * Call to invoke start account selection request.
     *
     * @param accountSelectionParameters to be performed
     * @param apiResult result of the account selection
     */
    void startAccountSelection(AccountSelectionParameters accountSelectionParameters, AccountSelectionResultListener apiResult);
}

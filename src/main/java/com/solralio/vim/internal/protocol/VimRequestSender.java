package com.solralio.vim.internal.protocol;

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
import com.solralio.vim.api.listeners.VimApiListener;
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
import com.solralio.vim.internal.transport.Transport;

/**
 * Sender interface to handle the communication between API and internal engine
 * classes.
 */
public interface VimRequestSender {

    /**
     * Stops the sender.
     */
    void shutdown();

    /**
     * Registers the {@link VimApiListener} listener to receive status updates.
     * 
     * @param listener {@link VimApiListener} to register
     */
    void setApiListener(VimApiListener listener);

    /**
     * Aborts the current running command.
     */
    void abort(AbortParameters abortParams);

    /**
     * Creates an account operation selection request for user to select which
     * resulting operations are to be performed from a specified list of options
     * given in a single account.
     * 
     * @param req
     *            {@link AccountOperationSelectionParameters} value object
     * @param listener
     *            {@link AccountOperationSelectionResultListener} to emit
     *            intermediate and final results
     */
    void selectAccountOperation(AccountOperationSelectionParameters req, AccountOperationSelectionResultListener listener);

    /**
     * Creates an account selection request for user to select which account to
     * use between available accounts.
     * 
     * @param req
     *            {@link AccountSelectionParameters} value object
     * @param listener
     *            {@link AccountSelectionResultListener} to emit intermediate
     *            and final results
     */
    void selectAccount(AccountSelectionParameters req, AccountSelectionResultListener listener);

    /**
     * Performs an administrative operation.
     * 
     * @param adminParam
     *            {@link AdminParameters} value object
     * @param listener
     *            {@link AdminResultListener} to emit intermediate and final
     *            results
     */
    void runAdmin(AdminParameters adminParam, AdminResultListener listener);

    /**
     * Requests to inquire balance that may be provided by the payment device.
     * 
     * @param req
     *            {@link BalanceInquiryParameters} value object
     * @param listener
     *            {@link BalanceInquiryResultListener} to emit final balance
     */
    void inquireBalance(BalanceInquiryParameters req, BalanceInquiryResultListener listener);

    /**
     * Reads card information.
     * 
     * @param cardReq
     *            {@link CardInfoParameters} value object
     * @param listener
     *            {@link CardInfoResultListener} to emit final results.
     */
    void readCardInfo(CardInfoParameters cardReq, CardInfoResultListener listener);

    /**
     * Asks for user input either by displaying passed message and/or display
     * menu items.
     * 
     * @param inReq
     *            {@link InputParameters} value object
     * @param listener
     *            {@link InputResultListener} to emit final results
     */
    void requestInput(InputParameters inReq, InputResultListener listener);

    /**
     * Creates a login request to operate on the device.
     * 
     * @param loginReq
     *            {@link LoginParameters} value object
     * @param listener
     *            {@link LoginResultListener} to emit final results
     */
    void login(LoginParameters loginReq, LoginResultListener listener);

    /**
     * Creates a logout request to end current operations on the device.
     * 
     * @param logoutReq
     *            {@link LogoutParameters} value object
     * @param listener
     *            {@link LogoutResultListener} to emit final results
     */
    void logout(LogoutParameters logoutReq, LogoutResultListener listener);

    /**
     * Prints a specific data on the connected payment device.
     * 
     * @param printReq
     *            {@link PrintParameters} value object
     * @param listener
     *            {@link PrintResultListener} to emit intermediate and final
     *            results
     */
    void print(PrintParameters printReq, PrintResultListener listener);

    /**
     * Creates a request for reconciliation (i.e. settlement) of any processed
     * transactions within the device.
     * 
     * @param recReq
     *            {@link ReconciliationParameters} value object
     * @param listener
     *            {@link ReconciliationResultListener} to emit intermediate and
     *            final results
     */
    void reconcile(ReconciliationParameters recReq, ReconciliationResultListener listener);

    /**
     * Creates a reset context request.
     * 
     * @param resetReq
     *            {@link ResetContextParameters} value object
     * @param listener
     *            {@link ResetContextResultListener} to emit final results
     */
    void resetContext(ResetContextParameters resetReq, ResetContextResultListener listener);

    /**
     * Proceed with the start of a transaction on the terminal.
     * 
     * @param saleReq
     *            {@link TransactionParameters} value object
     * @param listener
     *            {@link TransactionResultListener} to emit final results
     */
    void startTransaction(TransactionParameters saleReq, TransactionResultListener listener);

    /**
     * Queries the status of a sent transaction.
     * 
     * @param queryReq
     *            {@link TransactionStatusParameters} value object
     * @param listener
     *            {@link TransactionStatusResultListener} to emit final results
     */
    void getTransactionStatus(TransactionStatusParameters queryReq, TransactionStatusResultListener listener);

    /**
     * Connects the sender to the given transport.
     */
    void takeOverTransport(Transport transport);

    /**
     * Ends the connection of this sender.
     */
    void disconnect();
}

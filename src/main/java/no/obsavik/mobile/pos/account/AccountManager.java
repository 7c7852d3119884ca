package no.obsavik.mobile.pos.account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.PointOfSale;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.network.WebSocketManager;
import no.obsavik.mobile.pos.server.AccountDallasKeyLoginAsync;
import no.obsavik.mobile.pos.server.AccountRFIDLoginAsync;

/**
 * The staff logged in on this POS, the active one, and the shop settings saved at onboarding.
 * Several staff can be logged in at once; each may have one order open.
 */
public enum AccountManager {
    /**
     * The single enum constant makes this a process-wide singleton.
     */
    INSTANCE;

    public interface LoginListener {
        void onLogin(Account account);

        void onLoginFailed();
    }

    private final List<Account> loggedInAccounts = new ArrayList<>();
    /**
     * Keyed by user id; the value is the uuid of the order that account has open.
     */
    private final Map<String, String> openedOrders = new HashMap<>();
    private Account account;
    private String pendingSecurityCode;
    private boolean locked;
    private LoginListener loginListener;

    public synchronized Account getAccount() {
        return account;
    }

    public synchronized List<Account> getLoggedInAccounts() {
        // Returns the live list, not a copy.
        return loggedInAccounts;
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    /**
     * Dallas key login: asks the back office for the key's account; offline the local ACCOUNT
     * table answers.
     */
    public void logInWithSecurityCode(String securityCode) {
        // Kept so that findUserInLocalDatabaseBySecurityCode can match the key offline.
        pendingSecurityCode = securityCode;
        Account account = new Account();
        account.setSecurityCode(securityCode);
        new AccountDallasKeyLoginAsync().execute(account);
    }

    /**
     * RFID login: the card carries the staff login.
     */
    public void logInWithRFIDCard(String login) {
        Account account = null;
        // A stored account is reused when the login matches; an unknown login goes out as a bare
        // account.
        for (Account a : DbAPI.getAccounts()) {
            if (login.equals(a.getLogin())) {
                account = a;
                break;
            }
        }
        if (account == null) {
            account = new Account();
            account.setLogin(login);
        }
        new AccountRFIDLoginAsync().execute(account);
    }

    public void findUserInLocalDatabaseBySecurityCode() {
        Account found = null;
        if (pendingSecurityCode != null) {
            for (Account a : DbAPI.getAccounts()) {
                // Only active accounts match. With no match, login(null) reports failure.
                if (a.isActive() && pendingSecurityCode.equals(a.getSecurityCode())) {
                    found = a;
                    break;
                }
            }
        }
        login(found);
    }

    public void onAccountAuthoriziationResponse(Account account) {
        // Only accounts that came back with a token are stored locally.
        if (account != null && account.getToken() != null) {
            DbAPI.saveOrUpdate(account);
        }
        login(account != null && account.getToken() != null ? account : null);
    }

    public void logInWithRFID(Account account) {
        // RFID also accepts an active local account without a token.
        login(account != null && (account.getToken() != null || account.isActive()) ? account : null);
    }

    private void login(Account newAccount) {
        // Cleared on every outcome, so a later login cannot reuse an old key.
        pendingSecurityCode = null;
        if (newAccount == null) {
            if (loginListener != null) {
                loginListener.onLoginFailed();
            }
            return;
        }
        synchronized (this) {
            // A second login by the same user replaces the earlier entry and moves it to the end;
            // the newest login becomes active.
            for (int i = 0; i < loggedInAccounts.size(); i++) {
                if (loggedInAccounts.get(i).getUserId() != null && loggedInAccounts.get(i).getUserId().equals(newAccount.getUserId())) {
                    loggedInAccounts.remove(i);
                    break;
                }
            }
            loggedInAccounts.add(newAccount);
            account = newAccount;
        }
        // With a token the real-time channel to the back office can open.
        WebSocketManager.getInstance().onNetworkAvailable();
        if (loginListener != null) {
            loginListener.onLogin(newAccount);
        }
    }

    public synchronized void logout() {
        if (account != null) {
            // The active account's open order is dropped with it. The most recently logged-in
            // remaining account becomes active, or none.
            loggedInAccounts.remove(account);
            openedOrders.remove(account.getUserId());
        }
        account = loggedInAccounts.isEmpty() ? null : loggedInAccounts.get(loggedInAccounts.size() - 1);
    }

    /**
     * Records the order the active account has open (null when none).
     */
    public synchronized void setOrderOpened(String uuid) {
        // Ignored when nobody is active.
        if (account == null) {
            return;
        }
        if (uuid == null) {
            openedOrders.remove(account.getUserId());
        } else {
            openedOrders.put(account.getUserId(), uuid);
        }
    }

    /**
     * The other logged-in account that has this order open, or null.
     */
    public synchronized Account isOrderOpened(String uuid) {
        for (Account a : loggedInAccounts) {
            // Skips the active account itself; only other logged-in accounts count.
            if (account != null && a.getUserId() != null && a.getUserId().equals(account.getUserId())) {
                continue;
            }
            if (uuid != null && uuid.equals(openedOrders.get(a.getUserId()))) {
                return a;
            }
        }
        return null;
    }

    /**
     * Deleting lines and orders needs a manager or a staff member allowed returns.
     */
    public boolean deleteAllowed() {
        Account a = getAccount();
        // Manager and assistant manager always qualify; other staff only with returns allowed.
        return a != null && (Account.MANAGER.equals(a.getEmployeeType()) || Account.ASSISTANT_MANAGER.equals(a.getEmployeeType()) || a.isAllowReturn());
    }

    /**
     * Held while a dialog needs the active account to stay (no account switch or auto logout).
     */
    public void lock() {
        locked = true;
    }

    public void releaseLock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getSavedLicense() {
        return DbAPI.Parameters.getString("LICENSE");
    }

    public String getSavedShopId() {
        return DbAPI.Parameters.getString("SHOP_ID");
    }

    public String getSavedShopName() {
        return DbAPI.Parameters.getString("SHOP_NAME");
    }

    public PointOfSale getSavedPos() {
        // With no stored POS id there is no saved point of sale.
        String id = DbAPI.Parameters.getString("POS_ID");
        if (id == null || id.isEmpty()) {
            return null;
        }
        PointOfSale pos = new PointOfSale();
        pos.setId(id);
        pos.setName(DbAPI.Parameters.getString("POS_NAME"));
        pos.setShopId(getSavedShopId());
        return pos;
    }

    public String getSavedReceiptHeader() {
        // The receipt and note texts below come back empty rather than null when not set.
        return DbAPI.Parameters.getString("RECEIPT_HEADER", "");
    }

    public String getSavedReceiptFooter() {
        return DbAPI.Parameters.getString("RECEIPT_FOOTER", "");
    }

    public String getSavedReceiptTicket() {
        return DbAPI.Parameters.getString("RECEIPT_TICKET", "");
    }

    public String getSavedReceiptGiftCard() {
        return DbAPI.Parameters.getString("RECEIPT_GIFTCARD", "");
    }

    public String getSavedReceiptLoan() {
        return DbAPI.Parameters.getString("RECEIPT_LOAN", "");
    }

    public String getSavedReceiptExchange() {
        return DbAPI.Parameters.getString("RECEIPT_EXCHANGE", "");
    }

    public String getSavedReceiptDeposit() {
        return DbAPI.Parameters.getString("RECEIPT_DEPOSIT", "");
    }

    public String getSavedOrderNote() {
        return DbAPI.Parameters.getString("ORDER_NOTE", "");
    }
}

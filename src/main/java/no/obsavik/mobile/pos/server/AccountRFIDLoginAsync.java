/*
 * Resolves an RFID login on a background thread. An account that already carries a non-blank token
 * is passed through unchanged. Otherwise it is wrapped in a one-element list and sent for
 * authentication with the saved license and device details, and the returned account with the same
 * login replaces it. onPostExecute always hands the final account to AccountManager.logInWithRFID,
 * whether or not the server answered.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.auth.AuthenticationAccountRequest;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;

import retrofit2.Call;
import retrofit2.Response;

public class AccountRFIDLoginAsync extends AsyncTask<Account, Void, Account> {

    Account account = null;

    @Override
    protected Account doInBackground(Account... params) {

        try {
            account = params[0];
            // A token that is null, empty or only whitespace counts as missing; for example a
            // token of " " trims to length 0 and triggers the request.
            if (account.getToken() == null || account.getToken().trim().length() == 0) {

                List<Account> accounts = new ArrayList<>();
                accounts.add(account);

                AuthenticationAccountRequest req = new AuthenticationAccountRequest();
                req.setAccounts(accounts);
                req.setLicense(AccountManager.INSTANCE.getSavedLicense());
                req.setDeviceId(Utilities.getDeviceId());
                req.setManufacturer(Build.MANUFACTURER);
                req.setModel(Build.DEVICE);
                req.setVersion(ObsavikPOSApplication.getVersionName());
                req.setSdk(android.os.Build.VERSION.SDK_INT);

                Call<List<Account>> call = Server.getInstance().getPublicService().auth(req);
                Response<List<Account>> response = call.execute();

                if (response.isSuccessful()) {
                    List<Account> userAccounts = response.body();

                    if (userAccounts != null) {
                        // If several returned accounts share the login, the last one wins; with no
                        // match, a failed response or an exception, the input account is returned
                        // as it was.
                        for (Account a : userAccounts) {
                            if (account.getLogin().equals(a.getLogin())) {
                                account = a;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            L.e(e);
        }

        return account;
    }

    @Override
    protected void onPostExecute(Account user) {
        AccountManager.INSTANCE.logInWithRFID(user);
    }
}

/*
 * Sends a security-code login for one account to the server on a background thread, then hands the
 * outcome to AccountManager on the main thread. The request carries the saved license and shop id
 * together with device, app version and SDK details. When the activity reports no connection,
 * onPostExecute ignores the server result. In that case, if the input account has a security key,
 * it asks AccountManager to find the user in the local database by security code.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.os.Build;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.auth.AuthenticationSecurityCodeRequest;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import retrofit2.Call;
import retrofit2.Response;

public class AccountDallasKeyLoginAsync extends AsyncTask<Account, Void, Account> {

    /**
     * Holds the account given to execute, separate from the local result variable, so
     * onPostExecute can still check its security key after the server call failed and the result
     * is null.
     */
    Account account = null;

    @Override
    protected Account doInBackground(Account... params) {
        Account account;

        try {
            this.account = params[0];
            AuthenticationSecurityCodeRequest req = new AuthenticationSecurityCodeRequest();
            req.setSecurityCode(this.account.getSecurityCode());
            req.setLicense(AccountManager.INSTANCE.getSavedLicense());
            req.setShopId(AccountManager.INSTANCE.getSavedShopId());
            req.setDeviceId(Utilities.getDeviceId());
            req.setManufacturer(Build.MANUFACTURER);
            req.setModel(Build.DEVICE);
            req.setVersion(ObsavikPOSApplication.getVersionName());
            req.setSdk(android.os.Build.VERSION.SDK_INT);

            // The call runs synchronously on the background thread; a non-success response gives a
            // null body, which becomes the task result just like an exception does.
            Call<Account> call = Server.getInstance().getPublicService().auth(req);
            Response<Account> response = call.execute();
            account = response.body();
            return account;
        } catch (Exception e) {
            L.e(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Account account) {
        final MainActivity activity = MainActivity.getInstance();

        if (!activity.isConnected()) {
            // so offline login for account
            if (this.account != null && this.account.hasSecurityKey()) {
                AccountManager.INSTANCE.findUserInLocalDatabaseBySecurityCode();
            }
        } else {
            AccountManager.INSTANCE.onAccountAuthoriziationResponse(account);
        }
    }
}

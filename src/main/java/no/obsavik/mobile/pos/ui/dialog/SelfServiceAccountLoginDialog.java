/*
 * A dialog that cannot be cancelled asks for a username and password to log in a self-service
 * user; the shop and license fields of the shared layout are hidden. A login starts from the
 * positive button or from Enter on the password field. handleLogin completes a short username with
 * the current account's shop id, sends an auth request built from the credentials and device
 * details on an IO thread, and handles the reply on the main thread. Every outcome (success, no
 * account, error, empty fields or the negative button) unlocks MainActivity's drawer and closes
 * the dialog. Only success enables the self-service menu and opens the drawer.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.auth.AuthenticationUsernamePasswordRequest;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Self service login dialog, presents account details form.
 */
public final class SelfServiceAccountLoginDialog extends DialogFragment {

	/**
	 * True while the password is hidden; it matches the icon's drawable level, 0 for masked and 1
	 * for shown.
	 */
	boolean isMaskingPassword = true;

	@Override
	public void onStart() {
		super.onStart();

		boolean normal = Utilities.isScreenLayoutNormal();
		// On non-normal layouts the width is fixed at 700 pixels; this is skipped when there is no
		// dialog.
		if (getDialog() != null && !normal)
			getDialog().getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View content = inflater.inflate(R.layout.account_dialog_for_dialog, null);
		EditText username = (EditText) content.findViewById(R.id.account_dialog_form_username);
		EditText password = (EditText) content.findViewById(R.id.account_dialog_form_password);

		EditText shop = (EditText) content.findViewById(R.id.account_dialog_form_shop);
		TextView license = (TextView) content.findViewById(R.id.account_dialog_form_license);

		TextView licenseLbl = (TextView) content.findViewById(R.id.account_dialog_form_licenseLabel);
		TextView shopLbl = (TextView) content.findViewById(R.id.account_dialog_form_shopLabel);

		ImageView maskImageView = (ImageView) content.findViewById(R.id.account_action_masking);
		// The icon is optional; if the layout has none, the password has no show/hide toggle.
		if (maskImageView != null) {
			maskImageView.getDrawable().setLevel(0);
			maskImageView.setOnClickListener(v -> {
				// The selection is saved and restored around the transformation change so the
				// cursor stays where it was.
				int start = password.getSelectionStart();
				int end = password.getSelectionEnd();

				if (isMaskingPassword) {
					password.setTransformationMethod(null);
					maskImageView.getDrawable().setLevel(1);
					isMaskingPassword = false;
				} else {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					maskImageView.getDrawable().setLevel(0);
					isMaskingPassword = true;
				}
				password.setSelection(start, end);
			});
		}

		// Acting only on ACTION_UP means one key press starts one login. Returning true consumes
		// the up event, while the down event falls through.
		password.setOnKeyListener((v, keyCode, event) -> {
			if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
				handleLogin(username.getText().toString(), password.getText().toString());
				return true;
			}
			return false;
		});

		// The shared account layout's shop and license fields are hidden, so only username and
		// password are shown.
		shop.setVisibility(View.GONE);
		shopLbl.setVisibility(View.GONE);
		license.setVisibility(View.GONE);
		licenseLbl.setVisibility(View.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setPositiveButton(R.string.account_dialog_button_positive, (dialog, which) -> {
            handleLogin(username.getText().toString(), password.getText().toString());
        });

		builder.setNegativeButton(R.string.account_dialog_button_negative, (dialog, which) -> {
            MainActivity.getInstance().getSelfServiceScanFragment().setMenuEnabled(false);
            MainActivity.getInstance().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            dismiss();
        });

		builder.setView(content);
		Dialog dialog = builder.create();
		// Blocking touch-outside and cancel on both the dialog and the fragment leaves the two
		// buttons and Enter as the only ways to close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		setCancelable(false);
		return dialog;
	}

	private void handleLogin(String username, String password) {
		// Both fields must be non-empty; otherwise no request is sent and the dialog closes with
		// the menu disabled.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) // TODO validate values!
		{
			// A username without a dot gets the current shop id appended, so "clerk" with shop id
			// 12 becomes "clerk.12". A username that already has a dot is sent as typed.
			if (!username.contains(".")) {
				username += "." + AccountManager.INSTANCE.getAccount().getShopId();
			}
			// The lambda needs an effectively final copy, because username was reassigned above.
			final String finalUsername = username;
			Observable.create((Subscriber<? super Account> subscriber) -> {
				try {
					AuthenticationUsernamePasswordRequest data = new AuthenticationUsernamePasswordRequest();
					data.setLogin(finalUsername.trim());
					data.setPassword(password.trim());
					data.setLicense(AccountManager.INSTANCE.getSavedLicense());
					data.setDeviceId(Utilities.getDeviceId());
					data.setManufacturer(Build.MANUFACTURER);
					data.setModel(Build.DEVICE);
					data.setVersion(ObsavikPOSApplication.getVersionName());
					data.setSdk(Build.VERSION.SDK_INT);

					// Make API call
					Account body = Server.getInstance().getPublicService().auth(data).execute().body();

					subscriber.onNext(body);
					subscriber.onCompleted();
				} catch (Exception e) {
					subscriber.onError(e);
				}
			}).onBackpressureDrop().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Account>() {

				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					// A network error counts as a failed login; an error is shown and the drawer is
					// unlocked with the menu disabled.
					Log.e("SelfServiceLoginDialog", e.getMessage(), e);
					Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
					MainActivity.getInstance().getSelfServiceScanFragment().setMenuEnabled(false);
					MainActivity.getInstance().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					dismiss();
				}

				@Override
				public void onNext(Account account) {
					// Success requires both a non-null account and a non-null login on it.
					if (account != null && account.getLogin() != null) {
						MainActivity.getInstance().getSelfServiceScanFragment().setMenuEnabled(true);
						MainActivity.getInstance().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						MainActivity.getInstance().getDrawerLayout().openDrawer(GravityCompat.START);
						MainActivity.getInstance().getSelfServiceScanFragment().startCloseMenuHandler();
					} else {
						Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.user_not_found), Toast.LENGTH_SHORT).show();
						MainActivity.getInstance().getSelfServiceScanFragment().setMenuEnabled(false);
						MainActivity.getInstance().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					}
					dismiss();
				}
			});

		} else {
			MainActivity.getInstance().getSelfServiceScanFragment().setMenuEnabled(false);
			MainActivity.getInstance().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			dismiss();
		}
	}
}

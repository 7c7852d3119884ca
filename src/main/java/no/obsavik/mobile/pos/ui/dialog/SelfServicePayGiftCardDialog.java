/*
 * Confirms paying the current cart order with a prepaid gift card passed in through setPrepaid,
 * which must be called before the dialog starts. Creating the dialog takes the AccountManager
 * lock. If no card is set, onStart releases the lock and closes at once. Otherwise it finds the
 * text views, fills them from the card, and enables OK only when the order amount does not exceed
 * the card amount. OK adds a gift card payment for the full order amount to the numpad pay
 * fragment; cancel reverts that fragment's payment state. Both release the lock and close.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * Dialog for paying the order with a gift card.
 */
public class SelfServicePayGiftCardDialog extends DialogFragment {

	private Prepaid prepaid;
	/**
	 * These views are looked up from the shown dialog in onStart; the public setters write to
	 * them, so they work only after that lookup.
	 */
	TextView id, issuedBy, issueDate, shopIssued, fullAmount;

	/**
	 * Kept so onStart can reach the positive button.
	 */
	AlertDialog dialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate the view of the pay gift card dialog using the layout inflater
		View view = inflater.inflate(R.layout.self_service_pay_gift_card_dialog, null);

		builder.setView(view).setNegativeButton(R.string.cancel, (dialog, id) -> {
			// The pay fragment calls are wrapped so a failure there still lets the lock be
			// released and the dialog close.
			try {
				MainActivity.getInstance().getNumpadPayFragment().releasePaymentLock();
				MainActivity.getInstance().getNumpadPayFragment().focusOnInputField();
				MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AccountManager.INSTANCE.releaseLock();
			getDialog().dismiss();
		}).setPositiveButton(R.string.ok, (dialog, id) -> onOkClick());

		TextView tv = new TextView(getActivity());
		tv.setPadding(10, 20, 10, 10);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(20);
		tv.setTextColor(Color.BLACK);

		// Takes the account lock while paying. It is released in onOkClick, on cancel, and when
		// the dialog closes itself without a prepaid card.
		AccountManager.INSTANCE.lock();

		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Not cancellable, so only the two buttons or the no-card path in onStart close it, each
		// releasing the lock.
		setCancelable(false);
		return dialog;

	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			getDialog().getWindow().setGravity(Gravity.CENTER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no card set, the dialog closes before any view lookup.
		if (prepaid == null)
		{
			Toast.makeText(MainActivity.getInstance(), R.string.set_prepaid_before_showing, Toast.LENGTH_SHORT).show();
			AccountManager.INSTANCE.releaseLock();
			dismiss();
			return;
		}
		else
		{
			// OK starts disabled and is enabled only when the order fits the card; an order of 250
			// against a card of 200 leaves it disabled.
			dialog.getButton(dialog.BUTTON_POSITIVE).setEnabled(false);
			if (Cart.INSTANCE.getOrder().getAmount().isLessOrEqual(prepaid.getAmount()))
			{
				dialog.getButton(dialog.BUTTON_POSITIVE).setEnabled(true);
			}
		}

		id = (TextView) getDialog().findViewById(R.id.giftCardIdText);
		issuedBy = (TextView) getDialog().findViewById(R.id.etIssuedBySeller);
		issueDate = (TextView) getDialog().findViewById(R.id.tvIssueDate);
		shopIssued = (TextView) getDialog().findViewById(R.id.etShopIssued);
		fullAmount = (TextView) getDialog().findViewById(R.id.giftCardFullAmountText);
		id = (TextView) getDialog().findViewById(R.id.giftCardIdText);



		populateFields();


		// The parameter defaults to true when it is not stored.
		if (DbAPI.Parameters.getBoolean("USE_SOFTWARE_KEYBOARD", true))
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
	}

	private void onOkClick(){
			// Pays the whole order amount rather than the card amount; OK is only enabled when the
			// card covers it.
			MainActivity.getInstance().getNumpadPayFragment().addGiftCardPayment(prepaid.getType(), prepaid.getShopId(), prepaid.getNumber(), Cart.INSTANCE.getOrder().getAmount());
			MainActivity.getInstance().getNumpadPayFragment().releasePaymentLock();
			AccountManager.INSTANCE.releaseLock();
			dismiss();
	}

	/**
	 * Requires prepaid to be set and the views found, which onStart ensures before calling it.
	 */
	private void populateFields() {

		setIssuedShop(this.prepaid.getShopId());
		setGiftCardNumber(this.prepaid.getNumber());
		setIssuingSeller(this.prepaid.getSalespersonId());
		setIssuedDate(this.prepaid.getIssuedDate());
		setFullAmount(this.prepaid.getAmount());
		id.setText(String.valueOf(prepaid.getId()));
	}
	public void setGiftCardNumber(String number) {
		id.setText(number);
	}

	public void setFullAmount(Decimal amount) {
		fullAmount.setText(amount.toString());
	}

	public void setPrepaid(Prepaid prepaid)
	{
		this.prepaid = prepaid;
	}

	public void setIssuedShop(String shopId) {
		shopIssued.setText(shopId);
	}

	public void setIssuingSeller(String salesPersonId) {
		issuedBy.setText(salesPersonId);
	}

	public void setIssuedDate(Date issuedTime) {
		// Formats as day/month/year with a 24-hour time including seconds, in the default locale
		// and time zone.
		@SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		issueDate.setText(df.format(issuedTime));
	}
}

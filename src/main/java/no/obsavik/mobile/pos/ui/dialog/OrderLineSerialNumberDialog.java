/*
 * Edits the serial numbers of the cart's selected order line. onCreateDialog copies the line's
 * existing serials into a list, pads it with blank entries up to the line quantity and shows it
 * through SerialNumberListAdapter. OK gathers the non-blank entries in order without duplicates,
 * stores them on the line and refreshes the numpad edit fragment if it is shown. The line is read
 * from the shared static Cart.selectedLine, both when the dialog is built and when OK is pressed.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.SerialNumberListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class OrderLineSerialNumberDialog extends DialogFragment {

	@Override
	public void onStart() {
		super.onStart();

		// Use 80% of the screen width when the screen layout is not the normal size
		if (!Utilities.isScreenLayoutNormal()) {
			try {
				// For example, a display 1080 pixels wide gives a dialog 864 pixels wide.
				int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.80);
				getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			catch (Exception e) {
				// On failure the stack trace is printed and the dialog keeps its default width.
				e.printStackTrace();
			}
		}

		UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.serial_number_dialog, null);
		final ListView serialList = (ListView)dialogView.findViewById(R.id.serial_list);

		List<String> serialNumbers = new ArrayList<String>();
		// With no selected line the list stays empty and the dialog shows no rows.
		if (Cart.selectedLine != null ) {
			if (Cart.selectedLine.getSerialNumbers() != null)
				serialNumbers.addAll(Cart.selectedLine.getSerialNumbers());

			// Pad the list with empty entries up to the line quantity
			if (serialNumbers.size() < Cart.selectedLine.getQuantity().toInteger()) {
				// For example, 2 stored serials and a quantity of 5 add three empty strings,
				// giving five rows. If there are more serials than the quantity, none are removed.
				for (int i= serialNumbers.size(); i < Cart.selectedLine.getQuantity().toInteger(); i++)
					serialNumbers.add("");
			}
		}

		final SerialNumberListAdapter adapter = new SerialNumberListAdapter(MainActivity.getInstance(), 0, serialNumbers);
		serialList.setAdapter(adapter);
		// Lets focusable views inside the rows take focus.
		serialList.setItemsCanFocus(true);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
                d.dismiss();
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				serialList.requestFocus();
				// LinkedHashSet keeps the entries in list order and drops repeats, so "A", "",
				// "A", "B" becomes A and B.
				Set<String> serials = new LinkedHashSet<>();
				for (int i=0; i < adapter.getCount(); i++) {
					String serial = adapter.getItem(i);
					if (!StringUtils.isEmpty(serial))
						serials.add(serial);
				}

				// If the selected line has been cleared while the dialog was open, the collected
				// serials are discarded.
				if (Cart.selectedLine != null)
					Cart.selectedLine.setSerialNumbers(serials);

				// Refresh the numpad edit fragment if it is shown
				if (MainActivity.getInstance().getNumpadEditFragment() != null &&
						MainActivity.getInstance().getNumpadEditFragment().isAdded())
					MainActivity.getInstance().getNumpadEditFragment().refreshView();

				d.dismiss();
			}
		});

		builder.setView(dialogView);

		Dialog dialog = builder.create();
		// The parameter defaults to true, so the soft keyboard is forced visible unless it is set
		// to false.
		if (DbAPI.Parameters.getBoolean("USE_SOFTWARE_KEYBOARD", true))
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return dialog;
	}
}

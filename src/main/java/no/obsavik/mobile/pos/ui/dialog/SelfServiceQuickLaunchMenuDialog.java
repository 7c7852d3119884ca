/*
 * Lists the quick launch menus from the database and lets the user pick one. The id of the pick is
 * saved in shared preferences under "SELF_SERVICE_QLM_MENU", then passed to the optional listener
 * before the dialog closes. onCreateDialog inflates the list and opens the preference file, then
 * setupAdapter fills the list and handles taps. Cancel just closes the dialog.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenusAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchFragment;

/**
 * Quick launch menu selection dialog.
 */
public class SelfServiceQuickLaunchMenuDialog extends DialogFragment {

	private SharedPreferences menuPreferences;

	private ListView menusList;

	private SelfServiceQuickLaunchMenuListener listener;

	public interface SelfServiceQuickLaunchMenuListener {
		void onSelect(QuickLaunchMenuBase menu);
	}

	@Override
	public void onStart() {
		super.onStart();

		boolean normal = Utilities.isScreenLayoutNormal();
		// On non-normal layouts the width is 40% of the screen, so a 1920-pixel-wide display gives
		// 768 pixels. The interaction interceptor is applied only in this case.
		if (!normal)
		{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int px = (int) (metrics.widthPixels * 0.40);
			getDialog().getWindow().setLayout(px, WindowManager.LayoutParams.WRAP_CONTENT);

			UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Inflate the view of the dialog using the layout inflater
		View view = getActivity().getLayoutInflater().inflate(R.layout.self_service_qlm_dialog, null);

		// The empty handler adds a cancel button that only closes the dialog.
		builder.setView(view).setNegativeButton(R.string.cancel, (dialog, id) -> {
		});

		// The file name is built from Class.toString ("class " plus the full class name), so any
		// code that builds the name the same way reads the same file.
		menuPreferences = getActivity().getSharedPreferences(QuickLaunchFragment.class.toString(), Context.MODE_PRIVATE);
		menusList = (ListView) view.findViewById(R.id.menus_list);
		setupAdapter();
		return builder.create();
	}

	/**
	 * Uses menusList and menuPreferences, so it must run after onCreateDialog has set them.
	 */
	public void setupAdapter() {
		final List<QuickLaunchMenuBase> quickLaunchMenus = DbAPI.getQuickLaunchMenus();
		QuickLaunchMenusAdapter adapter = new QuickLaunchMenusAdapter(MainActivity.getInstance(), 0, quickLaunchMenus);
		menusList.setAdapter(adapter);
		menusList.setOnItemClickListener((parent, v, position, id) -> {
			QuickLaunchMenuBase item = (QuickLaunchMenuBase) parent.getItemAtPosition(position);
			// A null item is ignored and the dialog stays open.
			if (item != null) {
				SharedPreferences.Editor editor = menuPreferences.edit();
				editor.putLong("SELF_SERVICE_QLM_MENU", item.getId());
				// commit writes synchronously, so the id is already saved when the listener runs.
				editor.commit();
				if (listener != null) {
					listener.onSelect(item);
				}
				getDialog().dismiss();
			}
		});
	}

	/**
	 * Optional; without a listener the choice is only saved to preferences.
	 */
	public void setListener(SelfServiceQuickLaunchMenuListener listener) {
		this.listener = listener;
	}
}

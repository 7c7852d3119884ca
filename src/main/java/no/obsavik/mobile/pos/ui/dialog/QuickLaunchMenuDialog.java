/*
 * Lists the stored quick launch menus and hands the tapped menu to either the quick pay or the
 * quick launch fragment of MainActivity. onCreateDialog inflates the layout, fills the list
 * through setupAdapter, and binds a checkbox to the persisted QLM_SHOW_QUANTITY_POPUP parameter.
 * onStart narrows the dialog on screens whose layout is not normal.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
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

public class QuickLaunchMenuDialog extends DialogFragment {

    ListView menusList;
    CheckBox checkQuantityPopup;

    @Override
    public void onStart() {
        super.onStart();
        if (!Utilities.isScreenLayoutNormal()) {
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            // Example: on a non-normal layout 1280 px wide, the dialog is set to 512 px wide, with
            // height wrapping its content.
            int width = (int) (metrics.widthPixels * 0.4);
            final Window window = getDialog().getWindow();
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The interceptor is attached only inside this branch, so on normal layouts the dialog
            // window is left unwrapped.
            UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.qlm_dialog, null);
        // The empty negative handler adds a Cancel button, and AlertDialog closes the dialog on
        // its own when it is pressed.
        builder.setView(view)
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                });
        menusList = view.findViewById(R.id.menus_list);
        // Must come after menusList is found, because setupAdapter dereferences it.
        setupAdapter();

        checkQuantityPopup = view.findViewById(R.id.check_quantity_popup);
        checkQuantityPopup.setChecked(DbAPI.Parameters.getBoolean("QLM_SHOW_QUANTITY_POPUP", false));
        // Each toggle is saved immediately, with no OK step, so closing with Cancel keeps the
        // change.
        checkQuantityPopup.setOnCheckedChangeListener((compoundButton, selected) -> DbAPI.Parameters.putBoolean("QLM_SHOW_QUANTITY_POPUP", selected));
        return builder.create();
    }

    public void setupAdapter() {
        List<QuickLaunchMenuBase> menus = DbAPI.getQuickLaunchMenus();
        QuickLaunchMenusAdapter adapter = new QuickLaunchMenusAdapter(MainActivity.getInstance(),
                0, menus);
        menusList.setAdapter(adapter);
        menusList.setOnItemClickListener((parent, view, position, id) -> {
            QuickLaunchMenuBase menuClicked = (QuickLaunchMenuBase) parent.getItemAtPosition(position);
            if (menuClicked != null) {
                // QUICK_PAY is read at tap time, so changing it switches the target fragment
                // without rebuilding the list.
                if (DbAPI.Parameters.getBoolean("QUICK_PAY", false)) {
                    MainActivity.getInstance().getQuickPayFragment().setMenu(menuClicked);
                } else {
                    MainActivity.getInstance().getQuickLaunchFragment().setMenu(menuClicked);
                }
                // The dialog is dismissed only when a non-null menu was tapped.
                getDialog().dismiss();
            }
        });
    }
}

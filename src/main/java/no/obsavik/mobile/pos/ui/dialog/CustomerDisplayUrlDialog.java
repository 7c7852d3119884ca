/*
 * Shows a non-cancelable dialog that displays the customer-display URL saved in the admin display
 * preferences. show locks the AccountManager and then adds at most one instance under a fixed tag.
 * onCreateDialog binds the views and prefills the URL field only when the stored type is 3; the
 * close button just dismisses. onStart narrows the window on non-normal screen layouts and wraps
 * its window callback.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.AdminDisplayFragment;

public class CustomerDisplayUrlDialog extends DialogFragment {

    LinearLayout formHolder;

    TextInputLayout urlLayout;

    TextInputEditText etUrl;

    Button btnClose;

    private SharedPreferences sharedPreferences;

    private CustomerDisplayUrlDialogListener listener;

    public CustomerDisplayUrlDialog() {
    }

    public CustomerDisplayUrlDialog(CustomerDisplayUrlDialogListener listener) {
        this.listener = listener;
    }

    /**
     * AccountManager is locked on every call, including when an existing instance is returned or
     * adding fails.
     */
    public static CustomerDisplayUrlDialog show(final FragmentManager manager, CustomerDisplayUrlDialogListener listener) {
        AccountManager.INSTANCE.lock();

        CustomerDisplayUrlDialog tf = null;
        try {
            final Fragment prev = manager.findFragmentByTag("CustomerDisplayUrlDialog");
            if (prev != null && prev.isAdded()) {
                tf = (CustomerDisplayUrlDialog) prev;
            } else {
                final FragmentTransaction ft = manager.beginTransaction();
                tf = new CustomerDisplayUrlDialog(listener);
                ft.add(tf, "CustomerDisplayUrlDialog");
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tf;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_customer_display_url, null);
        ButterKnife.inject(this, view);

        // The preferences file is named by Class.toString, "class " followed by the fully
        // qualified name. The values are found only if they were written under that same name.
        sharedPreferences = getActivity().getSharedPreferences(AdminDisplayFragment.class.toString(), Context.MODE_PRIVATE);

        sharedPreferences.getBoolean("ad_enabled", false);
        // A missing type reads as -1, so the URL field is prefilled only when type 3 was stored;
        // otherwise it stays empty.
        if (sharedPreferences.getInt("ad_type", -1) == 3) {
            String url = sharedPreferences.getString("ad_path", "");
            etUrl.setText(url);
        }

        // Closing only dismisses; the field's text is neither read nor saved here.
        btnClose.setOnClickListener(v -> {
            dismiss();
        });

        builder.setView(view);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        this.setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On screens whose layout is not normal, the width is set to 40% of the display, e.g. 1280
        // px gives 512 px, and the window is centred. Any failure is only printed.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                final DisplayMetrics dm = getResources().getDisplayMetrics();
                final int w = (int) (dm.widthPixels * 0.4);
                getDialog().getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());

    }

    public interface CustomerDisplayUrlDialogListener {
    }

}

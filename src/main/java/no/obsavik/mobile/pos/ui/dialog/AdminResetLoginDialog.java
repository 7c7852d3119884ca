/*
 * Asks for a password and calls the listener's OnSuccess when it equals a fixed literal. A wrong
 * entry shows a toast and closes the dialog. The password can be submitted with the Reset button
 * or an Enter key release. An optional eye icon switches masking on and off and keeps the text
 * selection in place. Neither the back key nor a tap outside closes the dialog, so only the
 * buttons or a wrong entry end it.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;

public final class AdminResetLoginDialog extends DialogFragment
{
    private final ResetListener listener;

    /**
     * Flipped on every tap of the eye icon. It starts true to match the masked field and the
     * drawable at level 0.
     */
    boolean isMaskingPassword = true;

    public interface ResetListener
    {
        void OnSuccess();
    }

    public AdminResetLoginDialog(ResetListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        boolean isScreenSizeNormal = Utilities.isScreenLayoutNormal();
        // A fixed width of 700 px is used on screen layouts that are not normal.
        if ((getDialog() != null) && !isScreenSizeNormal) // Use a fixed width on non-normal screen layouts
        {
            int dialogWidth = 700;
            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.reset_settings_dialog, null);

        final EditText passwordEdit = (EditText) view.findViewById(R.id.account_dialog_form_password);

        final ImageView maskingView = (ImageView) view.findViewById(R.id.account_action_masking);

        if (maskingView != null) {
            // Drawable level 0 stands for masked and level 1 for visible, kept in step with
            // isMaskingPassword.
            maskingView.getDrawable().setLevel(0);

            maskingView.setOnClickListener(v -> {
                // The selection is saved before the transformation method changes and restored
                // afterwards, so the cursor stays where it was.
                int cursorStart = passwordEdit.getSelectionStart();
                int cursorEnd = passwordEdit.getSelectionEnd();
                if (isMaskingPassword) {
                    passwordEdit.setTransformationMethod(null);
                    maskingView.getDrawable().setLevel(1);
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    maskingView.getDrawable().setLevel(0);
                }
                isMaskingPassword = !isMaskingPassword;
                passwordEdit.setSelection(cursorStart, cursorEnd);
            });
        }

        passwordEdit.setOnKeyListener((v, keyCode, event) -> {
            // Only the key release is handled, so one press submits once. The key is either Enter
            // or key code 160, and returning true consumes it.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == 160)) {
                    handleLogin(passwordEdit.getText().toString());
                    return true;
                }
            }
            return false;
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("Reset", (dialog, which) -> handleLogin(passwordEdit.getText().toString()));
        builder.setNegativeButton(R.string.account_dialog_button_negative, (dialog, which) -> {
            dismiss();
        });
        builder.setView(view);

        Dialog dialog = builder.create();
        // Both the dialog and the fragment are set as not cancelable, so back and outside taps are
        // ignored at both levels.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        setCancelable(false);

        return dialog;
    }

    /**
     * handleLogin dismisses only on a wrong password. The Reset button still closes the dialog
     * after a match, because AlertDialog buttons dismiss after their handler, but a match entered
     * with the Enter key leaves it open.
     */
    private void handleLogin(String password) {
        if ("IamSure!".equals(password)) {
            if (listener != null) {
                listener.OnSuccess();
            }
        } else {
            Toast toast = Toast.makeText(this.getContext(), "Wrong password", Toast.LENGTH_SHORT);
            toast.show();
            dismiss();
        }
    }
}

package no.obsavik.mobile.pos.ui.keyboardnumber;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog for typing a number (type 1 whole numbers, type 2 decimals) with up to three buttons,
 * whose names and actions the builder sets.
 */
public class KeyboardNumberPicker extends DialogFragment {

    /**
     * Only TYPE_DECIMAL is checked, so any other value gives a whole-number field.
     */
    public static final int TYPE_INTEGER = 1;
    public static final int TYPE_DECIMAL = 2;

    private int requestCode;
    private int type = TYPE_INTEGER;
    private boolean withConfirmButton;
    private boolean withCancelButton;
    private boolean withNeutralButton;
    private String confirmButtonName;
    private String cancelButtonName;
    private String neutralButtonName;
    private KeyboardNumberPickerHandler handler;
    private EditText input;

    public int getRequestCode() {
        return requestCode;
    }

    public String getInput() {
        // Returns an empty string before the dialog has been created.
        return input != null ? input.getText().toString() : "";
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is created anew each time the dialog is built and starts empty.
        input = new EditText(getActivity());
        input.setInputType(type == TYPE_DECIMAL
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(input);
        // A button appears only when its flag is set; setting a name alone adds nothing. Without a
        // handler, the button just closes the dialog.
        if (withConfirmButton) {
            builder.setPositiveButton(confirmButtonName, (d, w) -> {
                if (handler != null) handler.onConfirmAction(this, getInput());
            });
        }
        if (withCancelButton) {
            builder.setNegativeButton(cancelButtonName, (d, w) -> {
                if (handler != null) handler.onCancelAction(this, getInput());
            });
        }
        if (withNeutralButton) {
            builder.setNeutralButton(neutralButtonName, (d, w) -> {
                if (handler != null) handler.onNeutralAction(this, getInput());
            });
        }
        return builder.create();
    }

    public static class Builder {
        /**
         * Each setter changes this one picker, and create returns that same instance every time it
         * is called.
         */
        private final KeyboardNumberPicker picker = new KeyboardNumberPicker();

        public Builder(int requestCode) {
            picker.requestCode = requestCode;
        }

        public Builder setType(int type) {
            picker.type = type;
            return this;
        }

        public Builder setWithConfirmButton(boolean with) {
            picker.withConfirmButton = with;
            return this;
        }

        public Builder setWithCancelButton(boolean with) {
            picker.withCancelButton = with;
            return this;
        }

        public Builder setWithNeutralButton(boolean with) {
            picker.withNeutralButton = with;
            return this;
        }

        public Builder setConfirmButtonName(String name) {
            picker.confirmButtonName = name;
            return this;
        }

        public Builder setCancelButtonName(String name) {
            picker.cancelButtonName = name;
            return this;
        }

        public Builder setNeutralButtonName(String name) {
            picker.neutralButtonName = name;
            return this;
        }

        public Builder setHandler(KeyboardNumberPickerHandler handler) {
            picker.handler = handler;
            return this;
        }

        public KeyboardNumberPicker create() {
            return picker;
        }
    }
}

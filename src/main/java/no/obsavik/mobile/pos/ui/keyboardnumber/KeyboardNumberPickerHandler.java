package no.obsavik.mobile.pos.ui.keyboardnumber;

/**
 * What the number picker's three buttons do with the number typed.
 */
public interface KeyboardNumberPickerHandler {

    void onConfirmAction(KeyboardNumberPicker picker, String input);

    void onCancelAction(KeyboardNumberPicker picker, String input);

    void onNeutralAction(KeyboardNumberPicker picker, String input);
}

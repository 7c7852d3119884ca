package no.obsavik.mobile.pos.ui.keyboardnumber;

/**
 * What the number picker's three buttons do with the number typed; a button without an action
 * does nothing.
 */
public interface KeyboardNumberPickerHandler {

    /**
     * Empty defaults let an implementer override only the buttons it uses; input is the typed
     * text.
     */
    default void onConfirmAction(KeyboardNumberPicker picker, String input) {
    }

    default void onCancelAction(KeyboardNumberPicker picker, String input) {
    }

    default void onNeutralAction(KeyboardNumberPicker picker, String input) {
    }
}

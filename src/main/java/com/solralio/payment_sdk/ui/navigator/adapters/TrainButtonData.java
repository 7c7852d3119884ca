package com.solralio.payment_sdk.ui.navigator.adapters;

/**
 * One training chapter row: its title, its state (START or STARTED) and its button text.
 */
public class TrainButtonData {
    public String chapter;
    /**
     * Compared with TrainingFragment.START to decide whether the button is enabled.
     */
    public int rowState;
    public String buttonState;
}

/*
 * Shows a grid of the card terminals from the CardTerminalFactory singleton and reports
 * cancellation to an optional listener. The grid adapter receives this dialog, and setTerminal
 * records a chosen terminal. When the dialog is dismissed with no terminal recorded, the
 * listener's cancel callback fires. On screen layouts other than normal, the window is narrowed to
 * half the screen width. Each time the dialog starts, its window callback is wrapped by
 * UserInteractionInterceptor.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminal;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.ui.adapter.CardTerminalListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class CardTerminalChooseDialog extends DialogFragment {


    public interface CardTerminalChooseDialogListener {

        void onCardTerminalSelected(CardTerminal terminal);

        void onCardTerminalCanceled();

    }

    private CardTerminalChooseDialogListener listener;
    /**
     * Stays null until setTerminal is called; a non-null value is what keeps onDismiss from
     * reporting a cancel.
     */
    private CardTerminal terminal;


    /**
     * A dialog built with this constructor, including one the fragment framework recreates, has a
     * null listener, so it reports nothing.
     */
    public CardTerminalChooseDialog() {
    }

    public CardTerminalChooseDialog(CardTerminalChooseDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.card_terminal_choose_dialog, null);

        GridView grid = (GridView) view.findViewById(R.id.terminalsGrid);
        List<CardTerminal> terminals = CardTerminalFactory.getInstance().getCardTerminals();
        // Three or more terminals get three columns; with fewer, the column count from the layout
        // is kept.
        if (terminals.size() >= 3) {
            grid.setNumColumns(3);
        }
        CardTerminalListAdapter terminalAdapter = new CardTerminalListAdapter(getActivity(), 0, terminals);
        // The adapter is given this dialog so it can reach the dialog from its items.
        terminalAdapter.setDialog(this);
        grid.setAdapter(terminalAdapter);

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        //Special setup for tablet
        if (!Utilities.isScreenLayoutNormal()) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // For example, a screen 1600 pixels wide gives a window 800 pixels wide; the height
            // follows the content.
            int width = (int) (displayMetrics.widthPixels * 0.5);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Wrap dialog window for interruption detector
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Any dismissal without a recorded terminal counts as a cancel, whether it comes from the
        // back button, an outside touch or code.
        if (listener != null && terminal == null) {
            listener.onCardTerminalCanceled();
        }
    }

    /**
     * Must be called before the dialog is dismissed, or onDismiss reports a cancel for a
     * selection.
     */
    public void setTerminal(CardTerminal terminal) {
        this.terminal = terminal;
    }

    public CardTerminalChooseDialogListener getListener() {
        return listener;
    }
}

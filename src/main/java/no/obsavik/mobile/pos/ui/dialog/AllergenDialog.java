/*
 * Shows a grid of every Allergen value and writes the user's choice into MainActivity's allergen
 * list. Reset empties the list and submit replaces it with the adapter's selection. Both then
 * refresh the cart buttons, and in self-service mode the scan grid, before dismissing.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import java.util.Arrays;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Allergen;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.AllergenAdapter;

public class AllergenDialog extends DialogFragment {
    Button buttonReset;
    Button buttonSubmit;

    AllergenAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The context comes from the MainActivity instance rather than getActivity, and the
        // inflater is taken from it as a system service.
        Context context = MainActivity.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.allergen_dialog, null);
        ButterKnife.inject(this, dialogView);

        GridView allergenGrid = (GridView) dialogView.findViewById(R.id.allergensGrid);
        // The adapter lists all Allergen values and holds the current selection, which submit
        // later reads.
        adapter = new AllergenAdapter(context, Arrays.asList(Allergen.values()));
        allergenGrid.setAdapter(adapter);

        buttonReset.setOnClickListener(v -> {
            // Clears the list returned by getAllergens in place instead of replacing it.
            MainActivity.getInstance().getAllergens().clear();
            refresh();
            dismiss();
        });

        buttonSubmit.setOnClickListener(v -> {
            MainActivity.getInstance().setAllergens(adapter.getSelectedAllergens());
            refresh();
            dismiss();
        });

        builder.setView(dialogView);
        return builder.create();
    }

    private void refresh() {
        MainActivity.getInstance().getCartFragment().refreshCartButtonStates();

        // The scan grid is refreshed only in self-service mode and only when the scan fragment
        // exists and is added, so a detached fragment is left alone.
        if (MainActivity.getInstance().isInSelfServiceMode()
                && MainActivity.getInstance().getSelfServiceScanFragment() != null
                && MainActivity.getInstance().getSelfServiceScanFragment().isAdded()) {
            MainActivity.getInstance().getSelfServiceScanFragment().refreshGridView();
        }
    }
}

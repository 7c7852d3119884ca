/*
 * Shows printer admin settings: a barcode type spinner whose selected position is persisted as the
 * BARCODE_TYPE parameter through DbAPI.Parameters, and a button that opens a separate printers
 * configuration app. When that app is not installed, the button instead offers a dialog to get it.
 * ButterKnife binds the views in onViewCreated before the spinner is filled and configured.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.posprinters.domain.ObsavikPrintService;

public class AdminPrintersFragment extends Fragment {

    @InjectView(R.id.spinner_barcode) Spinner spinnerBarcodeType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_printers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // Spinner items come from the R.array.barcode_types string array, with separate layouts
        // for the closed spinner and its dropdown rows.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.barcode_types, R.layout.barcode_type_spinner);
        adapter2.setDropDownViewResource(R.layout.barcode_type_spinner_dropdown);
        spinnerBarcodeType.setAdapter(adapter2);

        // The stored value is a position in R.array.barcode_types, defaulting to 0, so reordering
        // that array changes what saved values select.
        int barcodeType = DbAPI.Parameters.getInt("BARCODE_TYPE", 0);
        spinnerBarcodeType.setSelection(barcodeType);
        spinnerBarcodeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection saves the position index i, not the item text.
                DbAPI.Parameters.putInt("BARCODE_TYPE", i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @OnClick(R.id.button_open_printers_app)
    public void onClickPrintersApp() {
        // In the dialog, Install calls PrintService.checkPrintersAppUpdate, and Cancel has no
        // listener, so it only closes the dialog.
        if (ObsavikPrintService.isPrintersAppInstalled(getActivity())) {
            ObsavikPrintService.openPrintersApp(getActivity());
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Printers Configuration app is not installed")
                    .setMessage("Do you want to install Obsavik Printers Configuration app now?")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Install", (dialog, which) -> {
                        PrintService.checkPrintersAppUpdate(getActivity());
                    }).show();
        }
    }
}

/*
 * Shows a grid of three table types built in code and reports the tapped one to a listener, then
 * closes. loadTypes builds the list and hands it to TableTypeAdapter, whose click callback
 * forwards the choice and dismisses. Long clicks are not consumed. The inflater and builder come
 * from MainActivity's static instance rather than the fragment's own activity.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.TableShape;
import no.obsavik.mobile.pos.data.TableType;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.TableTypeAdapter;

public class ChangeTableTypeDialog extends DialogFragment {

    GridView grid;
    TableTypeAdapter adapter;

    ChangeTableTypeDialogListener listener;

    /**
     * The listener is set only through this constructor. An instance made with the no-argument
     * constructor has no listener, so a tap only closes the dialog.
     */
    public ChangeTableTypeDialog(ChangeTableTypeDialogListener listener) {
        this.listener = listener;
    }

    public ChangeTableTypeDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        final LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.table_planner_change_type_dialog, null);

        grid = (GridView) dialogView.findViewById(R.id.types);

        loadTypes();

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.getInstance());
        dialogBuilder.setView(dialogView);
        return dialogBuilder.create();
    }

    private void loadTypes() {
        List<TableType> list = new ArrayList<>();

        // The three types differ in shape and size. Circle and square are 200 by 200 and seat 2 to
        // 4; the rectangle is 400 by 200 and seats 4 to 6.
        TableType tt1 = new TableType();
        tt1.setType(1);
        tt1.setShape(TableShape.CIRCLE.getValue());
        tt1.setWidth(200);
        tt1.setHeight(200);
        tt1.setMinParty(2);
        tt1.setMaxParty(4);
        list.add(tt1);

        TableType tt2 = new TableType();
        tt2.setType(2);
        tt2.setShape(TableShape.SQUARE.getValue());
        tt2.setWidth(200);
        tt2.setHeight(200);
        tt2.setMinParty(2);
        tt2.setMaxParty(4);
        list.add(tt2);

        TableType tt3 = new TableType();
        tt3.setType(3);
        tt3.setShape(TableShape.RECTANGLE.getValue());
        tt3.setWidth(400);
        tt3.setHeight(200);
        tt3.setMinParty(4);
        tt3.setMaxParty(6);
        list.add(tt3);


        adapter = new TableTypeAdapter(MainActivity.getInstance(), list, new TableTypeAdapter.TableTypeAdapterListener() {
            @Override
            public void onTableTypeClickListener(TableType tableType) {
                if (listener != null) {
                    listener.onSelect(tableType);
                }
                // Dismisses after notifying, whether or not a listener is present.
                ChangeTableTypeDialog.this.dismiss();
            }

            @Override
            public boolean onTableTypeLongClickListener(View view, TableType tableType) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });

        grid.setAdapter(adapter);

    }

    public interface ChangeTableTypeDialogListener {
        public void onSelect(TableType tableType);
    }

}

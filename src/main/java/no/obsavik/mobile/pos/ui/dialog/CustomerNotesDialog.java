package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.server.CustomerNoteSaveAsync;
import no.obsavik.mobile.pos.server.CustomerNotesLoadAsync;

/**
 * The notes kept on a customer: loaded from the back office, and a new one written and saved.
 */
public class CustomerNotesDialog extends DialogFragment {

    private Customer customer;
    private ProgressBar progressBar;
    private ArrayAdapter<CustomerNote> adapter;
    private EditText noteText;

    /**
     * The customer travels in the arguments bundle so it is still there when the fragment is
     * recreated.
     */
    public static CustomerNotesDialog show(FragmentManager fragmentManager, Customer customer) {
        CustomerNotesDialog dialog = new CustomerNotesDialog();
        Bundle args = new Bundle();
        args.putSerializable("ARG_CUSTOMER", customer);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "CustomerNotesDialog");
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments set by show; a dialog created another way has no arguments and
        // fails here.
        customer = (Customer) getArguments().getSerializable("ARG_CUSTOMER");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.customer_notes_dialog, null);
        progressBar = view.findViewById(R.id.progress);
        noteText = view.findViewById(R.id.note_text);
        ListView list = view.findViewById(R.id.notes_list);
        adapter = new ArrayAdapter<CustomerNote>(getActivity(), R.layout.simple_list, R.id.itemName, new ArrayList<>()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                CustomerNote note = getItem(position);
                ((TextView) row.findViewById(R.id.itemName)).setText(TextUtils.isEmpty(note.getTitle()) ? note.getText() : note.getTitle() + "\n" + note.getText());
                return row;
            }
        };
        list.setAdapter(adapter);

        // Loading starts each time the dialog is built.
        CustomerNotesLoadAsync load = new CustomerNotesLoadAsync();
        load.setCaller(this);
        load.execute(customer.getId());

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.customer_notes, customer.getName()))
                .setView(view)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.close, null)
                .create();
        // The save listener is set after show, replacing the builder's one, so a click saves
        // without dismissing the dialog.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> saveNote()));
        return dialog;
    }

    private void saveNote() {
        String text = noteText.getText().toString().trim();
        // Empty or whitespace-only notes are not saved.
        if (text.isEmpty()) {
            return;
        }
        CustomerNote note = new CustomerNote();
        note.setCustomerId(customer.getId());
        note.setText(text);
        note.setCreated(new Date());
        // The spinner stays visible until refresh hides it.
        progressBar.setVisibility(View.VISIBLE);
        CustomerNoteSaveAsync save = new CustomerNoteSaveAsync();
        save.setDialog(this);
        save.execute(note);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setupAdapter(List<CustomerNote> notes) {
        // A null list leaves the notes empty.
        adapter.clear();
        if (notes != null) {
            adapter.addAll(notes);
        }
    }

    /**
     * The saved note goes to the top of the list.
     */
    public void refresh(CustomerNote note) {
        // The field is cleared even when no note came back.
        progressBar.setVisibility(View.GONE);
        noteText.setText("");
        if (note != null) {
            adapter.insert(note, 0);
        }
    }
}

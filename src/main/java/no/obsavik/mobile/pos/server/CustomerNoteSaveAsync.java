package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.dialog.CustomerNotesDialog;

public class CustomerNoteSaveAsync extends AsyncTask<CustomerNote, Void, String> {

    private CustomerNotesDialog dialog;

    private CustomerNote note;

    public CustomerNoteSaveAsync(){

    }

    @Override
    protected String doInBackground(CustomerNote... params) {

        try {
            // Kept in a field so onPostExecute can pass the same note to the dialog even if the
            // upload failed.
            note = params[0];
            Server.getInstance().getCustomerService().uploadCustomerNote(note.getCustomerId(), note).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Without a dialog set through setDialog the result is dropped.
        if (dialog != null) {
            dialog.refresh(note);
        }
    }

    public void setDialog(CustomerNotesDialog dialog) {
        this.dialog = dialog;
    }
}

package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.CustomerNotesDialog;

public class CustomerNoteSaveAsync extends AsyncTask<CustomerNote, Void, String> {

    private CustomerNotesDialog dialog;

    private CustomerNote note;

    private boolean saved;

    public CustomerNoteSaveAsync(){

    }

    @Override
    protected String doInBackground(CustomerNote... params) {

        try {
            // Kept in a field so onPostExecute can pass the saved note to the dialog.
            note = params[0];
            saved = Server.getInstance().getCustomerService().uploadCustomerNote(note.getCustomerId(), note).execute().body() == Message.OK;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Without a dialog set through setDialog the result is dropped. A note that was not saved
        // stays typed in the dialog and the failure is shown.
        if (dialog != null) {
            if (saved) {
                dialog.refresh(note);
            } else {
                dialog.getProgressBar().setVisibility(View.GONE);
                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setDialog(CustomerNotesDialog dialog) {
        this.dialog = dialog;
    }
}

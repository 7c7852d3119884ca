/*
 * Lets the user pick a project for the cart's current order in an alert dialog. onCreateDialog
 * builds the dialog with a cancel button that changes nothing and a no-project button that sets
 * the order's project id to 0. onStart looks up the views, installs the row click handler and
 * fills the list from whatever setProjects stored earlier. A row click writes that project's id to
 * the order and dismisses, but only while both the cart and numpad fragments exist.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Project;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.ProjectListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class CustomerProjectsDialog extends DialogFragment {

    TextView noProjectsText;
    LinearLayout listHeader;
    ListView list;
    ProgressBar progressBar;
    /**
     * Supplied through setProjects before the dialog starts; onStart renders whatever it holds,
     * including null.
     */
    List<Project> projects;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.projects_dialog, null);
        builder.setView(view).setNegativeButton(R.string.cancel, (dialog, id) -> {
        });
        builder.setView(view).setPositiveButton(R.string.no_project, (dialog, id) -> {
                Cart cart = Cart.INSTANCE;
                // With no order in the cart the button just closes the dialog.
                if(cart.getOrder() != null){
                cart.getOrder().setProjectId(0);
             }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts in a loading state, with the empty text and header hidden, until refreshAdapter
        // decides which of them to show.
        progressBar = getDialog().findViewById(R.id.progress_bar_projects);
        progressBar.setVisibility(View.VISIBLE);

        noProjectsText = getDialog().findViewById(R.id.no_projects);
        noProjectsText.setVisibility(View.GONE);

        listHeader = getDialog().findViewById(R.id.project_list_header);
        listHeader.setVisibility(View.GONE);

        list = getDialog().findViewById(R.id.project_list);
        list.setOnItemClickListener((listView, view, position, id) -> {
            listView.setSelection(position);
            Project project = (Project) listView.getItemAtPosition(position);
            if (project != null) {
                // If either fragment is missing, the click changes nothing and the dialog stays
                // open.
                if (MainActivity.getInstance().getCartFragment() != null && MainActivity.getInstance().getNumpadScanFragment() != null) {
                    Cart cart = Cart.INSTANCE;
                    if (cart.getOrder() != null) {
                        cart.getOrder().setProjectId(project.getId());
                    }
                    getDialog().dismiss();
                }
            }
        });
        // Fills the list from the stored projects right after the views have been looked up.
        refreshAdapter(this.projects);
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());

    }

    /**
     * Relies on the view fields set in onStart, so calling it earlier finds them still null.
     */
    public void refreshAdapter(List<Project> projects) {
        progressBar.setVisibility(View.GONE);
        // A null or empty list both lead to the no-projects text with the header hidden.
        if (projects != null && projects.size() > 0) {
            noProjectsText.setVisibility(View.GONE);
            listHeader.setVisibility(View.VISIBLE);
            ProjectListAdapter listAdapter = new ProjectListAdapter(MainActivity.getInstance(), 0, projects);
            ListView list = getDialog().findViewById(R.id.project_list);
            list.setAdapter(listAdapter);
        } else {
            noProjectsText.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.GONE);
        }
    }

    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }
}

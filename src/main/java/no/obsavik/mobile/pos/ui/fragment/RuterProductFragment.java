/*
 * Shows one step of a stepper dialog where the user picks a product from a list fetched from the
 * server, using the type and zone selection the dialog already holds. The view is inflated with
 * only Cancel wired. loadData then requests the products asynchronously, and only its response
 * wires Back and Next, fills the spinner behind a placeholder entry and swaps the progress view
 * for the product view. Next checks the choice with isValid, stores a selection on the parent and
 * moves to step 4; Back clears the selection and returns to step 2; any load failure goes through
 * onError.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.data.ruter.RuterProduct;
import no.obsavik.mobile.pos.data.ruter.RuterProductSelection;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.dialog.RuterStepperDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RuterProductFragment extends Fragment {

    View progressHolder;

    View productHolder;

    SmartMaterialSpinner<RuterProduct> productSpinner;

    Button btnBack;

    Button btnNext;

    Button btnCancel;

    /**
     * Supplies the type and zone selection, receives the chosen product and switches the steps.
     */
    RuterStepperDialog parent;

    /**
     * For the system's re-creation: such a page has no parent and shows nothing, and the
     * re-created dialog's onStart replaces it with step 1.
     */
    public RuterProductFragment() {
    }

    public RuterProductFragment(final RuterStepperDialog parent) {
        this.parent = parent;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (parent == null) {
            return null;
        }
        final View view = inflater.inflate(R.layout.ruter_step_products_fragment, container, false);
        ButterKnife.inject(this, view);

        btnCancel.setOnClickListener(view1 -> parent.closeDialog());

        // Back and Next have no listeners until the request answers, so they do nothing while the
        // progress view is shown.
        loadData();

        return view;
    }

    public void loadData() {
        try {
            // enqueue returns at once and the callbacks run later. The catch only covers failures
            // while the call is built or queued, not failures of the request itself.
            Server.getInstance().getRuterService().getProducts(parent.getType(), parent.getZoneSelection()).enqueue(new Callback<List<RuterProduct>>() {
                @Override
                public void onResponse(final Call<List<RuterProduct>> call, final Response<List<RuterProduct>> response) {
                    btnNext.setOnClickListener(view -> {
                        if (isValid()) {
                            RuterProductSelection selection = new RuterProductSelection();
                            selection.setProductId(((RuterProduct) productSpinner.getSelectedItem()).getId());
                            selection.setProductName(((RuterProduct) productSpinner.getSelectedItem()).getName());
                            selection.setZoneSelection(parent.getZoneSelection());

                            parent.setProductSelection(selection);
                            parent.switchFragment(4);
                        }
                    });

                    btnBack.setOnClickListener(view -> {
                        parent.setProductSelection(null);
                        parent.switchFragment(2);
                    });

                    // A response without a body, which includes any unsuccessful HTTP status, is
                    // handled as an error after the buttons have already been wired.
                    List<RuterProduct> products = response.body();
                    if (products == null) {
                        onError(new Exception("Products are empty"));
                        return;
                    }

                    // A placeholder with id "-1" is put at index 0 as the list's first entry;
                    // isValid rejects it, so Next only proceeds on a real product.
                    RuterProduct header = new RuterProduct();
                    header.setId("-1");
                    header.setName("Please select");
                    products.add(0, header);

                    productSpinner.setItem(products);

                    progressHolder.setVisibility(View.GONE);
                    productHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(final Call<List<RuterProduct>> call, final Throwable t) {
                    L.e(t);
                    onError(t);
                }
            });
        }
        catch (final Exception e) {
            onError(e);
        }
    }

    /**
     * Shows the message and closes the whole dialog, so every load failure ends the wizard; one
     * that ends after this page is gone (dialog cancelled, screen re-created) closes nothing.
     */
    public void onError(final Throwable t) {
        if (!isAdded()) {
            return;
        }
        Toast.makeText(ObsavikPOSApplication.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
        parent.closeDialog();
    }

    public boolean isValid() {
        // Fails when nothing is selected or the placeholder is selected; the toast tells the user,
        // and Next stays on this step.
        if (productSpinner.getSelectedItem() == null || ((RuterProduct) productSpinner.getSelectedItem()).getId().equals("-1")) {
            Toast.makeText(ObsavikPOSApplication.getContext(), "Please select product", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}

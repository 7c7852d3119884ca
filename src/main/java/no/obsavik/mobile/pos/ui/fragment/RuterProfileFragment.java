/*
 * Shows the profile step of the stepper dialog. It loads the profiles for the type and product
 * chosen earlier, lists them with per-profile counts, and asks the server for a checkout price
 * when the adapter reports a change. loadData runs from onCreateView and, once a reply comes in,
 * wires Back and OK and fills the list. loadCheckout sends the selection to the parent and shows
 * the returned price, and OK passes the latest checkout to the parent and confirms. Any failure
 * goes through onError.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.ruter.RuterCheckout;
import no.obsavik.mobile.pos.data.ruter.RuterDetail;
import no.obsavik.mobile.pos.data.ruter.RuterProfile;
import no.obsavik.mobile.pos.data.ruter.RuterProfileSelection;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.RuterProfileListAdapter;
import no.obsavik.mobile.pos.ui.dialog.RuterStepperDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RuterProfileFragment extends Fragment {
  @InjectView(R.id.fragment_progress) View progressHolder;
  @InjectView(R.id.profile_holder) View profileHolder;

  @InjectView(R.id.profile_list) ListView lvProfiles;
  @InjectView(R.id.total) EditText etTotal;

  @InjectView(R.id.button_back) Button btnBack;
  @InjectView(R.id.button_ok) Button btnOk;
  @InjectView(R.id.button_cancel) Button btnCancel;

  /**
   * Profiles from the last successful load; loadCheckout looks names up here by id.
   */
  List<RuterProfile> profiles;
  RuterProfileListAdapter adapter;
  /**
   * The latest checkout reply that was still current when it arrived.
   */
  RuterCheckout checkout;
  /**
   * Counts checkout requests so that only the newest request's reply is applied; see loadCheckout.
   */
  int checkoutRequest;

  /**
   * The owning dialog, which holds the choices of every step; null only when the system re-created
   * this page.
   */
  RuterStepperDialog parent;

  /**
   * For the system's re-creation: such a page has no parent and shows nothing, and the re-created
   * dialog's onStart replaces it with step 1.
   */
  public RuterProfileFragment() {
  }

  public RuterProfileFragment(RuterStepperDialog parent) {
    this.parent = parent;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    if (parent == null) {
      return null;
    }
    View root = inflater.inflate(R.layout.ruter_step_profiles_fragment, container, false);
    ButterKnife.inject(this, root);

    btnCancel.setOnClickListener(v -> {
      parent.closeDialog();
    });

    // Shows zero until the first checkout reply sets the real price.
    etTotal.setText(Decimal.ZERO.toString());

    loadData();

    return root;
  }

  /**
   * Fetches profiles for the parent's type and product selection; the result arrives on Retrofit's
   * callback. Back and OK get their listeners only once a reply comes in, so until then only
   * Cancel acts.
   */
  public void loadData() {
    try {
      Server.getInstance().getRuterService().getProfiles(parent.getType(), parent.getProductSelection())
          .enqueue(new Callback<List<RuterProfile>>() {
            @Override
            public void onResponse(Call<List<RuterProfile>> call, Response<List<RuterProfile>> response) {
              btnOk.setOnClickListener(v -> {
                if (isValid()) {
                  parent.setCheckout(checkout);
                  parent.confirm();
                }
              });

              btnBack.setOnClickListener(v -> {
                parent.switchFragment(3);
              });

              // Retrofit also gives a null body for an unsuccessful HTTP status, so that case ends
              // here too.
              profiles = response.body();
              if (profiles == null) {
                onError(new Exception("Profiles are empty"));
                return;
              }

              // The lambda lets the adapter trigger loadCheckout, so the price is fetched again
              // whenever the adapter calls it.
              adapter = new RuterProfileListAdapter(MainActivity.getInstance(), 0, profiles, () -> loadCheckout());

              if (lvProfiles != null) lvProfiles.setAdapter(adapter);

              // Swap the progress view for the list only after the adapter is set.
              progressHolder.setVisibility(View.GONE);
              profileHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<List<RuterProfile>> call, Throwable t) {
              L.e(t);
              onError(t);
            }
          });
    } catch (Exception ex) {
      // Exceptions thrown while building or enqueuing the call are handled like a failed request.
      onError(ex);
    }
  }

  /**
   * Builds a RuterProfileSelection from the adapter's selected counts, stores it on the parent and
   * asks the server for the matching checkout. Does nothing before the list has loaded, because
   * adapter is still null then.
   */
  public void loadCheckout() {
    if (adapter != null && adapter.getSelectedProfiles() != null) {
      List<RuterDetail> details = new ArrayList<>();
      for (String profileId : adapter.getSelectedProfiles().keySet()) {
        // The name comes from a linear scan of the loaded profiles. It stays empty if no id
        // matches, and the last match wins if ids repeat.
        String profileName = "";
        for (RuterProfile profile : profiles) {
          if (profile.getId().equals(profileId))
            profileName = profile.getName();
        }

        RuterDetail detail = new RuterDetail();
        detail.setProfileId(profileId);
        detail.setProfileName(profileName);
        // Counts are keyed by profile id, so each profile appears at most once in details.
        detail.setQuantity(adapter.getSelectedProfiles().get(profileId).toInteger());
        details.add(detail);
      }
      RuterProfileSelection selection = new RuterProfileSelection();
      selection.setProductSelection(parent.getProductSelection());
      selection.setDetails(details);
      // Stored before the request so that the reply can attach this same selection to its
      // checkout.
      parent.setProfileSelection(selection);

      // Each call takes a new number. If selection A sends request 1 and selection B sends request
      // 2, and request 1 replies last, the checks in both callbacks drop its reply, so the total
      // never shows an outdated price.
      final int request = ++checkoutRequest;
      try {
        Server.getInstance().getRuterService().getCheckout(parent.getType(), selection)
            .enqueue(new Callback<RuterCheckout>() {
              @Override
              public void onResponse(Call<RuterCheckout> call, Response<RuterCheckout> response) {
                if (request != checkoutRequest) return;
                checkout = response.body();

                if (checkout == null) {
                  onError(new Exception("Checkout are empty"));
                  return;
                }
                // Attaching the selection means the checkout handed over on OK carries the chosen
                // profiles and counts.
                checkout.setProfileSelection(parent.getProfileSelection());
                etTotal.setText(Decimal.make(checkout.getPrice()).toString());
              }

              @Override
              public void onFailure(Call<RuterCheckout> call, Throwable t) {
                if (request != checkoutRequest) return;
                L.e(t);
                onError(t);
              }
            });
      } catch (Exception e) {
        onError(e);
      }
    }
  }

  /**
   * Any error shows its message and closes the whole stepper dialog, not just this step; one that
   * ends after this page is gone (dialog cancelled, screen re-created) closes nothing.
   */
  public void onError(Throwable e) {
    if (!isAdded()) {
      return;
    }
    Toast.makeText(ObsavikPOSApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    parent.closeDialog();
  }

  public boolean isValid() {
    return true;
  }

  public interface RuterProfileSelectionListener {
    void onUpdate();
  }
}

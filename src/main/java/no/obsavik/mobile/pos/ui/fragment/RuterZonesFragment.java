/*
 * Shows the zone step of the stepper: it loads the zones for the chosen type and offers them in
 * from, to and via spinners. loadData runs from onCreateView, and its reply fills all three
 * spinners with one list headed by a placeholder and wires Back and Next. Next checks from and to
 * through isValid, stores a RuterZoneSelection on the parent and moves to step 3. Back clears that
 * selection and returns to step 1. Any load failure goes through onError, which closes the dialog.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.data.ruter.RuterZone;
import no.obsavik.mobile.pos.data.ruter.RuterZoneSelection;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.dialog.RuterStepperDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RuterZonesFragment extends Fragment {
  @InjectView(R.id.fragment_progress) View progressHolder;
  @InjectView(R.id.zones_form_holder) View zonesHolder;
  @InjectView(R.id.zone_from) SmartMaterialSpinner<RuterZone> fromZone;
  @InjectView(R.id.zone_to) SmartMaterialSpinner<RuterZone> toZone;
  @InjectView(R.id.zone_via) SmartMaterialSpinner<RuterZone> viaZone;

  @InjectView(R.id.button_back) Button btnBack;
  @InjectView(R.id.button_next) Button btnNext;
  @InjectView(R.id.button_cancel) Button btnCancel;

  /**
   * Owning dialog that holds the chosen type and zones; null only on a page the system re-created.
   */
  RuterStepperDialog parent;

  /**
   * For the system's re-creation: such a page has no parent and shows nothing, and the re-created
   * dialog's onStart replaces it with step 1.
   */
  public RuterZonesFragment() {
  }

  public RuterZonesFragment(RuterStepperDialog parent) {
    this.parent = parent;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    if (parent == null) {
      return null;
    }
    View root = inflater.inflate(R.layout.ruter_step_zones_fragment, container, false);
    ButterKnife.inject(this, root);

    btnCancel.setOnClickListener(v -> {
      parent.closeDialog();
    });

    loadData();

    return root;
  }

  /**
   * Requests zones for the parent's type. Back and Next get their listeners only when a reply
   * arrives, so until then only Cancel responds.
   */
  public void loadData() {
    try {
      Server.getInstance().getRuterService().getZones(parent.getType()).enqueue(new Callback<List<RuterZone>>() {
        @Override
        public void onResponse(Call<List<RuterZone>> call, Response<List<RuterZone>> response) {
          btnNext.setOnClickListener(v -> {
            if (isValid()) {
              RuterZoneSelection zoneSelection = new RuterZoneSelection();
              // getSelectedItem returns Object, hence the casts. isValid has already ruled out
              // null and the placeholder for from and to.
              zoneSelection.setFromZoneId(((RuterZone) fromZone.getSelectedItem()).getId());
              zoneSelection.setFromZoneName(((RuterZone) fromZone.getSelectedItem()).getName());

              zoneSelection.setToZoneId(((RuterZone) toZone.getSelectedItem()).getId());
              zoneSelection.setToZoneName(((RuterZone) toZone.getSelectedItem()).getName());

              // Via is optional: when nothing or the placeholder is chosen, the via fields are
              // left unset.
              if (viaZone.getSelectedItem() != null && !((RuterZone) viaZone.getSelectedItem()).getId().equals("-1")) {
                zoneSelection.setViaZoneId(((RuterZone) viaZone.getSelectedItem()).getId());
                zoneSelection.setViaZoneName(((RuterZone) viaZone.getSelectedItem()).getName());
              }

              parent.setZoneSelection(zoneSelection);
              parent.switchFragment(3);
            }
          });

          btnBack.setOnClickListener(v -> {
            // Going back drops the stored zones, so the parent holds none until Next is pressed
            // again.
            parent.setZoneSelection(null);
            parent.switchFragment(1);
          });

          List<RuterZone> zones = response.body();
          // Retrofit also gives a null body for an unsuccessful HTTP status, so that case ends
          // here as well.
          if (zones == null) {
            onError(new Exception("Zones are empty"));
            return;
          }
          // placeholder entry with id "-1" stands for "no zone selected"
          RuterZone emptyZone = new RuterZone();
          emptyZone.setId("-1");
          emptyZone.setName("Please select");

          // All three spinners share this one list, with the placeholder at index 0.
          zones.add(0, emptyZone);
          fromZone.setItem(zones);
          toZone.setItem(zones);
          viaZone.setItem(zones);

          progressHolder.setVisibility(View.GONE);
          zonesHolder.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(Call<List<RuterZone>> call, Throwable t) {
          L.e(t);
          onError(t);
        }
      });
    } catch (Exception ex) {
      // Exceptions thrown while building or enqueuing the call are reported the same way as a
      // failed request.
      onError(ex);
    }
  }

  public void onError(Throwable e) {
    // A load that ends after this page is gone (dialog cancelled, screen re-created) closes nothing.
    if (!isAdded()) {
      return;
    }
    Toast.makeText(ObsavikPOSApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    parent.closeDialog();
  }

  /**
   * Requires from and to to be real zones, neither null nor the placeholder, and toasts which one
   * is missing. From is checked first, so only one message shows at a time. Via is not checked.
   */
  public boolean isValid() {
    if (fromZone.getSelectedItem() == null || ((RuterZone) fromZone.getSelectedItem()).getId().equals("-1")) {
      Toast.makeText(ObsavikPOSApplication.getContext(), "Please select from zone", Toast.LENGTH_SHORT).show();
      return false;
    }
    if (toZone.getSelectedItem() == null || ((RuterZone) toZone.getSelectedItem()).getId().equals("-1")) {
      Toast.makeText(ObsavikPOSApplication.getContext(), "Please select to zone", Toast.LENGTH_SHORT).show();
      return false;
    }

    return true;
  }
}

/*
 * Shows the type step of the stepper, where the user picks a paper or an ultralight type. Each
 * type button writes its type to the parent dialog, resets the parent's checkout and moves the
 * orange highlight to itself. Next goes to step 2 only once a type is set, and Cancel closes the
 * dialog. On each view creation the highlight is rebuilt from the parent's stored type, so coming
 * back to this step shows the earlier choice.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.data.ruter.RuterCheckout;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.RuterStepperDialog;

import org.apache.commons.lang3.StringUtils;

public class RuterTypeFragment extends Fragment {
  @InjectView(R.id.button_next) Button btnNext;
  @InjectView(R.id.button_cancel) Button btnCancel;

  @InjectView(R.id.btn_ticket_paper) Button btnTypePaper;
  @InjectView(R.id.btn_ticket_ultralight) Button btnTypeUltralight;

  /**
   * Owning dialog that holds the chosen type; null only for a page the system re-created.
   */
  RuterStepperDialog parent;

  /**
   * For the system's re-creation: such a page has no parent and shows nothing, and the re-created
   * dialog's onStart replaces it with step 1.
   */
  public RuterTypeFragment() {
  }

  public RuterTypeFragment(RuterStepperDialog parent) {
    this.parent = parent;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    if (parent == null) {
      return null;
    }
    View root = inflater.inflate(R.layout.ruter_step_type_fragment, container, false);
    ButterKnife.inject(this, root);

    btnNext.setOnClickListener(v -> {
      // isBlank also catches a null type, so Next is refused until a type button has been tapped
      // or a type was stored earlier.
      if (StringUtils.isBlank(parent.getType())) {
        Toast.makeText(ObsavikPOSApplication.getContext(), "Please select type", Toast.LENGTH_SHORT).show();
        return;
      }
      parent.switchFragment(2);
    });

    btnCancel.setOnClickListener(v -> {
      parent.closeDialog();
    });

    final Drawable orangeBg = ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.btn_orange_with_border);
    final Drawable whiteBg = ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.btn_white_with_border);

    btnTypePaper.setOnClickListener((v) -> {
      parent.setType("paper");
      // A new, empty checkout replaces any earlier one, so a price worked out for the other type
      // is not carried forward.
      parent.setCheckout(new RuterCheckout());

      btnTypePaper.setBackground(orangeBg);
      btnTypeUltralight.setBackground(whiteBg);
    });

    btnTypeUltralight.setOnClickListener((v) -> {
      parent.setType("ultralight");
      parent.setCheckout(new RuterCheckout());

      btnTypePaper.setBackground(whiteBg);
      btnTypeUltralight.setBackground(orangeBg);
    });

    // trimToEmpty turns a null type into an empty string, so with no choice made yet both buttons
    // start white.
    btnTypePaper.setBackground((StringUtils.trimToEmpty(parent.getType()).equals("paper")) ? orangeBg : whiteBg);
    btnTypeUltralight.setBackground((StringUtils.trimToEmpty(parent.getType()).equals("ultralight")) ? orangeBg : whiteBg);

    return root;
  }
}

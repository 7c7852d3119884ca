package no.obsavik.mobile.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.BindException;

import no.obsavik.mobile.backoffice.BackOfficeServer;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.db.DbAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Licence onboarding: the key is asked for in groups of five and checked against the APOS
 * service of each environment in the shipped config (127.0.0.1:8089, the back-office stand-in,
 * whose licence check always refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    private BackOfficeServer backOffice;

    @Before
    public void startBackOffice() throws Exception {
        backOffice = BackOfficeServer.fromFile(BackOfficeServer.DEFAULT_SEED);
        try {
            backOffice.start(BackOfficeServer.DEFAULT_PORT);
        } catch (BindException e) {
            // another stand-in already serves the port; it refuses the same way
            backOffice = null;
        }
    }

    @After
    public void stopBackOffice() throws Exception {
        if (backOffice != null) {
            backOffice.stop();
        }
    }

    @Test
    public void aKeyIsGroupedInFivesAndARefusedKeyIsNotStored() throws Exception {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        TextInputEditText input = activity.findViewById(R.id.licenseInput);
        TextInputLayout layout = activity.findViewById(R.id.licenseInputLayout);

        activity.findViewById(R.id.activateButton).performClick();
        assertEquals("Please enter your license key", String.valueOf(layout.getError()));

        input.setText("abcde-fghij12");
        assertEquals("ABCDE-FGHIJ-12", input.getText().toString());

        layout.setError(null);
        activity.findViewById(R.id.activateButton).performClick();
        for (int i = 0; i < 500 && layout.getError() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("Invalid license key. Please check and try again.", String.valueOf(layout.getError()));
        assertNull(DbAPI.Parameters.getString("LICENSE"));
        assertNull(DbAPI.Parameters.getString("BASE_URL"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}

package com.solralio.payment_sdk.ui.displayconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.solralio.payment_sdk.CommerceListenerAdapter;
import com.solralio.payment_sdk.PaymentDeviceState;
import com.solralio.payment_sdk.PaymentSdk;
import com.solralio.payment_sdk.PsdkDeviceInformation;
import com.solralio.payment_sdk.R;
import com.solralio.payment_sdk.databinding.PsdkDeviceInformationRowBinding;
import com.solralio.payment_sdk.ui.PsdkConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device information screen: the connected device's details become the rows it shows, also
 * in the configuration activity that the SDK starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PsdkDisplayConfigurationViewModelTest {

    /**
     * Only the serial number varies between calls; the other fields are fixed values that the rows
     * are checked against.
     */
    private static PsdkDeviceInformation device(String serialNumber) {
        return new PsdkDeviceInformation("tcpip", "127.0.0.1", "", "", serialNumber, "P400",
                Boolean.TRUE, "NEXO", "PayApp", "1.2.3", "*", PaymentDeviceState.CONNECTED, false,
                new ArrayList<>(), "", new ArrayList<>(), 0);
    }

    /**
     * Finds a row by its title string resource and fails when none matches.
     */
    private static String valueOf(ArrayList<PsdkDeviceInformationRow> rows, int titleKey) {
        for (PsdkDeviceInformationRow row : rows) {
            if (row.getTitleKey() == titleKey) return row.getValue().get();
        }
        throw new AssertionError("no row " + titleKey);
    }

    @Test
    public void deviceInformationBecomesRows() {
        PsdkDisplayConfigurationViewModel viewModel =
                new PsdkDisplayConfigurationViewModel(RuntimeEnvironment.getApplication());

        viewModel.setDeviceInformation(device("SN-1"));
        // Rows are published through the main looper, so it is idled before reading them.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<PsdkDeviceInformationRow> rows = viewModel.getDeviceInfoList().getValue();
        // The device becomes exactly 10 rows, fewer than its constructor fields.
        assertEquals(10, rows.size());
        assertEquals("tcpip", valueOf(rows, R.string.connection_type));
        assertEquals("127.0.0.1", valueOf(rows, R.string.address));
        assertEquals("SN-1", valueOf(rows, R.string.serial_number));
        assertEquals("NEXO", valueOf(rows, R.string.payment_protocol));
        // Boolean.TRUE is shown as the text "true".
        assertEquals("true", valueOf(rows, R.string.has_navigator));
    }

    @Test
    public void forgettingTheDeviceClearsTheRows() {
        PsdkDisplayConfigurationViewModel viewModel =
                new PsdkDisplayConfigurationViewModel(RuntimeEnvironment.getApplication());
        viewModel.setDeviceInformation(device("SN-1"));
        shadowOf(Looper.getMainLooper()).idle();

        // A null device leaves an empty list, not a null value.
        viewModel.setDeviceInformation(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(viewModel.getDeviceInfoList().getValue().isEmpty());
    }

    @Test
    public void rowLayoutIsBoundToItsRow() {
        // Inflated without a parent, so the binding is attached by hand below.
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.psdk_device_information_row, null, false);
        PsdkDeviceInformationRowBinding binding = DataBindingUtil.bind(view);
        PsdkDeviceInformationRow row = new PsdkDeviceInformationRow(R.string.serial_number);
        // Resolves the title resource to text, which is "Serial number" in the check below.
        row.prepareTitleValue(view.getContext());
        row.setValue("SN-1");

        binding.setDeviceInfo(row);
        // Applies the binding now instead of on the next frame, so the views can be read straight
        // away.
        binding.executePendingBindings();

        assertEquals("Serial number", ((TextView) view.findViewById(R.id.psdk_device_info_title)).getText().toString());
        assertEquals("SN-1", ((TextView) view.findViewById(R.id.psdk_device_info_value)).getText().toString());
        assertFalse(binding.hasPendingBindings());
    }

    @Test
    public void configurationActivityShowsTheDeviceOfTheSdkThatStartsIt() throws InterruptedException {
        PaymentSdk sdk = PaymentSdk.create(RuntimeEnvironment.getApplication());
        HashMap<String, String> values = new HashMap<>();
        values.put(PsdkDeviceInformation.DEVICE_CONNECTION_TYPE_KEY, "tcpip");
        values.put(PsdkDeviceInformation.DEVICE_ADDRESS_KEY, "127.0.0.1");
        CommerceListenerAdapter listener = new CommerceListenerAdapter();
        sdk.initializeFromValues(listener, values);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        // The configuration screen is started from the app's activity; its intent is taken from
        // Robolectric and the activity is built from it.
        sdk.displayConfiguration(listener, app);
        Intent started = shadowOf(app).getNextStartedActivity();
        PsdkConfigurationActivity screen = Robolectric.buildActivity(PsdkConfigurationActivity.class, started).setup().get();
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.psdk_configuration_container);
        // The view model is taken from the shown fragment's scope, so the test reads the rows that
        // the screen fills.
        PsdkDisplayConfigurationViewModel model = new ViewModelProvider(shown).get(PsdkDisplayConfigurationViewModel.class);
        // Rows arrive asynchronously, so this polls up to 500 × 10 ms = 5 s and idles the main
        // looper each round.
        for (int i = 0; i < 500 && model.getDeviceInfoList().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(sdk, model.getPaymentSdk());
        assertEquals("127.0.0.1", valueOf(model.getDeviceInfoList().getValue(), R.string.address));
        // The device info text is visible once the device's rows are shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.psdk_device_info_text).getVisibility());
    }
}

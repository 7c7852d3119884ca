/*
 * Keeps a list of titled device-information rows in LiveData, so the list survives view
 * recreation, and refreshes it from a payment SDK query. fetchDeviceInfo reads the device
 * information on a background thread and hands it to setDeviceInformation. setDeviceInformation
 * stores it and calls updateDeviceInfo, which builds or refills the rows. Rows are matched to
 * their values by string resource ID. The list is republished only when a row value reports a
 * change or the rows are being cleared, and the same list instance is reused and mutated between
 * updates.
 */
package com.solralio.payment_sdk.ui.displayconfiguration;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solralio.payment_sdk.PsdkDeviceInformation;
import com.solralio.payment_sdk.R;

import java.util.ArrayList;

/**
 * Implement view model to provide data that need to be permanent after recreating the view.
 * Also implement method to ask model for new data.
 */
public class PsdkDisplayConfigurationViewModel extends PsdkBaseViewModel
{
    /**
     * Holds the rows shown to the view. updateDeviceInfo mutates its current value in place and
     * reposts it, so observers receive the same list object each time.
     */
    private final MutableLiveData<ArrayList<PsdkDeviceInformationRow>> mDeviceInfo;
    /**
     * Last device information received. It is null until the first fetch completes, or after null
     * is passed in, which empties the published rows.
     */
    private PsdkDeviceInformation mPsdkDeviceInformation;
    
    /**
     * Each constant is a string resource ID. It is used both as a row's title and as the key that
     * updateDeviceInfo compares with == to pick which field fills that row.
     */
    private static final int SDK_VERSION = R.string.sdk_version;
    private static final int CONNECTION_TYPE = R.string.connection_type;
    private static final int ADDRESS = R.string.address;
    private static final int SERIAL_NUMBER = R.string.serial_number;
    private static final int MODEL = R.string.model;
    private static final int HAS_NAVIGATOR = R.string.has_navigator;
    private static final int PAYMENT_PROTOCOL = R.string.payment_protocol;
    private static final int PAYMENT_APP_NAME = R.string.payment_app_name;
    private static final int PAYMENT_APP_VERSION = R.string.payment_app_version;
    private static final int LOGICAL_DEVICE_ID = R.string.logical_device_id;
    
    public PsdkDisplayConfigurationViewModel(Application application)
    {
        super(application);
        this.mDeviceInfo = new MutableLiveData<>();
    }
    
    public LiveData<ArrayList<PsdkDeviceInformationRow>> getDeviceInfoList()
    {
        return this.mDeviceInfo;
    }
    
    public PsdkDeviceInformation getDeviceInformation()
    {
        return this.mPsdkDeviceInformation;
    }
    
    /**
     * The anonymous task keeps an implicit reference to this view model until it finishes, which
     * these lint suppressions silence.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchDeviceInfo()
    {
        // Fetches the device information off the main thread and applies it when done.
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, PsdkDeviceInformation>
                getFacility = new AsyncTask<Void, Void, PsdkDeviceInformation>()
        {
            @Override
            protected PsdkDeviceInformation doInBackground(Void... voids)
            {
                // Runs on a background thread; getPaymentSdk is inherited from the base view
                // model.
                return getPaymentSdk().getDeviceInformation();
            }
            
            @Override
            protected void onPostExecute(PsdkDeviceInformation deviceInformation)
            {
                // onPostExecute runs on the main thread, so the row update starts there.
                setDeviceInformation(deviceInformation);
            }
        };
        // Each call starts a new task and applies its own result when done.
        getFacility.execute();
    }
    
    /**
     * Stores the information and immediately recomputes the rows; passing null clears any
     * published rows.
     */
    public void setDeviceInformation(PsdkDeviceInformation deviceInformation)
    {
        this.mPsdkDeviceInformation = deviceInformation;
        updateDeviceInfo();
    }
    
    private ArrayList<PsdkDeviceInformationRow> createInformationRows()
    {
        // Ten rows, one per title constant. The add order below is the display order, so
        // reordering these lines reorders the screen.
        final int ROWS_COUNT = 10;
        ArrayList<PsdkDeviceInformationRow>
                rows = new ArrayList<>(ROWS_COUNT);
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.CONNECTION_TYPE));
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.PAYMENT_PROTOCOL));
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.ADDRESS));
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.SERIAL_NUMBER));
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.MODEL));
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.PAYMENT_APP_NAME));
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.PAYMENT_APP_VERSION));
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.LOGICAL_DEVICE_ID));
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.SDK_VERSION));
        rows.add(new PsdkDeviceInformationRow(PsdkDisplayConfigurationViewModel.HAS_NAVIGATOR));
        return rows;
    }
    
    private void updateDeviceInfo()
    {
        // Reuses the list already published; the value is null only before the first post.
        ArrayList<PsdkDeviceInformationRow> rows = this.mDeviceInfo.getValue();
        if (rows == null)
        {
            rows = new ArrayList<>(10);
        }
        
        boolean alive = false;
        boolean update = false;
        // With no information, the list is republished only when rows exist, so they are cleared
        // below; an already empty list is not reposted.
        if (this.mPsdkDeviceInformation == null)
        {
            update = !rows.isEmpty();
        } else
        {
            // Rows are built once, and later calls refill the same row objects.
            if (rows.isEmpty())
            {
                rows = createInformationRows();
            }
            
            for (PsdkDeviceInformationRow row : rows)
            {
                if (row.getTitleKey() == PsdkDisplayConfigurationViewModel.CONNECTION_TYPE)
                {
                    // Equivalent to update = update || setValue(...). Once any row's setValue
                    // returns true, update stays true for the rest of the loop. For example, if
                    // only the model row returns true, update turns true there and later false
                    // results leave it true.
                    if (!row.setValue(this.mPsdkDeviceInformation.getConnectionType()) && !update)
                    {
                        update = false;
                    } else
                    {
                        update = true;
                    }
                } else if (row.getTitleKey() == PsdkDisplayConfigurationViewModel.ADDRESS)
                {
                    if (!row.setValue(this.mPsdkDeviceInformation.getAddress()) && !update)
                    {
                        update = false;
                    } else
                    {
                        update = true;
                    }
                } else if (row.getTitleKey() == PsdkDisplayConfigurationViewModel.SERIAL_NUMBER)
                {
                    if (!row.setValue(this.mPsdkDeviceInformation.getSerialNumber()) && !update)
                    {
                        update = false;
                    } else
                    {
                        update = true;
                    }
                } else if (row.getTitleKey() == PsdkDisplayConfigurationViewModel.MODEL)
                {
                    if (!row.setValue(this.mPsdkDeviceInformation.getModel()) && !update)
                    {
                        update = false;
                    } else
                    {
                        update = true;
                    }
                } else if (row.getTitleKey() == PsdkDisplayConfigurationViewModel.HAS_NAVIGATOR)
                {
                    // A null or false flag becomes an empty string and only a true flag shows
                    // "true", so null and false display the same.
                    String hasNavigator = Boolean.TRUE.equals(this.mPsdkDeviceInformation.getHasNavigator()) ? "true" : "";
                    if (!row.setValue(hasNavigator) && !update)
                    {
                        update = false;
                    } else
                    {
                        update = true;
                    }
                } else if (row.getTitleKey() == PsdkDisplayConfigurationViewModel.PAYMENT_PROTOCOL)
                {
                    if (!row.setValue(this.mPsdkDeviceInformation.getPaymentProtocol()) && !update)
                    {
                        update = false;
                    } else
                    {
                        update = true;
                    }
                } else if (row.getTitleKey() == PsdkDisplayConfigurationViewModel.PAYMENT_APP_NAME)
                {
                    if (!row.setValue(this.mPsdkDeviceInformation.getPaymentAppName()) && !update)
                    {
                        update = false;
                    } else
                    {
                        update = true;
                    }
                } else if (row.getTitleKey() == PsdkDisplayConfigurationViewModel.PAYMENT_APP_VERSION)
                {
                    if (!row.setValue(this.mPsdkDeviceInformation.getPaymentAppVersion()) && !update)
                    {
                        update = false;
                    } else
                    {
                        update = true;
                    }
                } else if (row.getTitleKey() == PsdkDisplayConfigurationViewModel.LOGICAL_DEVICE_ID)
                {
                    if (!row.setValue(this.mPsdkDeviceInformation.getLogicalDeviceId()) && !update)
                    {
                        update = false;
                    } else
                    {
                        update = true;
                    }
                }
                
                // alive ends true if at least one row holds information after this pass.
                if (row.hasInformation().get())
                {
                    alive = true;
                }
            }
        }
        
        // If no row holds information, or there was no information at all, the list is emptied
        // before it is published.
        if (!alive)
        {
            rows.clear();
        }
        
        // postValue delivers on the main thread, so this method can run from any thread.
        if (update)
        {
            this.mDeviceInfo.postValue(rows);
        }
    }
}

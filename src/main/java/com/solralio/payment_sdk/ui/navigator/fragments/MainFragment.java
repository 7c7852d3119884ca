/*
 * Drives a settings screen with two mutually exclusive switches, accessibility and assistance,
 * plus keypad-color and amount-vocalization sub-options and a training row. init inflates the
 * layout into the base container, binds views, wires click listeners and resets the help view.
 * onResume then syncs the switches from the injected mode status. A switch click first tells the
 * accessibility manager, then updates the switches, sub-option visibility and help state: 1 when
 * neither is on, 2 for accessibility, 3 for assistance. The public setters change only the screen,
 * not the manager.
 */
package com.solralio.payment_sdk.ui.navigator.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solralio.payment_sdk.R;

public class MainFragment extends BaseFragment
{
    /**
     * Indices passed to updateModeChange to say which switch was clicked.
     */
    private static final int ACCESSIBILITY = 0;
    private static final int ASSISTANCE = 1;
    private static final float ENABLED_VIEW_OPACITY = 1f;
    private static final float DISABLED_VIEW_OPACITY = 0.5f;
    
    private TextView mAccessibilityDescription;
    private TextView mAccessibilityHeading;
    private TextView mAssistanceHeading;
    private TextView mAssistanceDescription;
    private TextView mKeypadColorsButton;
    private TextView mAmountVocalizationButton;
    private TextView mTrainingHeading;
    private TextView mTrainingDescription;
    private Switch mAccessibilitySwitch;
    private Switch mAssistanceSwitch;
    private RelativeLayout mTrainingLayout;
    private RelativeLayout mKeypadColorsLayout;
    private RelativeLayout mAmountVocalizationLayout;
    
    
    /**
     * Shared by the training heading, description and layout, so a tap on any of them opens
     * training.
     */
    private View.OnClickListener trainingListener = v -> launchTrainingFragment();
    
    @Override
    protected void init()
    {
        if (getActivity() == null)
        {
            return;
        }
        
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
        {
            return;
        }
        
        // Passing mFrameLayout as root attaches the inflated layout to it; the returned view is
        // that container.
        View view = inflater.inflate(R.layout.main_fragment_layout, mFrameLayout);
        initViewIds(view);
        setViewListeners();
        // Must follow initViewIds, since it touches the bound views.
        onPaymentScreenAvailable();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The status is injected; without it the switches keep their layout defaults.
        if (mAccessibilityModeStatus == null)
        {
            return;
        }
        
        if (mAccessibilityModeStatus.isAccessibilityModeActive())
        {
            setLogMessage("AccessibilityModeActive");
            setAccessibilityModeActive(true);
        } else if (mAccessibilityModeStatus.isAssistanceModeActive())
        {
            setAssistanceModeActive(true);
            setLogMessage("AssistanceModeActive");
            
            // A feature that is already on gets its button disabled, matching what the button's
            // click handler does. Otherwise the button is re-enabled.
            if (mAccessibilityModeStatus.isColorSelectionActive())
            {
                setColorSelectionActive(false);
                setLogMessage("ColorSelectionActive");
            } else
            {
                setColorSelectionActive(true);
            }
            
            if (mAccessibilityModeStatus.isVoiceActivationEnabled())
            {
                setVoiceActive(false);
                setLogMessage("VoiceActivationEnabled");
            } else
            {
                setVoiceActive(true);
            }
        } else
        {
            setLogMessage("StandardModeActive");
            setAssistanceModeActive(false);
            setAccessibilityModeActive(false);
        }
    }
    
    /**
     * Enables the views, allowing users to interact with the UI elements.
     */
    public void onPaymentScreenAvailable()
    {
        setViewsEnabled(true);
        // Help state 1 is the one sent whenever neither switch is checked.
        sendUpdateHelpView(1);
    }
    
    private void setViewsEnabled(boolean enabled)
    {
        // Only opacity changes; the views' enabled state is left as it is.
        float opacity = enabled ? ENABLED_VIEW_OPACITY : DISABLED_VIEW_OPACITY;
        mAccessibilityHeading.setAlpha(opacity);
        mAccessibilityDescription.setAlpha(opacity);
        mAccessibilitySwitch.setAlpha(opacity);
        mAssistanceHeading.setAlpha(opacity);
        mAssistanceDescription.setAlpha(opacity);
        mAssistanceSwitch.setAlpha(opacity);
    }
    
    private void initViewIds(View view)
    {
        mAccessibilityHeading = view.findViewById(R.id.main_accessibility_title);
        mAccessibilityDescription = view.findViewById(R.id.main_accessibility_desc);
        mAssistanceHeading = view.findViewById(R.id.main_assistance_title);
        mAssistanceDescription = view.findViewById(R.id.main_assistance_desc);
        mTrainingHeading = view.findViewById(R.id.main_training_title);
        mTrainingDescription = view.findViewById(R.id.main_training_desc);
        mTrainingLayout = view.findViewById(R.id.main_training_layout);
        mAccessibilitySwitch = view.findViewById(R.id.main_accessibility_switch);
        mAssistanceSwitch = view.findViewById(R.id.main_assistance_switch);
        
        mKeypadColorsButton = view.findViewById(R.id.main_color_selection_toggle);
        mAmountVocalizationButton = view.findViewById(R.id.main_total_amount_toggle);
        mKeypadColorsLayout = view.findViewById(R.id.main_color_selection_layout);
        mAmountVocalizationLayout = view.findViewById(R.id.main_total_amount_layout);
    }
    
    private void setViewListeners()
    {
        mAccessibilitySwitch.setOnClickListener(v ->
        {
            // A Switch toggles itself before its click listener runs, so this is the state the
            // user has just chosen.
            boolean isChecked = mAccessibilitySwitch.isChecked();
            // The manager is told first, then the screen is updated to match.
            updateModeChange(isChecked, ACCESSIBILITY);
            onAccessibilityClick(isChecked);
        });
        
        mAssistanceSwitch.setOnClickListener(v ->
        {
            boolean isChecked = mAssistanceSwitch.isChecked();
            updateModeChange(isChecked, ASSISTANCE);
            onAssistanceClick(isChecked);
        });
        
        mAmountVocalizationButton.setOnClickListener(v ->
        {
            // Without a manager the click only updates the screen.
            if (mAccessibilityManager != null)
            {
                mAccessibilityManager.enableVoice();
            }
            
            onAmountVocalizationButton();
        });
        
        mKeypadColorsButton.setOnClickListener(v ->
        {
            if (mAccessibilityManager != null)
            {
                mAccessibilityManager.enableColorSelectionMode();
            }
            
            onColorSelectionButton();
        });
        
        mTrainingHeading.setOnClickListener(trainingListener);
        mTrainingDescription.setOnClickListener(trainingListener);
        mTrainingLayout.setOnClickListener(trainingListener);
    }
    
    private void onColorSelectionButton()
    {
        setLogMessage("Sending Color Selection mode");
        setColorSelectionActive(false);
    }
    
    private void onAmountVocalizationButton()
    {
        setLogMessage("Enabling Color Selection mode");
        setVoiceActive(false);
    }
    
    /**
     * Turning either switch off returns to standard mode, whichever switch it was. With no
     * manager, nothing is sent.
     */
    private void updateModeChange(boolean active, int modeSWitch)
    {
        if (mAccessibilityManager == null)
        {
            return;
        }
        
        if (active)
        {
            if (modeSWitch == ACCESSIBILITY)
            {
                mAccessibilityManager.enableAccessibilityMode();
                setLogMessage("Enabling Accessibility mode");
            } else if (modeSWitch == ASSISTANCE)
            {
                mAccessibilityManager.enableAssistanceMode();
                setLogMessage("Enabling Assistance mode");
            } else
            {
                setLogMessage("Not a valid mode change");
            }
        } else
        {
            mAccessibilityManager.returnToStandardMode();
        }
    }
    
    private void onAccessibilityClick(boolean active)
    {
        
        mAccessibilitySwitch.setChecked(active);
        if (active)
        {
            sendUpdateHelpView(2);
            // Keeps the modes exclusive. The nested call sees this switch checked and so does not
            // reset help to state 1. For example, with assistance on, turning accessibility on
            // sends 2, unchecks assistance, hides the sub-options and leaves help at 2.
            if (mAssistanceSwitch.isChecked())
            {
                onAssistanceClick(false);
            }
        } else
        {
            if (!mAssistanceSwitch.isChecked())
            {
                sendUpdateHelpView(1);
            }
        }
        
    }
    
    private void onAssistanceClick(boolean active)
    {
        mAssistanceSwitch.setChecked(active);
        
        if (active)
        {
            displayAssistanceOptions(true);
            sendUpdateHelpView(3);
            // Mirrors onAccessibilityClick. Recursion ends because onAccessibilityClick(false)
            // never calls back here.
            if (mAccessibilitySwitch.isChecked())
            {
                onAccessibilityClick(false);
            }
        } else
        {
            // Re-enables both sub-option buttons, so they are usable the next time assistance is
            // turned on.
            setVoiceActive(true);
            setColorSelectionActive(true);
            displayAssistanceOptions(false);
            if (!mAccessibilitySwitch.isChecked())
            {
                sendUpdateHelpView(1);
            }
        }
    }
    
    private void sendUpdateHelpView(int state)
    {
        if (mHelpViewUpdateListener != null)
        {
            mHelpViewUpdateListener.updateHelpView(state);
        }
    }
    
    private void displayAssistanceOptions(boolean shouldBeDisplayed)
    {
        int visibility = shouldBeDisplayed ? View.VISIBLE : View.GONE;
        mKeypadColorsLayout.setVisibility(visibility);
        mAmountVocalizationLayout.setVisibility(visibility);
    }
    
    private void launchTrainingFragment()
    {
        // Resets both switches on screen only. The manager is not told, because these setters
        // bypass updateModeChange.
        setAccessibilityModeActive(false);
        setAssistanceModeActive(false);
        if (mFragmentListener != null)
        {
            mFragmentListener.onFragmentChange(1);
        }
    }
    
    /**
     * Calls the click handler directly, so the switches and help view change without any call to
     * the accessibility manager.
     */
    public void setAccessibilityModeActive(boolean active)
    {
        onAccessibilityClick(active);
    }
    
    public void setAssistanceModeActive(boolean active)
    {
        onAssistanceClick(active);
    }
    
    /**
     * Passes its argument straight to setEnabled: true enables the button and false disables it.
     */
    public void setColorSelectionActive(boolean disable)
    {
        mKeypadColorsButton.setEnabled(disable);
    }
    
    public void setVoiceActive(boolean disable)
    {
        mAmountVocalizationButton.setEnabled(disable);
    }
}

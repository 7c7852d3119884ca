/*
 * Provides a base fragment whose view is a bare FrameLayout that subclasses fill by overriding
 * init. Callers inject a help-view listener, a fragment-change listener, an accessibility manager
 * and a mode status through setters. All four start null, so subclasses check them before use.
 * init runs when the view is created and again after every configuration change, after the
 * container has been emptied, so subclasses re-inflate their layout for the new configuration.
 */
package com.solralio.payment_sdk.ui.navigator.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.solralio.payment_sdk.AccessibilityManager;
import com.solralio.payment_sdk.AccessibilityModeStatus;
import com.solralio.payment_sdk.ui.navigator.listeners.FragmentListener;
import com.solralio.payment_sdk.ui.navigator.listeners.HelpViewUpdateListener;

public class BaseFragment extends Fragment
{
    private static final String TAG = BaseFragment.class.getSimpleName();
    
    protected FrameLayout mFrameLayout;
    protected HelpViewUpdateListener mHelpViewUpdateListener;
    protected FragmentListener mFragmentListener;
    protected AccessibilityManager mAccessibilityManager;
    protected AccessibilityModeStatus mAccessibilityModeStatus = null;
    
    public void setUpdateHelpListener(HelpViewUpdateListener listener)
    {
        mHelpViewUpdateListener = listener;
    }
    
    public void setFragmentChangeListener(FragmentListener listener)
    {
        mFragmentListener = listener;
    }
    
    public void setAccessibilityManager(AccessibilityManager accessibilityManager)
    {
        mAccessibilityManager = accessibilityManager;
    }
    
    public void setAccessibilityModeStatus(
            AccessibilityModeStatus accessibilityModeStatus)
    {
        mAccessibilityModeStatus = accessibilityModeStatus;
    }
    
    /**
     * Hook for subclasses to inflate into mFrameLayout. It is called from both onCreateView and
     * onConfigurationChanged, so it must tolerate repeated calls.
     */
    protected void init()
    {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
    
        // Without an attached activity there is no context for the container, so no view is
        // created.
        if (getActivity() == null)
        {
            return null;
        }
        mFrameLayout = new FrameLayout(getActivity());
        init();
        
        return mFrameLayout;
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        if (getActivity() == null)
        {
            return;
        }
    
        if (mFrameLayout == null)
        {
            mFrameLayout = new FrameLayout(getActivity());
        } else
        {
            // Clearing first stops init from stacking a second copy of the layout on top of the
            // old one.
            mFrameLayout.removeAllViews();
        }
    
        init();    
    }

    protected void setLogMessage(String message)
    {
        // Logs only when debug level is enabled for this tag. The tag is the simple name
        // BaseFragment for subclasses too.
        if (Log.isLoggable(TAG, Log.DEBUG))
        {
            Log.d(TAG, message);
        }
    }
}

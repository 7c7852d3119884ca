/*
 * Shows the scanner settings screen and keeps the summary of each list or text preference equal to
 * its current value. onCreate points the preference manager at a named shared preferences file,
 * inflates the XML into it and registers the fragment as a change listener. onResume refreshes
 * summaries for the top-level preferences and one level of nested groups, and after that each edit
 * refreshes only the changed key through onSharedPreferenceChanged.
 */
package com.solralio.payment_sdk.scanner

import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import com.solralio.payment_sdk.R

/**
 * Fragment that hosts barcode scanner settings.
 */
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to come before addPreferencesFromResource so the inflated preferences read and
        // write this file and not the default one.
        preferenceManager.sharedPreferencesName = "com.solralio.payment_sdk.scanner_preferences"
        addPreferencesFromResource(R.xml.scanner_preferences)
        // From here on every saved change calls onSharedPreferenceChanged with the changed key.
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Nothing to do here, because the hierarchy is already inflated in onCreate.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {}

    override fun onResume() {
        super.onResume()
        // Both !! throw if the fragment is detached or the activity layout has no root_frame.
        activity!!.findViewById<View>(R.id.root_frame)!!.also {
            it.background = ColorDrawable(ContextCompat.getColor(activity!!, R.color.setting_background))
        }

        // Walks only two levels: a group nested inside a group is passed to updatePreference as
        // is, and it ignores it.
        for (i in 0 until preferenceScreen.preferenceCount) {
            when (val preference = preferenceScreen.getPreference(i)) {
                is PreferenceGroup ->
                    for (j in 0 until preference.preferenceCount) {
                        updatePreference(preference.getPreference(j))
                    }
                else -> updatePreference(preference)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        activity!!.findViewById<View>(R.id.root_frame)!!.also {
            it.background = ColorDrawable(ContextCompat.getColor(activity!!, R.color.setting_background))
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A key with no matching preference gives null, which updatePreference ignores.
        updatePreference(key?.let { findPreference<Preference>(it) })
    }

    private fun updatePreference(preference: Preference?) {
        if (preference == null) return

        if (preference is ListPreference) {
            // entry is the display label for the stored value, and it is null when the value
            // matches no entry.
            preference.summary = preference.entry
        } else if (preference is EditTextPreference) {
            preference.summary = preference.text
        }
    }

    companion object {
        val TAG = SettingsFragment::class.java.simpleName
    }
}

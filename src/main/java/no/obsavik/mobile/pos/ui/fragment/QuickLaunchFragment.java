package no.obsavik.mobile.pos.ui.fragment;

import androidx.fragment.app.Fragment;

public class QuickLaunchFragment extends Fragment {
}

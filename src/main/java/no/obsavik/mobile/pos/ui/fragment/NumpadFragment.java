package no.obsavik.mobile.pos.ui.fragment;

import androidx.fragment.app.Fragment;

public class NumpadFragment extends Fragment {
}

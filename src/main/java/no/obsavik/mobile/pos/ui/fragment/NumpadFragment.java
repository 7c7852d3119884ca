package no.obsavik.mobile.pos.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * The numpads' shared key codes: the keys that are not Android key events get negative codes.
 */
public abstract class NumpadFragment extends Fragment {

    /**
     * Android key codes are never negative, so these values cannot clash with them.
     */
    public enum ButtonPress {
        PERCENT(-100),
        DOT(-90);

        private final int value;

        ButtonPress(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

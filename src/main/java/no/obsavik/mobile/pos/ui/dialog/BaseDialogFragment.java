/*
 * Base dialog fragment that resolves where results go, through one listener interface that carries
 * a request code, a result code and a Bundle.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    protected DialogResultListener getListener() {
        // Arguments must be set. A tag argument takes precedence over the host activity, and the
        // fragment found by it is cast without a type check.
        if (getArguments().containsKey("ARG_FRAGMENT_TAG")) {
            return (DialogResultListener) getFragmentManager().findFragmentByTag(getArguments().getString("ARG_FRAGMENT_TAG"));
        } else if (getActivity() instanceof DialogResultListener){
            return (DialogResultListener) getActivity();
        }
        return null;
    }

    public interface DialogResultListener {

        void onDialogResult(int requestCode, int resultCode, Bundle params);

    }

}

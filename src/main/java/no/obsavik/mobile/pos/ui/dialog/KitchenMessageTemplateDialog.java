/*
 * Shows a dialog listing kitchen message templates read from the database, and hands the chosen
 * template's note text to a registered listener. onCreateDialog inflates the layout, finds the
 * list view and calls setupAdapter, which loads the templates and attaches the adapter and the tap
 * handler. onStart then sizes the window on non-normal screen layouts and wraps its window
 * callback. The listener must be set through setListener before the user taps; without one, a tap
 * only closes the dialog.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.KitchenMessageTemplate;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class KitchenMessageTemplateDialog extends DialogFragment {
    /**
     * Can be null. A tap then closes the dialog without reporting anything.
     */
    NoteTemplateSelectedListener listener;

    ListView templateList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!Utilities.isScreenLayoutNormal()) {
            // The width is a fixed 700 pixels and the height wraps the content. This is done in
            // onStart because the dialog's window exists only after onCreateDialog has built it.
            getDialog().getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.orderline_note_template_dialog, null);
        builder
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                });

        templateList = (ListView) view.findViewById(R.id.template_list);

        // This must run after templateList has been assigned, because setupAdapter uses that field
        // directly.
        setupAdapter();

        return builder.create();
    }

    public void setupAdapter() {
        List<KitchenMessageTemplate> kitchenMessageTemplates = DbAPI.getKitchenMessageTemplates();
        // The resource id is 0 because getView inflates its own row layout and never uses it.
        KitchenMessageTemplateAdapter adapter = new KitchenMessageTemplateAdapter(MainActivity.getInstance(), 0, kitchenMessageTemplates);
        templateList.setAdapter(adapter);

        templateList.setOnItemClickListener((parent, _view, position, id) -> {
            KitchenMessageTemplate template = (KitchenMessageTemplate) parent.getItemAtPosition(position);

            if (template != null && listener != null) {
                listener.onNoteTemplateSelected(template.getNote());
            }

            // The dialog closes after every tap, even when the item is null or no listener is set.
            getDialog().dismiss();
        });
    }

    public class KitchenMessageTemplateAdapter extends ArrayAdapter<KitchenMessageTemplate> {

        public KitchenMessageTemplateAdapter(Context context, int textViewResourceId, List<KitchenMessageTemplate> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row view is reused as it is. A new one is inflated only when the list has
            // none to offer.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.simple_list, parent, false);

            }
            // A new holder is built and stored as the tag on every call. The text view is looked
            // up each time, and the tag is not read back in this adapter.
            viewHolder = new ViewHolder();
            viewHolder.itemName =
                    (TextView) convertView.findViewById(R.id.itemName);
            // Each row shows only the template's note text.
            viewHolder.itemName.setText(getItem(position).getNote());
            convertView.setTag(viewHolder);

            return convertView;
        }

        @Override
        public KitchenMessageTemplate getItem(int position) {
            return super.getItem(position);
        }

        private class ViewHolder {
            private TextView itemName;
        }
    }


    /**
     * Callback that receives the note text of the selected template.
     */
    public interface NoteTemplateSelectedListener {
        void onNoteTemplateSelected(String messageText);
    }


    /**
     * Replaces any earlier listener. Passing null turns selection reporting off.
     */
    public void setListener(NoteTemplateSelectedListener listener) {
        this.listener = listener;
    }
}

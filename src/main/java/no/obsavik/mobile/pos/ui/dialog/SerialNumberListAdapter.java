package no.obsavik.mobile.pos.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.adapter.utils.SerialNumberItem;

/**
 * The serial numbers being entered for a line, one editable row each with its check error; a row
 * is checked when its field loses focus, and its button deletes it.
 */
public class SerialNumberListAdapter extends RecyclerView.Adapter<SerialNumberListAdapter.SerialViewHolder> {

    public interface OnSerialNumberActionListener {
        void onSerialNumberDeleted(int position);

        void onSerialNumberUpdated(int position, SerialNumberItem item);
    }

    private final Context context;
    private final List<SerialNumberItem> items;
    private final OnSerialNumberActionListener listener;

    public SerialNumberListAdapter(Context context, List<SerialNumberItem> items, OnSerialNumberActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SerialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SerialViewHolder(LayoutInflater.from(context).inflate(R.layout.serial_number_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SerialViewHolder holder, int position) {
        SerialNumberItem item = items.get(position);
        // Unbound while the field is filled: setText fires the watcher, which would otherwise copy
        // this text into the item the holder showed before.
        holder.bound = null;
        holder.value.setText(item.getValue());
        // A null error clears the field's error mark.
        holder.value.setError(item.getError());
        holder.bound = item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SerialViewHolder extends RecyclerView.ViewHolder {
        final EditText value;
        SerialNumberItem bound;

        SerialViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.serial_text);
            // The serial_generate_button view serves as the delete button here.
            ImageButton delete = itemView.findViewById(R.id.serial_generate_button);
            delete.setImageResource(R.drawable.ic_trash);
            delete.setOnClickListener(v -> {
                // NO_POSITION means the row is being removed or is not laid out yet, so the click
                // is ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onSerialNumberDeleted(getAdapterPosition());
                }
            });
            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (bound != null) {
                        // Each edit is written to the item at once, trimmed, so the list always
                        // holds what is typed.
                        bound.setValue(s.toString().trim());
                    }
                }
            });
            value.setOnFocusChangeListener((v, hasFocus) -> {
                // A row is checked only when its field loses focus, not on every keystroke.
                if (!hasFocus && bound != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onSerialNumberUpdated(getAdapterPosition(), bound);
                }
            });
        }
    }
}

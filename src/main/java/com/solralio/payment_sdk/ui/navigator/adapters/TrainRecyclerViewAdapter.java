package com.solralio.payment_sdk.ui.navigator.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solralio.payment_sdk.R;
import com.solralio.payment_sdk.ui.navigator.fragments.TrainingFragment;

import java.util.List;

/**
 * Rows of the training chapters; a click on a row's button is passed to the ItemClickListener.
 */
public class TrainRecyclerViewAdapter extends RecyclerView.Adapter<TrainRecyclerViewAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The list is held, not copied; later changes show only after the adapter is notified.
     */
    private final List<TrainButtonData> mData;
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    public TrainRecyclerViewAdapter(List<TrainButtonData> data, LayoutInflater inflater) {
        mData = data;
        mInflater = inflater;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.psdk_train_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TrainButtonData data = mData.get(position);
        holder.mChapter.setText(data.chapter);
        holder.mButton.setText(data.buttonState);
        // Only rows in the START state are clickable; other rows show their text but stay
        // disabled.
        holder.mButton.setEnabled(data.rowState == TrainingFragment.START);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mChapter;
        final TextView mButton;

        ViewHolder(View itemView) {
            super(itemView);
            mChapter = itemView.findViewById(R.id.psdk_train_row_chapter);
            mButton = itemView.findViewById(R.id.psdk_train_row_button);
            // The listener is attached once per holder, not on every bind.
            mButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks before setClickListener are ignored.
            if (mClickListener != null) {
                // Position is read at click time, so it follows rows moved since binding; it is -1
                // (NO_POSITION) while the holder has none.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}

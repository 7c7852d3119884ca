/*
 * Shows a dialog that cannot be cancelled and that lists cash log entries as a vertical timeline.
 * onCreateDialog inflates the layout, injects its views and fills a map from user id to account
 * name. It then calls loadData, which reads the log from the database and either shows the list or
 * reports an error and dismisses. The inner adapter draws each entry, using that shared map for
 * the salesperson's name and picking a timeline view type from the row's position. onStart resizes
 * the window on screen layouts that are not normal and wraps the window callback.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.vipulasri.timelineview.TimelineView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.CashLog;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.utils.VectorDrawableUtils;

public class CashLogDialog extends DialogFragment {

    @InjectView(R.id.fragment_progress)
    View progressHolder;

    @InjectView(R.id.logs_holder)
    View logsHolder;

    @InjectView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @InjectView(R.id.button_close)
    Button btnClose;

    CashLogTimeLineAdapter mAdapter;

    /**
     * Filled once in onCreateDialog before loadData runs, so the adapter can look up names while
     * binding rows.
     */
    Map<String, String> userNames = new HashMap<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.cash_log_dialog, null);
        // Must run before loadData and the close listener, since both use the injected fields.
        ButterKnife.inject(this, view);

        // If two accounts share a user id, the name of the later one in the returned list wins.
        for (Account account : DbAPI.getAccounts()) {
            userNames.put(account.getUserId(), account.getName());
        }

        loadData();
        btnClose.setOnClickListener(v -> dismiss());

        builder.setView(view);

        Dialog dialog = builder.create();
        // Cancel is turned off on both the Dialog and the fragment, so only the close button or
        // onError can dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On screen layouts that are not normal, the window width is set to 40 percent of the
        // screen width. For example, a screen 1200 pixels wide gives a window 480 pixels wide, and
        // its height wraps the content.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                double kof = 0.4;
                int height = (int) (getResources().getDisplayMetrics().widthPixels * kof);
                getDialog().getWindow().setLayout(height, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    public void loadData() {
        try {
            List<CashLog> list = DbAPI.loadCashLog();
            // An empty log is treated as a failure: "No data found" is shown as a toast and the
            // dialog closes, so the progress view is never swapped out.
            if (list.isEmpty()) {
                onError(new Exception("No data found"));
                return;
            }
            mRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), RecyclerView.VERTICAL, false));
            mAdapter = new CashLogTimeLineAdapter(MainActivity.getInstance(), list);
            mRecyclerView.setAdapter(mAdapter);

            // Reached only on success, where the progress view is hidden and the list shown in its
            // place.
            progressHolder.setVisibility(View.GONE);
            logsHolder.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any exception from loading or from setting up the list goes to onError as well.
            onError(e);
        }
    }

    /**
     * Shows the throwable's message as a short toast, then dismisses the dialog.
     */
    public void onError(Throwable e) {
        Toast.makeText(ObsavikPOSApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @SuppressLint("SetTextI18n")
    class CashLogTimeLineAdapter extends RecyclerView.Adapter<CashLogTimeLineAdapter.ViewHolder> {

        List<CashLog> mList;
        private final Context mContext;

        public CashLogTimeLineAdapter(Context context, List<CashLog> feedList) {
            mContext = context;
            mList = feedList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.cash_log_timeline_item, parent, false);
            // viewType is passed on so the holder can hand it to initLine.
            return new ViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                CashLog log = mList.get(position);
                // Stored dates are parsed with the pattern yyyyMMddHHmmssSSS and shown further
                // down as dd/MM/yyyy HH:mm:ss.
                Date date = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(log.getDate());
                // An amount for which isPositive is true is labelled Cash In in green with the add
                // marker. Any other amount is labelled Cash Out in red with the close marker.
                if (log.getAmount().isPositive()) {
                    holder.action.setText("Cash In");
                    holder.amount.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.green));
                    setMarker(holder, R.drawable.ic_timeline_marker_add);
                } else {
                    holder.action.setText("Cash Out");
                    holder.amount.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.red));
                    setMarker(holder, R.drawable.ic_timeline_marker_close);
                }
                holder.amount.setText(log.getAmount().toString());
                holder.date.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date));
                // User ids with no matching account show "-".
                holder.salesperson.setText(userNames.getOrDefault(log.getUserId(), "-"));
                holder.salespersonHolder.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                // A parse or binding failure is only logged, and none of the setters after it run.
                // The row then keeps whatever the recycled holder or the layout last showed.
                L.e(ex);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return TimelineView.getTimeLineViewType(position, getItemCount());
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private void setMarker(ViewHolder holder, int drawableResId) {
            // Resolves the vector drawable with the row view's own context and sets it as the
            // timeline marker.
            holder.timeline.setMarker(VectorDrawableUtils.getDrawable(holder.itemView.getContext(), drawableResId));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView action, amount, date, salesperson;
            View layout, salespersonHolder;
            TimelineView timeline;

            /**
             * viewType, taken from getItemViewType, tells initLine which line segments to draw at
             * this position.
             */
            public ViewHolder(View itemView, int viewType) {
                super(itemView);
                timeline = itemView.findViewById(R.id.timeline);
                layout = itemView.findViewById(R.id.log_layout);
                action = itemView.findViewById(R.id.log_action);
                amount = itemView.findViewById(R.id.log_amount);
                date = itemView.findViewById(R.id.log_date);
                salespersonHolder = itemView.findViewById(R.id.log_salesperson_holder);
                salesperson = itemView.findViewById(R.id.log_salesperson);
                timeline.initLine(viewType);
            }
        }
    }
}

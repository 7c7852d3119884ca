/*
 * Shows a non-cancelable dialog that lists this register's cash-in and cash-out voucher log as a
 * vertical timeline. show adds at most one instance under a fixed tag. onCreateDialog binds the
 * views, fills a user-id-to-name map from the local accounts and then starts loadData. loadData
 * fetches the log on the io scheduler and delivers it on the main thread. An empty list or any
 * failure shows a toast and dismisses; a non-empty list replaces the progress view with the list.
 * onDestroyView cancels the fetch so no result arrives after the view is gone.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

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
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.utils.VectorDrawableUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CashVoucherLogDialog extends DialogFragment {

    View progressHolder;
    View logsHolder;
    RecyclerView mRecyclerView;
    Button btnClose;

    CashVoucherLogTimeLineAdapter mAdapter;
    /**
     * Read directly by the inner adapter while rows bind, so it must be filled before loadData can
     * deliver results.
     */
    Map<String, String> userNames = new HashMap<>();
    /**
     * Holds the running fetch so onDestroyView can cancel it; it is null when nothing is pending.
     */
    Subscription subscription;


    /**
     * Returns the instance already added under the tag, or adds a new one. commit is asynchronous,
     * so the returned dialog is not yet showing. If the FragmentManager throws, for example when
     * committing after state is saved, the exception is printed and null is returned.
     */
    public static CashVoucherLogDialog show(final FragmentManager manager) {
        CashVoucherLogDialog tf = null;
        try {
            final Fragment prev = manager.findFragmentByTag("CashVoucherLogDialog");
            // A fragment that is found but not added is ignored, and a fresh instance is added in
            // its place.
            if (prev != null && prev.isAdded()) {
                tf = (CashVoucherLogDialog) prev;
            } else {
                final FragmentTransaction ft = manager.beginTransaction();
                tf = new CashVoucherLogDialog();
                ft.add(tf, "CashVoucherLogDialog");
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.cash_log_dialog, null);
        ButterKnife.inject(this, view);

        // A duplicate user id keeps the name of the last account iterated.
        for (Account acc : DbAPI.getAccounts()) {
            userNames.put(acc.getUserId(), acc.getName());
        }

        loadData();

        btnClose.setOnClickListener(v -> {
            dismiss();
        });

        builder.setView(view);

        final Dialog dialog = builder.create();
        // Cancelation is disabled on both the dialog and the fragment, so only the close button or
        // an error path dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        this.setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On screens whose layout is not normal, the window is narrowed to 40% of the display
        // width and centred. For a 1920 px wide display that gives (int)(1920 * 0.4) = 768 px. Any
        // failure here is only printed.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                final DisplayMetrics dm = getResources().getDisplayMetrics();
                final int w = (int) (dm.widthPixels * 0.4);
                getDialog().getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());

    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops onNext and onError from touching the bound views or dismissing
        // after the view is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }

    public void loadData() {

        try {
            // The register id comes from local parameters, with an empty string as the default.
            subscription = Observable.create(new Observable.OnSubscribe<List<CashLog>>() {
                @Override
                public void call(Subscriber<? super List<CashLog>> subscriber) {

                    try {
                        // Runs on the io scheduler. A null body is reported through onError.
                        List<CashLog> data = Server.getInstance().getCashCountService().getVoucherLog(DbAPI.Parameters.getString("POS_ID", "")).execute().body();
                        if (data != null) {
                            subscriber.onNext(data);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Exception("Empty response"));
                        }
                    } catch (Exception ex) {
                        // Network and conversion exceptions take the same onError path as a null
                        // body, so every failure ends in one toast-and-dismiss.
                        subscriber.onError(ex);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<CashLog>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(final Throwable e) {
                            L.e(e);
                            Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
                            // The state-loss variant is used because the response can arrive after
                            // the activity has saved its state.
                            CashVoucherLogDialog.this.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onNext(final List<CashLog> list) {
                            // A successful but empty response is handled as an error, so the user
                            // sees "No data found" and the dialog closes instead of showing an
                            // empty list.
                            if (list.isEmpty()) {
                                showError(new Exception("No data found"));
                            } else {

                                // The layout manager and adapter are created only on the first
                                // non-empty result; the list stays hidden until then.
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.getInstance(), LinearLayoutManager.VERTICAL, false));
                                mAdapter = new CashVoucherLogTimeLineAdapter(MainActivity.getInstance(), list);
                                mRecyclerView.setAdapter(mAdapter);

                                // The progress view is hidden and the log list is shown only once
                                // the adapter is in place.
                                progressHolder.setVisibility(View.GONE);
                                logsHolder.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } catch (Exception e) {
            // Only catches exceptions thrown while building the chain; errors from the fetch
            // itself arrive through onError.
            L.e(e);
            showError(e);
        }
    }

    public void showError(Throwable ex) {

        // Uses the application context, so the toast does not depend on the dialog's activity.
        Toast.makeText(ObsavikPOSApplication.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        CashVoucherLogDialog.this.dismissAllowingStateLoss();
    }

    /**
     * Turns each CashLog into a timeline row. showPos is fixed once in the constructor from the
     * whole list, so the POS column is either shown in every row or hidden in every row.
     */
    class CashVoucherLogTimeLineAdapter extends RecyclerView.Adapter<CashVoucherLogTimeLineAdapter.ViewHolder> {

        private final Context mContext;
        List<CashLog> mList;
        boolean showPos = false;

        public CashVoucherLogTimeLineAdapter(Context context, List<CashLog> feedList) {
            mContext = context;
            mList = feedList;

            // The POS column is only shown when some entry comes from another register
            for (CashLog c : feedList) {
                // The comparison ignores case. An entry with a null POS id also sets showPos,
                // because equalsIgnoreCase(null) is false.
                if (!DbAPI.Parameters.getString("POS_ID", "").equalsIgnoreCase(c.getPosId())) {
                    showPos = true;
                    break;

                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.cash_log_timeline_item, parent, false);

            // viewType carries the row's timeline position kind into the holder, where it shapes
            // the line.
            return new ViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder h, int position) {

            try {
                CashLog l = mList.get(position);

                // Log dates are compact 17-digit strings down to milliseconds. If parsing fails,
                // the whole bind is aborted and only logged, so the row keeps whatever a recycled
                // holder last showed.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Date date = sdf.parse(l.getDate());

                // Any amount for which isPositive is false is shown as cash out, with a red amount
                // and the close marker.
                if (l.getAmount().isPositive()) {
                    h.action.setText(R.string.cash_in);
                    h.amount.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.green));
                    setMarker(h, R.drawable.ic_timeline_marker_add);
                } else {
                    h.action.setText(R.string.cash_out);
                    h.amount.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.red));
                    setMarker(h, R.drawable.ic_timeline_marker_close);
                }

                h.amount.setText(l.getAmount().toString());
                h.date.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date));

                // A user id missing from userNames shows "-".
                h.salesperson.setText(userNames.getOrDefault(l.getUserId(), "-"));
                h.salespersonHolder.setVisibility(View.VISIBLE);

                if (showPos) {
                    h.pos.setText(l.getPosId());
                    h.posHolder.setVisibility(View.VISIBLE);
                } else {
                    h.posHolder.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                L.e(e);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The timeline library's type marks first, last and single rows apart from middle
            // ones, so the line ends are drawn correctly. Holders are therefore only recycled
            // among rows of the same kind.
            return TimelineView.getTimeLineViewType(position, getItemCount());
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private void setMarker(ViewHolder holder, int drawableResId) {
            holder.timeline.setMarker(VectorDrawableUtils.getDrawable(holder.itemView.getContext(), drawableResId));
        }

        /**
         * Looks up the child views once per holder. initLine fixes the line shape from viewType,
         * which is why the type must come from getItemViewType.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TimelineView timeline;
            View layout;
            TextView action, amount, date;

            View salespersonHolder;
            TextView salesperson;

            View posHolder;
            TextView pos;

            public ViewHolder(View itemView, int viewType) {
                super(itemView);

                timeline = (TimelineView) itemView.findViewById(R.id.timeline);
                layout = itemView.findViewById(R.id.log_layout);
                action = (TextView) itemView.findViewById(R.id.log_action);
                amount = (TextView) itemView.findViewById(R.id.log_amount);
                date = (TextView) itemView.findViewById(R.id.log_date);

                salespersonHolder = itemView.findViewById(R.id.log_salesperson_holder);
                salesperson = (TextView) itemView.findViewById(R.id.log_salesperson);

                posHolder = itemView.findViewById(R.id.log_pos_holder);
                pos = (TextView) itemView.findViewById(R.id.log_pos);

                timeline.initLine(viewType);
            }
        }
    }
}

/*
 * Lists news items with each item's timestamp, title and optional image, and greys out items
 * already read. Tapping a row does several things in order. It records the item as seen for the
 * logged-in account in the local database if no record exists yet. It marks matching items read in
 * the main activity's news list and refreshes the news badge. It then opens the item's web page
 * and closes the dialog given to setParentDialog, if any.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.News;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class NewsAdapter extends ArrayAdapter<News> {

    private final List<News> news;
    private Dialog parentDialog = null;

    public NewsAdapter(Context context, List<News> news) {
        super(context, 0, news);
        this.news = news;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.news_cell, parent, false);
        }

        News n = getItem(position);

        // A fresh holder is built and its views are looked up on every call, including for a
        // recycled row.
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.tvDateTime = (TextView) convertView.findViewById(R.id.newsDate);
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.newsTitle);
        viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.newsImage);

        String datetime = "";
        try {
            // The stored datetime is read as a 17-digit string in year, month, day, hour, minute,
            // second, millisecond order. It is rewritten as day/month/year with a 1 to 24 hour
            // clock. A value that fails to parse leaves the date text empty.
            Date parsedDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).parse(String.valueOf(n.getDatetime()));
            datetime = new SimpleDateFormat("dd/MM/yyyy kk:mm", Locale.getDefault()).format(parsedDate);
        } catch (ParseException e) {
        }
        viewHolder.tvDateTime.setText(datetime);

        viewHolder.tvTitle.setText(n.getTitle());

        // Colours are reset to black first, because a recycled row may have been greyed for a read
        // item.
        viewHolder.tvDateTime.setTextColor(Color.BLACK);
        viewHolder.tvTitle.setTextColor(Color.BLACK);

        if (n.isReaded()) {
            viewHolder.tvDateTime.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
            viewHolder.tvTitle.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.disabledViewGray));
        }

        if (TextUtils.isEmpty(n.getImageUrl())) {
            // Clearing the image keeps a recycled row from showing the previous item's picture.
            viewHolder.ivImage.setImageBitmap(null);
        }
        else {
            Picasso.with(ObsavikPOSApplication.getContext()).load(n.getImageUrl()).into(viewHolder.ivImage);
        }

        convertView.setOnClickListener(view -> {
            Integer id = n.getId();
            Integer idSeen = DbAPI.getNewsId(id, AccountManager.INSTANCE.getAccount().getLogin());
            // A null lookup means no seen record exists yet for this item and login. The record is
            // therefore written once, and later taps do not duplicate it.
            if (idSeen == null) {
                DbAPI.saveSeenNews(n.getId(), AccountManager.INSTANCE.getAccount().getLogin());
            }
            // Read flags are set on the activity's own news objects, matched by id, since those
            // may be different instances from the item in this adapter.
            for (News n1 : MainActivity.getInstance().getNews()) {
                if (n1.getId().equals(n.getId())) {
                    n1.setReaded(true);
                }
            }
            MainActivity.getInstance().getNumpadScanFragment().refreshNewsNotification();
            Utilities.openUrl(ObsavikPOSApplication.getContext(), "https://www.pos-vendor.example/news/" + n.getId());
            if (parentDialog != null) {
                // The dismiss listener is removed before dismissing, so whatever it would run on a
                // normal close is skipped after a tap.
                parentDialog.setOnDismissListener(null);
                parentDialog.dismiss();
            }
        });

        convertView.setTag(viewHolder);

        return convertView;
    }

    public void setParentDialog(Dialog d) {
        parentDialog = d;
    }

    private class ViewHolder {
        private TextView tvDateTime;
        private TextView tvTitle;
        private ImageView ivImage;
    }
}

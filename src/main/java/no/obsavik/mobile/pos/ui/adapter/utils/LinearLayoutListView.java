/*
 * A LinearLayout that keeps a reference to a ListView, set by setListView or through the public
 * field, so code holding the layout can reach the list.
 */
package no.obsavik.mobile.pos.ui.adapter.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

public class LinearLayoutListView extends LinearLayout {
    public ListView listView;
    public LinearLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}

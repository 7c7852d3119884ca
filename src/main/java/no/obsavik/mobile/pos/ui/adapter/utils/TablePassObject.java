package no.obsavik.mobile.pos.ui.adapter.utils;

import android.view.View;

import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.Table;

/**
 * What a table carries while it is dragged on the table plan: its view, the table and its area.
 */
public class TablePassObject {

    public View view;
    public Table item;
    public Area area;

    /**
     * Stores the three references as given, with no null check.
     */
    public TablePassObject(View view, Table item, Area area) {
        this.view = view;
        this.item = item;
        this.area = area;
    }
}

/*
 * Carries the dragged view, its order and its index as a drag's local state, which the grid drop
 * listener reads back.
 */
package no.obsavik.mobile.pos.ui.adapter.utils;

import android.view.View;

import no.obsavik.mobile.pos.data.Order;

public class OrderGridItemPassObject {
    public View view;
    public Order item;
    public int index;

    public OrderGridItemPassObject(View view, Order item, int index) {
        this.view = view;
        this.item = item;
        this.index = index;
    }
}

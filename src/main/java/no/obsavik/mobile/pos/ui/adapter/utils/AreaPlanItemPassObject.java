/*
 * Bundles a drag preview view with the AreaPlanItem it represents, passed together as drag local
 * state.
 */
package no.obsavik.mobile.pos.ui.adapter.utils;

import android.view.View;

import no.obsavik.mobile.pos.data.AreaPlanItem;

public class AreaPlanItemPassObject {

    public View view;
    public AreaPlanItem item;

    public AreaPlanItemPassObject(View view, AreaPlanItem item) {
        this.view = view;
        this.item = item;
    }

}

/*
 * Binds the views of the plan dialog's layout to PlanViewDialog's fields, and clears them again.
 * inject looks up each of ten required views by its resource id, casts it to the field's widget
 * type and assigns it. reset nulls the same ten fields. inject must run before any PlanViewDialog
 * code reads these fields.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.widget.TablePlannerView;

public class PlanViewDialog$$ViewInjector<T extends PlanViewDialog> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails when an id is missing from source instead of leaving the field null,
   * and castView fails when the found view has another type. The quoted field name describes that
   * failure. So a layout change that drops or retypes one of these ids fails at injection, not
   * later at first use.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.planner_view, "field 'plannerView'");
    target.plannerView = (TablePlannerView) finder.castView(view, R.id.planner_view, "field 'plannerView'");
    view = finder.findRequiredView(source, R.id.vertical_scroll, "field 'verticalScrollView'");
    target.verticalScrollView = (ScrollView) finder.castView(view, R.id.vertical_scroll, "field 'verticalScrollView'");
    view = finder.findRequiredView(source, R.id.horizontal_scroll, "field 'horizontalScrollView'");
    target.horizontalScrollView = (HorizontalScrollView) finder.castView(view, R.id.horizontal_scroll, "field 'horizontalScrollView'");
    view = finder.findRequiredView(source, R.id.area_holder, "field 'areaHolder'");
    target.areaHolder = (LinearLayout) finder.castView(view, R.id.area_holder, "field 'areaHolder'");
    view = finder.findRequiredView(source, R.id.button_theme_toggle, "field 'btnThemeToggle'");
    target.btnThemeToggle = (ImageButton) finder.castView(view, R.id.button_theme_toggle, "field 'btnThemeToggle'");
    view = finder.findRequiredView(source, R.id.button_zoom_in, "field 'btnZoomIn'");
    target.btnZoomIn = (Button) finder.castView(view, R.id.button_zoom_in, "field 'btnZoomIn'");
    view = finder.findRequiredView(source, R.id.button_zoom_out, "field 'btnZoomOut'");
    target.btnZoomOut = (Button) finder.castView(view, R.id.button_zoom_out, "field 'btnZoomOut'");
    view = finder.findRequiredView(source, R.id.button_snap_grid, "field 'btnSnapGrid'");
    target.btnSnapGrid = (ImageButton) finder.castView(view, R.id.button_snap_grid, "field 'btnSnapGrid'");
    view = finder.findRequiredView(source, R.id.button_simple_mode, "field 'btnSimpleMode'");
    target.btnSimpleMode = (Button) finder.castView(view, R.id.button_simple_mode, "field 'btnSimpleMode'");
    view = finder.findRequiredView(source, R.id.button_close_dialog, "field 'btnCloseDialog'");
    target.btnCloseDialog = (ImageView) finder.castView(view, R.id.button_close_dialog, "field 'btnCloseDialog'");
  }

  /**
   * Nulls every field that inject sets, so the dialog keeps no reference to a discarded view tree.
   * Add a line here for each binding added to inject.
   */
  @Override public void reset(T target) {
    target.plannerView = null;
    target.verticalScrollView = null;
    target.horizontalScrollView = null;
    target.areaHolder = null;
    target.btnThemeToggle = null;
    target.btnZoomIn = null;
    target.btnZoomOut = null;
    target.btnSnapGrid = null;
    target.btnSimpleMode = null;
    target.btnCloseDialog = null;
  }
}

/*
 * Binds the planner dialog's layout views to its fields and releases them again. inject looks up
 * each view by resource id in the given source, casts it to the field's type and assigns it. reset
 * sets the same fields back to null. inject must run before any code reads these fields, and each
 * lookup fails with an error naming the field when the id is missing or the view has a different
 * type.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

/**
 * Generic over T so it also serves subclasses of the dialog; it writes the dialog's
 * package-private fields directly, which works because it sits in the same package.
 */
public class TablePlannerDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.TablePlannerDialog> implements ButterKnife.Injector<T> {
  /**
   * source is whatever holds the views, here the inflated dialog layout, and finder decides how to
   * search it. The single view local is reused for every lookup, and an exception from any lookup
   * ends the method, leaving the later fields unset.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string argument only labels the field in the error raised when the view is absent or has
    // the wrong type.
    view = finder.findRequiredView(source, R.id.planner_view, "field 'plannerView'");
    target.plannerView = finder.castView(view, R.id.planner_view, "field 'plannerView'");
    view = finder.findRequiredView(source, R.id.vertical_scroll, "field 'verticalScrollView'");
    target.verticalScrollView = finder.castView(view, R.id.vertical_scroll, "field 'verticalScrollView'");
    view = finder.findRequiredView(source, R.id.horizontal_scroll, "field 'horizontalScrollView'");
    target.horizontalScrollView = finder.castView(view, R.id.horizontal_scroll, "field 'horizontalScrollView'");
    view = finder.findRequiredView(source, R.id.right_column, "field 'rightColumn'");
    // rightColumn and heightHolder are declared as plain View, so they are assigned without
    // castView.
    target.rightColumn = view;
    view = finder.findRequiredView(source, R.id.props_view_holder, "field 'propsHolder'");
    target.propsHolder = finder.castView(view, R.id.props_view_holder, "field 'propsHolder'");
    view = finder.findRequiredView(source, R.id.tables_view_holder, "field 'tablesHolder'");
    target.tablesHolder = finder.castView(view, R.id.tables_view_holder, "field 'tablesHolder'");
    view = finder.findRequiredView(source, R.id.elements_view_holder, "field 'typesHolder'");
    target.typesHolder = finder.castView(view, R.id.elements_view_holder, "field 'typesHolder'");
    view = finder.findRequiredView(source, R.id.tables_title, "field 'tablesTitle'");
    target.tablesTitle = finder.castView(view, R.id.tables_title, "field 'tablesTitle'");
    view = finder.findRequiredView(source, R.id.elements_title, "field 'typesTitle'");
    target.typesTitle = finder.castView(view, R.id.elements_title, "field 'typesTitle'");
    view = finder.findRequiredView(source, R.id.tables_view, "field 'tablesView'");
    target.tablesView = finder.castView(view, R.id.tables_view, "field 'tablesView'");
    // Ids and field names differ in this group: elements_view feeds typesGrid, just as
    // elements_title and elements_view_holder feed typesTitle and typesHolder.
    view = finder.findRequiredView(source, R.id.elements_view, "field 'typesGrid'");
    target.typesGrid = finder.castView(view, R.id.elements_view, "field 'typesGrid'");
    view = finder.findRequiredView(source, R.id.props_title, "field 'propsTitle'");
    target.propsTitle = finder.castView(view, R.id.props_title, "field 'propsTitle'");
    // etTableNumber through etNote are the property inputs that the dialog fills and watches while
    // a table is selected.
    view = finder.findRequiredView(source, R.id.table_number, "field 'etTableNumber'");
    target.etTableNumber = finder.castView(view, R.id.table_number, "field 'etTableNumber'");
    view = finder.findRequiredView(source, R.id.min_party, "field 'etMinParty'");
    target.etMinParty = finder.castView(view, R.id.min_party, "field 'etMinParty'");
    view = finder.findRequiredView(source, R.id.max_party, "field 'etMaxParty'");
    target.etMaxParty = finder.castView(view, R.id.max_party, "field 'etMaxParty'");
    view = finder.findRequiredView(source, R.id.width, "field 'etWidth'");
    target.etWidth = finder.castView(view, R.id.width, "field 'etWidth'");
    view = finder.findRequiredView(source, R.id.height, "field 'etHeight'");
    target.etHeight = finder.castView(view, R.id.height, "field 'etHeight'");
    view = finder.findRequiredView(source, R.id.note, "field 'etNote'");
    target.etNote = finder.castView(view, R.id.note, "field 'etNote'");
    view = finder.findRequiredView(source, R.id.height_holder, "field 'heightHolder'");
    target.heightHolder = view;
    view = finder.findRequiredView(source, R.id.button_theme_toggle, "field 'btnThemeToggle'");
    target.btnThemeToggle = finder.castView(view, R.id.button_theme_toggle, "field 'btnThemeToggle'");
    view = finder.findRequiredView(source, R.id.button_zoom_in, "field 'btnZoomIn'");
    target.btnZoomIn = finder.castView(view, R.id.button_zoom_in, "field 'btnZoomIn'");
    view = finder.findRequiredView(source, R.id.button_zoom_out, "field 'btnZoomOut'");
    target.btnZoomOut = finder.castView(view, R.id.button_zoom_out, "field 'btnZoomOut'");
    view = finder.findRequiredView(source, R.id.button_snap_grid, "field 'btnSnapGrid'");
    target.btnSnapGrid = finder.castView(view, R.id.button_snap_grid, "field 'btnSnapGrid'");
    view = finder.findRequiredView(source, R.id.area_holder, "field 'areaHolder'");
    target.areaHolder = finder.castView(view, R.id.area_holder, "field 'areaHolder'");
    view = finder.findRequiredView(source, R.id.button_change_type, "field 'btnChangeType'");
    target.btnChangeType = finder.castView(view, R.id.button_change_type, "field 'btnChangeType'");
    view = finder.findRequiredView(source, R.id.button_delete, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.button_delete, "field 'btnDelete'");
    view = finder.findRequiredView(source, R.id.button_close, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_close, "field 'btnClose'");
    view = finder.findRequiredView(source, R.id.button_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.button_save, "field 'btnSave'");
    view = finder.findRequiredView(source, R.id.button_close_dialog, "field 'btnCloseDialog'");
    target.btnCloseDialog = finder.castView(view, R.id.button_close_dialog, "field 'btnCloseDialog'");
  }

  /**
   * Once the fields are cleared, the dialog no longer holds its views, and any later use of these
   * fields sees null.
   */
  @Override public void reset(T target) {
    target.plannerView = null;
    target.verticalScrollView = null;
    target.horizontalScrollView = null;
    target.rightColumn = null;
    target.propsHolder = null;
    target.tablesHolder = null;
    target.typesHolder = null;
    target.tablesTitle = null;
    target.typesTitle = null;
    target.tablesView = null;
    target.typesGrid = null;
    target.propsTitle = null;
    target.etTableNumber = null;
    target.etMinParty = null;
    target.etMaxParty = null;
    target.etWidth = null;
    target.etHeight = null;
    target.etNote = null;
    target.heightHolder = null;
    target.btnThemeToggle = null;
    target.btnZoomIn = null;
    target.btnZoomOut = null;
    target.btnSnapGrid = null;
    target.areaHolder = null;
    target.btnChangeType = null;
    target.btnDelete = null;
    target.btnClose = null;
    target.btnSave = null;
    target.btnCloseDialog = null;
  }
}

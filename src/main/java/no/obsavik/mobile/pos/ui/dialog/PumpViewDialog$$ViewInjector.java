/*
 * Binds the dialog's view fields to views looked up by id in the inflated content, and clears them
 * again. inject asks the Finder for each required id. The Finder fails with the quoted field
 * description when an id is absent. Most of the found views are then cast to the field's type.
 * reset sets the same fields back to null. inject has to run before the dialog touches any of
 * these fields, as PumpViewDialog.onCreateDialog does through ButterKnife.inject.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class PumpViewDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.PumpViewDialog> implements ButterKnife.Injector<T> {
  @Override
  public void reset(T target) {
    // Nulls each of the thirteen fields that inject sets, in the same order, so a field added to
    // inject must be added here too.
    target.pumpProgress = null;
    target.rvPumpView = null;
    target.rvTransactionsView = null;
    target.llDetails = null;
    target.tvPumpName = null;
    target.tvPumpStatus = null;
    target.tvPumpCurrentVolume = null;
    target.tvPumpCurrentAmount = null;
    target.btnAuthorize = null;
    target.rbOutdoor = null;
    target.rbIndoor = null;
    target.rbMixed = null;
    target.btnCancel = null;
  }

  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The description string is what appears in the error raised when the layout lacks this id or
    // the view there has the wrong type.
    view = finder.findRequiredView(source, R.id.pump_progress, "field 'pumpProgress'");
    target.pumpProgress = finder.castView(view, R.id.pump_progress, "field 'pumpProgress'");
    view = finder.findRequiredView(source, R.id.rvPumpView, "field 'rvPumpView'");
    target.rvPumpView = finder.castView(view, R.id.rvPumpView, "field 'rvPumpView'");
    view = finder.findRequiredView(source, R.id.rvTransactionsView, "field 'rvTransactionsView'");
    target.rvTransactionsView = finder.castView(view, R.id.rvTransactionsView, "field 'rvTransactionsView'");
    view = finder.findRequiredView(source, R.id.llDetails, "field 'llDetails'");
    // llDetails is declared as a plain View, so the found view is assigned as it is, without
    // castView.
    target.llDetails = view;
    view = finder.findRequiredView(source, R.id.pump_name, "field 'tvPumpName'");
    target.tvPumpName = finder.castView(view, R.id.pump_name, "field 'tvPumpName'");
    view = finder.findRequiredView(source, R.id.pump_status, "field 'tvPumpStatus'");
    target.tvPumpStatus = finder.castView(view, R.id.pump_status, "field 'tvPumpStatus'");
    view = finder.findRequiredView(source, R.id.pump_current_volume, "field 'tvPumpCurrentVolume'");
    target.tvPumpCurrentVolume = finder.castView(view, R.id.pump_current_volume, "field 'tvPumpCurrentVolume'");
    view = finder.findRequiredView(source, R.id.pump_current_amount, "field 'tvPumpCurrentAmount'");
    target.tvPumpCurrentAmount = finder.castView(view, R.id.pump_current_amount, "field 'tvPumpCurrentAmount'");
    view = finder.findRequiredView(source, R.id.button_pump_authorize, "field 'btnAuthorize'");
    target.btnAuthorize = finder.castView(view, R.id.button_pump_authorize, "field 'btnAuthorize'");
    view = finder.findRequiredView(source, R.id.rbOutdoor, "field 'rbOutdoor'");
    target.rbOutdoor = finder.castView(view, R.id.rbOutdoor, "field 'rbOutdoor'");
    view = finder.findRequiredView(source, R.id.rbIndoor, "field 'rbIndoor'");
    target.rbIndoor = finder.castView(view, R.id.rbIndoor, "field 'rbIndoor'");
    view = finder.findRequiredView(source, R.id.rbMixed, "field 'rbMixed'");
    target.rbMixed = finder.castView(view, R.id.rbMixed, "field 'rbMixed'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
  }
}

/*
 * Binds the views of the cash count step layout to the package-private fields of a
 * CashcountVariousFragment, and clears them again. inject looks up each of twelve ids in the given
 * source and casts the found view to the field's declared type. reset sets the same twelve fields
 * to null. inject must run before the fragment touches any of these fields, and every field that
 * reset clears is one that inject sets.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashcountVariousFragment$$ViewInjector<T extends no.obsavik.mobile.pos.ui.fragment.CashcountVariousFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, final Object source) {
        // findRequiredView fails with the quoted field description when the id is absent from the
        // source. castView fails the same way when the found view does not match the field's type.
        // So a layout lacking any of these ids, or holding one with the wrong view type, cannot be
        // bound.
        target.fragmentHolder = finder.castView((View) finder.findRequiredView(source, R.id.fragment_holder, "field 'fragmentHolder'"), R.id.fragment_holder, "field 'fragmentHolder'");
        target.startReserveHolder = finder.castView((View) finder.findRequiredView(source, R.id.start_reserve_holder, "field 'startReserveHolder'"), R.id.start_reserve_holder, "field 'startReserveHolder'");
        target.reserveHolder = finder.castView((View) finder.findRequiredView(source, R.id.reserve_holder, "field 'reserveHolder'"), R.id.reserve_holder, "field 'reserveHolder'");
        target.depositHolder = finder.castView((View) finder.findRequiredView(source, R.id.deposit_holder, "field 'depositHolder'"), R.id.deposit_holder, "field 'depositHolder'");
        target.tvStartReserve = finder.castView((View) finder.findRequiredView(source, R.id.start_reserve, "field 'tvStartReserve'"), R.id.start_reserve, "field 'tvStartReserve'");
        target.tvReserve = finder.castView((View) finder.findRequiredView(source, R.id.reserve, "field 'tvReserve'"), R.id.reserve, "field 'tvReserve'");
        target.tvDeposit = finder.castView((View) finder.findRequiredView(source, R.id.deposit, "field 'tvDeposit'"), R.id.deposit, "field 'tvDeposit'");
        target.variousHolder = finder.castView((View) finder.findRequiredView(source, R.id.various_holder, "field 'variousHolder'"), R.id.various_holder, "field 'variousHolder'");
        target.lvVarious = finder.castView((View) finder.findRequiredView(source, R.id.various_list, "field 'lvVarious'"), R.id.various_list, "field 'lvVarious'");
        target.btnBack = finder.castView((View) finder.findRequiredView(source, R.id.button_back, "field 'btnBack'"), R.id.button_back, "field 'btnBack'");
        target.btnNext = finder.castView((View) finder.findRequiredView(source, R.id.button_next, "field 'btnNext'"), R.id.button_next, "field 'btnNext'");
        target.btnCancel = finder.castView((View) finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'"), R.id.button_cancel, "field 'btnCancel'");
    }

    @Override
    public void reset(final T target) {
        // Runs when the bindings are dropped, so the fragment stops holding views of a layout that
        // is gone; the fields read null until the next inject.
        target.fragmentHolder = null;
        target.startReserveHolder = null;
        target.reserveHolder = null;
        target.depositHolder = null;
        target.tvStartReserve = null;
        target.tvReserve = null;
        target.tvDeposit = null;
        target.variousHolder = null;
        target.lvVarious = null;
        target.btnBack = null;
        target.btnNext = null;
        target.btnCancel = null;
    }
}

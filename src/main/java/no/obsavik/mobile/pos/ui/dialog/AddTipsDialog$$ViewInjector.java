/*
 * Binds the views of the tips dialog layout to the fields of an AddTipsDialog and connects its
 * four option containers to the dialog's click handler. inject runs once on an inflated layout and
 * looks up each id in source. reset sets the same fields back to null so the dialog stops holding
 * the views.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class AddTipsDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.AddTipsDialog> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView throws, naming the quoted field, when the id is not in the layout.
   * Injection stops at that point, and fields assigned before it stay set.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source,R.id.options_layout,"field 'optionsLayout'");
    target.optionsLayout=view;
    view = finder.findRequiredView(source,R.id.ll_option1,"field 'option1'");
    target.option1=view;
    // onClickTipsOption deselects an option that is already selected, so a fast double tap could
    // select and then deselect it at once. The debouncing listener drops a second click that
    // arrives before it turns clicks back on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickTipsOption(view);
      }
    });
    view = finder.findRequiredView(source,R.id.ll_option2,"field 'option2'");
    target.option2=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickTipsOption(view);
      }
    });
    view = finder.findRequiredView(source,R.id.ll_option3,"field 'option3'");
    target.option3=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickTipsOption(view);
      }
    });
    // The custom option shares the handler with the percentage options. onClickTipsOption tells
    // them apart by view id.
    view = finder.findRequiredView(source,R.id.ll_option_custom,"field 'optionCustom'");
    target.optionCustom=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickTipsOption(view);
      }
    });
    // castView converts the view to the field's declared type and throws, with the same
    // description, when the view is of another type. Plain View fields, such as the option
    // containers and customHolder, are assigned without a cast.
    view = finder.findRequiredView(source,R.id.tv_option1,"field 'tvOption1'");
    target.tvOption1=finder.castView(view, R.id.tv_option1, "field 'tvOption1'");
    view = finder.findRequiredView(source,R.id.tv_option2,"field 'tvOption2'");
    target.tvOption2=finder.castView(view, R.id.tv_option2, "field 'tvOption2'");
    view = finder.findRequiredView(source,R.id.tv_option3,"field 'tvOption3'");
    target.tvOption3=finder.castView(view, R.id.tv_option3, "field 'tvOption3'");
    view = finder.findRequiredView(source,R.id.tv_option_custom,"field 'tvOptionCustom'");
    target.tvOptionCustom=finder.castView(view, R.id.tv_option_custom, "field 'tvOptionCustom'");
    view = finder.findRequiredView(source,R.id.tv_option1_price,"field 'tvOption1Price'");
    target.tvOption1Price=finder.castView(view, R.id.tv_option1_price, "field 'tvOption1Price'");
    view = finder.findRequiredView(source,R.id.tv_option2_price,"field 'tvOption2Price'");
    target.tvOption2Price=finder.castView(view, R.id.tv_option2_price, "field 'tvOption2Price'");
    view = finder.findRequiredView(source,R.id.tv_option3_price,"field 'tvOption3Price'");
    target.tvOption3Price=finder.castView(view, R.id.tv_option3_price, "field 'tvOption3Price'");
    view = finder.findRequiredView(source,R.id.tv_option_custom_price,"field 'tvOptionCustomPrice'");
    target.tvOptionCustomPrice=finder.castView(view, R.id.tv_option_custom_price, "field 'tvOptionCustomPrice'");
    view = finder.findRequiredView(source,R.id.ll_custom_holder,"field 'customHolder'");
    target.customHolder=view;
    view = finder.findRequiredView(source,R.id.tips_layout,"field 'tipsLayout'");
    target.tipsLayout=finder.castView(view, R.id.tips_layout, "field 'tipsLayout'");
    // The tips id is bound to tipsCustom, the editable field for the custom amount.
    view = finder.findRequiredView(source,R.id.tips,"field 'tipsCustom'");
    target.tipsCustom=finder.castView(view, R.id.tips, "field 'tipsCustom'");
    view = finder.findRequiredView(source,R.id.subtotal_amount,"field 'subtotalAmount'");
    target.subtotalAmount=finder.castView(view, R.id.subtotal_amount, "field 'subtotalAmount'");
    view = finder.findRequiredView(source,R.id.tips_amount,"field 'tipsAmount'");
    target.tipsAmount=finder.castView(view, R.id.tips_amount, "field 'tipsAmount'");
    view = finder.findRequiredView(source,R.id.total_amount,"field 'totalAmount'");
    target.totalAmount=finder.castView(view, R.id.total_amount, "field 'totalAmount'");
    view = finder.findRequiredView(source,R.id.confirm,"field 'btnConfirm'");
    target.btnConfirm=finder.castView(view, R.id.confirm, "field 'btnConfirm'");
  }

  /**
   * Clears every field that inject set. The click listeners stay attached to the option views
   * themselves.
   */
  @Override public void reset(T target) {
    target.optionsLayout=null;
    target.option1=null;
    target.option2=null;
    target.option3=null;
    target.optionCustom=null;
    target.tvOption1=null;
    target.tvOption2=null;
    target.tvOption3=null;
    target.tvOptionCustom=null;
    target.tvOption1Price=null;
    target.tvOption2Price=null;
    target.tvOption3Price=null;
    target.tvOptionCustomPrice=null;
    target.customHolder=null;
    target.tipsLayout=null;
    target.tipsCustom=null;
    target.subtotalAmount=null;
    target.tipsAmount=null;
    target.totalAmount=null;
    target.btnConfirm=null;
  }
}

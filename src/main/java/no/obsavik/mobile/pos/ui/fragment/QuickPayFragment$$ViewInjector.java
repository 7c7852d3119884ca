/*
 * Binds QuickPayFragment's view fields and click handlers to the views of a layout source through
 * ButterKnife's Finder, and clears the same fields again in reset. inject looks up each required
 * view by resource id and casts it to the field's declared type where that type is narrower than
 * View. It also attaches debouncing click listeners that forward to the fragment's handlers for
 * the total line, the delete button and the two payment buttons. reset nulls every field that
 * inject assigns, so the fragment keeps no references to those views afterwards.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

/**
 * The type bound lets inject assign the fragment's package-private fields directly and call its
 * click methods.
 */
public class QuickPayFragment$$ViewInjector<T extends no.obsavik.mobile.pos.ui.fragment.QuickPayFragment> implements ButterKnife.Injector<T> {
  /**
   * The third argument of every lookup and cast is the text used to describe the field, or field
   * and method, if the view cannot be found or cast.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvQlmMenuView, "field 'rvQlmMenuView'");
    target.rvQlmMenuView = finder.castView(view, R.id.rvQlmMenuView, "field 'rvQlmMenuView'");
    view = finder.findRequiredView(source, R.id.browse_input_field, "field 'inputField'");
    target.inputField = finder.castView(view, R.id.browse_input_field, "field 'inputField'");
    view = finder.findRequiredView(source, R.id.pbMenuLoading, "field 'pbMenuLoading'");
    target.pbMenuLoading = finder.castView(view, R.id.pbMenuLoading, "field 'pbMenuLoading'");
    view = finder.findRequiredView(source, R.id.rlMenuContent, "field 'rlMenuContent'");
    target.rlMenuContent = finder.castView(view, R.id.rlMenuContent, "field 'rlMenuContent'");
    view = finder.findRequiredView(source, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
    target.qlmMenuScroll = finder.castView(view, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
    view = finder.findRequiredView(source, R.id.lvOrderLines, "field 'lvOrderLines'");
    target.lvOrderLines = finder.castView(view, R.id.lvOrderLines, "field 'lvOrderLines'");
    // totalLayout is declared as a plain View, so it is stored without a cast; the same view also
    // gets the click listener for onClickTotalLine.
    view = finder.findRequiredView(source, R.id.bottom_sheet_header_green, "field 'totalLayout' and method 'onClickTotalLine'");
    target.totalLayout = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap runs
    // the handler once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickTotalLine();
        }
      });
    view = finder.findRequiredView(source, R.id.tvTotalSum, "field 'totalSum'");
    target.totalSum = finder.castView(view, R.id.tvTotalSum, "field 'totalSum'");
    view = finder.findRequiredView(source, R.id.tvTotalPaid, "field 'totalPaid'");
    target.totalPaid = finder.castView(view, R.id.tvTotalPaid, "field 'totalPaid'");
    view = finder.findRequiredView(source, R.id.tvLeftToPay, "field 'leftToPay'");
    target.leftToPay = finder.castView(view, R.id.tvLeftToPay, "field 'leftToPay'");
    view = finder.findRequiredView(source, R.id.order_info, "field 'orderInfo'");
    target.orderInfo = view;
    view = finder.findRequiredView(source, R.id.payment_info, "field 'paymentInfo'");
    target.paymentInfo = view;
    view = finder.findRequiredView(source, R.id.llOrderTotal, "field 'orderTotalLine'");
    target.orderTotalLine = view;
    view = finder.findRequiredView(source, R.id.llOrderShipping, "field 'orderShippingLine'");
    target.orderShippingLine = view;
    view = finder.findRequiredView(source, R.id.tvShippingSum, "field 'shippingSum'");
    target.shippingSum = finder.castView(view, R.id.tvShippingSum, "field 'shippingSum'");
    view = finder.findRequiredView(source, R.id.tvTotalQuantity, "field 'totalQty'");
    target.totalQty = finder.castView(view, R.id.tvTotalQuantity, "field 'totalQty'");
    // The field holds the cast ImageView, while the listener is set on the uncast reference, which
    // is the same object.
    view = finder.findRequiredView(source, R.id.num_btn_delete_order, "field 'buttonDeleteOrder' and method 'onClickDeleteOrder'");
    target.buttonDeleteOrder = finder.castView(view, R.id.num_btn_delete_order, "field 'buttonDeleteOrder'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickDeleteOrder();
        }
      });
    // Clicks here go to onClickVipps, which picks the SWISH or VIPPS payment type from the default
    // currency.
    view = finder.findRequiredView(source, R.id.num_btn_vipps, "field 'buttonVipps' and method 'onClickVipps'");
    target.buttonVipps = finder.castView(view, R.id.num_btn_vipps, "field 'buttonVipps'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickVipps();
        }
      });
    view = finder.findRequiredView(source, R.id.num_btn_card, "field 'buttonCard' and method 'onClickCard'");
    target.buttonCard = finder.castView(view, R.id.num_btn_card, "field 'buttonCard'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickCard();
        }
      });
    // Both holders stay plain Views because the fragment only toggles their visibility in refresh.
    view = finder.findRequiredView(source, R.id.num_btn_vipps_holder, "field 'buttonVippsHolder'");
    target.buttonVippsHolder = view;
    view = finder.findRequiredView(source, R.id.num_btn_card_holder, "field 'buttonCardHolder'");
    target.buttonCardHolder = view;
    view = finder.findRequiredView(source, R.id.llOrderlineHeader, "field 'llOrderlineHeader'");
    target.llOrderlineHeader = finder.castView(view, R.id.llOrderlineHeader, "field 'llOrderlineHeader'");
  }

  /**
   * Nulls exactly the fields that inject set; the listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.rvQlmMenuView = null;
    target.inputField = null;
    target.pbMenuLoading = null;
    target.rlMenuContent = null;
    target.qlmMenuScroll = null;
    target.lvOrderLines = null;
    target.totalLayout = null;
    target.totalSum = null;
    target.totalPaid = null;
    target.leftToPay = null;
    target.orderInfo = null;
    target.paymentInfo = null;
    target.orderTotalLine = null;
    target.orderShippingLine = null;
    target.shippingSum = null;
    target.totalQty = null;
    target.buttonDeleteOrder = null;
    target.buttonVipps = null;
    target.buttonCard = null;
    target.buttonVippsHolder = null;
    target.buttonCardHolder = null;
    target.llOrderlineHeader = null;
  }
}

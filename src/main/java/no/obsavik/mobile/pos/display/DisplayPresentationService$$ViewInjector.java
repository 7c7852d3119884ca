/*
 * Binds the view fields of DisplayPresentationService to views in a layout, and clears them again.
 * inject looks up each layout id through the ButterKnife Finder on the given source object and
 * stores the result in the matching field on the target. reset sets every field that inject
 * assigned back to null.
 */
package no.obsavik.mobile.pos.display;

import android.view.View;

import no.obsavik.mobile.pos.R;

public class DisplayPresentationService$$ViewInjector<T extends no.obsavik.mobile.pos.display.DisplayPresentationService> implements butterknife.ButterKnife.Injector<T> {
  /**
   * Fills sixteen fields in a fixed order, reusing the one local view variable for each lookup.
   * findRequiredView fails with an exception that quotes the field description when an id is
   * absent from source. So a layout that lacks any of these ids stops binding at that field, and
   * the fields after it stay unset.
   */
  @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView converts the found View to the declared field type, here RelativeLayout. It fails
    // at this point if the layout element with this id has another type.
    view = finder.findRequiredView(source, R.id.display_splash_screen, "field 'splashScreen'");
    target.splashScreen = finder.castView(view, R.id.display_splash_screen, "field 'splashScreen'");
    view = finder.findRequiredView(source, R.id.sales_person_panel, "field 'salesPersonPanel'");
    // Fields typed as plain View take the found view directly without a cast. The same holds for
    // the customer bonus, discount and shipping panels below.
    target.salesPersonPanel = view;
    view = finder.findRequiredView(source, R.id.text_shop_name, "field 'textShopName'");
    target.textShopName = finder.castView(view, R.id.text_shop_name, "field 'textShopName'");
    view = finder.findRequiredView(source, R.id.text_sales_person_name, "field 'textSellerName'");
    target.textSellerName = finder.castView(view, R.id.text_sales_person_name, "field 'textSellerName'");
    view = finder.findRequiredView(source, R.id.text_customer_name, "field 'textCustomerName'");
    target.textCustomerName = finder.castView(view, R.id.text_customer_name, "field 'textCustomerName'");
    view = finder.findRequiredView(source, R.id.customer_bonus_panel, "field 'customerBonusPanel'");
    target.customerBonusPanel = view;
    view = finder.findRequiredView(source, R.id.text_bonus, "field 'textCustomerBonus'");
    target.textCustomerBonus = finder.castView(view, R.id.text_bonus, "field 'textCustomerBonus'");
    view = finder.findRequiredView(source, R.id.text_bonus_label, "field 'textCustomerBonusLabel'");
    target.textCustomerBonusLabel = finder.castView(view, R.id.text_bonus_label, "field 'textCustomerBonusLabel'");
    view = finder.findRequiredView(source, R.id.text_total, "field 'textTotalPrice'");
    target.textTotalPrice = finder.castView(view, R.id.text_total, "field 'textTotalPrice'");
    view = finder.findRequiredView(source, R.id.discount_panel, "field 'discountPanel'");
    target.discountPanel = view;
    view = finder.findRequiredView(source, R.id.text_discount, "field 'textDiscount'");
    target.textDiscount = finder.castView(view, R.id.text_discount, "field 'textDiscount'");
    view = finder.findRequiredView(source, R.id.shipping_total, "field 'shippingInfo'");
    target.shippingInfo = view;
    view = finder.findRequiredView(source, R.id.text_shipping_total, "field 'textShippingPrice'");
    target.textShippingPrice = finder.castView(view, R.id.text_shipping_total, "field 'textShippingPrice'");
    view = finder.findRequiredView(source, R.id.list_checkout, "field 'listCheckout'");
    target.listCheckout = finder.castView(view, R.id.list_checkout, "field 'listCheckout'");
    // The advertisement views come last. They have fields on this target but not on
    // SecondaryDisplay, and that is the only difference between the two binders.
    view = finder.findRequiredView(source, R.id.ad_video_view, "field 'adVideoView'");
    target.adVideoView = finder.castView(view, R.id.ad_video_view, "field 'adVideoView'");
    view = finder.findRequiredView(source, R.id.ad_image_view, "field 'adImageView'");
    target.adImageView = finder.castView(view, R.id.ad_image_view, "field 'adImageView'");
  }

  /**
   * Drops every reference that inject set, so the target no longer holds views from a layout that
   * is gone. The target's refresh methods test a field for null first, so after this they return
   * early.
   */
  @Override public void reset(T target) {
    target.splashScreen = null;
    target.salesPersonPanel = null;
    target.textShopName = null;
    target.textSellerName = null;
    target.textCustomerName = null;
    target.customerBonusPanel = null;
    target.textCustomerBonus = null;
    target.textCustomerBonusLabel = null;
    target.textTotalPrice = null;
    target.discountPanel = null;
    target.textDiscount = null;
    target.shippingInfo = null;
    target.textShippingPrice = null;
    target.listCheckout = null;
    target.adVideoView = null;
    target.adImageView = null;
  }
}

/*
 * Binds the views of one loan-line row to a LoanLineViewHolder and connects its four tappable
 * views to the holder's click methods. inject fills every field from the row's source view and
 * fails if a required id is absent. reset clears the same seven fields again. The holder's
 * constructor triggers inject through ButterKnife, so the fields can be used as soon as the holder
 * exists.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class LoanLinesAdapter$LoanLineViewHolder$$ViewInjector<T extends LoanLinesAdapter.LoanLineViewHolder>
      implements ButterKnife.Injector<T>  {

   @Override
   public void inject(ButterKnife.Finder finder, final T target, Object source) {
      View view;
      // findRequiredView throws when the id is missing and names the field in its message.
      // castView then checks that the view really is a TextView before it is assigned.
      target.textProductName = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_product_name, "field 'textProductName'"), R.id.text_product_name, "field 'textProductName'");
      target.textPrice = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_price, "field 'textPrice'"), R.id.text_price, "field 'textPrice'");
      target.textQty = (android.widget.TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_qty, "field 'textQty'"), R.id.text_qty, "field 'textQty'");
      view = (View) finder.findRequiredView(source, R.id.button_return, "field 'buttonReturn' and method 'onClickReturn'");
      target.buttonReturn = view;
      // The debouncing listener drops a second tap that arrives before the first has been handled,
      // so a fast double tap reaches onClickReturn once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.onClickReturn();
         }
      });
      view = (View) finder.findRequiredView(source, R.id.button_purchase, "field 'buttonPurchase' and method 'onClickPurchase'");
      target.buttonPurchase = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.onClickPurchase();
         }
      });
      view = (View) finder.findRequiredView(source, R.id.text_qty_decrease, "field 'buttonDecreaseQty' and method 'onClickDecreaseQty'");
      target.buttonDecreaseQty = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.onClickDecreaseQty();
         }
      });
      view = (View) finder.findRequiredView(source, R.id.text_qty_increase, "field 'buttonIncreaseQty' and method 'onClickIncreaseQty'");
      target.buttonIncreaseQty = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View clicked) {
            target.onClickIncreaseQty();
         }
      });
   }

   @Override
   public void reset(T target) {
      // Clears each field that inject set. The click listeners stay attached to the views
      // themselves.
      target.textProductName = null;
      target.textPrice = null;
      target.textQty = null;
      target.buttonReturn = null;
      target.buttonPurchase = null;
      target.buttonDecreaseQty = null;
      target.buttonIncreaseQty = null;
   }
}

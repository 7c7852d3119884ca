/*
 * Binds the pay numpad fragment's views and click handlers from an inflated layout, and clears
 * those references again. inject looks up each required view by resource id, casts it to the
 * target field's type and stores it on the fragment. It then wires the four payment option buttons
 * to the fragment's handler methods and collects them into one list. reset nulls every field that
 * inject set, but the listeners attached in inject stay on the views. inject must run on the view
 * hierarchy before the fragment reads any of these fields.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class NumpadPayFragment$$ViewInjector<T extends NumpadPayFragment> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call throws an exception naming the field or methods in its last
   * argument if the id is missing from source. castView throws the same way if the view is not of
   * the field's type. So a layout change that drops or retypes one of these views fails here, not
   * later as a null or cast error in the fragment.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each value is stored or wired before the next
    // lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.button0, "field 'btn0'");
    target.btn0 = finder.castView(view, R.id.button0, "field 'btn0'");
    view = finder.findRequiredView(source, R.id.button1, "field 'btn1'");
    target.btn1 = finder.castView(view, R.id.button1, "field 'btn1'");
    // From here on the field suffixes and id suffixes differ: btn2 is bound to button5 and btn9 to
    // button1000. A change to either side must keep these pairs together.
    view = finder.findRequiredView(source, R.id.button5, "field 'btn2'");
    target.btn2 = finder.castView(view, R.id.button5, "field 'btn2'");
    view = finder.findRequiredView(source, R.id.button10, "field 'btn3'");
    target.btn3 = finder.castView(view, R.id.button10, "field 'btn3'");
    view = finder.findRequiredView(source, R.id.button20, "field 'btn4'");
    target.btn4 = finder.castView(view, R.id.button20, "field 'btn4'");
    view = finder.findRequiredView(source, R.id.button50, "field 'btn5'");
    target.btn5 = finder.castView(view, R.id.button50, "field 'btn5'");
    view = finder.findRequiredView(source, R.id.button100, "field 'btn6'");
    target.btn6 = finder.castView(view, R.id.button100, "field 'btn6'");
    view = finder.findRequiredView(source, R.id.button200, "field 'btn7'");
    target.btn7 = finder.castView(view, R.id.button200, "field 'btn7'");
    view = finder.findRequiredView(source, R.id.button500, "field 'btn8'");
    target.btn8 = finder.castView(view, R.id.button500, "field 'btn8'");
    view = finder.findRequiredView(source, R.id.button1000, "field 'btn9'");
    target.btn9 = finder.castView(view, R.id.button1000, "field 'btn9'");
    view = finder.findRequiredView(source, R.id.buttonBack, "field 'btnBack'");
    target.btnBack = finder.castView(view, R.id.buttonBack, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.buttonEnter, "field 'btnEnter'");
    target.btnEnter = finder.castView(view, R.id.buttonEnter, "field 'btnEnter'");
    view = finder.findRequiredView(source, R.id.buttonC, "field 'btnC'");
    target.btnC = finder.castView(view, R.id.buttonC, "field 'btnC'");
    view = finder.findRequiredView(source, R.id.buttonDot, "field 'btnDot'");
    target.btnDot = finder.castView(view, R.id.buttonDot, "field 'btnDot'");
    view = finder.findRequiredView(source, R.id.buttonOption0, "field 'btnNumValToggle'");
    target.btnNumValToggle = finder.castView(view, R.id.buttonOption0, "field 'btnNumValToggle'");
    view = finder.findRequiredView(source, R.id.numpad_edit_text, "field 'inputField'");
    target.inputField = finder.castView(view, R.id.numpad_edit_text, "field 'inputField'");
    view = finder.findRequiredView(source, R.id.changeText, "field 'changeText'");
    target.changeText = finder.castView(view, R.id.changeText, "field 'changeText'");
    view = finder.findRequiredView(source, R.id.to_pay_text, "field 'toPayOrChange'");
    target.toPayOrChange = finder.castView(view, R.id.to_pay_text, "field 'toPayOrChange'");
    view = finder.findRequiredView(source, R.id.payments_list, "field 'paymentListview'");
    target.paymentListview = finder.castView(view, R.id.payments_list, "field 'paymentListview'");
    view = finder.findRequiredView(source, R.id.cashRoundAmountText, "field 'cashRoundAmountText'");
    target.cashRoundAmountText = finder.castView(view, R.id.cashRoundAmountText, "field 'cashRoundAmountText'");
    view = finder.findRequiredView(source, R.id.cashInCurrencyRoundAmountText, "field 'cashInCurrencyRoundAmountText'");
    target.cashInCurrencyRoundAmountText = finder.castView(view, R.id.cashInCurrencyRoundAmountText, "field 'cashInCurrencyRoundAmountText'");
    view = finder.findRequiredView(source, R.id.selectedCurrencyIdText, "field 'selectedCurrencyText'");
    target.selectedCurrencyText = finder.castView(view, R.id.selectedCurrencyIdText, "field 'selectedCurrencyText'");
    // Each of the first three payment options gets three listeners on the same view. The cast to
    // CompoundButton throws if the layout gives a view that cannot be checked. On a tap,
    // CompoundButton toggles its state before running the click listener, so onPaymentSelected
    // sees the new checked state before onPaymentTypeClick runs.
    view = finder.findRequiredView(source, R.id.btnPaymentOption1, "method 'onPaymentSelected', method 'onPaymentTypeClick', and method 'onPaymentTypeLongClick'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton button,
          boolean checked
        ) {
          target.onPaymentSelected(button, checked);
        }
      });
    // The debouncing listener drops extra clicks that arrive before it re-enables itself on the
    // main thread, so a double tap gives one onPaymentTypeClick. The checked state still toggles
    // on each tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onPaymentTypeClick(clicked);
        }
      });
    // Returning the handler's result matters: true consumes the long press, so no click and no
    // toggle follow when the finger lifts.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View clicked
        ) {
          return target.onPaymentTypeLongClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.btnPaymentOption2, "method 'onPaymentSelected', method 'onPaymentTypeClick', and method 'onPaymentTypeLongClick'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton button,
          boolean checked
        ) {
          target.onPaymentSelected(button, checked);
        }
      });
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onPaymentTypeClick(clicked);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View clicked
        ) {
          return target.onPaymentTypeLongClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.btnPaymentOption3, "method 'onPaymentSelected', method 'onPaymentTypeClick', and method 'onPaymentTypeLongClick'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton button,
          boolean checked
        ) {
          target.onPaymentSelected(button, checked);
        }
      });
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onPaymentTypeClick(clicked);
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View clicked
        ) {
          return target.onPaymentTypeLongClick(clicked);
        }
      });
    // The fourth option has no checked-change listener, so toggling it never reaches
    // onPaymentSelected. A click runs onPaymentTypeClick first and then onClickMorePayments, both
    // inside the same debounced click.
    view = finder.findRequiredView(source, R.id.btnPaymentOption4, "method 'onPaymentTypeClick', method 'onClickMorePayments', and method 'onPaymentTypeLongClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onPaymentTypeClick(clicked);
          target.onClickMorePayments();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View clicked
        ) {
          return target.onPaymentTypeLongClick(clicked);
        }
      });
    // The four option views are looked up again and cast to ToggleButton, which throws if any of
    // them is only a plain CompoundButton. List indexes 0 to 3 match options 1 to 4, and the
    // fourth is in the list even though it lacks the checked-change wiring above.
    target.paymentTypeButtons = ButterKnife.Finder.listOf(
        (ToggleButton) finder.findRequiredView(source, R.id.btnPaymentOption1, "field 'paymentTypeButtons'"),
        (ToggleButton) finder.findRequiredView(source, R.id.btnPaymentOption2, "field 'paymentTypeButtons'"),
        (ToggleButton) finder.findRequiredView(source, R.id.btnPaymentOption3, "field 'paymentTypeButtons'"),
        (ToggleButton) finder.findRequiredView(source, R.id.btnPaymentOption4, "field 'paymentTypeButtons'")
    );
  }

  /**
   * Nulls each field set by inject so the fragment no longer holds the old views. The listeners
   * are not removed, and their anonymous classes keep a reference to target until the views
   * themselves are released.
   */
  @Override public void reset(T target) {
    target.btn0 = null;
    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.btn4 = null;
    target.btn5 = null;
    target.btn6 = null;
    target.btn7 = null;
    target.btn8 = null;
    target.btn9 = null;
    target.btnBack = null;
    target.btnEnter = null;
    target.btnC = null;
    target.btnDot = null;
    target.btnNumValToggle = null;
    target.inputField = null;
    target.changeText = null;
    target.toPayOrChange = null;
    target.paymentListview = null;
    target.cashRoundAmountText = null;
    target.cashInCurrencyRoundAmountText = null;
    target.selectedCurrencyText = null;
    target.paymentTypeButtons = null;
  }
}

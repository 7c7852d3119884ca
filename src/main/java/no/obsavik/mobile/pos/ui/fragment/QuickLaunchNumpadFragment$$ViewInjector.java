/*
 * Binds the views of the quick-launch numpad layout to fields of the fragment and wires four
 * clickable views to its back and home handlers. inject looks up each view by resource id in the
 * given source, casts it to the type of its field and assigns it, so it has to run after the
 * layout is inflated and before any of those fields is read. reset nulls the same fields again, so
 * the fragment keeps no references to views after they are released. findRequiredView fails when a
 * view is absent, and the string passed with each lookup names the field or method in that
 * failure.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

/**
 * Generic over T so one injector also serves subclasses of the fragment. It assigns the fragment's
 * package-visible fields directly, without reflection.
 */
public class QuickLaunchNumpadFragment$$ViewInjector<T extends QuickLaunchNumpadFragment> implements ButterKnife.Injector<T> {
  /**
   * A single local view variable is reused for every lookup. Each field takes two steps, a
   * required lookup and then a cast to the field's declared type, so a layout view of the wrong
   * widget class fails here rather than later in a handler.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button0, "field 'btn0'");
    target.btn0 = finder.castView(view, R.id.button0, "field 'btn0'");
    view = finder.findRequiredView(source, R.id.button1, "field 'btn1'");
    target.btn1 = finder.castView(view, R.id.button1, "field 'btn1'");
    view = finder.findRequiredView(source, R.id.button2, "field 'btn2'");
    target.btn2 = finder.castView(view, R.id.button2, "field 'btn2'");
    view = finder.findRequiredView(source, R.id.button3, "field 'btn3'");
    target.btn3 = finder.castView(view, R.id.button3, "field 'btn3'");
    view = finder.findRequiredView(source, R.id.button4, "field 'btn4'");
    target.btn4 = finder.castView(view, R.id.button4, "field 'btn4'");
    view = finder.findRequiredView(source, R.id.button5, "field 'btn5'");
    target.btn5 = finder.castView(view, R.id.button5, "field 'btn5'");
    view = finder.findRequiredView(source, R.id.button6, "field 'btn6'");
    target.btn6 = finder.castView(view, R.id.button6, "field 'btn6'");
    view = finder.findRequiredView(source, R.id.button7, "field 'btn7'");
    target.btn7 = finder.castView(view, R.id.button7, "field 'btn7'");
    view = finder.findRequiredView(source, R.id.button8, "field 'btn8'");
    target.btn8 = finder.castView(view, R.id.button8, "field 'btn8'");
    view = finder.findRequiredView(source, R.id.button9, "field 'btn9'");
    target.btn9 = finder.castView(view, R.id.button9, "field 'btn9'");
    view = finder.findRequiredView(source, R.id.buttonScan, "field 'btnScan'");
    target.btnScan = finder.castView(view, R.id.buttonScan, "field 'btnScan'");
    view = finder.findRequiredView(source, R.id.buttonQtyMode, "field 'btnQtyMode'");
    target.btnQtyMode = finder.castView(view, R.id.buttonQtyMode, "field 'btnQtyMode'");
    view = finder.findRequiredView(source, R.id.buttonMinus, "field 'btnMinus'");
    target.btnMinus = finder.castView(view, R.id.buttonMinus, "field 'btnMinus'");
    view = finder.findRequiredView(source, R.id.buttonPlus, "field 'btnPlus'");
    target.btnPlus = finder.castView(view, R.id.buttonPlus, "field 'btnPlus'");
    view = finder.findRequiredView(source, R.id.buttonDot, "field 'btnDot'");
    target.btnDot = finder.castView(view, R.id.buttonDot, "field 'btnDot'");
    view = finder.findRequiredView(source, R.id.buttonC, "field 'buttonC'");
    target.buttonC = finder.castView(view, R.id.buttonC, "field 'buttonC'");
    view = finder.findRequiredView(source, R.id.buttonEnter, "field 'btnEnter'");
    target.btnEnter = finder.castView(view, R.id.buttonEnter, "field 'btnEnter'");
    view = finder.findRequiredView(source, R.id.buttonDiscount, "field 'btnDisc'");
    target.btnDisc = finder.castView(view, R.id.buttonDiscount, "field 'btnDisc'");
    view = finder.findRequiredView(source, R.id.btnTakeaway, "field 'btnTakeaway'");
    target.btnTakeaway = finder.castView(view, R.id.btnTakeaway, "field 'btnTakeaway'");
    view = finder.findRequiredView(source, R.id.btnNote, "field 'btnNote'");
    target.btnNote = finder.castView(view, R.id.btnNote, "field 'btnNote'");
    view = finder.findRequiredView(source, R.id.btnReturn, "field 'btnReturns'");
    target.btnReturns = finder.castView(view, R.id.btnReturn, "field 'btnReturns'");
    view = finder.findRequiredView(source, R.id.btnPaymentFirst, "field 'btnPaymentFirst'");
    target.btnPaymentFirst = finder.castView(view, R.id.btnPaymentFirst, "field 'btnPaymentFirst'");
    view = finder.findRequiredView(source, R.id.btnPaymentSecond, "field 'btnPaymentSecond'");
    target.btnPaymentSecond = finder.castView(view, R.id.btnPaymentSecond, "field 'btnPaymentSecond'");
    // The numpad's text entry. The fragment's digit, dot and clear buttons send key events into
    // this view.
    view = finder.findRequiredView(source, R.id.numpad_edit_text, "field 'inputField'");
    target.inputField = finder.castView(view, R.id.numpad_edit_text, "field 'inputField'");
    view = finder.findRequiredView(source, R.id.rvQlmMenuView, "field 'rvQlmMenuView'");
    target.rvQlmMenuView = finder.castView(view, R.id.rvQlmMenuView, "field 'rvQlmMenuView'");
    view = finder.findRequiredView(source, R.id.pbMenuLoading, "field 'pbMenuLoading'");
    target.pbMenuLoading = finder.castView(view, R.id.pbMenuLoading, "field 'pbMenuLoading'");
    view = finder.findRequiredView(source, R.id.rlMenuContent, "field 'rlMenuContent'");
    target.rlMenuContent = finder.castView(view, R.id.rlMenuContent, "field 'rlMenuContent'");
    view = finder.findRequiredView(source, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
    target.qlmMenuScroll = finder.castView(view, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
    // The toolbar is stored in a field and also gets a click listener, so tapping anywhere on it
    // behaves like the back button.
    view = finder.findRequiredView(source, R.id.qlm_toolbar, "field 'toolbar' and method 'onClickBack'");
    target.toolbar = view;
    // DebouncingOnClickListener drops a click that arrives right after another one it has
    // delivered, so rapid repeated taps do not reach onClickBack twice in a row.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickBack();
        }
      });
    // button_back and tv_back only get listeners and are not kept in fields; reset therefore has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.button_back, "method 'onClickBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickBack();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_back, "method 'onClickBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickBack();
        }
      });
    // The home button is the only view bound to onClickHome.
    view = finder.findRequiredView(source, R.id.button_home, "method 'onClickHome'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickHome();
        }
      });
  }

  /**
   * Nulls every field that inject assigned, and no others. The click listeners stay attached to
   * the views, which still hold the target through their anonymous classes.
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
    target.btnScan = null;
    target.btnQtyMode = null;
    target.btnMinus = null;
    target.btnPlus = null;
    target.btnDot = null;
    target.buttonC = null;
    target.btnEnter = null;
    target.btnDisc = null;
    target.btnTakeaway = null;
    target.btnNote = null;
    target.btnReturns = null;
    target.btnPaymentFirst = null;
    target.btnPaymentSecond = null;
    target.inputField = null;
    target.rvQlmMenuView = null;
    target.pbMenuLoading = null;
    target.rlMenuContent = null;
    target.qlmMenuScroll = null;
    target.toolbar = null;
  }
}

/*
 * Binds views from an inflated layout to the fields of QuickLaunchExplorerTreeFragment and routes
 * their clicks to its methods, using ButterKnife's Finder. inject looks up every listed view by
 * resource id, casts it to the field's declared type and stores it. It then attaches debouncing
 * click listeners that call onClickBack, onClickHome or onClickQuickQuantityButton on the target.
 * reset later drops the stored view references. inject needs every listed id to be present in the
 * layout, so it has to run after inflation, which the fragment does in onCreateView.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

/**
 * Works for the fragment type or any subclass of it; the fields it writes have no access modifier
 * on the fragment, so this class must sit in the same package to reach them.
 */
public class QuickLaunchExplorerTreeFragment$$ViewInjector<T extends no.obsavik.mobile.pos.ui.fragment.QuickLaunchExplorerTreeFragment> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call fails with an error built from its description string when the id
   * is missing from source. A layout that drops any of these ids therefore stops the whole binding
   * instead of leaving one field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks the found view against the field's declared type, so the widget class in the
    // layout must match the type of the field it fills.
    view = finder.findRequiredView(source, R.id.rvQlmGroupView, "field 'rvQlmGroupView'");
    target.rvQlmGroupView = finder.castView(view, R.id.rvQlmGroupView, "field 'rvQlmGroupView'");
    view = finder.findRequiredView(source, R.id.rvQlmMenuView, "field 'rvQlmMenuView'");
    target.rvQlmMenuView = finder.castView(view, R.id.rvQlmMenuView, "field 'rvQlmMenuView'");
    view = finder.findRequiredView(source, R.id.ivEmptyFolder, "field 'ivEmptyFolder'");
    target.ivEmptyFolder = finder.castView(view, R.id.ivEmptyFolder, "field 'ivEmptyFolder'");
    view = finder.findRequiredView(source, R.id.browse_input_field, "field 'inputField'");
    target.inputField = finder.castView(view, R.id.browse_input_field, "field 'inputField'");
    view = finder.findRequiredView(source, R.id.pbMenuLoading, "field 'pbMenuLoading'");
    target.pbMenuLoading = finder.castView(view, R.id.pbMenuLoading, "field 'pbMenuLoading'");
    view = finder.findRequiredView(source, R.id.rlMenuContent, "field 'rlMenuContent'");
    target.rlMenuContent = finder.castView(view, R.id.rlMenuContent, "field 'rlMenuContent'");
    view = finder.findRequiredView(source, R.id.quick_quantity_bar, "field 'quickQuantityBar'");
    // No cast is needed here because quickQuantityBar is declared as a plain View, which accepts
    // whatever widget the layout uses.
    target.quickQuantityBar = view;
    view = finder.findRequiredView(source, R.id.numpad_edit_text, "field 'qtyEditText'");
    target.qtyEditText = finder.castView(view, R.id.numpad_edit_text, "field 'qtyEditText'");
    view = finder.findRequiredView(source, R.id.qlmGroupScroll, "field 'qlmGroupScroll'");
    target.qlmGroupScroll = finder.castView(view, R.id.qlmGroupScroll, "field 'qlmGroupScroll'");
    view = finder.findRequiredView(source, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
    target.qlmMenuScroll = finder.castView(view, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
    // The toolbar is both stored in a field and made clickable, so a tap anywhere on it reaches
    // onClickBack, the same handler used by button_back and tv_back.
    view = finder.findRequiredView(source, R.id.qlm_toolbar, "field 'toolbar' and method 'onClickBack'");
    target.toolbar = view;
    // Per ButterKnife, DebouncingOnClickListener blocks further debounced clicks until the main
    // thread has finished handling the current one. A fast double tap on one or several of these
    // views therefore yields a single call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickBack();
        }
      });
    view = finder.findRequiredView(source, R.id.bread_crumb_view, "field 'breadCrumbView'");
    target.breadCrumbView = finder.castView(view, R.id.bread_crumb_view, "field 'breadCrumbView'");
    // The thirteen keypad views are not kept in fields. Each gets its own listener that passes the
    // clicked view through, and onClickQuickQuantityButton tells them apart by view id.
    view = finder.findRequiredView(source, R.id.button0, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button1, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button2, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button3, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button4, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button5, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button6, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button7, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button8, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button9, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.buttonDot, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    // buttonBack is the keypad's delete key and is separate from button_back below, which moves up
    // one grid level.
    view = finder.findRequiredView(source, R.id.buttonBack, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.buttonEnter, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(
            p0
          );
        }
      });
    // These two views also call onClickBack; only the toolbar keeps a field reference as well.
    view = finder.findRequiredView(source, R.id.button_back, "method 'onClickBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickBack();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_back, "method 'onClickBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickBack();
        }
      });
    // button_home calls onClickHome, which goes straight to the root grid rather than to the
    // parent grid.
    view = finder.findRequiredView(source, R.id.button_home, "method 'onClickHome'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickHome();
        }
      });
  }

  /**
   * Only the twelve fields set in inject are cleared; the click listeners stay attached to the
   * views themselves. Nulling the fields lets the fragment's null checks, such as those on
   * inputField, see that no view is bound.
   */
  @Override public void reset(T target) {
    target.rvQlmGroupView = null;
    target.rvQlmMenuView = null;
    target.ivEmptyFolder = null;
    target.inputField = null;
    target.pbMenuLoading = null;
    target.rlMenuContent = null;
    target.quickQuantityBar = null;
    target.qtyEditText = null;
    target.qlmGroupScroll = null;
    target.qlmMenuScroll = null;
    target.toolbar = null;
    target.breadCrumbView = null;
  }
}

/*
 * Connects QuickLaunchExplorerFragment to its inflated layout. inject looks up each required view
 * by resource id, casts it to the type of the matching field and stores it on the target. It then
 * attaches click listeners that forward taps to the fragment's onClickBack,
 * onClickQuickQuantityButton and onClickHome. reset undoes only the field part by setting those
 * same fields back to null. inject has to run before the fragment reads any of these fields, and
 * the fragment calls it through ButterKnife.inject in onCreateView.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

/**
 * The type parameter is bound to the fragment class or a subclass, so target can reach the
 * fragment's package-visible fields and handler methods directly.
 */
public class QuickLaunchExplorerFragment$$ViewInjector<T extends no.obsavik.mobile.pos.ui.fragment.QuickLaunchExplorerFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the root view that is searched and finder decides how to search it. findRequiredView
   * raises an error that carries the quoted description when an id is absent, so every id listed
   * here must exist in the layout passed as source.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvQlmGroupView, "field 'rvQlmGroupView'");
    // castView checks that the found view fits the declared type of the field, here a
    // RecyclerView, and reports the same description if it does not.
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
    // Stored without castView because the field is a plain View, so a view of any type under this
    // id is accepted.
    target.quickQuantityBar = view;
    view = finder.findRequiredView(source, R.id.numpad_edit_text, "field 'qtyEditText'");
    target.qtyEditText = finder.castView(view, R.id.numpad_edit_text, "field 'qtyEditText'");
    view = finder.findRequiredView(source, R.id.qlmGroupScroll, "field 'qlmGroupScroll'");
    target.qlmGroupScroll = finder.castView(view, R.id.qlmGroupScroll, "field 'qlmGroupScroll'");
    view = finder.findRequiredView(source, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
    target.qlmMenuScroll = finder.castView(view, R.id.qlmMenuScroll, "field 'qlmMenuScroll'");
    // The toolbar is both stored in a field and wired as a back control, so tapping it has the
    // same effect as button_back and tv_back further down.
    view = finder.findRequiredView(source, R.id.qlm_toolbar, "field 'toolbar' and method 'onClickBack'");
    target.toolbar = view;
    // DebouncingOnClickListener ignores a click that follows another in quick succession, so a
    // fast double tap does not step back two levels.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickBack();
        }
      });
    // All thirteen keypad keys (digits 0 to 9, dot, backspace and enter) share one handler, which
    // tells them apart by the id of the clicked view.
    view = finder.findRequiredView(source, R.id.button0, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          // Passes the clicked view along because the handler switches on its id. The back and
          // home handlers take no argument.
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button1, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button2, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button3, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button4, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button5, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button6, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button7, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button8, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button9, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonDot, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonBack, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.buttonEnter, "method 'onClickQuickQuantityButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickQuickQuantityButton(p0);
        }
      });
    // button_back and tv_back both lead to onClickBack, which drops one level from the folder
    // path.
    view = finder.findRequiredView(source, R.id.button_back, "method 'onClickBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickBack();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_back, "method 'onClickBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickBack();
        }
      });
    // onClickHome returns straight to the top grid instead of going up one level.
    view = finder.findRequiredView(source, R.id.button_home, "method 'onClickHome'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClickHome();
        }
      });
  }

  /**
   * Clears only the fields that inject set, and the click listeners stay attached to their views.
   * After this runs inputField is null, which inputFieldRequestFocus checks before using it.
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
  }
}

/*
 * Runs the quick-launch numpad screen: a grid of menu cells read from the local database, next to
 * a numeric keypad that edits the selected cart line or routes scanned codes. Menus and grids are
 * read on an I/O thread with RxJava and applied on the main thread. parentCellStack records the
 * cells the user has entered, and refreshGridView shows the child grid of the top cell, or the
 * menu's root grid when the stack is empty. Enter first runs a fixed chain of prefix checks on the
 * input text, then falls back to a barcode lookup or to editing the shared Cart.selectedLine; such
 * edits recalculate the order, log an event, save it and refresh the cart fragment.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.DiscountContext;
import no.obsavik.mobile.pos.data.DiscountReason;
import no.obsavik.mobile.pos.data.DiscountSource;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PaymentTypeWrapper;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.server.BundleProductsLoadAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDOfflineAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenuAdapter;
import no.obsavik.mobile.pos.ui.dialog.DecimalWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.GenericWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.GenericWarningDialog.GenericWarningListener;
import no.obsavik.mobile.pos.ui.dialog.OrderLineAddNoteDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderLineDiscountDialog;
import no.obsavik.mobile.pos.ui.dialog.PaymentZeroPriceWarningDialog;
import no.obsavik.mobile.pos.ui.dialog.SalesPersonsDialog;
import no.obsavik.mobile.pos.ui.dialog.TableMissingWarningDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.widget.DividerItemDecoration;
import no.obsavik.mobile.pos.util.BeepHelper;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static no.obsavik.mobile.pos.ui.fragment.utils.Cart.selectedLine;

/**
 * Quick Launch Menu Fragment.
 */

public class QuickLaunchNumpadFragment extends Fragment
    implements QuickLaunchMenuAdapter.OnCellClickListener {

  /**
   * Menu whose root grid is shown. While it is null, refreshGridView loads a menu from the
   * database instead of showing a grid.
   */
  private QuickLaunchMenuBase menu = null;

  /**
   * Cells entered from the root, with the top being the cell whose child grid is on screen.
   * setParentCell does not push a cell whose id equals the top's, so refreshing the current level
   * does not grow the stack.
   */
  private final Deque<QuickLaunchMenuCell> parentCellStack = new ArrayDeque<>();

  /**
   * Created in onCreate. setParentCell recreates it if it is null.
   */
  private QuickLaunchMenuAdapter qlmAdapter;

  /**
   * The preferences file is named after QuickLaunchFragment's class string, not this class. The
   * stored menu id lives under the key QLM_MENU.
   */
  private SharedPreferences mSettings;

  /**
   * true means Enter sets the line quantity, false means it sets the price. The value is persisted
   * as the NUMPAD_QUANTITY_MODE parameter.
   */
  private boolean isQtyMode = true;

  /**
   * The adapter is built here, before any view exists, so menu loads that finish early can already
   * hand it a grid. The fragment registers itself with the main activity and opens its
   * preferences.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    qlmAdapter = new QuickLaunchMenuAdapter(getActivity(), this);
    MainActivity.getInstance().setQuickLaunchNumpadFragment(this);
    mSettings = ObsavikPOSApplication.getContext().getSharedPreferences(QuickLaunchFragment.class.toString(), Context.MODE_PRIVATE);
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View qlmView = inflater.inflate(R.layout.quick_launch_numpad_fragment, container, false);
    // Injection has to come first: every field used below is null until it runs.
    ButterKnife.inject(this, qlmView);

    Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.grid_divider);
    // Converts 4 dp of divider spacing to pixels; at a display density of 2.0 this gives 8.
    int spaceH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, getResources().getDisplayMetrics());
    // Two divider decorations are added that differ only in their last argument, both using the
    // same drawable and spacing.
    rvQlmMenuView.addItemDecoration(new DividerItemDecoration(dividerDrawable, spaceH, 1));
    rvQlmMenuView.addItemDecoration(new DividerItemDecoration(dividerDrawable, spaceH, 0));
    rvQlmMenuView.setAdapter(qlmAdapter);

    // When the view is recreated and the adapter still holds a grid, the column count follows the
    // grid's width. Otherwise a one-column manager is installed and the list stays hidden until a
    // grid loads.
    if (qlmAdapter.getGrid() != null) {
      GridLayoutManager glm = new GridLayoutManager(getActivity(), qlmAdapter.getGrid().getSizeX());
      rvQlmMenuView.setLayoutManager(glm);
      rvQlmMenuView.setVisibility(View.VISIBLE);
    } else {
      GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
      rvQlmMenuView.setLayoutManager(glm);
      rvQlmMenuView.setVisibility(View.INVISIBLE);
    }

    final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
      // Returning true from onDown is what lets the detector go on receiving the gesture, so
      // onFling can fire through a plain touch listener.
      @Override public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {

        try {
          // Worked case: a fling with more than 250 px of vertical travel is ignored. A leftward
          // fling, say from x 500 to 300 (200 > 120) at more than 200 px/s, reports "right", and
          // the mirror case reports "left". Any exception is swallowed, so that fling has no
          // effect.
          if (Math.abs(e1.getY() - e2.getY()) > 250) return false;

          if ((e1.getX() - e2.getX()) > 120 && Math.abs(vX) > 200) {
            getSwipedFragment("right");
          } else if ((e2.getX() - e1.getX()) > 120 && Math.abs(vX) > 200) {
            getSwipedFragment("left");
          }
        }
        catch (Exception e) {
        }
        return super.onFling(e1, e2, vX, vY);
      }
    });

    // Touches on the fragment's root view, outside the grid, feed the same detector.
    qlmView.setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));

    rvQlmMenuView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // The grid's events go to the detector, but false is returned so the RecyclerView still
        // receives taps and scrolls itself.
        gestureDetector.onTouchEvent(e);
        return false;
      }

      @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
      }

      @Override public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
      }
    });

    // On first creation the menu is loaded in the background. With a saved id above zero, every
    // menu with that id is emitted; with no saved id, the first menu is emitted. Nothing is
    // emitted when the list is empty or the saved id matches no menu, and errors are dropped, so
    // in those cases the grid stays hidden.
    if (menu == null) {
      Observable.<QuickLaunchMenuBase>create(subscriber -> {
        List<QuickLaunchMenuBase> menus = DbAPI.getQuickLaunchMenus();
        long savedMenuId = mSettings.getLong("QLM_MENU", 0);
        if(savedMenuId > 0) {
          for(QuickLaunchMenuBase m : menus) {
            if(m.getId() == savedMenuId) {
              subscriber.onNext(m);
            }
          }
        }
        else if (menus.size() > 0) {
          subscriber.onNext(menus.get(0));
        }
        subscriber.onCompleted();
      })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<QuickLaunchMenuBase>() {
            @Override public void onCompleted() {
            }

            @Override public void onError(Throwable throwable) {
            }

            @Override public void onNext(QuickLaunchMenuBase quickLaunchMenuBase) {
              menu = quickLaunchMenuBase;
              refreshGridView();
            }
          });
    } else {
      // With a menu already set, recreating the view always restarts navigation at the root grid.
      parentCellStack.clear();
      refreshGridView();
    }

    // Scan mode and quantity mode are restored from parameters; quantity mode defaults to true
    // when the parameter is absent.
    btnScan.setChecked(DbAPI.Parameters.getBoolean("NUMPAD_SCAN_MODE"));
    isQtyMode = DbAPI.Parameters.getBoolean("NUMPAD_QUANTITY_MODE", true);
    btnQtyMode.setText(getString(isQtyMode ? R.string.quantity : R.string.price));

    // Listeners and button states depend on the injected views, so they are set last.
    setButtonListeners();
    updateOptionLineButtons();
    updatePaymentOptions();

    return qlmView;
  }

  @Override public void onResume() {
    super.onResume();
    doOnResume();
  }

  /**
   * Only acts while the fragment is attached, because doOnResume touches views and the activity.
   */
  public void refreshView() {
    if (isAdded()) doOnResume();
  }

  /**
   * Any exception is swallowed, for example one raised when this runs before the views are
   * injected.
   */
  private void doOnResume() {
    try {
      updateOptionLineButtons();
      clearInputField();
      inputFieldRequestFocus();
    } catch (Exception e) {
    }
  }

  /**
   * Handling the swiped fragment
   *
   * @param key string left or right i.e from which side the fragment called
   */
  private void getSwipedFragment(String key) {

    // On a normal-size screen, a swipe in either direction goes to the previous page and the key
    // is ignored. On other screens, "left" toggles the scan view except in restaurant mode, and
    // "right" toggles the search view when search is allowed, or else the edit view.
    if (Utilities.isScreenLayoutNormal()) {
      MainActivity.getInstance().onClickSwitchPagePrev();
    } else {
      if (key.equalsIgnoreCase("left")) {
        if (!AppConfig.getState().isRestaurant()) {
          MainTopBarMenu.getInstance().toggleScanView();
        }
      } else if (key.equalsIgnoreCase("right")) {
        if (AppConfig.getState().isSearchAllowed()) {
          MainTopBarMenu.getInstance().toggleSearchView();
        } else {
          MainTopBarMenu.getInstance().toggleEditView();
        }
      }
    }
  }

  /**
   * The menu id is stored only for a non-null menu, and commit writes it synchronously. The stack
   * is cleared so the new menu opens at its root grid.
   */
  public void setMenu(QuickLaunchMenuBase menu) {
    this.menu = menu;

    if (this.menu != null) {
      SharedPreferences.Editor editor = mSettings.edit();
      editor.putLong("QLM_MENU", menu.getId());
      editor.commit();
    }

    parentCellStack.clear();
    refreshGridView();
  }

  /**
   * A null cell clears the whole stack. Otherwise the cell is pushed unless the top already has
   * the same id: with top id 7, passing id 7 leaves the stack unchanged, while id 9 is pushed. The
   * adapter always receives the cell, including null.
   */
  public void setParentCell(QuickLaunchMenuCell qlmCell) {

    if (qlmCell != null) {
      QuickLaunchMenuCell qmCell = parentCellStack.peek();

      if(qmCell != null) {
        if (qlmCell.getId() != qmCell.getId()) {
          parentCellStack.push(qlmCell);
        }
      }
      else {
        parentCellStack.push(qlmCell);
      }
    } else {
      parentCellStack.clear();
    }

    if (qlmAdapter == null) {
      qlmAdapter = new QuickLaunchMenuAdapter(getActivity(), this);
    }

    qlmAdapter.setParentCell(qlmCell);
  }

  /**
   * Runs the same background menu lookup as onCreateView. If nothing is emitted, menu stays null
   * and the next refreshGridView call tries again.
   */
  public void initGridView() {
    Observable.<QuickLaunchMenuBase>create(subscriber -> {
      List<QuickLaunchMenuBase> menus = DbAPI.getQuickLaunchMenus();
      long savedMenuId = mSettings.getLong("QLM_MENU", 0);
      if(savedMenuId > 0) {
        for(QuickLaunchMenuBase m : menus) {
          if(m.getId() == savedMenuId) {
            subscriber.onNext(m);
          }
        }
      }
      else if (menus.size() > 0) {
        subscriber.onNext(menus.get(0));
      }
      subscriber.onCompleted();
    })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<QuickLaunchMenuBase>() {
        @Override public void onCompleted() {
        }

        @Override public void onError(Throwable throwable) {
        }

        @Override public void onNext(QuickLaunchMenuBase quickLaunchMenuBase) {
          menu = quickLaunchMenuBase;
          refreshGridView();
        }
      });
  }

  /**
   * Shows the child grid of the top stacked cell, or the menu's root grid when the stack is empty.
   * With no menu loaded yet, it starts the menu load instead, and that load calls back here once a
   * menu arrives.
   */
  public void refreshGridView() {
    if(menu != null) {
      QuickLaunchMenuCell cell = parentCellStack.peek();
      if(cell != null) {
        refreshGridView(cell.getChildGridId(), cell);
      }
      else {
        refreshGridView(menu.getMenuGridId(), null);
      }
    }
    else {
      initGridView();
    }
  }

  public void refreshGridView(long gridId, QuickLaunchMenuCell qlmCell) {
    Observable.<QuickLaunchMenuGrid>create(subscriber -> {
      // DbAPI.getQuickLaunchGrid runs on the I/O scheduler. A null grid is still emitted and is
      // handled on the main thread.
      QuickLaunchMenuGrid grid = DbAPI.getQuickLaunchGrid(gridId);
      subscriber.onNext(grid);
      subscriber.onCompleted();
    })
      .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<QuickLaunchMenuGrid>() {
          @Override public void onCompleted() {
          }

          // Errors are only logged, so the progress bar and content visibility stay as they were.
          @Override public void onError(Throwable throwable) {
            Log.e("QuickLaunchFragment", throwable.getMessage(), throwable);
          }

          @Override public void onNext(QuickLaunchMenuGrid quickLaunchMenuGrid) {
            // The loading spinner is hidden and the content shown on every emission, even when the
            // grid is null.
            pbMenuLoading.setVisibility(View.GONE);
            rlMenuContent.setVisibility(View.VISIBLE);

            if (quickLaunchMenuGrid != null) {
              // The column count is taken from the grid's horizontal size, so a four-wide grid
              // gets four columns.
              GridLayoutManager glm = new GridLayoutManager(getActivity(), quickLaunchMenuGrid.getSizeX());
              rvQlmMenuView.setLayoutManager(glm);

              // The cell is recorded only after its grid has loaded, so the stack holds only
              // levels that loaded. On a refresh of the current level, the same cell comes back
              // and the id check in setParentCell avoids a duplicate entry. A null cell clears the
              // stack.
              setParentCell(qlmCell);
              qlmAdapter.setGrid(quickLaunchMenuGrid, qlmCell);

              rvQlmMenuView.setVisibility(View.VISIBLE);
              qlmMenuScroll.scrollTo(0, 0);
            } else {
              rvQlmMenuView.setVisibility(View.INVISIBLE);
            }

            // The back/home toolbar is visible only inside a child grid.
            if(qlmCell == null) {
              hideTopToolbar();
            }
            else {
              showTopToolbar();
            }
          }
        });
  }

  /**
   * Assigned by the view injector in onCreateView, and set back to null by its reset.
   */
  Button btn0;
  Button btn1;
  Button btn2;
  Button btn3;
  Button btn4;
  Button btn5;
  Button btn6;
  Button btn7;
  Button btn8;
  Button btn9;
  ToggleButton btnScan;
  Button btnQtyMode;
  Button btnMinus;
  Button btnPlus;
  Button btnDot;
  Button buttonC;
  /**
   * Enter is an ImageView, not a Button, and is bound through a plain click listener.
   */
  ImageView btnEnter;
  Button btnDisc;
  Button btnTakeaway;
  Button btnNote;
  Button btnReturns;
  Button btnPaymentFirst;
  Button btnPaymentSecond;
  /**
   * Holds all typed and scanned text. Enter, plus, minus and cell taps read it.
   */
  EditText inputField;

  RecyclerView rvQlmMenuView;
  ProgressBar pbMenuLoading;
  RelativeLayout rlMenuContent;
  ScrollView qlmMenuScroll;
  View toolbar;

  /**
   * Digit buttons send key events into the input field rather than appending text, so each digit
   * is inserted at the cursor like a hardware key.
   */
  private void setButtonListeners() {

    btn1.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_1, inputField));

    btn2.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_2, inputField));

    btn3.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_3, inputField));

    btn4.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_4, inputField));

    btn5.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_5, inputField));

    btn6.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_6, inputField));

    btn7.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_7, inputField));

    btn8.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_8, inputField));

    btn9.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_9, inputField));

    btn0.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_0, inputField));

    // The dot button passes NumpadFragment's DOT value, which performNumpadNumberClick handles in
    // its switch.
    btnDot.setOnClickListener(v -> performNumpadNumberClick(NumpadFragment.ButtonPress.DOT.getValue(), inputField));

    // The scan toggle is written to the parameter store as soon as it changes, and onCreateView
    // restores it from there.
    btnScan.setOnCheckedChangeListener((buttonView, isChecked) -> DbAPI.Parameters.putBoolean("NUMPAD_SCAN_MODE", isChecked));

    // Flips between quantity and price entry, persists the choice, and relabels the button to
    // match.
    btnQtyMode.setOnClickListener(v -> {
      isQtyMode = !isQtyMode;
      DbAPI.Parameters.putBoolean("NUMPAD_QUANTITY_MODE", isQtyMode);
      btnQtyMode.setText(getString(isQtyMode ? R.string.quantity : R.string.price));
    });

    btnMinus.setOnClickListener(v -> {
      // A selected line that Cart reports as not modifiable gets a confirmation first. Confirming
      // marks the line as POS-sourced and unlocked and recalculates it and the order before the
      // minus step runs; cancelling only clears the input. The plus, return, takeaway and Enter
      // paths use the same pattern.
      if (selectedLine != null && !Cart.INSTANCE.canModify(selectedLine)) {
        GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningListener() {
          @Override public void onConfirm() {
            selectedLine.setSource(OrderLine.SOURCE_POS);
            selectedLine.setLocked(0);

            selectedLine.recalculate();

            Cart.INSTANCE.getOrder().recalculate();
            MainActivity.getInstance().getCartFragment().refreshCart();

            doMinusClick();
          }

          @Override public void onCancel() {
            clearInputField();
          }
        });
      } else {
        doMinusClick();
      }
    });

    btnPlus.setOnClickListener(v -> {
      if (selectedLine != null && !Cart.INSTANCE.canModify(selectedLine)) {
        GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningListener() {
          @Override public void onConfirm() {
            selectedLine.setSource(OrderLine.SOURCE_POS);
            selectedLine.setLocked(0);

            selectedLine.recalculate();

            Cart.INSTANCE.getOrder().recalculate();
            MainActivity.getInstance().getCartFragment().refreshCart();

            doPlusClick();
          }

          @Override public void onCancel() {
            clearInputField();
          }
        });
      } else {
        doPlusClick();
      }
    });

    // A short press deletes one character, because performNumpadNumberClick maps the back key to
    // delete. A long press clears the whole field and consumes the event.
    buttonC.setOnClickListener(v -> performNumpadNumberClick(KeyEvent.KEYCODE_BACK, inputField));

    buttonC.setOnLongClickListener(view -> {
          inputField.setText("");
          return true;
        }
    );

    btnDisc.setOnClickListener(v -> {
      // The input is cleared before the checks, and nothing opens when no line is selected. On the
      // confirm path only the line is recalculated before the discount dialog opens.
      clearInputField();
      if (selectedLine != null) {
        if (!Cart.INSTANCE.canModify(selectedLine)) {
          GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningListener() {
            @Override public void onConfirm() {
              selectedLine.setSource(OrderLine.SOURCE_POS);
              selectedLine.setLocked(0);

              selectedLine.recalculate();

              MainActivity.getInstance().getCartFragment().refreshCart();

              OrderLineDiscountDialog.show(MainActivity.getInstance().getSupportFragmentManager());
            }

            @Override public void onCancel() {
              clearInputField();
            }
          });
        } else {
          OrderLineDiscountDialog.show(MainActivity.getInstance().getSupportFragmentManager());
        }
      }
    });

    btnNote.setOnClickListener(v -> {
      try {
        OrderLineAddNoteDialog orderLineAddNoteDialog = new OrderLineAddNoteDialog();
        // The note dialog opens only when there is an order and a selected line. Failures are
        // logged.
        if (Cart.INSTANCE.getOrder() != null && selectedLine != null) {
          orderLineAddNoteDialog.setOrderLine(selectedLine);
          orderLineAddNoteDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "addordernote");
        }
      } catch (Exception e) {
        L.e(e);
      }
    });

    btnReturns.setOnClickListener(v -> {
      // After the return, the cart and the option buttons are refreshed on both paths, since
      // returnOrderLine changes the line's sign.
      if (selectedLine != null && !Cart.INSTANCE.canModify(selectedLine)) {
        GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningListener() {
          @Override public void onConfirm() {
            selectedLine.setSource(OrderLine.SOURCE_POS);
            selectedLine.setLocked(0);

            selectedLine.recalculate();

            Cart.INSTANCE.getOrder().recalculate();
            MainActivity.getInstance().getCartFragment().refreshCart();


            returnOrderLine();

            MainActivity.getInstance().getCartFragment().refreshCart();
            updateOptionLineButtons();
          }

          @Override public void onCancel() {
            clearInputField();
          }
        });
      } else {
        returnOrderLine();

        MainActivity.getInstance().getCartFragment().refreshCart();
        updateOptionLineButtons();
      }
    });

    // A long press negates every line of the order, so quantities 2 and -1 become -2 and 1.
    // Without return permission it only shows a toast. The order is saved once after the loop, and
    // the cart list is then reselected at the previously selected line.
    btnReturns.setOnLongClickListener(v -> {
      try {
        if (AccountManager.INSTANCE.getAccount() == null || !AccountManager.INSTANCE.getAccount().isAllowReturn()) {
          Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
          return true;
        }

        for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
          Decimal newQty = orderLine.getQuantity().multiply(Decimal.NEGATIVE_ONE);
          Discount d = Cart.INSTANCE.getSummaryDiscount(orderLine);
          orderLine.setManualPrice(true);

          // X-for-Y discounted lines are negated and followed by a full order recalculation. A
          // line whose summary discount has type 1 is moved to the new quantity by
          // reassignDiscountAmount. Any other line is negated together with each of its
          // components.
          if (orderLine.getDiscount() != null && orderLine.getDiscount().getContext() == DiscountContext.X_FOR_Y) {
            orderLine.setQuantity(newQty);
            Cart.INSTANCE.getOrder().recalculate();
          } else if (d != null && d.getType() == 1) {
            Cart.INSTANCE.reassignDiscountAmount(orderLine, d, orderLine.getQuantity(), newQty);
          } else {
            orderLine.setQuantity(newQty);
            if (orderLine.getComponents() != null) {
              for (OrderLine ol : orderLine.getComponents()) {
                ol.setQuantity(ol.getQuantity().multiply(Decimal.NEGATIVE_ONE));
              }
            }
            Cart.INSTANCE.getOrder().recalculate();
          }

          if (AppConfig.getState().isRestaurant() && MainActivity.getInstance().getQuickLaunchFragment() != null) {
            MainTopBarMenu.getInstance().toggleBrowseView();
          }
          orderLine.setSerialNumbers(null);

          EventAPI.orderLineEvent(PosEventAction.LINE_QTY_CHANGED, Cart.INSTANCE.getOrder(), orderLine);
        }
        try {
          DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
        } catch (Exception e) {
          L.e(e);
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
      MainActivity.getInstance().getCartFragment().lvOrderLines.setSelection(Cart.INSTANCE.getOrder().getLines().indexOf(selectedLine));
      updateOptionLineButtons();
      MainActivity.getInstance().getCartFragment().refreshCart();
      return true;
    });

    // The RESTAURANT parameter decides whether this button toggles takeaway on the line or opens
    // the salesperson dialog. updateOptionLineButtons sets the label again from the app state.
    if (DbAPI.Parameters.getBoolean("RESTAURANT", false)) {
      btnTakeaway.setText(R.string.takeaway);
      btnTakeaway.setOnClickListener(v -> {
        // Takeaway is toggled per line only while the whole cart is not in take-away mode.
        if (selectedLine != null && !Cart.INSTANCE.isTakeAwayMode()) {
          if (!Cart.INSTANCE.canModify(selectedLine)) {
            GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningListener() {
              @Override public void onConfirm() {
                selectedLine.setSource(OrderLine.SOURCE_POS);
                selectedLine.setLocked(0);

                selectedLine.recalculate();

                Cart.INSTANCE.getOrder().recalculate();
                MainActivity.getInstance().getCartFragment().refreshCart();

                takeawayHandler();
              }

              @Override public void onCancel() {
                clearInputField();
              }
            });
          } else {
            takeawayHandler();
          }
        }
      });
    } else {
      btnTakeaway.setText(R.string.salesperson);
      btnTakeaway.setOnClickListener(v -> {
        // The salesperson dialog opens only when there is an order and a selected line.
        if (Cart.INSTANCE.getOrder() != null && selectedLine != null) {
          SalesPersonsDialog salesPersonsDialog = new SalesPersonsDialog();
          salesPersonsDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "addsalesperson");
        }
      });
    }

    btnEnter.setOnClickListener(v -> doEnterClick());

    // Returning false leaves the long press unconsumed, so the field's default long-press handling
    // still runs.
    inputField.setOnLongClickListener(view -> false);

    // Every focus direction points back to the field itself, so directional key navigation never
    // moves focus away from it.
    inputField.setNextFocusForwardId(R.id.numpad_edit_text);
    inputField.setNextFocusDownId(R.id.numpad_edit_text);
    inputField.setNextFocusLeftId(R.id.numpad_edit_text);
    inputField.setNextFocusRightId(R.id.numpad_edit_text);
    inputField.setNextFocusUpId(R.id.numpad_edit_text);
  }

  /**
   * Maps a keypad code to an edit of the field. The codes -100 and -90 append literal characters.
   * All enter-like codes become one Enter key-down, and back or delete become a delete key-down,
   * so C removes the character before the cursor. Any other code is sent as it is, so KEYCODE_5
   * types "5". Only key-down events are sent.
   */
  public void performNumpadNumberClick(int keyCode, EditText inputField) {
    switch (keyCode) {
      // percent button
      case -100: {
        inputField.append("%");
      }
      break;
      // dot button
      case -90: {
        inputField.append(".");
      }
      break;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_NUMPAD_ENTER:
      case KeyEvent.KEYCODE_ENTER:
        inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        break;
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_DEL:
        inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        break;
      default:
        inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }
  }

  /**
   * Subtracts the typed amount, or 1 when the field is empty, from the selected quantity and
   * passes the result to handleQuantityChanged as the new absolute quantity. With quantity 3,
   * input "2" gives 1 and empty input gives 2. Bundle and serial lines open their dialogs instead
   * and keep the input. A parse error is logged.
   */
  private void doMinusClick() {
    try {
      if (Cart.INSTANCE.hasSelectedLine()) {
        if (selectedLine.getProduct().isBundle()) {
          openBundleDialog();
        } else if (selectedLine.getProduct().isSerial()) {
          MainActivity.getInstance().getCartFragment().showSerialDialog(selectedLine);
        } else {
          Decimal newQty = Decimal.ONE;
          if (inputFieldHasText()) {
            newQty = Decimal.make(inputField.getText().toString());
          }
          handleQuantityChanged(selectedLine.getQuantity().subtract(newQty));
          inputField.setText("");
        }
      }
    } catch (Exception e) {
      L.e(e);
    }
  }

  /**
   * Adds the typed amount, or 1 when the field is empty: quantity 3 with empty input becomes 4,
   * and with input "2.5" becomes 5.5. Bundle and serial lines open their dialogs instead, and a
   * parse error is logged.
   */
  private void doPlusClick() {
    try {
      if (Cart.INSTANCE.hasSelectedLine()) {
        if (selectedLine.getProduct().isBundle()) {
          openBundleDialog();
        } else if (selectedLine.getProduct().isSerial()) {
          MainActivity.getInstance().getCartFragment().showSerialDialog(selectedLine);
        } else {
          Decimal newQty = Decimal.ONE;
          if (inputFieldHasText()) {
            newQty = Decimal.make(inputField.getText().toString());
          }
          handleQuantityChanged(selectedLine.getQuantity().add(newQty));
          inputField.setText("");
        }
      }
    } catch (Exception e) {
      L.e(e);
    }
  }

  /**
   * Empty input skips all handling and only refocuses and hides the keyboard. The shop id length
   * comes from the logged-in account, or from the saved shop id when there is no account.
   */
  public void doEnterClick() {

    if (inputFieldHasText()) {

      int shopNumLength = (AccountManager.INSTANCE.getAccount() != null ? AccountManager.INSTANCE.getAccount().getShopId() : AccountManager.INSTANCE.getSavedShopId()).length();

      // The prefix checks run in a fixed order and the first match wins. Scan mode and the
      // line-edit fallback only see input that no prefix claimed.
      if (checkForReceiptInInput() != null) { // Receipt
        // Loading an earlier receipt requires an account that allows returns; otherwise only a
        // toast is shown.
        if (AccountManager.INSTANCE.getAccount() != null && AccountManager.INSTANCE.getAccount().isAllowReturn()) {
          MainActivity.getInstance().getServerCallMethods().loadCompleteOrderByReceipt(checkForReceiptInInput());
        } else {
          Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
        }
      } else if (checkForOrderingReceiptInInput() != null) {
        String orderingReceipt = checkForOrderingReceiptInInput();
        // The shop id's length is cut from the front of the value. With a 4-character shop id,
        // input "1T1123455" gives "123455" and loads order "55". A value shorter than the shop id
        // is ignored.
        if (orderingReceipt.length() >= shopNumLength) {
          MainActivity.getInstance().getServerCallMethods().loadOrderByID(orderingReceipt.substring(shopNumLength));
        }
      } else if (checkForAlternativeIdReceiptInInput() != null) {
        if (AccountManager.INSTANCE.getAccount() != null && AccountManager.INSTANCE.getAccount().isAllowReturn()) {
          MainActivity.getInstance().getServerCallMethods().loadCompleteOrderByAlternativeID(checkForAlternativeIdReceiptInInput());
        } else {
          Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
        }
      } else if (checkForGiftCardInInput()) {
        // The parsed array holds the code without its prefix, the shop number, the card number and
        // a kind letter. Kinds S and T go to one pay method and G to the other. An empty cart only
        // gets a toast, and the pay view is opened first when the pay fragment is not attached.
        String[] timeScangiftData = parseGiftCardNumber();
        if (timeScangiftData != null) {
          if (!Cart.INSTANCE.hasActiveOrder() || !Cart.INSTANCE.hasOrdersWithLines()) {
            Toast.makeText(getContext(), getContext().getString(R.string.cannot_add_giftcard_to_empty_cart), Toast.LENGTH_LONG).show();
          } else {
            if (MainActivity.getInstance().getNumpadPayFragment() == null || !MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
              MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
            }
            if (timeScangiftData[3].equals("S") || timeScangiftData[3].equals("T")) {
              MainActivity.getInstance().getNumpadPayFragment().payWithSKGiftCard(timeScangiftData);
            } else {
              MainActivity.getInstance().getNumpadPayFragment().payWithGiftCard(timeScangiftData);
            }
          }
        }
      } else if (checkForFastPaymentInInput() != null) {
        MainActivity.getInstance().getServerCallMethods().doFastPayment(checkForFastPaymentInInput());
      } else if (checkForCustomerInInput() != null) {
        MainActivity.getInstance().getServerCallMethods().loadCustomerByID(checkForCustomerInInput());
      } else if (checkForCustomerAltIdInInput() != null) {
        MainActivity.getInstance().getServerCallMethods().loadCustomerByAlternativeID(checkForCustomerAltIdInInput());
      } else if (checkForVippsLoginInInput() != null) {
        MainActivity.getInstance().getServerCallMethods().processWithVipps(checkForVippsLoginInInput());
      } else if (btnScan.isChecked()) {
        // The text is read and cleared before the barcode lookup, so the field is empty by the
        // time the product arrives.
        final String barcode = getInputFieldText();
        clearInputField();
        MainActivity.getInstance().getServerCallMethods().loadProductByBarcode(barcode);
      } else {
        changeSelectedLine();
      }
    }

    //Refocus the input field used for typing in numbers
    inputField.postDelayed(this::inputFieldRequestFocus, 200);

    hideKeyboard();
  }

  /**
   * For a locked line, the confirm path checks the selection again and, in quantity mode only,
   * sends bundle and serial lines to their dialogs; in price mode it goes straight to
   * changeLineValue. Focus is requested again at the end, while a dialog may still be open.
   */
  private void changeSelectedLine() {

    if (selectedLine != null && !Cart.INSTANCE.canModify(selectedLine)) {
      GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.line_not_from_pos_or_locked, new GenericWarningListener() {
        @Override public void onConfirm() {
          selectedLine.setSource(OrderLine.SOURCE_POS);
          selectedLine.setLocked(0);

          selectedLine.recalculate();

          Cart.INSTANCE.getOrder().recalculate();
          MainActivity.getInstance().getCartFragment().refreshCart();

          if (Cart.INSTANCE.hasSelectedLine()) {
            if (selectedLine.getProduct().isBundle() && isQtyMode) {
              openBundleDialog();
              clearInputField();
            } else if (selectedLine.getProduct().isSerial() && isQtyMode) {
              MainActivity.getInstance().getCartFragment().showSerialDialog(selectedLine);
              clearInputField();
            } else {
              changeLineValue();
            }
          } else {
            clearInputField();
          }
        }

        @Override public void onCancel() {
          clearInputField();
        }
      });
    } else {
      changeLineValue();
    }

    inputFieldRequestFocus();
  }

  /**
   * Parses the whole input as a decimal and applies it as an absolute quantity or price, depending
   * on the mode. Bundle and serial lines return early and keep the input; every other path,
   * including a parse error (which is logged), clears it.
   */
  private void changeLineValue() {
    try {
      Decimal newValue = Decimal.make(getInputFieldText());
      if (newValue != null) {
        if (selectedLine.getProduct().isBundle()) {
          openBundleDialog();
          return;
        }
        if (selectedLine.getProduct().isSerial()) {
          MainActivity.getInstance().getCartFragment().showSerialDialog(selectedLine);
          return;
        }
        if (isQtyMode) {
          updateOrderLineQuantity(newValue);
        } else {
          updateOrderLinePrice(newValue);
        }
      }
    } catch (Exception e) {
      L.e(e);
    }
    clearInputField();
  }

  /**
   * Sets the selected line to quantity d. An invalid decimal clears the input and shows a warning.
   * A negative value needs return permission, and a gift card line rejects zero or less.
   */
  private void updateOrderLineQuantity(Decimal d) {
    try {
      if (!Utilities.validateDecimal(d)) {
        inputField.setText("");
        DecimalWarningDialog.show(this, d);
      } else {
        if (d.isNegative() && (AccountManager.INSTANCE.getAccount() == null || !AccountManager.INSTANCE.getAccount().isAllowReturn())) {
          Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
          return;
        }
        if (selectedLine.getProduct().isGiftCard() && d.isLessOrEqual(Decimal.ZERO)) {
          Toast.makeText(MainActivity.getInstance(), "Giftcard cant be returned", Toast.LENGTH_SHORT).show();
          return;
        }
        OrderLine orderLine = selectedLine;
        Discount d2 = Cart.INSTANCE.getSummaryDiscount(orderLine);
        orderLine.setManualPrice(true);
        // A line with an amount-type summary discount in the plain discount context has that
        // amount redistributed from the old quantity to d. Otherwise the line and each of its
        // components get d as their own quantity, and the order is recalculated.
        if (d2 != null && orderLine.getDiscount().getContext() == DiscountContext.DISCOUNT && d2.getType() == Discount.TYPE_AMOUNT) {
          Cart.INSTANCE.reassignDiscountAmount(orderLine, d2, orderLine.getQuantity(), d);
        } else {
          orderLine.setQuantity(d);
          if (orderLine.getComponents() != null) {
            for (OrderLine ol : orderLine.getComponents()) {
              ol.setQuantity(d);
            }
          }
          Cart.INSTANCE.getOrder().recalculate();
        }
        if (AppConfig.getState().isRestaurant() && MainActivity.getInstance().getQuickLaunchFragment() != null) {
          MainTopBarMenu.getInstance().toggleBrowseView();
        }
        // Serial numbers are cleared because they no longer match a changed quantity. After that
        // the event is logged, the order saved and the cart refreshed.
        selectedLine.setSerialNumbers(null);

        EventAPI.orderLineEvent(PosEventAction.LINE_QTY_CHANGED, Cart.INSTANCE.getOrder(), orderLine);

        try {
          DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
        } catch (Exception e) {
          L.e(e);
        }
        MainActivity.getInstance().getCartFragment().refreshCart();
      }
    } catch (Exception e) {
      L.e(e);
    }
  }

  /**
   * Sets the selected line's price to d, or turns a lower price into a discount. For gift card
   * lines and product type "9", the product's prices are also overwritten first, and the checks
   * below still run. A negative value removes the selected line.
   */
  protected void updateOrderLinePrice(Decimal d) {

    if (!Utilities.validateDecimal(d)) {
      DecimalWarningDialog.show(this, d);
      return;
    }

    CartFragment fragment = MainActivity.getInstance().getCartFragment();

    try {
      if (Cart.INSTANCE.hasSelectedLine()) {
        if (selectedLine.getProduct().isGiftCard()) {
          selectedLine.getProduct().setPrice(d);
          selectedLine.getProduct().setAlternativePrice(d);
          selectedLine.setManualPrice(true);
          EventAPI.orderLineEvent(PosEventAction.LINE_PRICE_CHANGED, Cart.INSTANCE.getOrder(), selectedLine);
        } else if (selectedLine.getProduct().getType() != null && selectedLine.getProduct().getType().equals("9")) {
          selectedLine.getProduct().setPrice(d);
          selectedLine.getProduct().setAlternativePrice(d);
          selectedLine.setManualPrice(true);
          EventAPI.orderLineEvent(PosEventAction.LINE_PRICE_CHANGED, Cart.INSTANCE.getOrder(), selectedLine);
        }
        if (d.isNegative()) {
          Cart.INSTANCE.removeSelectedOrderLine(true);
        } else if (!selectedLine.getProduct().isMiscellaneous() && !selectedLine.getProduct().isWeighted() && !selectedLine.getProduct().isGiftCard() && !Cart.INSTANCE.isAlcohol(
            selectedLine.getProduct()) && d.isLess(selectedLine.getPrice())) {
          // Worked case: a line price of 100 and d = 80 give diff 20 and res 20%. With a zero
          // price, res stays 0. The discount is allowed only if the account permits discounts and
          // res does not exceed its maximum.
          double res = 0;
          if (selectedLine.getPrice().toDouble() != 0) {
            double diff = selectedLine.getPrice().subtract(d).toDouble();
            double lineSum = selectedLine.getPrice().toDouble();
            res = (diff / lineSum) * 100;
          }
          if (AccountManager.INSTANCE.getAccount().isAllowDiscount() && !Decimal.make(res).isGreater(AccountManager.INSTANCE.getAccount().getDiscountMax())) {
            // The product keeps the line's current price as its base, and the difference is
            // carried by the discount.
            selectedLine.getProduct().setPrice(selectedLine.getPrice());
            selectedLine.getProduct().setAlternativePrice(selectedLine.getPrice());

            DiscountReason discReason = new DiscountReason(0, "Void", 0);
            Discount discount = new Discount();
            discount.setReason(discReason);

            //Apply discount
            discount.setPercent(Decimal.make(res));
            // With quantity 2, the amount is (100 - 80) × 2 = 40. If the undiscounted line amount
            // is 200, the stored percent becomes 40 / 200 × 100 = 20, replacing res; it is zero
            // when the undiscounted amount is zero.
            Decimal amount = selectedLine.getPrice().subtract(d).multiply(selectedLine.getQuantity());
            discount.setAmount(amount);
            Decimal newPct;
            if (!selectedLine.getAmountWithoutDiscount().isZero()) {
              Decimal pct = Decimal.make(discount.getAmount().toDouble() / selectedLine.getAmountWithoutDiscount().toDouble() * 100.0);
              newPct = pct;
            } else {
              newPct = Decimal.ZERO;
            }
            discount.setPercent(newPct);
            discount.setType(Discount.TYPE_AMOUNT);
            discount.setSource(DiscountSource.MANUAL);
            selectedLine.setDiscount(discount);

            selectedLine.setManualPrice(true);

            EventAPI.orderLineEvent(PosEventAction.LINE_DISCOUNT_CHANGED, Cart.INSTANCE.getOrder(), selectedLine);
          } else {
            // Returning here skips the recalculation, the save and the cart refresh.
            Toast.makeText(MainActivity.getInstance(), R.string.discount_not_allowed, Toast.LENGTH_SHORT).show();
            return;
          }
        } else {
          // Raising the price, or changing a miscellaneous, weighted, gift card or alcohol line,
          // sets every price field to d directly and clears the net price.
          selectedLine.getProduct().setAlternativePrice(d);
          selectedLine.getProduct().setPrice(d);
          selectedLine.setPrice(d);
          selectedLine.setNetPrice(null);
          selectedLine.setManualPrice(true);
          EventAPI.orderLineEvent(PosEventAction.LINE_PRICE_CHANGED, Cart.INSTANCE.getOrder(), selectedLine);
        }

        if (AppConfig.getState().isRestaurant() && MainActivity.getInstance().getQuickLaunchFragment() != null) {
          MainTopBarMenu.getInstance().toggleBrowseView();
        }
        Cart.INSTANCE.getOrder().recalculate();
      }

      // Runs even when no line is selected, so the order is saved and the cart refreshed in that
      // case as well.
      try {
        DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
      } catch (Exception e) {
        L.e(e);
      }

      fragment.refreshCart();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Flips the sign of the selected line, so 3 becomes -3 and -3 becomes 3. X-for-Y lines, lines
   * with a type-1 summary discount and other lines are handled as in the long-press return, but
   * for this line only. Return permission is required.
   */
  private void returnOrderLine() {
    try {
      if (AccountManager.INSTANCE.getAccount() == null || !AccountManager.INSTANCE.getAccount().isAllowReturn()) {
        Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
        return;
      }
      OrderLine orderLine = selectedLine;
      Decimal newQty = orderLine.getQuantity().multiply(Decimal.NEGATIVE_ONE);
      Discount d = Cart.INSTANCE.getSummaryDiscount(orderLine);
      orderLine.setManualPrice(true);

      if (orderLine.getDiscount() != null && orderLine.getDiscount().getContext() == DiscountContext.X_FOR_Y) {
        orderLine.setQuantity(newQty);
        Cart.INSTANCE.getOrder().recalculate();
      } else if (d != null && d.getType() == 1) {
        Cart.INSTANCE.reassignDiscountAmount(orderLine, d, orderLine.getQuantity(), newQty);
      } else {
        orderLine.setQuantity(newQty);
        if (orderLine.getComponents() != null) {
          for (OrderLine ol : orderLine.getComponents()) {
            ol.setQuantity(ol.getQuantity().multiply(Decimal.NEGATIVE_ONE));
          }
        }
        Cart.INSTANCE.getOrder().recalculate();
      }

      if (AppConfig.getState().isRestaurant() && MainActivity.getInstance().getQuickLaunchFragment() != null) {
        MainTopBarMenu.getInstance().toggleBrowseView();
      }
      selectedLine.setSerialNumbers(null);

      EventAPI.orderLineEvent(PosEventAction.LINE_QTY_CHANGED, Cart.INSTANCE.getOrder(), orderLine);

      try {
        DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
      } catch (Exception e) {
        L.e(e);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Applies d, computed by plus or minus, as the new absolute quantity. Unlike
   * updateOrderLineQuantity, it also routes bundle and serial lines to their dialogs, and it
   * recalculates once more for X-for-Y lines. The early returns skip the final cart refresh, while
   * the invalid-decimal path still reaches it.
   */
  protected void handleQuantityChanged(Decimal d) {
    if (!Utilities.validateDecimal(d)) {
      DecimalWarningDialog.show(this, d);
    } else {
      if (d.isNegative() && (AccountManager.INSTANCE.getAccount() == null || !AccountManager.INSTANCE.getAccount().isAllowReturn())) {
        Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
        return;
      }
      if (selectedLine.getProduct().isBundle()) {
        openBundleDialog();
        return;
      }
      if (selectedLine.getProduct().isSerial()) {
        MainActivity.getInstance().getCartFragment().showSerialDialog(selectedLine);
        return;
      }
      if (selectedLine.getProduct().isGiftCard() && d.isLessOrEqual(Decimal.ZERO)) {
        Toast.makeText(MainActivity.getInstance(), "Giftcard cant be returned", Toast.LENGTH_SHORT).show();
        return;
      }
      OrderLine orderLine = selectedLine;
      Discount d2 = Cart.INSTANCE.getSummaryDiscount(orderLine);
      orderLine.setManualPrice(true);

      if (d2 != null && orderLine.getDiscount().getContext() == DiscountContext.DISCOUNT && d2.getType() == Discount.TYPE_AMOUNT) {
        Cart.INSTANCE.reassignDiscountAmount(orderLine, d2, orderLine.getQuantity(), d);
      } else {
        orderLine.setQuantity(d);
        if (orderLine.getComponents() != null) {
          for (OrderLine ol : orderLine.getComponents()) {
            ol.setQuantity(d);
          }
        }
        Cart.INSTANCE.getOrder().recalculate();
      }

      if (orderLine.getDiscount() != null && orderLine.getDiscount().getContext() == DiscountContext.X_FOR_Y) {
        Cart.INSTANCE.getOrder().recalculate();
      }

      selectedLine.setSerialNumbers(null);

      EventAPI.orderLineEvent(PosEventAction.LINE_QTY_CHANGED, Cart.INSTANCE.getOrder(), orderLine);

      try {
        DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
      } catch (Exception e) {
        L.e(e);
      }
    }
    MainActivity.getInstance().getCartFragment().refreshCart();
  }

  /**
   * Enables the option buttons if there is a line selected in the cart
   */
  public void updateOptionLineButtons() {

    // The label follows the app state here, but the click behaviour was fixed from the RESTAURANT
    // parameter in setButtonListeners.
    if (AppConfig.getState().isRestaurant()) {
      btnTakeaway.setText(R.string.takeaway);
    } else {
      btnTakeaway.setText(R.string.salesperson);
    }

    // Without a cart fragment or a selected line, all four option buttons are disabled and greyed.
    if (MainActivity.getInstance().getCartFragment() != null) {
      if (Cart.INSTANCE.hasSelectedLine()) {
        btnDisc.setEnabled(true);
        btnNote.setEnabled(true);
        btnTakeaway.setEnabled(true);

        if (selectedLine.getQuantity().isNegative()) {
          btnReturns.setBackgroundResource(R.drawable.numpad_orange_button);
        } else {
          btnReturns.setBackgroundResource(R.drawable.numpad_blue_button);
        }

        // The note button turns orange when the line has a non-blank note.
        if (StringUtils.isNotBlank(selectedLine.getNote())) {
          btnNote.setBackgroundResource(R.drawable.numpad_orange_button);
        } else {
          btnNote.setBackgroundResource(R.drawable.numpad_blue_selector);
        }

        // Orange marks a line with takeaway set in restaurant mode, or with a salesperson assigned
        // otherwise.
        if (DbAPI.Parameters.getBoolean("RESTAURANT", false)) {
          if (selectedLine.isUseAlternative()) {
            btnTakeaway.setBackgroundResource(R.drawable.numpad_orange_button);
          } else {
            btnTakeaway.setBackgroundResource(R.drawable.numpad_blue_selector);
          }

        } else {
          if (selectedLine.getSalesPersonId() != null && !selectedLine.getSalesPersonId().isEmpty()) {
            btnTakeaway.setBackgroundResource(R.drawable.numpad_orange_button);
          } else {
            btnTakeaway.setBackgroundResource(R.drawable.numpad_blue_selector);
          }
        }

        if (!Cart.INSTANCE.allowDiscount(selectedLine)) {
          btnDisc.setEnabled(false);
          btnDisc.setBackgroundResource(R.drawable.numpad_gray_button);
        } else {
          btnDisc.setEnabled(true);
          btnDisc.setBackgroundResource(R.drawable.numpad_blue_selector);
        }

        // Returns need both the Cart rule for the line and account permission. This block sets the
        // returns button's background last, so it replaces the colour chosen from the line's sign
        // above.
        if (Cart.INSTANCE.allowReturn(selectedLine) && AccountManager.INSTANCE.getAccount() != null && AccountManager.INSTANCE.getAccount().isAllowReturn()) {
          btnReturns.setEnabled(true);
          btnReturns.setBackgroundResource(R.drawable.numpad_blue_selector);
        } else {
          btnReturns.setEnabled(false);
          btnReturns.setBackgroundResource(R.drawable.numpad_gray_button);
        }
      } else {
        btnDisc.setEnabled(false);
        btnDisc.setBackgroundResource(R.drawable.numpad_gray_button);
        btnReturns.setEnabled(false);
        btnReturns.setBackgroundResource(R.drawable.numpad_gray_button);
        btnNote.setEnabled(false);
        btnNote.setBackgroundResource(R.drawable.numpad_gray_button);
        btnTakeaway.setEnabled(false);
        btnTakeaway.setBackgroundResource(R.drawable.numpad_gray_button);
      }
    } else {
      btnDisc.setEnabled(false);
      btnDisc.setBackgroundResource(R.drawable.numpad_gray_button);
      btnReturns.setEnabled(false);
      btnReturns.setBackgroundResource(R.drawable.numpad_gray_button);
      btnNote.setEnabled(false);
      btnNote.setBackgroundResource(R.drawable.numpad_gray_button);
      btnTakeaway.setEnabled(false);
      btnTakeaway.setBackgroundResource(R.drawable.numpad_gray_button);
    }
  }

  /**
   * The first two payment types from the main shell are mapped to the two buttons. The listeners
   * capture that list, so calling this again is what refreshes them. With exactly one type, the
   * second button is blanked and disabled.
   */
  public void updatePaymentOptions() {
    List<PaymentTypeWrapper> payments = MainActivity.getInstance().getMainShell().getPaymentTypes();
    if (payments != null && !payments.isEmpty()) {
      btnPaymentFirst.setEnabled(true);
      btnPaymentFirst.setBackgroundResource(R.drawable.numpad_green_button);
      btnPaymentFirst.setText(getPaymentTypeLabel(payments.get(0)));
      btnPaymentFirst.setOnClickListener(v -> processPayment(payments.get(0)));

      if (payments.size() == 1) {
        btnPaymentSecond.setText("");
        btnPaymentSecond.setEnabled(false);
      } else {
        btnPaymentSecond.setEnabled(true);
        btnPaymentSecond.setBackgroundResource(R.drawable.numpad_green_button);
        btnPaymentSecond.setText(getPaymentTypeLabel(payments.get(1)));
        btnPaymentSecond.setOnClickListener(v -> processPayment(payments.get(1)));
      }
    } else {
      btnPaymentFirst.setText("");
      btnPaymentFirst.setEnabled(false);
      btnPaymentFirst.setBackgroundResource(R.drawable.numpad_gray_button);
      btnPaymentSecond.setText("");
      btnPaymentSecond.setEnabled(false);
      btnPaymentSecond.setBackgroundResource(R.drawable.numpad_gray_button);
    }
  }

  /**
   * Toggles the line's alternative flag and clears its net price, then logs a line change, saves
   * the order and refreshes the buttons and the cart.
   */
  private void takeawayHandler() {
    selectedLine.setUseAlternative(!selectedLine.isUseAlternative());
    selectedLine.setNetPrice(null);

    EventAPI.orderLineEvent(PosEventAction.LINE_CHANGED, Cart.INSTANCE.getOrder(), selectedLine);

    try {
      DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
    } catch (Exception e) {
      L.e(e);
    }

    updateOptionLineButtons();
    MainActivity.getInstance().getCartFragment().refreshCart();
  }

  public String getInputFieldText() {
    return inputField.getText().toString();
  }

  /**
   * Does nothing when no view in the activity has focus.
   */
  public void hideKeyboard() {
    View view = MainActivity.getInstance().getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * The null check lets this run before injection or after reset.
   */
  public void clearInputField() {
    if (inputField != null) {
      inputField.setText("");
    }
  }

  /**
   * Focus moves to the activity root first and then back to the field, so the field is focused
   * again even when it already held focus.
   */
  public void inputFieldRequestFocus() {
    // Move focus to the root view first, then back to the input field
    MainActivity.getInstance().findViewById(R.id.root).requestFocus();
    if (inputField != null)
      inputField.requestFocus();
  }

  /**
   * Whitespace counts as text here, although the prefix checks trim it.
   */
  private boolean inputFieldHasText() {
    return !inputField.getText().toString().isEmpty();
  }

  public void setInputFieldToString(String s) {
    inputField.requestFocus();
    inputField.setText(s);
  }

  /**
   * Needs trimmed input longer than three characters that starts with %O% or 1O1, compared
   * case-insensitively, and returns the rest. "1o1ABC" gives "ABC"; "%O%" alone gives null.
   */
  private String checkForReceiptInInput() {
    String receiptOrAltID = getInputFieldText().trim();

    if (receiptOrAltID.length() > 3 && (receiptOrAltID.substring(0, 3).equalsIgnoreCase("%O%") || receiptOrAltID.substring(0, 3).equalsIgnoreCase("1O1"))) {
      return receiptOrAltID.substring(3);
    } else {
      return null;
    }
  }

  /**
   * Same rule with the 1T1 prefix: "1T1555" gives "555".
   */
  private String checkForOrderingReceiptInInput() {
    String receiptOrAltID = getInputFieldText().trim();

    if (receiptOrAltID.length() > 3 && receiptOrAltID.substring(0, 3).equalsIgnoreCase("1T1")) {
      return receiptOrAltID.substring(3);
    } else {
      return null;
    }
  }

  /**
   * Same rule with the 1A1 prefix.
   */
  private String checkForAlternativeIdReceiptInInput() {
    String receiptOrAltID = getInputFieldText().trim();

    if (receiptOrAltID.length() > 3 && receiptOrAltID.substring(0, 3).equalsIgnoreCase("1A1")) {
      return receiptOrAltID.substring(3);
    } else {
      return null;
    }
  }

  /**
   * Two-character prefix FP, case-insensitive: "fp123" gives "123", and "FP" alone gives null.
   */
  private String checkForFastPaymentInInput() {
    String fastPaymentID = getInputFieldText().trim();

    if (fastPaymentID.length() > 2 && fastPaymentID.substring(0, 2).equalsIgnoreCase("FP")) {
      return fastPaymentID.substring(2);
    } else {
      return null;
    }
  }

  /**
   * Prefix 1C1. Input starting with 1CA1 does not match here, because its third character differs.
   */
  private String checkForCustomerInInput() {
    String customerNumber = getInputFieldText().trim();

    if (customerNumber.length() > 3 && customerNumber.substring(0, 3).equalsIgnoreCase("1C1")) {
      return customerNumber.substring(3);
    } else {
      return null;
    }
  }

  /**
   * Four-character prefix 1CA1, and the input must be longer than four characters.
   */
  private String checkForCustomerAltIdInInput() {
    String customerAlternativeId = getInputFieldText().trim();

    if (customerAlternativeId.length() > 4 && customerAlternativeId.substring(0, 4).equalsIgnoreCase("1CA1")) {
      return customerAlternativeId.substring(4);
    } else {
      return null;
    }
  }

  private String checkForVippsLoginInInput() {
    String setResultUrl = getInputFieldText().trim();

    // Only https input is considered, and only while the VIPPS_LOGIN_ENABLED parameter is true.
    if (!setResultUrl.startsWith("https")) {
      return null;
    } else if (!DbAPI.Parameters.getBoolean("VIPPS_LOGIN_ENABLED", false)) {
      return null;
    }

    URI uri;
    try {
      uri = URI.create(setResultUrl);
    } catch (IllegalArgumentException e) {
      return null;
    }
    // Worked case: a path of /a/b/tok splits into "", "a", "b" and "tok", and tok is returned. A
    // path of just "/" splits into nothing and gives null.
    String path = uri.getPath();
    String[] splitPath = path == null ? new String[0] : path.split("/");

    // The last path segment of the scanned https URL is passed on as the login token. A path
    // ending in a slash drops the trailing empty segment. An unparsable URL, or one with no path
    // segment, is not taken as a login token.
    return splitPath.length == 0 ? null : splitPath[splitPath.length - 1];
  }

  /**
   * Unlike the other prefix checks, these prefixes are case-sensitive. Input starting with %G%,
   * 1G1 or G. counts as a gift card, and input starting with TS counts only if it also contains a
   * percent sign.
   */
  private boolean checkForGiftCardInInput() {
    String giftCard = getInputFieldText().trim();

    if (giftCard.length() >= 3 && (giftCard.startsWith("%G%") || giftCard.startsWith("1G1") || giftCard.startsWith("G."))) {
      return true;
    } else if (!(giftCard.length() >= 2 && giftCard.startsWith("TS"))) {
      return false;
    } else {
      return giftCard.contains("%");
    }
  }

  /**
   * Returns [code without prefix, shop number, card number, kind], or null when no form fits or
   * parsing fails. The regex removes leading zeros but keeps one digit, so "00012" becomes "12"
   * and "000" becomes "0".
   */
  private String[] parseGiftCardNumber() {
    String giftCard = getInputFieldText().trim();

    try {
      // Five digits of shop number follow the prefix, then the card number, which is parsed as a
      // long. "%G%0001200000345" gives shop "12", card "345" and kind S.
      if (giftCard.length() >= 3 && giftCard.startsWith("%G%") && giftCard.substring(3).length() >= 5) {
        String shopNumber = giftCard.substring(3).substring(0, 5).replaceFirst("^0+(?!$)", "");
        String cardNumber = giftCard.substring(3).substring(5).replaceFirst("^0+(?!$)", "");
        return new String[] { giftCard.substring(3), shopNumber, "" + Long.parseLong(cardNumber), "S" };
      } else if (giftCard.length() >= 3 && giftCard.startsWith("1G1") && giftCard.substring(3).length() > 3) {
        // The shop number is the first shop-id-length characters. The card number is the whole
        // remainder, including those characters.
        int shopNumLength = AppConfig.getState().getShop().getId().length();
        String trimmedGiftcard = giftCard.substring(3);
        String shopNumber = trimmedGiftcard.substring(0, shopNumLength).replaceFirst("^0+(?!$)", "");
        String cardNumber = trimmedGiftcard;
        return new String[] { giftCard.substring(3), shopNumber, cardNumber, "G" };
      } else if (giftCard.length() >= 3 && giftCard.startsWith("G.") && giftCard.substring(2).length() > 3) {
        // The whole remainder is the card number, and the shop is the current shop's id.
        String cardNumber = giftCard.substring(2);
        return new String[] { giftCard.substring(2), AppConfig.getState().getShop().getId(), cardNumber, "G" };
      } else if (giftCard.length() >= 3 && giftCard.startsWith("TS") && giftCard.substring(2).length() >= 5) {
        // The shop number lies between the first and last percent signs, and the card number
        // follows the last one. "TS%007%123" gives code "%007%123", shop "7", card "123" and kind
        // T.
        String shopNumber = giftCard.substring(giftCard.indexOf("%") + 1, giftCard.lastIndexOf("%")).replaceFirst("^0+(?!$)", "");
        String cardNumber = "" + Long.parseLong(giftCard.substring(2).substring(giftCard.substring(2).lastIndexOf("%") + 1));
        return new String[] { giftCard.substring(2), shopNumber, cardNumber, "T" };
      } else {
        return null;
      }
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Beeps for 50 when QLM_BEEP_ON_CLICK is set. A cell with a child grid id above zero opens that
   * grid; otherwise a cell with a product id adds the product, and any other cell does nothing.
   */
  @Override public void onCellClick(QuickLaunchMenuCell qlmCell) {
    if (DbAPI.Parameters.getBoolean("QLM_BEEP_ON_CLICK", false)) {
      new BeepHelper().beep(50);
    }

    if (qlmCell.getChildGridId() > 0) {
      refreshGridView(qlmCell.getChildGridId(), qlmCell);
    } else if (qlmCell.getProductId() != null && !qlmCell.getProductId().isEmpty()) {
      addProduct(qlmCell);
    }
  }

  /**
   * Same routing as a normal click, without the beep.
   */
  @Override public void onCellLongClick(QuickLaunchMenuCell qlmCell) {
    if (qlmCell.getChildGridId() > 0) {
      refreshGridView(qlmCell.getChildGridId(), qlmCell);
    } else if (qlmCell.getProductId() != null && !qlmCell.getProductId().isEmpty()) {
      addProduct(qlmCell);
    }
  }

  /**
   * With an empty field, the product is loaded through the usual server call. With any typed text,
   * an online or offline task is run with forceNewLine set; the text is not cleared here.
   */
  private void addProduct(QuickLaunchMenuCell qlmCell) {

    if (!inputFieldHasText()) {
      MainActivity.getInstance().getServerCallMethods().loadProductByID(qlmCell.getProductId());
    } else {
      if (MainActivity.getInstance().workOnline()) {
        ProductLoadByIDAsync loadProductTask = new ProductLoadByIDAsync();
        loadProductTask.setForceNewLine(true);
        loadProductTask.execute(qlmCell.getProductId());
      } else {
        ProductLoadByIDOfflineAsync loadProductTask = new ProductLoadByIDOfflineAsync();
        loadProductTask.setForceNewLine(true);
        loadProductTask.execute(qlmCell.getProductId());
      }

    }

    MainActivity.getInstance().highlightPrevPageButton();

    //Update product card
    String imagePath = null;
    // The image path is formed from the cell id only when the cell has an image: the data
    // directory plus "/qlm_<id>.png".
    if (!TextUtils.isEmpty(qlmCell.getImage())) {
      imagePath = ObsavikPOSApplication.getDataDirectory() + "/qlm_" + qlmCell.getId() + ".png";
    }
    MainActivity.getInstance().updateLastAddedProduct(qlmCell.getText(), imagePath);
  }

  /**
   * Returns silently when the account is locked, there is no active order or the order has no
   * lines. A required but missing table, or a bonus article line without a customer, shows a
   * dialog and stops. Zero-priced lines need confirmation before payWith runs.
   */
  private void processPayment(PaymentTypeWrapper paymentTypeWrapper) {
    if (AccountManager.INSTANCE.isLocked()) {
      return;
    }

    if (!Cart.INSTANCE.hasActiveOrder()) {
      return;
    }

    if (Cart.INSTANCE.getOrder().getLines().isEmpty()) {
      return;
    }

    if (AppConfig.getState().isTableRequired() && (Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().getTable() == 0)) {
      TableMissingWarningDialog.show(MainActivity.getInstance().getCartFragment());
      return;
    }

    String bonusID = DbAPI.Parameters.getString("BONUS_ARTICLE_ID");
    if (StringUtils.isNotBlank(bonusID) && Cart.INSTANCE.getOrder().getCustomer() == null) {
      for (OrderLine l : Cart.INSTANCE.getOrder().getLines()) {
        if (bonusID.equals(l.getProduct().getId())) {
          GenericWarningDialog.show(MainActivity.getInstance().getCartFragment(), R.string.customer_missing, false, new GenericWarningListener() {
            @Override public void onConfirm() {
            }

            @Override public void onCancel() {
            }
          });
          return;
        }
      }
    }

    //Ask for confirmation when there are zero priced items
    if (Cart.INSTANCE.hasOrdersWithLines()) {
      if (!Cart.INSTANCE.hasZeroPriceLines()) {
        payWith(paymentTypeWrapper);
      } else {
        PaymentZeroPriceWarningDialog.show(MainActivity.getInstance().getCartFragment(), () -> payWith(paymentTypeWrapper));
      }
    }
  }

  /**
   * The listener is registered on the pay fragment before the pay view is shown. It clears the pay
   * input, selects this type, and falls back to handlePaymentOnEnter(true) when
   * processSelectedPaymentType returns false. If there is no pay fragment, no listener is set, but
   * the pay view is still shown.
   */
  private void payWith(PaymentTypeWrapper paymentTypeWrapper) {

    if (MainActivity.getInstance().getNumpadPayFragment() != null) {
      MainActivity.getInstance().getNumpadPayFragment().setListener(() -> {
        MainActivity.getInstance().getNumpadPayFragment().clearInputField();
        MainActivity.getInstance().getNumpadPayFragment().setToggledPaymentType(paymentTypeWrapper, false);
        if (!MainActivity.getInstance().getNumpadPayFragment().processSelectedPaymentType()) {
          MainActivity.getInstance().getNumpadPayFragment().handlePaymentOnEnter(true);
        }
      });
    }

    if (MainActivity.getInstance().getNumpadPayFragment() == null || !MainActivity.getInstance().getNumpadPayFragment().isAdded()) {
      MainActivity.getInstance().getCartFragment().getCartButtons().showPayView();
    }
  }

  /**
   * Same test as inputFieldHasText; whitespace counts as input.
   */
  public boolean hasInput() {
    return !TextUtils.isEmpty(inputField.getText().toString());
  }

  /**
   * Showing the page goes up one level when the stack holds any cells. Hiding it resets to the
   * root grid.
   */
  public void onTogglePage(boolean show) {
    if(show) {
      if (!parentCellStack.isEmpty()) {
        openParentGrid();
      }
    } else {
      setParentCell(null);
      refreshGridView();
    }
  }

  public void showTopToolbar() {
    toolbar.setVisibility(View.VISIBLE);
    qlmMenuScroll.scrollTo(0,0);
  }

  public void hideTopToolbar() {
    toolbar.setVisibility(View.GONE);
    qlmMenuScroll.scrollTo(0,0);
  }

  public void onClickBack() {
    openParentGrid();
  }

  /**
   * The stack is cleared through setParentCell and again directly, and then the root grid is
   * reloaded.
   */
  public void onClickHome() {
    setParentCell(null);
    parentCellStack.clear();
    refreshGridView();
  }

  /**
   * Needs a non-empty stack, since ArrayDeque.pop throws on an empty one. With B on top of A,
   * popping B and refreshing shows A's child grid.
   */
  private void openParentGrid() {
    parentCellStack.pop(); // first item is current
    refreshGridView();
  }

  /**
   * Online, the call waits on the AsyncTask result via get(), so the calling thread blocks until
   * the components arrive. Offline, they come from the database. Errors are printed, and an empty
   * or null list opens no dialog.
   */
  public void openBundleDialog() {
    List<BundleComponent> bundleComponents = new ArrayList<>();
    try {
      if (MainActivity.getInstance().workOnline()) {
        bundleComponents = new BundleProductsLoadAsync().execute(selectedLine.getProduct().getId()).get();
      } else {
        bundleComponents = DbAPI.getBundleComponents(selectedLine.getProduct().getId());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (bundleComponents != null && !bundleComponents.isEmpty()) {
      MainActivity.getInstance().getCartFragment().showBundleDialog(selectedLine, bundleComponents);
    }
  }

  /**
   * Maps each payment type to its string resource. CUSTOM uses the stored custom type's name, and
   * a missing custom type or any unlisted type gives "-".
   */
  private String getPaymentTypeLabel(PaymentTypeWrapper paymentTypeWrapper) {
    switch (paymentTypeWrapper.getType()) {
      case CASH:
        return MainActivity.getInstance().getString(R.string.payment_cash);
      case CARD:
        return MainActivity.getInstance().getString(R.string.payment_card);
      case GIFT_CARD:
      case SK_GIFTCARD:
      case SK_COUPON:
        return MainActivity.getInstance().getString(R.string.payment_giftcard);
      case INVOICE:
        return MainActivity.getInstance().getString(R.string.payment_invoice);
      case HOTEL:
        return MainActivity.getInstance().getString(R.string.payment_hotel);
      case CHEQUE:
        return MainActivity.getInstance().getString(R.string.payment_cheque);
      case BONUS:
        return MainActivity.getInstance().getString(R.string.payment_bonus);
      case EXTERNAL_GIFTCARD:
        return MainActivity.getInstance().getString(R.string.payment_external_gift_card);
      case CASHBACK:
        return MainActivity.getInstance().getString(R.string.payment_cashback);
      case CURRENCY:
        return MainActivity.getInstance().getString(R.string.payment_currency);
      case VIPPS:
        return MainActivity.getInstance().getString(R.string.payment_vipps);
      case MANUAL_CARD:
        return MainActivity.getInstance().getString(R.string.payment_manual_card);
      case SWISH: {
        return MainActivity.getInstance().getString(R.string.swish);
      }
      case SUMUP_ONLINE: {
        return MainActivity.getInstance().getString(R.string.sumup_online);
      }
      case SOLRALIO_ONLINE: {
        return MainActivity.getInstance().getString(R.string.solralio_online);
      }
      case NETS_EASY:
        return MainActivity.getInstance().getString(R.string.nets_easy);
      case KLARNA:
        return MainActivity.getInstance().getString(R.string.payment_klarna);
      case STRIPE:
        return MainActivity.getInstance().getString(R.string.stripe);
      case FRONT_GO: {
        return MainActivity.getInstance().getString(R.string.front_go);
      }
      case TIP:
        return MainActivity.getInstance().getString(R.string.payment_tip);
      case CUSTOM:
        CustomPaymentType paymentType = DbAPI.getCustomPaymentType(paymentTypeWrapper.getCustomTypeId());
        if (paymentType != null) {
          return paymentType.getName();
        }
        break;
      default:
        return "-";
    }
    return "-";
  }

  public boolean isQtyMode() {
    return isQtyMode;
  }
}

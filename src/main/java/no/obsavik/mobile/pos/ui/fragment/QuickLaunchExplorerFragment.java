/*
 * Shows one quick-launch menu of a point-of-sale screen as a one-column list of group cells beside
 * a two-column grid of cells. Tapping a folder cell opens its child grid, and tapping a product
 * cell hands its product id to MainActivity for loading onto the sale. The open folder path lives
 * in parentCellStack: the head is the cell whose child grid is on screen, back removes the head
 * and home empties the path. Menus and grids are read through DbAPI on the RxJava io scheduler and
 * applied to views on the main thread. A numeric keypad builds a quantity string that enter
 * applies to the current sale line.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.server.ProductLoadByIDAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDOfflineAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenuExplorerCellAdapter;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenuExplorerGroupAdapter;
import no.obsavik.mobile.pos.ui.dialog.DecimalWarningDialog;
import no.obsavik.mobile.pos.ui.widget.DividerItemDecoration;
import no.obsavik.mobile.pos.util.BeepHelper;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuickLaunchExplorerFragment extends Fragment implements QuickLaunchMenuExplorerCellAdapter.OnCellClickListener {

    /**
     * Selected quick-launch menu. It is null until the background load delivers one, and
     * refreshGridView() calls initGridView instead of drawing while it stays null.
     */
    private QuickLaunchMenuBase menu = null;
    /**
     * Top-level grid of the menu, replaced only when a grid loads with no parent cell. The group
     * list is always filled from this grid, not from the grid currently shown.
     */
    private QuickLaunchMenuGrid mainGrid = null;
    /**
     * Used as a stack through push, peek and poll, all at the head. An empty stack means the
     * top-level grid is shown.
     */
    private final Deque<QuickLaunchMenuCell> parentCellStack = new ArrayDeque<>();
    /**
     * Opened under QuickLaunchFragment's class name, so the saved QLM_MENU choice is read from the
     * store registered under that name.
     */
    private SharedPreferences preferences;
    private final Handler handler = new Handler();
    private final Runnable hideQuickQuantity = this::hideQuickQuantityBar;


    /*** GROUPS MENUS */
    RecyclerView rvQlmGroupView;

    /**
     * The view fields below are package-visible so the injector can assign them. They are null
     * before onCreateView and after the injector's reset.
     */
    RecyclerView rvQlmMenuView;

    ImageView ivEmptyFolder;

    EditText inputField;

    ProgressBar pbMenuLoading;

    RelativeLayout rlMenuContent;

    /**
     * Keypad panel. Hiding it fades it out instead of removing it.
     */
    View quickQuantityBar;

    EditText qtyEditText;

    ScrollView qlmGroupScroll;
    ScrollView qlmMenuScroll;

    View toolbar;

    /**
     * Both adapters are created in onCreate so they exist before any view does; setParentCell
     * recreates them if they are still null.
     */
    private QuickLaunchMenuExplorerGroupAdapter qlmGroupAdapter;
    private QuickLaunchMenuExplorerCellAdapter qlmCellAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Choosing a group clears the path first, so the group's grid becomes the only level. For
        // example, with path [B, A], tapping group G clears it, refreshGridView(G's child grid, G)
        // loads, and setParentCell pushes G, leaving [G].
        qlmGroupAdapter = new QuickLaunchMenuExplorerGroupAdapter(getActivity(), cell -> {
            parentCellStack.clear();
            refreshGridView(cell.getChildGridId(), cell);
        });
        qlmCellAdapter = new QuickLaunchMenuExplorerCellAdapter(getActivity(), this);
        preferences = ObsavikPOSApplication.getContext().getSharedPreferences(QuickLaunchFragment.class.toString(), Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View keyboardFragmentLayout = inflater.inflate(R.layout.quick_launch_explorer_fragment, container, false);
        // Must run before any view field below is used, since the injector is what assigns them.
        ButterKnife.inject(this, keyboardFragmentLayout);

        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.grid_divider);
        // Converts 6 dp to pixels for the current screen, e.g. 12 px at a density of 2.0.
        int dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        rvQlmMenuView.addItemDecoration(new DividerItemDecoration(divider, dividerWidth, 1));
        rvQlmMenuView.addItemDecoration(new DividerItemDecoration(divider, dividerWidth, 0));
        rvQlmMenuView.setAdapter(qlmCellAdapter);

        rvQlmGroupView.addItemDecoration(new DividerItemDecoration(divider, dividerWidth, 1));
        rvQlmGroupView.addItemDecoration(new DividerItemDecoration(divider, dividerWidth, 0));
        rvQlmGroupView.setAdapter(qlmGroupAdapter);

        // The group list is one column either way. It starts visible only when the adapter already
        // holds a grid, as happens when the view is rebuilt after an earlier load.
        if (qlmGroupAdapter.getGrid() != null) {
            GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
            rvQlmGroupView.setLayoutManager(llm);
            rvQlmGroupView.setVisibility(View.VISIBLE);
        } else {
            GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
            rvQlmGroupView.setLayoutManager(llm);
            rvQlmGroupView.setVisibility(View.INVISIBLE);
        }

        // Two columns when the adapter already holds a grid. Otherwise the list is hidden and
        // waits for refreshGridView to set the two-column layout.
        if (qlmCellAdapter.getGrid() != null) {
            GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
            rvQlmMenuView.setLayoutManager(llm);
            rvQlmMenuView.setVisibility(View.VISIBLE);
        } else {
            GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
            rvQlmMenuView.setLayoutManager(llm);
            rvQlmMenuView.setVisibility(View.INVISIBLE);
        }

        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true claims the touch sequence, which the detector needs in
                        // order to report a fling later.
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                        try {
                            // A fling counts only if vertical travel is at most 250 px, horizontal
                            // travel exceeds 120 px and horizontal speed exceeds 200 px/s.
                            // Example: start x 500, end x 300, dy 40, velocityX −900 gives 200 >
                            // 120, so a leftward finger movement is passed on as "right". Any
                            // exception, such as a null start event, is swallowed and the fling
                            // ignored.
                            if (Math.abs(e1.getY() - e2.getY()) <= 250) {
                                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                                    getSwipedFragment("right");
                                } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                                    getSwipedFragment("left");
                                }
                            }
                        } catch (Exception e) {
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });

        // The touch listener returns whatever the detector reports, so a consumed gesture stops
        // further handling on the root layout.
        keyboardFragmentLayout.setOnTouchListener((v, event) -> gesture.onTouchEvent(event));

        rvQlmMenuView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Feeds grid touches to the detector but never intercepts them, so the
                // RecyclerView still scrolls and delivers cell clicks.
                gesture.onTouchEvent(e);

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // On the first view, menu is still null and has to be loaded. When the view is rebuilt
        // later, the path is cleared and the cached menu is redrawn from its top grid.
        if (menu == null) {
            // Selection rule: a saved id above 0 emits each menu with that id, and none if no menu
            // matches, so nothing is drawn. With no saved id the first menu is emitted, and an
            // empty list emits nothing. Errors reach an empty onError and are dropped silently.
            Observable.<QuickLaunchMenuBase>create(subscriber -> {
                List<QuickLaunchMenuBase> menus = DbAPI.getQuickLaunchMenus();
                long selectedId = preferences.getLong("QLM_MENU", 0);
                if (selectedId > 0) {
                    for (QuickLaunchMenuBase m : menus) {
                        if (m.getId() == selectedId) {
                            subscriber.onNext(m);
                        }
                    }
                } else {
                    if (menus.size() > 0) {
                        subscriber.onNext(menus.get(0));
                    }
                }
                subscriber.onCompleted();
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<QuickLaunchMenuBase>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(QuickLaunchMenuBase result) {
                            menu = result;
                            refreshGridView();
                        }
                    });
        } else {
            parentCellStack.clear();
            refreshGridView();
        }

        return keyboardFragmentLayout;
    }


    /**
     * A public no-argument constructor lets the framework re-create the fragment on its own.
     */
    public QuickLaunchExplorerFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        inputFieldRequestFocus();
    }

    /**
     * On a normal-size screen every swipe goes to the previous page whatever its direction. On
     * other screens, "left" toggles the scan view unless the app runs in restaurant mode, and
     * "right" toggles search if search is allowed, otherwise the edit view.
     */
    private void getSwipedFragment(String direction) {
        if (Utilities.isScreenLayoutNormal()) {
            MainActivity.getInstance().onClickSwitchPagePrev();
        } else {
            if (direction.equalsIgnoreCase("left")) {
                if (!AppConfig.getState().isRestaurant()) {
                    MainTopBarMenu.getInstance().toggleScanView();
                }
            } else if (direction.equalsIgnoreCase("right")) {
                if (AppConfig.getState().isSearchAllowed()) {
                    MainTopBarMenu.getInstance().toggleSearchView();
                } else {
                    MainTopBarMenu.getInstance().toggleEditView();
                }
            }
        }
    }

    /**
     * A non-null cell is pushed unless it has the same id as the current head, which keeps a
     * redraw of the open grid from stacking a duplicate. For example, with path [A],
     * refreshGridView() reloads A's child grid and calls this with A again, and the path stays
     * [A]. A null cell empties the whole path.
     */
    public void setParentCell(QuickLaunchMenuCell parentCell) {
        if (parentCell != null) {
            QuickLaunchMenuCell parent = parentCellStack.peek();
            if (parent != null) {
                if (parentCell.getId() != parent.getId()) {
                    parentCellStack.push(parentCell);
                }
            } else {
                parentCellStack.push(parentCell);
            }
        } else {
            parentCellStack.clear();
        }

        // A group adapter built here does not clear the path on a group tap, unlike the one built
        // in onCreate.
        if (qlmGroupAdapter == null) {
            qlmGroupAdapter = new QuickLaunchMenuExplorerGroupAdapter(getActivity(), cell -> {
                refreshGridView(cell.getChildGridId(), cell);
            });
        }
        qlmGroupAdapter.setParentCell(parentCell);

        if (qlmCellAdapter == null) {
            qlmCellAdapter = new QuickLaunchMenuExplorerCellAdapter(getActivity(), this);
        }
        qlmCellAdapter.setParentCell(parentCell);
    }

    /**
     * Same selection rule as in onCreateView, run on the io scheduler. When a menu is delivered,
     * refreshGridView runs on the main thread; when none is, menu stays null and nothing more
     * happens.
     */
    public void initGridView() {
        Observable.create(new Observable.OnSubscribe<QuickLaunchMenuBase>() {
            @Override
            public void call(Subscriber<? super QuickLaunchMenuBase> subscriber) {
                List<QuickLaunchMenuBase> menus = DbAPI.getQuickLaunchMenus();
                long selectedId = preferences.getLong("QLM_MENU", 0);
                if (selectedId > 0) {
                    for (QuickLaunchMenuBase m : menus) {
                        if (m.getId() == selectedId) {
                            subscriber.onNext(m);
                        }
                    }
                } else {
                    if (menus.size() > 0) {
                        subscriber.onNext(menus.get(0));
                    }
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<QuickLaunchMenuBase>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(QuickLaunchMenuBase result) {
                        menu = result;
                        refreshGridView();
                    }
                });
    }

    /**
     * Reopens the grid of the path's head, or the menu's top grid when the path is empty. With no
     * menu yet it starts a load, which calls back here once a menu arrives.
     */
    public void refreshGridView() {
        if (menu != null) {
            QuickLaunchMenuCell parent = parentCellStack.peek();
            if (parent != null) {
                refreshGridView(parent.getChildGridId(), parent);
            } else {
                refreshGridView(menu.getMenuGridId(), null);
            }
        } else {
            initGridView();
        }
    }

    /**
     * Loads the grid on the io scheduler and updates views on the main thread. menuCell is the
     * folder cell that owns the grid, or null for the top grid.
     */
    public void refreshGridView(final long gridId, final QuickLaunchMenuCell menuCell) {
        Observable.<QuickLaunchMenuGrid>create(subscriber -> {
            subscriber.onNext(DbAPI.getQuickLaunchGrid(gridId));
            subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QuickLaunchMenuGrid>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logged, so the loading indicator and old content stay as they were.
                        L.e(e);
                    }

                    @Override
                    public void onNext(QuickLaunchMenuGrid grid) {
                        pbMenuLoading.setVisibility(View.GONE);
                        rlMenuContent.setVisibility(View.VISIBLE);
                        ivEmptyFolder.setVisibility(View.GONE);
                        if (grid != null) {
                            // A grid loaded without a parent cell is the menu's top grid, so it
                            // becomes the source for the group list.
                            if (menuCell == null) {
                                mainGrid = grid;
                            }
                            if (mainGrid != null) {
                                boolean showGroups = false;
                                // The group list is refreshed only when the grid just loaded has
                                // at least one folder cell, that is a child grid id above 0.
                                // Otherwise the list keeps whatever it showed before.
                                for (QuickLaunchMenuCell cell : grid.getCells()) {
                                    if (cell.getChildGridId() > 0) {
                                        showGroups = true;
                                        break;
                                    }
                                }
                                if (showGroups) {
                                    GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
                                    rvQlmGroupView.setLayoutManager(llm);
                                    rvQlmGroupView.setVisibility(View.VISIBLE);
                                    qlmGroupScroll.scrollTo(0, 0);
                                    qlmGroupAdapter.setGrid(mainGrid, null);
                                }
                            }

                            GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
                            rvQlmMenuView.setLayoutManager(llm);
                            // The path grows only here, after the grid has loaded. A folder whose
                            // grid comes back null leaves the path unchanged.
                            setParentCell(menuCell);
                            qlmCellAdapter.setGrid(grid, menuCell);
                            rvQlmMenuView.setVisibility(View.VISIBLE);
                            qlmMenuScroll.scrollTo(0, 0);
                        } else {
                            // With no grid, the group list is removed from layout while the cell
                            // grid keeps its space.
                            rvQlmGroupView.setVisibility(View.GONE);
                            rvQlmMenuView.setVisibility(View.INVISIBLE);
                        }
                        // Runs after every successful load, whether or not a grid came back.
                        hideTopToolbar();
                    }
                });
    }

    /*** EVENT BUTTON */
    public void inputFieldRequestFocus() {
        // The activity's root view takes focus first, and then the quantity input field when it is
        // bound.
        View focusView = MainActivity.getInstance().findViewById(R.id.root);
        focusView.requestFocus();

        if (inputField != null) {
            inputField.requestFocus();
        }
    }

    public void onClickQuickQuantityButton(View view) {
        switch (view.getId()) {
            case R.id.buttonBack:
                // Sends a key-down DEL, which deletes one character in the field just as the soft
                // keyboard would.
                qtyEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));

                break;
            case R.id.button0:
                qtyEditText.append("0");
                break;
            case R.id.button1:
                qtyEditText.append("1");
                break;
            case R.id.button2:
                qtyEditText.append("2");
                break;
            case R.id.button3:
                qtyEditText.append("3");
                break;
            case R.id.button4:
                qtyEditText.append("4");
                break;
            case R.id.button5:
                qtyEditText.append("5");
                break;
            case R.id.button6:
                qtyEditText.append("6");
                break;
            case R.id.button7:
                qtyEditText.append("7");
                break;
            case R.id.button8:
                qtyEditText.append("8");
                break;
            case R.id.button9:
                qtyEditText.append("9");
                break;
            case R.id.buttonDot:
                qtyEditText.append(".");
                break;
            case R.id.buttonEnter:
                // Blank text skips parsing. Any text that fails to parse is dropped without a
                // message. Example: "2.5" becomes a Decimal, and if validateDecimal accepts it, it
                // is set as the current line's quantity; if not, a warning dialog shows it
                // instead.
                if (StringUtils.isNotBlank(qtyEditText.getText().toString())) {
                    try {
                        Decimal quantity = Decimal.make(qtyEditText.getText().toString());

                        if (!Utilities.validateDecimal(quantity)) {
                            DecimalWarningDialog.show(this, quantity);
                        } else {
                            MainActivity.getInstance().setCurrentLineQuantity(quantity);
                        }
                    } catch (Exception e) {
                    }
                }

                // The field is cleared and the panel hidden whether the quantity was applied,
                // rejected or unparsable.
                qtyEditText.setText("");

                hideQuickQuantityBar();
                break;
        }
    }

    private void hideQuickQuantityBar() {
        // hide quick quantity bar in a gracious way
        quickQuantityBar.animate().alpha(0f).setDuration(150).setInterpolator(new FastOutSlowInInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view stays at alpha 0 after this, so whatever shows the bar again must
                // restore its alpha as well as its visibility. INVISIBLE keeps its layout space.
                quickQuantityBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onCellClick(QuickLaunchMenuCell cell) {
        // An optional 50-unit beep, controlled by the QLM_BEEP_ON_CLICK parameter, which defaults
        // to off.
        if (DbAPI.Parameters.getBoolean("QLM_BEEP_ON_CLICK", false)) {
            new BeepHelper().beep(50);
        }

        // A folder cell opens its child grid. A cell with a non-empty product id adds that
        // product, and a cell with neither does nothing.
        if (cell.getChildGridId() > 0) {
            refreshGridView(cell.getChildGridId(), cell);
        } else if (cell.getProductId() != null && cell.getProductId().length() > 0) {

            MainActivity.getInstance().getServerCallMethods().loadProductByID(cell.getProductId());

            MainActivity.getInstance().highlightPrevPageButton();

            // The image path is built only when the cell has an image. For example, cell id 42
            // gives the data directory followed by "/qlm_42.png", and a cell without an image
            // passes null.
            MainActivity.getInstance().updateLastAddedProduct(cell.getText(), TextUtils.isEmpty(cell.getImage()) ? null:ObsavikPOSApplication.getDataDirectory() + "/qlm_" + cell.getId() + ".png");
        }
    }

    @Override
    public void onCellLongClick(QuickLaunchMenuCell cell) {
        // Folders behave as on a short tap. Products skip the beep and the server call helper, and
        // go to a loader set to force a new line, chosen by whether the activity works online.
        if (cell.getChildGridId() > 0) {
            refreshGridView(cell.getChildGridId(), cell);
        } else if (cell.getProductId() != null && cell.getProductId().length() > 0) {
            if (MainActivity.getInstance().workOnline()) {
                ProductLoadByIDAsync loadByIDAsync = new ProductLoadByIDAsync();
                loadByIDAsync.setForceNewLine(true);
                loadByIDAsync.execute(cell.getProductId());
            } else {
                ProductLoadByIDOfflineAsync loadByIDAsync = new ProductLoadByIDOfflineAsync();
                loadByIDAsync.setForceNewLine(true);
                loadByIDAsync.execute(cell.getProductId());
            }

            MainActivity.getInstance().highlightPrevPageButton();

            MainActivity.getInstance().updateLastAddedProduct(cell.getText(), TextUtils.isEmpty(cell.getImage()) ? null:ObsavikPOSApplication.getDataDirectory() + "/qlm_" + cell.getId() + ".png");
        }
    }

    public void hideTopToolbar() {
        // GONE removes the toolbar from layout, and scrolling the menu to the top keeps the first
        // row in view after the shift.
        this.toolbar.setVisibility(View.GONE);
        qlmMenuScroll.scrollTo(0, 0);
    }

    public void onClickBack() {
        openParentGrid();
    }

    public void onClickHome() {
        // Also resets the parent cell held by both adapters to null. setParentCell(null) already
        // empties the path before the clear below.
        this.setParentCell(null);
        parentCellStack.clear();
        refreshGridView();
    }

    /**
     * Poll leaves the path empty when back is pressed at the top grid, so the top grid is shown
     * again.
     */
    private void openParentGrid() {
        // Example: with B on top of A, poll removes B, and refreshGridView then reopens A's child
        // grid.
        parentCellStack.poll();
        refreshGridView();
    }
}

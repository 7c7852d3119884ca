/*
 * Shows a quick launch menu as a group list plus a grid of cells, and also acts as the entry point
 * for typed or scanned codes. Grids are read from DbAPI on an IO thread and applied on the main
 * thread in refreshGridView. parentCellStack holds the path of opened cells, mirrored in the
 * breadcrumb bar. Back, home, group and breadcrumb actions all edit that stack and then call
 * refreshGridView. doEnterClick sends the input field's text by prefix to a receipt, order, gift
 * card, payment, customer or login handler, or else treats it as a product barcode. A small keypad
 * sets the quantity for the next added line.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.server.ProductLoadByIDAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDOfflineAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenuExplorerCellAdapter;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenuExplorerGroupAdapter;
import no.obsavik.mobile.pos.ui.breadcrumbs.BreadcrumbsView;
import no.obsavik.mobile.pos.ui.breadcrumbs.OnClickListenerBreadcrumbs;
import no.obsavik.mobile.pos.ui.breadcrumbs.model.PathItem;
import no.obsavik.mobile.pos.ui.breadcrumbs.model.PathItemStyle;
import no.obsavik.mobile.pos.ui.dialog.DecimalWarningDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.widget.DividerItemDecoration;
import no.obsavik.mobile.pos.util.BeepHelper;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The cell adapter reports taps through onCellClick and onCellLongClick, which open a child grid
 * or add a product.
 */
public class QuickLaunchExplorerTreeFragment extends Fragment implements QuickLaunchMenuExplorerCellAdapter.OnCellClickListener
{
	@InjectView(R.id.rvQlmGroupView)   RecyclerView 	rvQlmGroupView;
	@InjectView(R.id.rvQlmMenuView)    RecyclerView 	rvQlmMenuView;
	@InjectView(R.id.ivEmptyFolder)    ImageView 		ivEmptyFolder;
	@InjectView(R.id.browse_input_field)	EditText 	inputField;
	@InjectView(R.id.pbMenuLoading)		 	ProgressBar 	pbMenuLoading;
	@InjectView(R.id.rlMenuContent) 	RelativeLayout 	rlMenuContent;
	@InjectView(R.id.quick_quantity_bar)    View 		quickQuantityBar;
	@InjectView(R.id.numpad_edit_text)	  	EditText 		qtyEditText;
	@InjectView(R.id.qlmGroupScroll)	  	ScrollView 		qlmGroupScroll;
	@InjectView(R.id.qlmMenuScroll)		 	ScrollView 		qlmMenuScroll;
	@InjectView(R.id.qlm_toolbar)		    View 			toolbar;
	@InjectView(R.id.bread_crumb_view)      BreadcrumbsView breadCrumbView;

	/**
	 * Both adapters are built in onCreate; setParentCell also builds either one if it is still
	 * null.
	 */
	private QuickLaunchMenuExplorerGroupAdapter qlmGroupAdapter;
	private QuickLaunchMenuExplorerCellAdapter 	qlmCellAdapter;

	/**
	 * Holds the id of the chosen menu under the key QLM_MENU. The file name comes from
	 * QuickLaunchFragment's class string, so anything opening preferences by that name sees the
	 * same saved menu.
	 */
	private SharedPreferences preferences;

	/**
	 * Null means no menu has been chosen yet; refreshGridView then loads a menu instead of a grid.
	 */
	private QuickLaunchMenuBase menu = null;
	/**
	 * Root grid of the current menu. It is replaced only when a grid is loaded with no parent
	 * cell, and it is the grid the group list is bound to.
	 */
	private QuickLaunchMenuGrid mainGrid = null;

	private List<PathItem> breadCrumbs = new ArrayList<>();
	/**
	 * The top is the cell whose child grid is on screen, and an empty stack means the root grid.
	 * setParentCell never pushes a cell whose id equals the current top.
	 */
	private final Deque<QuickLaunchMenuCell> parentCellStack = new ArrayDeque<>();

	// ------------------------------------------------------------------------
	// Standard methods
	// ------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Picking a group starts a fresh path. Breadcrumbs and stack are cleared first, so after
		// the load the group's cell is the only stack entry.
		qlmGroupAdapter = new QuickLaunchMenuExplorerGroupAdapter(getActivity(), cell -> {
			breadCrumbView.clear();
			parentCellStack.clear();
			refreshGridView(cell.getChildGridId(), cell);
		});
		qlmCellAdapter = new QuickLaunchMenuExplorerCellAdapter(getActivity(), this);

		// Registers with the MainActivity singleton so the activity can call back into this
		// fragment.
		MainActivity.getInstance().setQuickLaunchExplorerFragment(this);

		this.preferences = ObsavikPOSApplication.getContext().getSharedPreferences(QuickLaunchFragment.class.toString(), Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle aSavedState)
	{
		final View layout;

		layout = inflater.inflate(R.layout.quick_launch_explorer_tree_fragment, container, false);
		ButterKnife.inject(this, layout);

		Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.grid_divider);
		// Converts 6 dp to pixels for the divider padding; at a display density of 2.0 this gives
		// 12 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

		rvQlmGroupView.addItemDecoration(new DividerItemDecoration(divider, padding, 1));
		rvQlmGroupView.addItemDecoration(new DividerItemDecoration(divider, padding, 0));
		rvQlmGroupView.setAdapter(qlmGroupAdapter);

		rvQlmMenuView.addItemDecoration(new DividerItemDecoration(divider, padding, 1));
		rvQlmMenuView.addItemDecoration(new DividerItemDecoration(divider, padding, 0));
		rvQlmMenuView.setAdapter(qlmCellAdapter);

		// force RecyclerView's to initialize their grid / layout managers
		if (qlmGroupAdapter.getGrid() != null)
		{
			GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
			rvQlmGroupView.setLayoutManager(glm);
			rvQlmGroupView.setVisibility(View.VISIBLE);
		}
		else
		{
			GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
			rvQlmGroupView.setLayoutManager(glm);
			rvQlmGroupView.setVisibility(View.INVISIBLE);
		}

		// With a grid the cell list uses two columns; without one it gets a one-column manager and
		// stays INVISIBLE, keeping its space, until refreshGridView binds a grid.
		if (qlmCellAdapter.getGrid() != null)
		{
			GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
			rvQlmMenuView.setLayoutManager(glm);
			rvQlmMenuView.setVisibility(View.VISIBLE);
		}
		else
		{
			GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
			rvQlmMenuView.setLayoutManager(glm);
			rvQlmMenuView.setVisibility(View.INVISIBLE);
		}

		/* == GESTURE LISTENERS ================================================================ */
		final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
			// Returning true makes the layout's touch listener consume the down event, so the
			// layout keeps receiving the move and up events that the detector needs to report a
			// fling.
			@Override
			public boolean onDown(MotionEvent motionEvent) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// Any exception thrown while reading the events is swallowed, and the default
				// onFling result is returned.
				try {

					// A fling with more than 250 px of vertical travel is not treated as a
					// horizontal swipe and is ignored.
					if ( Math.abs(e1.getY() - e2.getY()) > 250)
					{
						return false;
					}

					// A swipe needs more than 120 px of horizontal travel at over 200 px/s. For
					// example, a start at x 500 and an end at x 300 gives 200 px, which reports
					// "right"; an end at x 700 reports "left".
					if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200)
					{
						getSwipedFragment("right");
					}
					else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
					{
						getSwipedFragment("left");
					}

				} catch (Exception e) { }
				return super.onFling(e1, e2, velocityX, velocityY);
			}});

		rvQlmMenuView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
		{
			@Override
			public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
			{
				// Events are only fed to the detector; returning false leaves scrolling and cell
				// clicks to the RecyclerView.
				gestureDetector.onTouchEvent(motionEvent);
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
			{
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean b)
			{
			}
		});

		// Touches outside the cell list reach the detector through the root layout.
		layout.setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));

		// Normal and active path items share one background color, so only the text color (grey or
		// white) marks the active crumb.
		int pathItemsBackgroundColor = Color.parseColor("#010101");
		final PathItemStyle pathItemStyle = new PathItemStyle();
		pathItemStyle.setPathItemBackgroundColor(pathItemsBackgroundColor);
		pathItemStyle.setActivePathItemBackgroundColor(pathItemsBackgroundColor);
		pathItemStyle.setPathItemTextColor(getResources().getColor(R.color.grey_500));
		pathItemStyle.setActivePathItemTextColor(Color.WHITE);
		breadCrumbView.setPathItemStyle(pathItemStyle);
		breadCrumbView.setBackButtonBackgroundColor(pathItemsBackgroundColor);
		breadCrumbView.setBackButtonIconRes(R.drawable.ic_action_back);
		breadCrumbView.initView();

		breadCrumbView.setOnClickListenerBreadcrumbs(new OnClickListenerBreadcrumbs()
		{
			@Override
			public void onBackClick()
			{
				// The breadcrumb back button goes all the way to the root. An empty stack makes
				// refreshGridView load the menu's root grid, and that load clears the breadcrumbs
				// and hides the toolbar.
				parentCellStack.clear();
				refreshGridView();
			}

			@Override
			public void onPathItemClick(int position, PathItem pathItem)
			{
				if (pathItem.getTag() instanceof QuickLaunchMenuCell)
				{
					QuickLaunchMenuCell pathCell = (QuickLaunchMenuCell)pathItem.getTag();
					// Pops until the clicked cell is on top. With A, B, C on the stack (C on top),
					// clicking B pops C, and the refresh does not push B again because it equals
					// the top. If the cell is not on the stack, the stack empties and the cell
					// becomes its only entry.
					while (!parentCellStack.isEmpty() && parentCellStack.peek().getId() != pathCell.getId())
					{
						parentCellStack.pop();
					}
					refreshGridView(pathCell.getChildGridId(), pathCell);
				}
			}

			@Override
			public void onPathItemLongClick(int position, PathItem pathItem)
			{
				onPathItemClick(position, pathItem);
			}
		});

		// menu survives when only the view is rebuilt; in that case the view is reset to the root
		// of the same menu instead of reloading.
		if (menu == null)
		{
			Observable.create((Observable.OnSubscribe<QuickLaunchMenuBase>) subscriber -> {

				// Same selection as initGridView. A saved id that matches no menu emits nothing,
				// so menu stays null and the lists keep the state set above.
				List<QuickLaunchMenuBase> quickLaunchMenus = DbAPI.getQuickLaunchMenus();

				// Select the last used QLM
				long quickLaunchLastSelectedId = preferences.getLong("QLM_MENU", 0);

				if (quickLaunchLastSelectedId > 0)
				{
					for (QuickLaunchMenuBase qlm : quickLaunchMenus)
					{
						if (qlm.getId() == quickLaunchLastSelectedId)
						{
							subscriber.onNext(qlm);
						}
					}
				}
				// Default to first QLM if none was selected
				else if (quickLaunchMenus.size() > 0)
				{
					subscriber.onNext(quickLaunchMenus.get(0));
				}
				subscriber.onCompleted();

			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<QuickLaunchMenuBase>()
			{
				@Override public void onCompleted() {}
				// A failed menu query is ignored, so the loading indicator stays as the layout
				// left it.
				@Override public void onError(Throwable e) {}

				@Override
				public void onNext(QuickLaunchMenuBase mainMenu)
				{
					menu = mainMenu;
					refreshGridView();
				}
			});
		}

		else
		{
			parentCellStack.clear();
			refreshGridView();
		}

		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		inputFieldRequestFocus();
	}


	/**
	 * On a normal-size screen, either direction switches to the previous page. Otherwise, left
	 * toggles the scan view unless the app is in restaurant mode, and right toggles the search
	 * view when search is allowed, or the edit view if not.
	 */
	private void getSwipedFragment(String swipe)
	{
		if (Utilities.isScreenLayoutNormal())
		{
			MainActivity.getInstance().onClickSwitchPagePrev();
		}
		else
		{
			if (swipe.equalsIgnoreCase("left"))
			{
				if (!AppConfig.getState().isRestaurant())
				{
					MainTopBarMenu.getInstance().toggleScanView();
				}
			}
			else if (swipe.equalsIgnoreCase("right"))
			{
				if (AppConfig.getState().isSearchAllowed())
				{
					MainTopBarMenu.getInstance().toggleSearchView();
				}
				else
				{
					MainTopBarMenu.getInstance().toggleEditView();
				}
			}
		}
	}

	/**
	 * Stores the new menu's id so later loads select it, then shows its root grid. A null menu is
	 * not stored, and refreshGridView then runs initGridView, which picks a menu again from the
	 * saved id.
	 */
	public void setMenu(QuickLaunchMenuBase newMenu)
	{
		menu = newMenu;
		
		if (menu != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("QLM_MENU", menu.getId());
			editor.commit();
		}
		
		parentCellStack.clear();
		refreshGridView();
	}

	/**
	 * Pushes cell unless its id matches the current top, so refreshing the grid already on top
	 * does not grow the stack. A null cell clears the whole stack. Both adapters are then told the
	 * new parent cell.
	 */
	public void setParentCell(QuickLaunchMenuCell cell)
	{
		if (cell != null)
		{
			QuickLaunchMenuCell topCell = parentCellStack.peek();
			if (topCell != null)
			{
				if (cell.getId() != topCell.getId())
				{
					parentCellStack.push(cell);
				}
			}
			else
			{
				parentCellStack.push(cell);
			}
		}
		else
		{
			parentCellStack.clear();
		}

		if (qlmGroupAdapter == null)
		{
			qlmGroupAdapter = new QuickLaunchMenuExplorerGroupAdapter(getActivity(), cellClicked -> {
				breadCrumbView.clear();
				refreshGridView(cellClicked.getChildGridId(), cellClicked);
			});
		}

		qlmGroupAdapter.setParentCell(cell);

		if (qlmCellAdapter == null)
		{
			qlmCellAdapter = new QuickLaunchMenuExplorerCellAdapter(getActivity(), this);
		}
		qlmCellAdapter.setParentCell(cell);
	}

	/**
	 * Uses the saved id when it is above 0; 0, the default when nothing is saved, selects the
	 * first menu. Setting menu before refreshGridView makes that call load a grid rather than come
	 * back here.
	 */
	public void initGridView()
	{
		Observable.create((Observable.OnSubscribe<QuickLaunchMenuBase>) subscriber -> {

			List<QuickLaunchMenuBase> quickLaunchMenus = DbAPI.getQuickLaunchMenus();

			// Select the last used QLM
			long quickLaunchLastSelectedId = preferences.getLong("QLM_MENU", 0);

			if (quickLaunchLastSelectedId > 0)
			{
				for (QuickLaunchMenuBase qlm : quickLaunchMenus)
				{
					if (qlm.getId() == quickLaunchLastSelectedId)
					{
						subscriber.onNext(qlm);
					}
				}
			}
			// Default to first QLM if none was selected
			else if (quickLaunchMenus.size() > 0)
			{
				subscriber.onNext(quickLaunchMenus.get(0));
			}
			subscriber.onCompleted();

		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<QuickLaunchMenuBase>()
		{
			@Override public void onCompleted() {}
			@Override public void onError(Throwable e) {}

			@Override
			public void onNext(QuickLaunchMenuBase mainMenu)
			{
				menu = mainMenu;
				refreshGridView();
			}
		});
	}

	/**
	 * Reloads what the stack describes: the child grid of the top cell, or the menu's root grid
	 * when the stack is empty.
	 */
	public void refreshGridView()
	{
		if (menu != null)
		{
			QuickLaunchMenuCell parentCell = parentCellStack.peek();
			if (parentCell != null)
			{
				refreshGridView(parentCell.getChildGridId(), parentCell);
			}
			else
			{
				refreshGridView(menu.getMenuGridId(), null);
			}
		}
		else
		{
			initGridView();
		}
	}

	/**
	 * Reads grid gridNo on an IO thread and updates the views on the main thread. A null
	 * parentCell marks the grid as the menu's root.
	 */
	public void refreshGridView(long gridNo, QuickLaunchMenuCell parentCell)
	{
		Observable.create((Observable.OnSubscribe<QuickLaunchMenuGrid>) subscriber -> {
			subscriber.onNext(DbAPI.getQuickLaunchGrid(gridNo));
			subscriber.onCompleted();
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<QuickLaunchMenuGrid>() {

			@Override public void onCompleted() {}

			@Override
			public void onError(Throwable e)
			{
				Log.e("QuickLaunchExplorerTree", e.getMessage(), e);
			}

			@Override
			public void onNext(QuickLaunchMenuGrid newGrid)
			{
				// The loading indicator is hidden and the content shown for every result,
				// including a null grid.
				pbMenuLoading.setVisibility(View.GONE);
				rlMenuContent.setVisibility(View.VISIBLE);
				ivEmptyFolder.setVisibility(View.GONE);

				if (newGrid != null)
				{
					if (parentCell == null)
					{
						// Only root loads replace mainGrid, so the group list stays on the root
						// while the user opens deeper grids.
						mainGrid = newGrid;	// set Main QLM Grid
					}

					// Build the group navigation grid from the main grid
					if (mainGrid != null)
					{
						// The scan checks newGrid, the grid just loaded, for any cell with a child
						// grid. The group list is rebound to mainGrid only then; otherwise it
						// keeps what it showed before.
						boolean groupsFound = false;
						// if grid has children, set/init it into Nav Adapter
						for (QuickLaunchMenuCell gridCell : newGrid.getCells())
						{
							if (gridCell.getChildGridId() > 0)
							{
								groupsFound = true;
								break;
							}
						}

						// does not initialize an empty group list
						if (groupsFound)
						{
							GridLayoutManager glm = new GridLayoutManager(getActivity(), 1);
							rvQlmGroupView.setLayoutManager(glm);
							rvQlmGroupView.setVisibility(View.VISIBLE);
							qlmGroupScroll.scrollTo(0,0);
							qlmGroupAdapter.setGrid(mainGrid, null);
						}
					}

					// The cell is pushed only once its grid has loaded, so every open path (cell
					// tap, group pick, breadcrumb) ends with that cell on top.
					setParentCell(parentCell);
					qlmCellAdapter.setGrid(newGrid, parentCell);

					GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
					rvQlmMenuView.setLayoutManager(glm);
					rvQlmMenuView.setVisibility(View.VISIBLE);
					qlmMenuScroll.scrollTo(0,0);
				}
				else
				{
					// With no grid, the group list is removed from layout and the cell grid is
					// hidden but keeps its space.
					rvQlmGroupView.setVisibility(View.GONE);
					rvQlmMenuView.setVisibility(View.INVISIBLE);
				}

				if (parentCell == null)
				{
					breadCrumbView.clear();
					hideTopToolbar();
				}
				else
				{
					// A crumb is added only when no existing item has the cell's id, so reloading
					// a grid or clicking its crumb does not duplicate it.
					boolean pathItemFound = false;

					if (breadCrumbView.getPathItems() != null)
					{
						for (PathItem pathItem : breadCrumbView.getPathItems())
						{
							if (pathItem.getId() == parentCell.getId())
							{
								pathItemFound = true;
								break;
							}
						}
					}

					if (!pathItemFound)
					{
						// The cell id is narrowed to int for the crumb id, and the cell is kept as
						// the tag so onPathItemClick can recover it.
						PathItem pathItem = new PathItem(parentCell.getText(), (int)parentCell.getId());
						pathItem.setTag(parentCell);
						breadCrumbView.addToPath(pathItem);
					}

					showTopToolbar();
				}
			}
		});
	}

	/**
	 * The checks run in order and the first match wins; text matching none is sent as a barcode.
	 * Empty text skips all of them. In every case the field is cleared and refocused, and the
	 * keyboard is hidden.
	 */
	public void doEnterClick()
	{
		if (inputFieldHasText())
		{
			// Shop id length gives the width of the shop code in an order reference. With a
			// 4-character shop id, "1T1ABCD123" yields "ABCD123", and "123" is loaded.
			int shopCodeLength = AppConfig.getState().getShop().getId().length();

			// looks like we've scanned a receipt
			if (checkForReceiptInInput() != null)
			{
				// Receipts and alternative-id receipts load only when the signed-in account allows
				// returns; otherwise a toast is shown.
				AccountManager accountManager = AccountManager.INSTANCE;
				if (accountManager.getAccount() != null && accountManager.getAccount().isAllowReturn())
				{
					MainActivity.getInstance().getServerCallMethods().loadCompleteOrderByReceipt(checkForReceiptInInput());
				}
				else
				{
					Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
				}
			}

			// load an order by its reference
			else if (checkForOrderingReceiptInInput() != null && checkForOrderingReceiptInInput().length() >= shopCodeLength)
			{
				MainActivity.getInstance().getServerCallMethods().loadOrderByID(checkForOrderingReceiptInInput().substring(shopCodeLength));
			}

			// looks like we've scanned a alternative_id receipt
			else if (checkForAlternativeIdReceiptInInput() != null)
			{
				AccountManager accountManager = AccountManager.INSTANCE;
				if (accountManager.getAccount() != null && accountManager.getAccount().isAllowReturn())
				{
					MainActivity.getInstance().getServerCallMethods().loadCompleteOrderByAlternativeID(checkForAlternativeIdReceiptInInput());
				}
				else
				{
					Toast.makeText(MainActivity.getInstance(), R.string.return_not_allowed, Toast.LENGTH_SHORT).show();
				}
			}
			// looks like we've scanned a gift card
			else if (checkForGiftCardInInput())
			{
				// An unparseable card does nothing beyond the clearing below; it does not fall
				// back to a barcode lookup.
				String[] parsedGCData = parseGiftCardNumber();

				if (parsedGCData != null)
				{
					// A card is applied only to an active order that has lines; otherwise a toast
					// explains that it can't be added to an empty cart.
					Cart cart = Cart.INSTANCE;
					if (cart.hasActiveOrder() && cart.hasOrdersWithLines()) 
					{
						if (MainActivity.getInstance().getNumpadPayFragment() == null || !MainActivity
								.getInstance().getNumpadPayFragment().isAdded()) 
						{
							// The pay view is opened first when the numpad pay fragment is absent
							// or not added, before that fragment is used below.
							MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
						}
						// Types S and T go to payWithSKGiftCard, and type G goes to
						// payWithGiftCard.
						if (parsedGCData[3].equals("S") || parsedGCData[3].equals("T"))
						{
							MainActivity.getInstance().getNumpadPayFragment().payWithSKGiftCard(parsedGCData);
						}
						else 
						{
							MainActivity.getInstance().getNumpadPayFragment().payWithGiftCard(parsedGCData);
						}
					} 
					else 
					{
						Toast.makeText(getContext(), 
								getContext().getString(R.string.cannot_add_giftcard_to_empty_cart), 
								Toast.LENGTH_LONG).show();
					}
				}
			}

			// looks like we've scanned a fast payment
			else if (checkForFastPaymentInInput() != null)
			{
				// The pay view is toggled before the fast payment request is sent.
				MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
				MainActivity.getInstance().getServerCallMethods().doFastPayment(checkForFastPaymentInInput());
			}

			// looks like we've scanned a customer card
			else if (checkForCustomerInInput() != null)
			{
				MainActivity.getInstance().getServerCallMethods().loadCustomerByID(checkForCustomerInInput());
			}

			// looks like we've scanned a alternative customer identifier
			else if (checkForCustomerAltIdInInput() != null)
			{
				MainActivity.getInstance().getServerCallMethods().loadCustomerByAlternativeID(checkForCustomerAltIdInInput());
			}

			// looks like we've scanned a Vipps QR code
			else if (checkForVippsLoginInInput() != null)
			{
				MainActivity.getInstance().getServerCallMethods().processWithVipps(checkForVippsLoginInInput());
			}

			// assume it's ordinary barcode from a product
			else
			{
				// The raw field text is sent, not the trimmed copy that the prefix checks used.
				MainActivity.getInstance().getServerCallMethods().loadProductByBarcode(inputField.getText().toString());
			}
		}

		clearInputField();
		inputFieldRequestFocus();
		hideKeyboard();
	}

	public String getInputFieldText()
	{
		return inputField.getText().toString();
	}

	public void hideKeyboard()
	{
		View view = MainActivity.getInstance().getCurrentFocus();
		if (view != null)
			((InputMethodManager)MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public void clearInputField() 
	{
		if (inputField != null) 
		{
			inputField.setText("");
		}
	}
	
	public void inputFieldRequestFocus()
	{
		// The root view takes focus first and the input field then takes it back. The null check
		// covers times when no view is bound, for example after reset.
		MainActivity.getInstance().findViewById(R.id.root).requestFocus();

	    if (inputField != null)
	    {
	    	inputField.requestFocus();
	    }
	    
	}
	
	private boolean inputFieldHasText()
	{
		String fieldText = inputField.getText().toString();
		return (fieldText.length() > 0);
	}

	public void setInputFieldToString(String str)
	{
		inputField.requestFocus();
		inputField.setText(str);
	}

	@OnClick({ R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.buttonDot, R.id.buttonBack, R.id.buttonEnter })
	public void onClickQuickQuantityButton(View view)
	{
		// Digits and the dot are appended at the end of the text, wherever the cursor is.
		switch (view.getId())
		{
			case R.id.button1: qtyEditText.append("1"); break;
			case R.id.button2: qtyEditText.append("2"); break;
			case R.id.button3: qtyEditText.append("3"); break;
			case R.id.button4: qtyEditText.append("4"); break;
			case R.id.button5: qtyEditText.append("5"); break;
			case R.id.button6: qtyEditText.append("6"); break;
			case R.id.button7: qtyEditText.append("7"); break;
			case R.id.button8: qtyEditText.append("8"); break;
			case R.id.button9: qtyEditText.append("9"); break;
			case R.id.button0: qtyEditText.append("0"); break;
			case R.id.buttonDot: qtyEditText.append("."); break;

			case R.id.buttonBack:
			{
				// Sends a delete key press, so the field removes text as a backspace would.
				qtyEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				break;
			}
			case R.id.buttonEnter:
			{
				if (StringUtils.isNotBlank(qtyEditText.getText().toString()))
				{
					try
					{
						// Blank text is skipped. Any exception thrown while parsing or applying
						// the quantity is swallowed, so the bar still clears and hides below.
						Decimal lineQuantity = Decimal.make(qtyEditText.getText().toString());

						if (!Utilities.validateDecimal(lineQuantity))
						{
							DecimalWarningDialog.show(this, lineQuantity);
						}
						else
						{
							MainActivity.getInstance().setCurrentLineQuantity(lineQuantity);
						}
					}
					catch (Exception ex)
					{

					}
				}

				// Runs whether or not a quantity was applied, so Enter always closes the bar with
				// an empty field.
				qtyEditText.setText("");
				hideQuickQuantityBar();
				break;
			}

		}
	}

	/**
	 * The Handler uses the looper of the thread that builds the fragment, and hideQuickQuantity is
	 * the callback it may hold.
	 */
	private final Handler handler = new Handler();
	private final Runnable hideQuickQuantity = this::hideQuickQuantityBar;

	public void showQuickQuantityBar()
	{
		// A hide still queued on the handler is cancelled so it can't fade out the bar that is
		// being shown.
		handler.removeCallbacks(hideQuickQuantity);

		if (quickQuantityBar.getVisibility() != View.VISIBLE)
		{
			quickQuantityBar.setAlpha(0f);
			quickQuantityBar.setVisibility(View.VISIBLE);

			// The fade-in runs only when the bar was not visible, so repeated calls do not restart
			// it. setListener(null) clears the listener that hideQuickQuantityBar set on the same
			// animator; without it, the end of the fade-in would make the bar invisible again.
			quickQuantityBar.animate().alpha(1f).setDuration(150).setInterpolator(new FastOutSlowInInterpolator()).setListener(null);
		}
	}

	private void hideQuickQuantityBar()
	{
		// After the 150 ms fade the bar becomes INVISIBLE, keeping its layout space, and
		// showQuickQuantityBar will fade it in again on the next call.
		quickQuantityBar.animate().alpha(0f).setDuration(150).setInterpolator(new FastOutSlowInInterpolator()).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation)
			{
				quickQuantityBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	// ------------------------------------------------------------------------
	// If input field contains a finished order(receipt), return the ID
	// ------------------------------------------------------------------------

	private String checkForReceiptInInput()
	{
		// The prefix match ignores case, so "%o%12345" also yields "12345". Text of exactly three
		// characters such as "1O1" returns null, because the length must exceed 3.
		String temp = getInputFieldText().trim();

		if ( (temp.length() > 3)  && ((temp.substring(0,3).equalsIgnoreCase("%O%")) || (temp.substring(0,3).equalsIgnoreCase("1O1")) ) )
		{
			return temp.substring(3);
		} else
		{
			return null;
		}
	}

	private String checkForOrderingReceiptInInput()
	{
		String temp = getInputFieldText().trim();

		// "1T1ABCD7" yields "ABCD7"; doEnterClick then removes the shop code from the front.
		if ( (temp.length() > 3)  && ((temp.substring(0,3).equalsIgnoreCase("1T1")) ) )
		{
			return temp.substring(3);
		} else
		{
			return null;
		}
	}

	private String checkForAlternativeIdReceiptInInput()
	{
		String temp = getInputFieldText().trim();

		if ( (temp.length() > 3)  && ((temp.substring(0,3).equalsIgnoreCase("1A1")) ) )
		{
			return temp.substring(3);
		} else
		{
			return null;
		}
	}

	// ------------------------------------------------------------------------
	// If input field contains a fast payment authorization, return the correct string
	// ------------------------------------------------------------------------

	private String checkForFastPaymentInInput()
	{
		String temp = getInputFieldText().trim();

		// Only a two-character prefix is removed here: "FP998" yields "998".
		if ((temp.length() > 2)  && (temp.substring(0,2).equalsIgnoreCase("FP")) )
		{
			return temp.substring(2);
		} else
		{
			return null;
		}
	}

	// ------------------------------------------------------------------------
	// If input field contains a customer ID, return the correct string
	// ------------------------------------------------------------------------

	private String checkForCustomerInInput()
	{
		String temp = getInputFieldText().trim();

		if ( (temp.length() > 3)  && ((temp.substring(0,3).equalsIgnoreCase("1C1")) ) )
		{
			return temp.substring(3);
		} else
		{
			return null;
		}
	}

	private String checkForCustomerAltIdInInput()
	{
		String temp = getInputFieldText().trim();

		// This four-character prefix does not collide with "1C1" because the third character
		// differs.
		if ( (temp.length() > 4)  && ((temp.substring(0,4).equalsIgnoreCase("1CA1")) ) )
		{
			return temp.substring(4);
		} else
		{
			return null;
		}
	}

	// ------------------------------------------------------------------------
	// If input field contains a Vipps login URL, return its last path segment
	// ------------------------------------------------------------------------
	
	private String checkForVippsLoginInInput()
	{
		String temp = getInputFieldText().trim();

		// Unlike the other checks, this prefix test is case-sensitive, and the result also depends
		// on the VIPPS_LOGIN_ENABLED parameter and on the text parsing as a URI.
		if (!temp.startsWith("https"))
		{
			return null;
		}

		if (!DbAPI.Parameters.getBoolean("VIPPS_LOGIN_ENABLED", false))
		{
			return null;
		}

		URI uri;
		try
		{
			uri = URI.create(temp);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		// Split drops trailing empty segments: path "/a/b/c" yields "c", "/a/b/" yields "b", and
		// "/" yields no segments, so null.
		String[] segments = uri.getPath() == null ? new String[0] : uri.getPath().split("/");

		return segments.length == 0 ? null : segments[segments.length-1];
	}

	// ------------------------------------------------------------------------
	// If input field contains a gift card, return the correct string
	// ------------------------------------------------------------------------

	private boolean checkForGiftCardInInput()
	{
		String temp = getInputFieldText().trim();

		// These prefixes are case-sensitive, unlike the receipt and customer checks, so "%g%" does
		// not match. The TS form only needs to contain a '%' somewhere.
		if ((temp.length() >= 3) && ((temp.startsWith("%G%")) || 
				(temp.startsWith("1G1")) ))
		{
			return true;
		} 
		else if (temp.startsWith("TS") && temp.contains("%")) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	/**
	 * Parsing gift card number for 3 possible ways
	 *
	 * %G%<5 digits shop No><card No>
	 * 1G1<shop No><rest of the card code>
	 * TS%<location code>%<card No>
	 * @return parsed fields of gift card, or null if the input can't be parsed
	 * 0 element - the scanned string without its prefix
	 * 1 element - a shop Id/location No
	 * 2 element - a gift card No
	 * 3 element - a gift card type, one character string : S, G or T
	 */

	private String[] parseGiftCardNumber()
	{
		// Any exception from the substring or number steps falls through to null. A prefix form
		// too short for its branch also returns null.
		String temp = getInputFieldText().trim();

		try 
		{
			// %G%<5 digits shop No><card No>
			if (temp.length() >= 3 && temp.startsWith("%G%")) 
			{
				if (temp.substring(3).length() >= 5) 
				{
					// For "%G%0001200000345", the location is "00012" and the card part is
					// "00000345".
					String locationNo = temp.substring(3).substring(0, 5);
					String noOfCard = temp.substring(3).substring(5);
	
					// Strips leading zeros but keeps one zero when all are zeros: "00012" becomes
					// "12" and "00000" becomes "0".
					locationNo = locationNo.replaceFirst("^0+(?!$)", "");
					noOfCard = noOfCard.replaceFirst("^0+(?!$)", "");
	
					// An empty card part, for example "%G%12345", or non-digit characters or a
					// value out of long range make parsing throw, and the method returns null.
					long convertedNoOfCard = Long.parseLong(noOfCard);
					noOfCard = "" + convertedNoOfCard;
	
					// String[0] - scanned string without prefix
					// String[1] - Shop/location number
					// String[2] - Gift card number
					// String[3] - Gift card Prefix marked as S
					String[] elements = {temp.substring(3), locationNo, noOfCard, "S"};
	
					return elements;
				}
			} 
			// 1G1<shop No><rest of the card code>
			else if (temp.length() >= 3 && temp.startsWith("1G1")) 
			{
				String giftCardNo = temp.substring(3);
	
				if (giftCardNo.length() > 3) 
				{
					// The location is as wide as the shop id. With a 4-character id, "1G10012ABCD"
					// gives location "12" and keeps "0012ABCD" whole as the card number. A code
					// shorter than that width throws, and the method returns null.
					int noLength = AppConfig.getState().getShop().getId().length();
	
					String locationNo = giftCardNo.substring(0, noLength);
					locationNo = locationNo.replaceFirst("^0+(?!$)", "");
	
					String[] elements = {temp.substring(3), locationNo, giftCardNo, "G"};
					return elements;
				}
			}
			// TS%<location code>%<card code>
			else if (temp.length() >= 3 && temp.startsWith("TS")) 
			{
				String giftCardNo = temp.substring(2);
	
				if (giftCardNo.length() >= 5) 
				{
					// For "TS%007%000123", the card part after the last '%' is "000123", which
					// becomes "123".
					String noOfCard = giftCardNo.substring(giftCardNo.lastIndexOf("%") + 1);
					String locationNo;
	
					// The indexes are taken in the full text, so the location "007" becomes "7".
					// With a single '%', the start falls past the end, substring throws, and the
					// method returns null.
					int firstIndex = temp.indexOf("%");
					int lastIndex = temp.lastIndexOf("%");
	
					locationNo = temp.substring(firstIndex + 1, lastIndex);
					locationNo = locationNo.replaceFirst("^0+(?!$)", "");
	
					long convertedNoOfCard = Long.parseLong(noOfCard);
					noOfCard = "" + convertedNoOfCard;
	
					String[] elements = {temp.substring(2), locationNo, noOfCard, "T"};
	
					return elements;
				}
			}
		} catch (Exception exception) 
		{
			// malformed card numbers are treated as not parseable
		}

		return null;
	}

	// ------------------------------------------------------------------------
	// OnItemClick Listener for Explorer Grid Bay
	// ------------------------------------------------------------------------

	@Override
	public void onCellClick(QuickLaunchMenuCell item)
	{
		// Whether a 50-unit beep plays on click is read from the QLM_BEEP_ON_CLICK parameter, off
		// by default.
		if (DbAPI.Parameters.getBoolean("QLM_BEEP_ON_CLICK", false))
		{
			new BeepHelper().beep(50);
		}

		// A child grid takes priority over a product id; a cell with neither does nothing.
		if (item.getChildGridId() > 0)
		{
			refreshGridView(item.getChildGridId(), item);
		}
		else if (item.getProductId() != null && (item.getProductId().length() > 0))
		{
			MainActivity.getInstance().getServerCallMethods().loadProductByID(item.getProductId());
			MainActivity.getInstance().highlightPrevPageButton();
			// The image path is only passed when the cell has an image; for cell id 42 it is the
			// data directory plus "/qlm_42.png".
			MainActivity.getInstance().updateLastAddedProduct(item.getText(), TextUtils.isEmpty(item.getImage()) ? null : ObsavikPOSApplication.getDataDirectory() + "/qlm_" + item.getId() + ".png");
		}
	}

	@Override
	public void onCellLongClick(QuickLaunchMenuCell item)
	{
		if (item.getChildGridId() > 0)
		{
			refreshGridView(item.getChildGridId(), item);
		}
		else if (item.getProductId() != null && (item.getProductId().length() > 0))
		{
			// A long press loads the product directly through the online or offline loader, based
			// on workOnline, and does not beep.
			if (MainActivity.getInstance().workOnline())
			{
				ProductLoadByIDAsync loadProduct = new ProductLoadByIDAsync();
				// Forcing a new line makes the product go on a line of its own.
				loadProduct.setForceNewLine(true);
				loadProduct.execute(item.getProductId());
			}
			else
			{
				ProductLoadByIDOfflineAsync loadProduct = new ProductLoadByIDOfflineAsync();
				loadProduct.setForceNewLine(true);
				loadProduct.execute(item.getProductId());
			}
			MainActivity.getInstance().highlightPrevPageButton();
			MainActivity.getInstance().updateLastAddedProduct(item.getText(), TextUtils.isEmpty(item.getImage()) ? null : ObsavikPOSApplication.getDataDirectory() + "/qlm_" + item.getId() + ".png");
		}
	}

	public void onTogglePage(boolean display)
	{
		// Turning the page always returns to the root grid, whatever the display flag is.
		setParentCell(null);
		refreshGridView();
	}

	public void openRootMenu()
	{
		// Emptying the stack makes refreshGridView load the menu's root grid.
		parentCellStack.clear();
		refreshGridView();
	}

	public void showTopToolbar()
	{
		toolbar.setVisibility(View.VISIBLE);
		qlmMenuScroll.scrollTo(0,0);
	}

	public void hideTopToolbar()
	{
		toolbar.setVisibility(View.GONE);
		qlmMenuScroll.scrollTo(0,0);
	}

	/**
	 * The toolbar, button_back and tv_back all move one level up; the breadcrumb back button
	 * instead goes to the root.
	 */
	@OnClick({R.id.qlm_toolbar, R.id.button_back, R.id.tv_back})
	public void onClickBack()
	{
		openParentGrid();
	}
	
	@OnClick(R.id.button_home)
	public void onClickHome()
	{
		// setParentCell(null) clears the stack and resets both adapters' parent cell before the
		// root grid is loaded.
		setParentCell(null);
		parentCellStack.clear();
		refreshGridView();
	}

	private void openParentGrid()
	{
		// Removes the top cell, so the refresh shows the new top's child grid, or the root grid
		// when the stack becomes empty.
		parentCellStack.pop();
		refreshGridView();
	}

}

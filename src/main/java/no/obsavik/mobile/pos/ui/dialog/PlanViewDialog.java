/*
 * Shows a full-screen floor plan of restaurant tables, one area at a time, and lets the user pick
 * a table for the cart or move orders between tables. loadAreas fetches the areas on a background
 * thread, picks the area saved under the AREA preference, rebuilds the area buttons and calls
 * loadPlan. loadPlan fetches the plan items, places one TableView per matched table and restores
 * the scroll offsets. Zoom and scroll offsets per area, the chosen area and the dark-mode flag are
 * kept in shared preferences. Taps, long presses and drags on tables end in either a cart table
 * change or moveOrders, and both lead to a fresh loadAreas.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.ApiResponse;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.AreaPlanItem;
import no.obsavik.mobile.pos.data.Table;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.utils.TablePassObject;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.widget.TablePlannerView;
import no.obsavik.mobile.pos.ui.widget.TableView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * View fields, the area list and the selection are held per instance. onCreateDialog must run
 * first because it injects the views and opens the preferences that every later method uses.
 */
public class PlanViewDialog extends DialogFragment {

    /**
     * Callback that loadAreas runs after a successful refresh; it receives the table passed to
     * loadAreas, or null when none was passed.
     */
    public interface PlanViewDialogListener {
        public void onComplete(Table table);
    }

    private Context mContext;
    @InjectView(R.id.planner_view) TablePlannerView plannerView;
    @InjectView(R.id.vertical_scroll) ScrollView verticalScrollView;
    @InjectView(R.id.horizontal_scroll) HorizontalScrollView horizontalScrollView;
    @InjectView(R.id.area_holder) LinearLayout areaHolder;
    @InjectView(R.id.button_theme_toggle) ImageButton btnThemeToggle;
    @InjectView(R.id.button_zoom_in) Button btnZoomIn;
    @InjectView(R.id.button_zoom_out) Button btnZoomOut;
    @InjectView(R.id.button_snap_grid) ImageButton btnSnapGrid;
    @InjectView(R.id.button_simple_mode) Button btnSimpleMode;
    @InjectView(R.id.button_close_dialog) ImageView btnCloseDialog;
    /**
     * Latest scroll offsets. The scroll listeners keep them current, and onDismiss writes them
     * under the selected area's keys.
     */
    private int scrollX, scrollY;
    private ViewTreeObserver.OnScrollChangedListener horizontalScrollListener;
    private ViewTreeObserver.OnScrollChangedListener verticalScrollListener;
    /**
     * While this is false, the touch listeners on both scroll views consume every touch, so the
     * plan cannot be scrolled.
     */
    private boolean isScrollable = true;
    /**
     * Zoom level of the selected area; plan coordinates are multiplied by it. loadPlan raises it
     * to at least 0.5, and zoomPlannerView keeps it within 0.5 to 3.0.
     */
    public float scaleFactor = 1;
    private SharedPreferences preferences;
    private List<Area> areas = new ArrayList<>();
    /**
     * Area whose plan is shown. Its id is part of the zoom and scroll preference keys, so those
     * can only be saved while it is set.
     */
    private Area selectedArea;
    /**
     * Table picked by long press as the source of an order move. A later tap or long press acts on
     * it, and each move clears it.
     */
    private TableView selectedItem;

    /**
     * Returns the instance already added under the tag PlanViewDialog, so repeated calls don't
     * stack dialogs; otherwise it adds a new one. Any exception is printed and the result may then
     * be null, so callers must handle null.
     */
    public static PlanViewDialog show(FragmentManager fragmentManager) {
        PlanViewDialog dialog = null;

        try {
            Fragment fragment = fragmentManager.findFragmentByTag("PlanViewDialog");
            if(fragment != null && fragment.isAdded()) {
                return (PlanViewDialog)fragment;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            dialog = new PlanViewDialog();
            transaction.add(dialog, "PlanViewDialog");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    @Override @SuppressLint("ClickableViewAccessibility")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views are inflated and injected before anything else because loadAreas, updateThemeIcon
        // and the listeners below all use the injected fields.
        View view = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.planner_view_dialog, null);
        ButterKnife.inject(this, view);
        mContext = MainActivity.getInstance();
        // All planner keys (AREA, zoom, scroll, dark mode) go into the preferences file named
        // after TableViewDialog's class string, not this class.
        preferences = ObsavikPOSApplication.getContext().getSharedPreferences(TableViewDialog.class.toString(), Context.MODE_PRIVATE);
        boolean isDarkMode = preferences.getBoolean("PLANNER_DARK_MODE", false);

        // Only subscribes here; the areas and the plan arrive later on the main thread.
        loadAreas();
        initScrollListeners();
        updateThemeIcon(isDarkMode);

        btnThemeToggle.setOnClickListener(v -> {
            // The stored flag is the source of truth: it is read, inverted and saved before the
            // view is updated.
            boolean newDarkMode = !preferences.getBoolean("PLANNER_DARK_MODE", false);
            preferences.edit().putBoolean("PLANNER_DARK_MODE", newDarkMode).apply();
            updateThemeIcon(newDarkMode);
        });

        btnZoomIn.setOnClickListener(v -> {
            zoomPlannerView(true);
        });

        btnZoomOut.setOnClickListener(v -> {
            zoomPlannerView(false);
        });

        btnSnapGrid.setOnClickListener(v -> {
            plannerView.setGridVisible(!plannerView.isGridVisible());
            btnSnapGrid.setImageResource(plannerView.isGridVisible() ? R.drawable.ic_snap_grid_disable : R.drawable.ic_snap_grid);
        });

        btnSimpleMode.setOnClickListener(v -> {
            // Dismissing first runs onDismiss; the cart buttons then open the table dialog in its
            // place.
            this.dismiss();
            MainActivity.getInstance().getCartFragment().getCartButtons().openTableDialog(true, true);
        });

        btnCloseDialog.setOnClickListener(v -> {
            this.dismiss();
        });

        // Returning true consumes the touch and blocks scrolling while isScrollable is false;
        // returning false lets the scroll view handle the touch.
        verticalScrollView.setOnTouchListener((view1, motionEvent) -> !isScrollable);
        horizontalScrollView.setOnTouchListener((view1, motionEvent) -> !isScrollable);

        // The dialog wraps the injected view, so the fields above stay bound to what the dialog
        // displays.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Flags and size are applied here, after onCreateDialog has built the dialog, so the plan
        // window fills the screen.
        Dialog dialog = getDialog();

        if(dialog != null) {
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The scroll keys contain the area id, so nothing is saved when no area was ever loaded.
        if(selectedArea != null) saveScrollPosition();
        super.onDismiss(dialog);
        // Tells the cart buttons that the table dialog is gone, after the fragment itself has been
        // dismissed.
        MainActivity.getInstance().getCartFragment().getCartButtons().dismissTableDialog();
    }

    /**
     * Refresh without a follow-up callback. Area switches and finished order moves use it.
     */
    public void loadAreas() {
        loadAreas(null, null);
    }

    private void loadAreas(PlanViewDialogListener listener, Table selectedTable) {
        // The data is fetched on an IO thread and delivered on the main thread, because onNext
        // rebuilds views.
        MainActivity.getInstance().getServerCallMethods().getTableFormation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Area>>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                // Errors are only logged. The current areas, buttons and plan stay as they were,
                // and the listener is not called.
                L.e(e);
            }

            @Override
            public void onNext(List<Area> areas) {
                // Replaces the whole list, so moveOrders and the tap handler see fresh lock and
                // order state.
                PlanViewDialog.this.areas = areas;
                // Finds the position of the saved area id, or uses the first area when none
                // matches. Example: for areas with ids 3, 7 and 9, a saved AREA of 7 gives
                // position 1 and a saved 5 gives position 0.
                int selectedAreaId = preferences.getInt("AREA", 0);
                int selectedPosition = 0;
                int currentPosition = 0;

                for (Area area : PlanViewDialog.this.areas) {
                    if (area.getId() == selectedAreaId) selectedPosition = currentPosition;
                    currentPosition++;
                }
                // An empty list leaves selectedArea as it was, so a previously shown area is
                // loaded again. The method stops only when no area was ever chosen.
                if (!PlanViewDialog.this.areas.isEmpty())
                    PlanViewDialog.this.selectedArea = PlanViewDialog.this.areas.get(selectedPosition);
                if (selectedArea == null) return;

                PlanViewDialog.this.createAreaItems();
                PlanViewDialog.this.loadPlan();
                // The listener runs right after loadPlan has sent its request, before the plan
                // items return, and sees the areas from this refresh.
                if(listener != null) listener.onComplete(selectedTable);
            }
        });
    }

    private void createAreaItems() {
        // Every area button is rebuilt from scratch, so the highlight follows selectedArea after
        // each refresh.
        areaHolder.removeAllViews();

        for (final Area area: areas) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout tmpLayout = new RelativeLayout(mContext);
            tmpLayout.setPadding(1, 1, 1, 1);
            tmpLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_rectangle_white));
            tmpLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutButton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Button btnAreaName = new Button(mContext);
            btnAreaName.setPadding(10, 0, 10, 0);
            btnAreaName.setTextSize(12);
            btnAreaName.setText(area.getName());
            btnAreaName.setLayoutParams(layoutButton);

            // Compared by id, not by reference, because each refresh delivers new Area objects.
            if (selectedArea.getId() == area.getId()) {
                btnAreaName.setBackgroundColor(Color.WHITE);
                btnAreaName.setTextColor(Color.BLACK);
            } else {
                btnAreaName.setBackgroundColor(Color.parseColor("#33202124"));
                btnAreaName.setTextColor(Color.WHITE);
            }

            // The id is saved first because loadAreas takes the area from the AREA preference, not
            // from selectedArea. Setting the field only covers the time until the refresh arrives.
            btnAreaName.setOnClickListener(v -> {
                preferences.edit().putInt("AREA", area.getId()).apply();
                PlanViewDialog.this.selectedArea = area;
                PlanViewDialog.this.loadAreas();
            });

            tmpLayout.addView(btnAreaName);
            areaHolder.addView(tmpLayout);
        }
    }

    private void loadPlan() {
        try {
            // Zoom is read for the new area before the request, so the positions computed in
            // onResponse use that area's level.
            MainActivity.getInstance().showProgressDialog(MainActivity.getInstance().getString(R.string.loading), false);
            scaleFactor = preferences.getFloat("SCALE_FACTOR_AREA_" + selectedArea.getId(), 1);
            // Only the lower bound is applied here; the upper bound of 3.0 comes from
            // zoomPlannerView, which writes this key.
            if (scaleFactor < 0.5f) scaleFactor = 0.5f;
            // Old tables are removed and scroll tracking stops, so scroll changes during the
            // reload don't overwrite the offsets restored afterwards.
            plannerView.removeAllViews();
            removeScrollListeners();

            Server.getInstance().getRestaurantService().getAreaPlan(AccountManager.INSTANCE.getSavedShopId(), selectedArea.getId())
                    .enqueue(new Callback<List<AreaPlanItem>>() {
                        @Override
                        public void onResponse(Call<List<AreaPlanItem>> call, Response<List<AreaPlanItem>> response) {
                            MainActivity.getInstance().hideProgressDialog();

                            // Shows the message from the JSON error body as a toast, or the HTTP
                            // message when there is no body. Execution then goes on to the body
                            // check below.
                            if(!response.isSuccessful()) {
                                try(ResponseBody errorBody = response.errorBody()) {
                                    if(errorBody != null) {
                                        ApiResponse apiResponse = Json.fromJson(errorBody.string(), ApiResponse.class);
                                        MainActivity.getInstance().hideProgressDialog();
                                        Toast.makeText(MainActivity.getInstance(), apiResponse.getError(), Toast.LENGTH_LONG).show();
                                    } else {
                                        // Throwing sends a missing error body into the same catch
                                        // that shows the message.
                                        throw new Exception(response.message());
                                    }
                                } catch (Exception ex) {
                                    L.e(ex);
                                    MainActivity.getInstance().hideProgressDialog();
                                    Toast.makeText(MainActivity.getInstance(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                            List<AreaPlanItem> plannerItemList = response.body();
                            if (plannerItemList != null) {
                                // Each table of the area is matched to the first plan item with
                                // the same number. Tables without a plan item are not drawn, and
                                // plan items without a matching area table are skipped.
                                for(no.obsavik.mobile.pos.data.Table table : selectedArea.getTables()) {
                                    for (AreaPlanItem plannerItem : plannerItemList) {
                                        if (plannerItem.getTable().getNumber() == table.getNumber()) {
                                            // The area's Table replaces the plan item's copy, so
                                            // order count and lock state come from the latest area
                                            // list.
                                            plannerItem.setTable(table);
                                            // Example: an item at x 120, y 40 with scale 1.5 is
                                            // placed at 180, 60; the cast drops any fraction.
                                            int x = (int)(plannerItem.getX() * scaleFactor);
                                            int y = (int)(plannerItem.getY() * scaleFactor);
                                            createPlanItem(plannerItem, x, y);
                                            break;
                                        }
                                    }
                                }
                            }

                            // renderPlannerView recomputes the positions from the item
                            // coordinates. Scroll is then restored before tracking resumes, so
                            // tracking starts from the restored offsets.
                            renderPlannerView();
                            restoreScrollPosition();
                            addScrollListeners();
                        }

                        @Override
                        public void onFailure(Call<List<AreaPlanItem>> call, Throwable t) {
                            L.e(t);
                            MainActivity.getInstance().hideProgressDialog();
                            Toast.makeText(MainActivity.getInstance(), t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception e) {
            L.e(e);
            MainActivity.getInstance().hideProgressDialog();
            Toast.makeText(MainActivity.getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createPlanItem(AreaPlanItem planItem, int x, int y) {
        // The view gets the current scale so its drawn size matches its scaled position.
        TableView planView = new TableView(mContext, planItem);
        planView.scaleFactor = scaleFactor;
        planView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        planView.setX(x);
        planView.setY(y);
        planView.setRotation(planItem.getRotation());
        // Default look first. A table with orders gets one fill when locked and another when not.
        planView.getItem().setFillColor("#ff99cc00");
        planView.getItem().setBorderType(TableView.BorderType.SOLID.ordinal());
        planView.getItem().setBorderColor("#000000");

        no.obsavik.mobile.pos.data.Table table = planView.getItem().getTable();
        if(table.getOrders() > 0) {
            planView.getItem().setFillColor(isLocked(table) ? "#ffffa500" : "#ff33b5e5");
        }

        planView.updateTable();
        planView.setOnClickListener(clickListener -> {
            onTableClickListener(planView);
        });
        // Long-click and drag handlers are cleared and then reattached only for unlocked tables.
        // Every table keeps its tap handler, because the tap path checks the lock itself.
        planView.setOnLongClickListener(null);
        planView.setOnDragListener(null);

        // Tables locked by another salesperson or device can't be selected or dragged
        if(!isLocked(table)) {
            planView.setOnLongClickListener(longClickListener -> {
                return onTableLongClickListener(planView);
            });
            planView.setOnDragListener((v, event) -> {
                return onTableDragListener(v, event);
            });
        }

        plannerView.addView(planView);
    }

    private void onTableClickListener(TableView planView) {

        // The selection logic is a listener so it can run either after a server refresh or at once
        // with local data.
        PlanViewDialogListener listener = (activeTable) -> {
            // After a refresh, the passed table is replaced by the table with the same number in
            // the refreshed selected area. If several match the last one wins; if none match the
            // passed table is kept.
            if(activeTable != null) {
                for(Table table : selectedArea.getTables()) {
                    if(table.getNumber() == activeTable.getNumber()) {
                        activeTable = table;
                    }
                }
            } else {
                // Offline path: the tapped view's own table is used as it is.
                activeTable = planView.getItem().getTable();
            }

            if(isLocked(activeTable)) {
                Toast.makeText(getActivity(), getContext().getString(R.string.order_locked, activeTable.getLockedSalespersonName()), Toast.LENGTH_SHORT).show();
                return;
            }

            L.d("selectedItem = "+selectedItem);
            // A pending long-press selection turns this tap into a move from the selected table to
            // the tapped one. Tapping the selected table itself only clears the selection. The
            // dialog stays open in both cases.
            if (selectedItem != null) {
                no.obsavik.mobile.pos.data.Table table = this.selectedItem.getItem().getTable();
                if(!(activeTable.getAreaId() == table.getAreaId() && activeTable.getNumber() == table.getNumber()))
                    moveOrders(table, activeTable);
                if (selectedItem != null) selectedItem.setBackgroundColor(Color.TRANSPARENT);
                selectedItem = null;
                return;
            }

            // An active cart order with no table (table 0) is assigned to the tapped table, and
            // the cart orders are saved locally; a failed save is only printed.
            if(Cart.INSTANCE.hasActiveOrder() && Cart.INSTANCE.getOrder().getTable() == 0) {
                Cart.INSTANCE.setSelectedAreaTable(activeTable.getAreaId(), activeTable.getNumber());
                if(Cart.INSTANCE.getOrders().size() > 0) {
                    try {
                        DbAPI.saveOrUpdate(Cart.INSTANCE.getOrders());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // When the cart already has orders with lines, only the assignment above applies and
            // no orders are loaded for the table.
            if(!Cart.INSTANCE.hasOrdersWithLines()) {
                MainActivity.getInstance().getServerCallMethods().loadOrdersByTable(activeTable.getAreaId(), activeTable.getNumber());
            }

            dismiss();
        };

        // Refresh the areas from the server first so lock state is current
        if(MainActivity.getInstance().isConnected() && AppConfig.getState().isParkOnServer()) {
            loadAreas(listener, planView.getItem().getTable());
        } else {
            // When offline, or when orders aren't parked on the server, the listener runs at once
            // with null and uses local state.
            listener.onComplete(null);
        }
    }

    /**
     * Toggles the move source. Long-pressing the selected table clears it; long-pressing another
     * table moves the selection there, with tables compared by area id and number. Always returns
     * true, which consumes the long press so no click follows.
     */
    private boolean onTableLongClickListener(TableView planView) {
        try {
            no.obsavik.mobile.pos.data.Table sourceTable = planView.getItem().getTable();
            if(selectedItem != null) {
                selectedItem.setBackgroundColor(Color.TRANSPARENT);
                if(sourceTable.getAreaId() == selectedItem.getItem().getTable().getAreaId() && sourceTable.getNumber() == selectedItem.getItem().getTable().getNumber()) {
                    selectedItem = null;
                    return true;
                }
            }

            selectedItem = planView;
            selectedItem.setBackgroundColor(Color.parseColor("#feda5f"));

            // A drag starts only when the table has orders. The TablePassObject carried as local
            // state gives the drop handler its source table.
            if(selectedItem.getItem().getTable().getOrders() > 0) {
                TablePassObject passObject = new TablePassObject(planView, sourceTable, selectedArea);
                planView.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(planView), passObject, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private boolean onTableDragListener(View v, DragEvent event) {
        // Returning true for every event, including the drag start, keeps this view receiving the
        // drop; only ACTION_DROP does any work.
        if(!(v instanceof TableView)) return true;
        final int action = event.getAction();

        switch (action) {
            case DragEvent.ACTION_DROP:
                try {
                    no.obsavik.mobile.pos.data.Table source = ((TablePassObject)event.getLocalState()).item;
                    no.obsavik.mobile.pos.data.Table target = ((TableView)v).getItem().getTable();
                    // Reference comparison, so dropping a table on itself does nothing.
                    if(source != target) {
                        // A move is refused when either table is the cart's selected table,
                        // matched by number and area id. Example: with the cart on area 2, table
                        // 5, dragging area 2, table 5 onto any table shows the toast.
                        if((source.getNumber() != Cart.INSTANCE.getSelectedTable() || source.getAreaId() != Cart.INSTANCE.getSelectedArea()) &&
                                (target.getNumber() != Cart.INSTANCE.getSelectedTable() || target.getAreaId() != Cart.INSTANCE.getSelectedArea())) {
                            moveOrders(source, target);

                        } else {
                            Toast.makeText(MainActivity.getInstance(), R.string.cannot_merge_active_table, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return true;
    }

    private void moveOrders(no.obsavik.mobile.pos.data.Table source, no.obsavik.mobile.pos.data.Table target) {
        // Online, with more than one order on the source, the areas are refreshed first and the
        // move goes through MoveTableOrdersDialog. Otherwise updateOrdersTableNumbers is called
        // directly.
        if(MainActivity.getInstance().isConnected() && source.getOrders() > 1) {
            loadAreas((activeTable) -> {
                if (selectedItem != null) {
                    selectedItem.setBackgroundColor(Color.TRANSPARENT);
                    selectedItem = null;
                }

                if (areas == null || areas.isEmpty()) return;
                Table lockedTable = null;

                // In the source's and target's areas, any locked table whose number equals the
                // source or target number blocks the move. The last such table found is named in
                // the toast.
                for (Area area : areas) {
                    if (source.getAreaId() == area.getId() || target.getAreaId() == area.getId()) {
                        for (Table plannerTable : area.getTables()) {
                            if ((plannerTable.getNumber() == source.getNumber() || plannerTable.getNumber() == target.getNumber()) && isLocked(plannerTable))
                                lockedTable = plannerTable;
                        }
                    }
                }

                if(lockedTable != null) {
                    Toast.makeText(getActivity(), getContext().getString(R.string.order_locked, lockedTable.getLockedSalespersonName()), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Areas reload once the move dialog reports done, so the plan shows where the
                // orders now are.
                MoveTableOrdersDialog.show(MainActivity.getInstance().getSupportFragmentManager(), source.getAreaId(), source.getNumber(), target.getAreaId(), target.getNumber(), done -> {
                    this.loadAreas();
                });
            }, null);
        } else {
            MainActivity.getInstance().getServerCallMethods().updateOrdersTableNumbers(
                    source.getNumber(), source.getAreaId(), target.getNumber(), target.getAreaId(), (succeeded) -> {
                // The reload waits for the server callback, whatever its result.
                this.loadAreas();
            });

            // The selection is cleared at once, without waiting for the server.
            selectedItem.setBackgroundColor(Color.TRANSPARENT);
            selectedItem = null;
        }
    }

    private void zoomPlannerView(boolean isZoomIn) {
        // Steps by 0.1 within 0.5 to 3.0, then rounds to two decimals to remove float drift.
        // Example: 1.0 plus 0.1 is the float 1.1000000238…, which rounds to 1.10. At 3.0 a zoom in
        // gives 3.0 again and returns early, as does 0.5 on zoom out.
        float newScaleFactor = isZoomIn
                ? Math.min(scaleFactor + 0.1f, 3.0f)
                : Math.max(scaleFactor - 0.1f, 0.5f);
        newScaleFactor = BigDecimal.valueOf(newScaleFactor).setScale(2, RoundingMode.HALF_UP).floatValue();
        // Nothing is saved without a selected area, because the key needs its id.
        if (newScaleFactor == scaleFactor || selectedArea == null) return;

        scaleFactor = newScaleFactor;
        preferences.edit().putFloat("SCALE_FACTOR_AREA_" + selectedArea.getId(), scaleFactor).apply();
        // Only the existing views are repositioned; nothing is fetched again.
        renderPlannerView();
    }

    private void renderPlannerView() {
        // Positions always come from the item's unscaled x and y, so repeated zooms don't
        // compound. Example: x 100 is drawn at 120 at scale 1.2 and at 130 at scale 1.3.
        for (int i = 0; i < plannerView.getChildCount(); i++) {
            View child = plannerView.getChildAt(i);

            if(child instanceof TableView) {
                TableView tableView = (TableView)child;
                tableView.scaleFactor = scaleFactor;
                int width = tableView.getItem().getWidth();
                int height = tableView.getItem().getHeight();
                int x = tableView.getItem().getX();
                int y = tableView.getItem().getY();

                tableView.updateTable();
                tableView.setX(x * scaleFactor);
                tableView.setY(y * scaleFactor);
                tableView.requestLayout();
                tableView.invalidate();
            }
        }

        plannerView.requestLayout();
    }

    private void initScrollListeners() {
        // Created once and kept in fields, so the same instances can be removed and added again
        // across plan reloads.
        horizontalScrollListener = () -> scrollX = horizontalScrollView.getScrollX();
        verticalScrollListener = () -> scrollY = verticalScrollView.getScrollY();
    }

    private void addScrollListeners() {
        horizontalScrollView.getViewTreeObserver().addOnScrollChangedListener(horizontalScrollListener);
        verticalScrollView.getViewTreeObserver().addOnScrollChangedListener(verticalScrollListener);
    }

    private void removeScrollListeners() {
        horizontalScrollView.getViewTreeObserver().removeOnScrollChangedListener(horizontalScrollListener);
        verticalScrollView.getViewTreeObserver().removeOnScrollChangedListener(verticalScrollListener);
    }

    private void saveScrollPosition() {
        // Saved per area, so each area reopens at the offsets where it was left.
        preferences.edit().putInt("SCROLL_POSITION_X_AREA_" + selectedArea.getId(), scrollX).apply();
        preferences.edit().putInt("SCROLL_POSITION_Y_AREA_" + selectedArea.getId(), scrollY).apply();
    }

    private void restoreScrollPosition() {
        // The fields are set as well, so a dismiss before any scrolling saves these values and not
        // those of the previous area.
        scrollX = preferences.getInt("SCROLL_POSITION_X_AREA_" + selectedArea.getId(), 0);
        scrollY = preferences.getInt("SCROLL_POSITION_Y_AREA_" + selectedArea.getId(), 0);

        // Posted so the scroll is applied after the new tables are laid out and the content has
        // its full size.
        horizontalScrollView.post(() -> {
            horizontalScrollView.setScrollX(scrollX);
        });

        verticalScrollView.post(() -> {
            verticalScrollView.setScrollY(scrollY);
        });
    }

    /**
     * Besides the icon, this sets the planner background and dark mode, so it both draws and
     * labels the theme; in dark mode the icon shows the sun.
     */
    private void updateThemeIcon(boolean darkMode) {
        if (darkMode) {
            btnThemeToggle.setImageResource(R.drawable.ic_sun);
            plannerView.setBackgroundColor(Color.parseColor("#313A49"));
            plannerView.setDarkMode(true);
        } else {
            btnThemeToggle.setImageResource(R.drawable.ic_moon);
            plannerView.setBackgroundColor(Color.parseColor("#F5F7FA"));
            plannerView.setDarkMode(false);
        }
        plannerView.requestLayout();
    }

    // A table is locked when another salesperson, or the same one on another device, holds it
    public boolean isLocked(Table table) {
        // Example: a table locked by salesperson 12 on device A is free for user 12 on device A,
        // and locked for user 12 on device B or for user 15. A table with no locked salesperson id
        // is free.
        return table.getLockedSalespersonId() != null && (!table.getLockedSalespersonId().equals(AccountManager.INSTANCE.getAccount().getUserId()) || !table.getLockedDeviceId().equals(Utilities.getDeviceId()));
    }
}

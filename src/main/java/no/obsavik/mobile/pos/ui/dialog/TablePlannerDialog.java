/*
 * Full-screen editor for the table layout of one restaurant area. onCreateDialog wires the
 * controls and starts loadAreas, which picks the area remembered in preferences and calls
 * loadPlan. loadPlan fetches the server plan, places a draggable TableView for each planned table
 * and lists the unplaced tables so they can be dragged in. Drags, property inputs, type changes
 * and deletes mutate the selected AreaPlanItem and set planChanged, and storePlan sends every
 * TableView's item to the server and then syncs the local table database. Every on-screen position
 * is the stored position multiplied by scaleFactor, and scaleFactor is saved per area.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cachapa.expandablelayout.ExpandableLayout;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.AreaPlanItem;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Table;
import no.obsavik.mobile.pos.data.TableShape;
import no.obsavik.mobile.pos.data.TableType;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.TablePlannerItemAdapter;
import no.obsavik.mobile.pos.ui.adapter.TableTypeAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.AreaPlanItemPassObject;
import no.obsavik.mobile.pos.ui.widget.TablePlannerView;
import no.obsavik.mobile.pos.ui.widget.TableView;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The AlertDialog built in onCreateDialog becomes this fragment's window, and
 * getChildFragmentManager hosts the nested type picker.
 */
public class TablePlannerDialog extends DialogFragment {

    /**
     * Canvas holding one TableView per placed table; storePlan builds the saved plan from these
     * children, so whatever is on it is what gets saved.
     */
    TablePlannerView plannerView;

    ScrollView verticalScrollView;

    HorizontalScrollView horizontalScrollView;

    View rightColumn;

    ExpandableLayout propsHolder;

    ExpandableLayout tablesHolder;

    ExpandableLayout typesHolder;

    TextView tablesTitle;

    TextView typesTitle;

    ListView tablesView;

    GridView typesGrid;

    TextView propsTitle;

    /**
     * Disabled in onCreateDialog, so the table number is shown but never edited here.
     */
    EditText etTableNumber;

    EditText etMinParty;

    EditText etMaxParty;

    EditText etWidth;

    EditText etHeight;

    EditText etNote;

    /**
     * Visible only when the selected item is a rectangle, since for other shapes the width watcher
     * sets the height from the width.
     */
    View heightHolder;

    ImageButton btnThemeToggle;

    Button btnZoomIn;

    Button btnZoomOut;

    ImageButton btnSnapGrid;

    LinearLayout areaHolder;

    Button btnChangeType;

    Button btnDelete;

    Button btnClose;

    Button btnSave;

    ImageView btnCloseDialog;

    private Context mContext;
    /**
     * True while on-screen edits are unsaved. storePlan does nothing when it is false, and
     * switching area asks for confirmation when it is true.
     */
    private boolean planChanged;
    /**
     * Holds the theme flag, the last chosen area and the per-area zoom.
     */
    private SharedPreferences preferences;
    /**
     * Set in loadAreas and by the area buttons; most methods dereference it without a null check,
     * so they must run only after an area has loaded.
     */
    private Area selectedArea;
    /**
     * selectedView and selectedItem are set and cleared together by selectTable, and the edit
     * handlers act only when both are present.
     */
    private TableView selectedView = null;
    private AreaPlanItem selectedItem;

    /**
     * Highest table number among the selected area's tables. loadAreas raises it, and it is public
     * so code holding the dialog can read it.
     */
    public int maxTableNumber;

    /**
     * Read by both scroll views' touch listeners. It is false while a table is selected, so that a
     * finger drag moves the table instead of scrolling.
     */
    private boolean isScrollable = true;

    private List<Area> areas = new ArrayList<>();
    /**
     * Tables of the area that have no plan item, kept sorted by number. The tables list adapter
     * shows this same list, so every change must be followed by notifyDataSetChanged.
     */
    private List<Table> inactiveTables = new ArrayList<>();
    private TablePlannerItemAdapter tablesAdapter;
    private TableTypeAdapter typesAdapter;

    /**
     * Kept as fields so selectTable can detach and reattach the same instances around its
     * programmatic setText calls.
     */
    private TextWatcher minPartyTextWatcher;
    private TextWatcher maxPartyTextWatcher;
    private TextWatcher widthTextWatcher;
    private TextWatcher heightTextWatcher;
    private TextWatcher noteTextWatcher;

    /**
     * Pixels per plan unit. Stored item coordinates are multiplied by it for display and divided
     * by it when a drop records them. zoomPlannerView keeps it between 0.3 and 3.0.
     */
    public float scaleFactor = 1.0f;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view becomes the AlertDialog's content below.
        final View dialogLayout = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.table_planner_dialog, null);

        // Must come before any field access, because every view field is null until inject runs.
        ButterKnife.inject(this, dialogLayout);

        mContext = MainActivity.getInstance();

        // The preferences file is named after TableViewDialog's class string, so these keys live
        // in the file registered under that name.
        preferences = ObsavikPOSApplication.getContext().getSharedPreferences(TableViewDialog.class.toString(), Context.MODE_PRIVATE);

        boolean isDarkMode = preferences.getBoolean("PLANNER_DARK_MODE", false);

        // Both loads are asynchronous. Their results are delivered on the main thread after this
        // method returns, and by then the listeners below are attached.
        loadAreas();
        loadTableTypes();

        // The watchers are only created here; selectTable attaches them later.
        initTextWatchers();
        updateThemeIcon(isDarkMode);

        // drag listener
        plannerView.setOnDragListener((v, event) -> {

            // Only drops are handled. Returning true for every event, including
            // ACTION_DRAG_STARTED, is what keeps the view receiving the drag until the drop.
            if (event.getAction() == DragEvent.ACTION_DROP) {

                try {

                    // The local state is the pass object that the dragged list item started the
                    // drag with; a drag carrying anything else fails this cast and is only logged.
                    AreaPlanItemPassObject areaPlanItemPassObject = (AreaPlanItemPassObject) event.getLocalState();
                    AreaPlanItem areaPlanItem = areaPlanItemPassObject.item;

                    // forceSnap true centers the new view on the drop point and records unscaled
                    // coordinates on the item.
                    createPlanItem(areaPlanItem, (int) event.getX(), (int) event.getY(), true);

                    if (areaPlanItem != null && areaPlanItem.getTable() != null) {

                        // The placed table is matched by number rather than by identity, then
                        // taken out of the unplaced list.
                        Table dummy = null;

                        for (Table t : inactiveTables) {
                            if (t.getNumber() == areaPlanItemPassObject.item.getTable().getNumber()) {
                                dummy = t;
                                break;
                            }
                        }

                        if (dummy != null) {
                            inactiveTables.remove(dummy);
                            Collections.sort(inactiveTables, new TableComparator());
                            tablesAdapter.notifyDataSetChanged();
                        }

                    }

                } catch (Exception ex) {
                    L.e(ex);
                }

            }

            return true;
        });

        // on click listener
        plannerView.setOnClickListener(v -> {
            // A tap on empty canvas clears the selection. Taps on tables are consumed by their own
            // touch listeners and do not reach this listener.
            selectTable(null, null);
        });

        // theme toggle
        btnThemeToggle.setOnClickListener(v -> {
            // The stored flag holds the current state, so the toggle reads it, inverts it and
            // writes it back before repainting.
            boolean darkMode = preferences.getBoolean("PLANNER_DARK_MODE", false);
            darkMode = !darkMode;

            preferences.edit().putBoolean("PLANNER_DARK_MODE", darkMode).apply();

            updateThemeIcon(darkMode);
        });

        // zoom in
        btnZoomIn.setOnClickListener(v -> {
            zoomPlannerView(true);
        });

        // zoom out
        btnZoomOut.setOnClickListener(v -> {
            zoomPlannerView(false);
        });

        // snap grid toggle
        btnSnapGrid.setOnClickListener(v -> {
            plannerView.setGridVisible(!plannerView.isGridVisible());
            // The icon shows what the next tap will do: the disable icon appears while the grid is
            // visible.
            btnSnapGrid.setImageResource(plannerView.isGridVisible() ? R.drawable.ic_snap_grid_disable : R.drawable.ic_snap_grid);
        });

        // delete table
        btnDelete.setOnClickListener(v -> {

            // Without a selection, only the selectTable(null, null) reset at the end runs.
            if (selectedView != null) {

                Table inactiveTable = null;

                // The area's own Table with the same number goes back to the unplaced list so it
                // can be dragged in again; removing the view drops its item from the plan that
                // storePlan sends.
                for (Table t: selectedArea.getTables()) {
                    if (t.getNumber() == selectedItem.getTable().getNumber()) {
                        inactiveTable = t;
                        break;
                    }
                }

                if (inactiveTable != null) {
                    inactiveTables.add(inactiveTable);
                    Collections.sort(inactiveTables, new TableComparator());
                    tablesAdapter.notifyDataSetChanged();
                }

                plannerView.removeView(selectedView);
                selectedView = null;
                selectedItem = null;

                // Scrolling comes back because the selection that blocked it is gone.
                isScrollable = true;

                planChanged = true;
                // A red save button marks unsaved changes; loadAreas and a successful storePlan
                // set it back.
                btnSave.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            }

            selectTable(null, null);
        });

        // change type
        btnChangeType.setOnClickListener(v -> {

            // The callback writes the chosen type's shape and size onto four objects: the selected
            // item, its table, the view's item and that item's table.
            new ChangeTableTypeDialog(tableType -> {

                // The selection may have been cleared while the type picker was open, so it is
                // checked inside the callback.
                if (selectedItem != null && selectedView != null) {

                    // area item
                    selectedItem.setShape(tableType.getShape());
                    selectedItem.setWidth(tableType.getWidth());
                    selectedItem.setHeight(tableType.getHeight());

                    // table
                    selectedItem.getTable().setShape(tableType.getShape());
                    selectedItem.getTable().setWidth(tableType.getWidth());
                    selectedItem.getTable().setHeight(tableType.getHeight());

                    // view
                    selectedView.getItem().setShape(tableType.getShape());
                    selectedView.getItem().setWidth(tableType.getWidth());
                    selectedView.getItem().setHeight(tableType.getHeight());

                    // view - table
                    selectedView.getItem().getTable().setShape(tableType.getShape());
                    selectedView.getItem().getTable().setWidth(tableType.getWidth());
                    selectedView.getItem().getTable().setHeight(tableType.getHeight());

                    // Redraws the view with the new shape and size.
                    selectedView.updateTable();

                    planChanged = true;
                    btnSave.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                }


            }).show(getChildFragmentManager(), "ChangeTableTypeDialog");
        });

        // close
        btnClose.setOnClickListener(v -> {
            selectTable(null, null);
        });

        // close dialog
        btnCloseDialog.setOnClickListener(v -> {
            dismiss();
        });

        // save
        btnSave.setOnClickListener(v -> {
            storePlan();
        });

        // expand collapse events
        propsTitle.setOnClickListener(v -> {

            if (selectedView != null) {
                // Properties apply only to a selected table, so with nothing selected this title
                // does nothing.
                propsHolder.expand();
                tablesHolder.collapse();
                typesHolder.collapse();
            }
        });

        tablesTitle.setOnClickListener(v -> {
            propsHolder.collapse();
            tablesHolder.expand();
            typesHolder.collapse();

            // Opening the tables or types section ends editing, because selectTable expands the
            // properties section whenever a table is selected.
            if (selectedView != null) {
                selectTable(null, null);
            }
        });

        typesTitle.setOnClickListener(v -> {
            propsHolder.collapse();
            tablesHolder.collapse();
            typesHolder.expand();

            if (selectedView != null) {
                selectTable(null, null);
            }
        });

        // Returning true consumes the touch, so the scroll view does not scroll. When isScrollable
        // is true the listener returns false and scrolling works normally.
        verticalScrollView.setOnTouchListener((v, event) -> !isScrollable);
        horizontalScrollView.setOnTouchListener((v, event) -> !isScrollable);
        etTableNumber.setEnabled(false);

        // The dialog opens with the unplaced-tables list showing.
        propsHolder.collapse();
        tablesHolder.expand();
        typesHolder.collapse();

        int color = Color.parseColor("#010101");

        // Tints each input's background with one fixed color in SRC_ATOP mode, which keeps the
        // drawable's shape and replaces only its color.
        etTableNumber.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        etMinParty.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        etMaxParty.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        etWidth.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        etHeight.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        etNote.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogLayout);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized after super.onStart has shown the dialog. MATCH_PARENT on both axes
        // together with FLAG_FULLSCREEN lets the planner take the whole screen.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }


    /**
     * Reads all areas from the local database on an IO thread and handles them on the main thread,
     * where it picks the area, rebuilds the area buttons and starts loadPlan. It runs again on
     * every area switch. With no areas, nothing after the list assignment happens, and errors are
     * ignored.
     */
    private void loadAreas() {

        Observable.fromCallable(DbAPI::getAreas)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Area>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Area> areas) {

                        TablePlannerDialog.this.areas = areas;

                        // init
                        int lastArea = preferences.getInt("AREA", 0);
                        int selectedIndex = 0;
                        int index = 0;

                        List<AreaItem> items = new ArrayList<>();

                        for (Area a : TablePlannerDialog.this.areas) {

                            AreaItem item = new AreaItem();
                            item.id = a.getId();
                            item.name = a.getName();
                            items.add(item);

                            // selected?
                            if (a.getId() == lastArea) {
                                selectedIndex = index;
                            }

                            index++;
                        }

                        if (!TablePlannerDialog.this.areas.isEmpty()) {

                            TablePlannerDialog.this.selectedArea = TablePlannerDialog.this.areas.get(selectedIndex);

                            // set max table number
                            for (Table t: selectedArea.getTables()) {
                                // Example: tables numbered 3, 7 and 5 raise it to 7. Because each
                                // comparison includes its earlier value, it never decreases.
                                maxTableNumber = Math.max(maxTableNumber, t.getNumber());
                            }

                            // A freshly loaded area starts with no unsaved edits.
                            planChanged = false;
                            btnSave.setBackgroundColor(Color.parseColor("#202124"));

                            propsHolder.collapse();
                            tablesHolder.expand();
                            typesHolder.collapse();

                            // Buttons are built first because they read selectedArea to highlight
                            // the current area; loadPlan then fills the canvas.
                            createAreaItems();
                            loadPlan();
                        }

                    }
                });
    }

    /**
     * Fetches table types from the server and fills the types grid with them; when the call fails,
     * the grid keeps no adapter.
     */
    private void loadTableTypes() {

        try {

            Server.getInstance().getRestaurantService().loadTableTypes().enqueue(new Callback<List<TableType>>() {
                @Override
                public void onResponse(Call<List<TableType>> call, Response<List<TableType>> response) {

                    typesAdapter = new TableTypeAdapter(mContext, response.body(), new TableTypeAdapter.TableTypeAdapterListener() {
                        @Override
                        public void onTableTypeClickListener(TableType tableType) {

                        }

                        @Override
                        public boolean onTableTypeLongClickListener(View view, TableType tableType) {

                            // Returning true marks the long click as handled.
                            return true;
                        }
                    });

                    typesGrid.setAdapter(typesAdapter);
                }

                @Override
                public void onFailure(Call<List<TableType>> call, Throwable t) {
                }
            });

        } catch (Exception ex) {
            L.e(ex);
        }

    }

    /**
     * Rebuilds one button per area, each inside a bordered holder, and highlights selectedArea. A
     * press stores the area's id under AREA and calls loadAreas, which reads that key to pick the
     * area. When there are unsaved changes, a warning that cannot be cancelled by tapping outside
     * must be confirmed first, and choosing cancel leaves everything as it was.
     */
    private void createAreaItems() {

        // Removes the previous buttons, because this runs after every area load.
        areaHolder.removeAllViews();

        for (Area a : areas) {

            RelativeLayout.LayoutParams animParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            RelativeLayout holder = new RelativeLayout(mContext);
            holder.setPadding(1, 1, 1, 1);
            holder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.border_rectangle_white));
            holder.setLayoutParams(animParams);

            RelativeLayout.LayoutParams animParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            Button btn = new Button(mContext);
            btn.setPadding(10, 0, 10, 0);
            btn.setTextSize(12);
            btn.setText(a.getName());
            btn.setLayoutParams(animParams2);

            if (selectedArea.getId() == a.getId()) {
                btn.setBackgroundColor(Color.WHITE);
                btn.setTextColor(Color.BLACK);
            } else {
                btn.setBackgroundColor(Color.parseColor("#33202124"));
                btn.setTextColor(Color.WHITE);
            }

            btn.setOnClickListener(v -> {

                // Switching area reloads the canvas and loses unsaved edits, so those edits
                // require confirmation first.
                if (planChanged) {

                    SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(R.string.are_you_sure)
                            .setContentText("All changes will be lost. Are you sure you want to continue?")
                            .setConfirmText(getString(R.string.yes))
                            .setConfirmButtonBackgroundColor(getResources().getColor(R.color.red))
                            .setConfirmClickListener(sweetAlertDialog -> {
                                sweetAlertDialog.dismissWithAnimation();

                                preferences.edit().putInt("AREA", a.getId()).apply();
                                selectedArea = a;

                                loadAreas();
                            })
                            .setCancelText(getString(R.string.cancel))
                            .setCancelButtonBackgroundColor(getResources().getColor(R.color.Color_LightGrey))
                            .setCancelClickListener(SweetAlertDialog::dismissWithAnimation);

                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                } else {

                    preferences.edit().putInt("AREA", a.getId()).apply();
                    selectedArea = a;

                    loadAreas();
                }

            });

            holder.addView(btn);
            areaHolder.addView(holder);
        }

    }

    /**
     * Shows a progress dialog, restores this area's zoom, empties the canvas and fetches the area
     * plan. The response adds unknown tables to the local database, reloads the area's tables and
     * copies plan properties onto them. It then places a TableView for each planned table and
     * collects the remaining tables as unplaced. Every exit path hides the progress dialog.
     */
    private void loadPlan() {

        try {

            MainActivity.getInstance().showProgressDialog("Loading...", false);

            // The key is per area, for example SCALE_FACTOR_AREA_12; the value is 1.0 for an area
            // that was never zoomed.
            scaleFactor = preferences.getFloat("SCALE_FACTOR_AREA_" + selectedArea.getId(), 1.0f);

            plannerView.removeAllViews();

            L.d("loadPlan scaleFactor = " + scaleFactor);

            Server.getInstance().getRestaurantService().getAreaPlan(AccountManager.INSTANCE.getSavedShopId(), selectedArea.getId()).enqueue(new Callback<List<AreaPlanItem>>() {
                @Override
                public void onResponse(Call<List<AreaPlanItem>> call, Response<List<AreaPlanItem>> response) {

                    MainActivity.getInstance().hideProgressDialog();

                    List<AreaPlanItem> planItems = response.body();

                    if (planItems == null) {
                        showError(MainActivity.getInstance().getString(R.string.error_generic));
                        return;
                    }

                    inactiveTables.clear();

                    // insert if doesn't exist
                    for (AreaPlanItem item: planItems) {

                        boolean exists = false;

                        // insert if not found
                        for (Table t: selectedArea.getTables()) {

                            // Tables are identified by number throughout the planner.
                            if (item.getTable().getNumber() == t.getNumber()) {
                                exists = true;
                                break;
                            }
                        }

                        if (!exists) {
                            DbAPI.addTable(item.getTable());
                        }
                    }

                    // update tables
                    selectedArea.setTables(DbAPI.getTables(selectedArea.getId()));

                    for (Table t: selectedArea.getTables()) {

                        boolean found = false;

                        for (AreaPlanItem item: planItems) {

                            if (item.getTable().getNumber() == t.getNumber()) {

                                // apply changes

                                // shape
                                t.setShape(item.getTable().getShape());
                                t.setWidth(item.getTable().getWidth());
                                t.setHeight(item.getTable().getHeight());

                                // props
                                t.setMinParty(item.getTable().getMinParty());
                                t.setMaxParty(item.getTable().getMaxParty());
                                t.setBookable(item.getTable().isBookable());
                                t.setHidden(item.getTable().isHidden());
                                // trimToEmpty turns a null note into an empty string and trims it.
                                t.setNote(StringUtils.trimToEmpty(item.getTable().getNote()));

                                // Stored coordinates are unscaled: at scaleFactor 1.5 an item at
                                // (100, 40) is placed at (150, 60). With forceSnap false, the
                                // positions are kept and the plan is not marked changed.
                                createPlanItem(item,(int) (item.getX() * scaleFactor), (int) (item.getY() * scaleFactor), false);

                                found = true;
                                break;
                            }

                        }

                        // An unplaced table is listed as a new Table copy carrying its number,
                        // shape, size and properties.
                        if (!found) {
                            Table dummy = new Table();
                            dummy.setNumber(t.getNumber());
                            dummy.setShape(t.getShape());
                            dummy.setWidth(t.getWidth());
                            dummy.setHeight(t.getHeight());

                            // props
                            dummy.setMinParty(t.getMinParty());
                            dummy.setMaxParty(t.getMaxParty());
                            dummy.setBookable(t.isBookable());
                            dummy.setHidden(t.isHidden());
                            dummy.setNote(t.getNote());

                            inactiveTables.add(dummy);
                        }
                    }

                    Collections.sort(inactiveTables, new TableComparator());

                    // A new adapter is made for each load; it shows inactiveTables directly and is
                    // given this dialog.
                    tablesAdapter = new TablePlannerItemAdapter(mContext, inactiveTables);
                    tablesAdapter.setPlanner(TablePlannerDialog.this);
                    tablesView.setAdapter(tablesAdapter);

                    // Applies the scale, and grid snapping when the grid is on, to the views just
                    // added.
                    renderPlannerView();
                }

                @Override
                public void onFailure(Call<List<AreaPlanItem>> call, Throwable t) {
                    L.e(t);
                    MainActivity.getInstance().hideProgressDialog();
                    showError(t.getMessage());
                }
            });

        } catch (Exception ex) {
            L.e(ex);
            MainActivity.getInstance().hideProgressDialog();
            showError(ex.getMessage());
        }

    }

    /**
     * Sends the item of every TableView child, stamped with the area id, as the area's plan. Only
     * an OK message counts as success. On success the plan is marked clean, tables missing from
     * the local database are added, and each saved item's shape, size and properties are written
     * to the matching local table. A deleted table has no view, so it is absent from the list that
     * is sent.
     */
    private void storePlan() {

        if (!planChanged) {
            return;
        }

        final List<AreaPlanItem> planItems = new ArrayList<>();

        for (int i = 0; i < plannerView.getChildCount(); i++) {

            View child = plannerView.getChildAt(i);

            // Children that are not TableView are skipped.
            if (child instanceof TableView) {
                TableView view = (TableView) child;
                view.getItem().setAreaId(selectedArea.getId());
                planItems.add(view.getItem());
            }

        }

        MainActivity.getInstance().showProgressDialog(getString(R.string.saving_items), false);

        try {

            Server.getInstance().getRestaurantService().saveAreaPlan(AccountManager.INSTANCE.getSavedShopId(), selectedArea.getId(), planItems).enqueue(new Callback<Message>() {
                @Override
                public void onResponse(Call<Message> call, Response<Message> response) {

                    MainActivity.getInstance().hideProgressDialog();

                    // A null body or any message other than OK is treated as an error. The plan
                    // stays marked changed, so the save can be retried.
                    if (response.body() == null || Message.OK != response.body()) {
                        showError(MainActivity.getInstance().getString(R.string.error_generic));
                        return;
                    }

                    planChanged = false;

                    btnSave.setBackgroundColor(Color.parseColor("#202124"));
                    showSuccess(MainActivity.getInstance().getString(R.string.plan_saved));

                    // The same insert-if-missing step as in loadPlan, applied to the items just
                    // saved.
                    for (AreaPlanItem item: planItems) {

                        boolean exists = false;

                        // insert if not found
                        for (Table t: selectedArea.getTables()) {

                            if (item.getTable().getNumber() == t.getNumber()) {
                                exists = true;
                                break;
                            }
                        }

                        if (!exists) {
                            DbAPI.addTable(item.getTable());
                        }
                    }

                    // update tables
                    selectedArea.setTables(DbAPI.getTables(selectedArea.getId()));

                    // sync local database
                    for (Table t: selectedArea.getTables()) {
                        for (AreaPlanItem item : planItems) {
                            if (t.getNumber() == item.getTable().getNumber()) {

                                // save data
                                t.setShape(item.getTable().getShape());
                                t.setWidth(item.getTable().getWidth());
                                t.setHeight(item.getTable().getHeight());

                                t.setMinParty(item.getTable().getMinParty());
                                t.setMaxParty(item.getTable().getMaxParty());
                                t.setBookable(item.getTable().isBookable());
                                t.setHidden(item.getTable().isHidden());
                                t.setNote(StringUtils.trimToEmpty(item.getTable().getNote()));

                                // Persists each matched table. Tables with no saved item keep the
                                // values already stored for them.
                                DbAPI.updateTable(selectedArea.getId(), t.getNumber(), t);
                            }
                        }
                    }

                    tablesAdapter.notifyDataSetChanged();

                }

                @Override
                public void onFailure(Call<Message> call, Throwable t) {
                    L.e(t);
                    MainActivity.getInstance().hideProgressDialog();
                    showError(t.getMessage());
                }
            });
        } catch (Exception ex) {
            L.e(ex);
            MainActivity.getInstance().hideProgressDialog();
            showError(ex.getMessage());
        }
    }

    /**
     * Creates a TableView for the item, positions it, adds it to the canvas and attaches a
     * select-and-drag touch listener. With forceSnap, x and y are a drop point in canvas pixels:
     * the view is centered on that point, clamped to non-negative coordinates, and the item
     * receives unscaled coordinates, which marks the plan changed. Without forceSnap, x and y are
     * used as pixels that are already scaled.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createPlanItem(AreaPlanItem item, int x, int y, boolean forceSnap) {

        TableView view = new TableView(mContext, item);
        view.scaleFactor = scaleFactor;

        int w = item.getWidth();
        int h = item.getHeight();

        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        if (forceSnap) {

            // Example: a drop at (200, 150) of an 80 by 60 item at scale 1.5 gives x 200 - 60 =
            // 140 and y 150 - 45 = 105. The stored values are 140 / 1.5, truncated to 93, and 105
            // / 1.5 = 70.
            x = (int)  (x - w * scaleFactor / 2);
            y = (int)  (y - h * scaleFactor / 2);

            // The clamp keeps a drop near the top or left edge on the canvas. For example, a table
            // 100 wide dropped at x 30 at scale 1 gives -20, which becomes 0.
            if (x < 0) x = 0;
            if (y < 0) y = 0;

            view.getItem().setX((int)(x / scaleFactor));
            view.getItem().setY((int)(y / scaleFactor));

            planChanged = true;
            btnSave.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        }

        view.setX(x);
        view.setY(y);
        view.setRotation(item.getRotation());
        view.updateTable();

        plannerView.addView(view);


        // One-element arrays let the lambda keep the offset between the finger and the view across
        // events, because captured locals must be effectively final.
        final float[] dX = new float[1];
        final float[] dY = new float[1];

        view.setOnTouchListener((v, event) -> {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    // The offset between the view's position and the raw finger position keeps the
                    // grip point under the finger during moves, instead of jumping the view's
                    // corner to the finger.
                    dX[0] = v.getX() - event.getRawX();
                    dY[0] = v.getY() - event.getRawY();

                    // Clears the old highlight. selectTable below clears every child's background
                    // anyway and records the new selection.
                    if (selectedView != null) {
                        selectedView.setBackground(null);
                        selectedItem = null;
                    }

                    selectTable(view, item);

                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // Zero duration moves the view at once on each move event.
                    v.animate()
                            .x(event.getRawX() + dX[0])
                            .y(event.getRawY() + dY[0])
                            .setDuration(0)
                            .start();
                    break;

                case MotionEvent.ACTION_UP:

                    if (v instanceof TableView) {
                        TableView t = (TableView) v;
                        t.scaleFactor = scaleFactor;

                        // On release, the current scale is copied onto the view before snapToGrid
                        // aligns it.
                        plannerView.snapToGrid(t);

                        planChanged = true;
                        btnSave.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    }

                    break;

                default:
                    // Other actions, such as ACTION_CANCEL, are not consumed.
                    return false;
            }

            return true;

        });

    }

    /**
     * A non-null item selects that table: it is highlighted, scrolling is blocked, the inputs are
     * filled from its table and the properties section opens. A null item clears the selection,
     * re-enables scrolling, empties the inputs, and returns to the tables list if properties were
     * showing. Both branches remove the watchers around their setText calls, so filling or
     * clearing the fields neither writes back into an item nor marks the plan changed.
     */
    private void selectTable(TableView view, AreaPlanItem item) {

        // Every child loses its background first, so at most one table shows the dashed border.
        for (int i = 0; i < plannerView.getChildCount(); i++) {
            View child = plannerView.getChildAt(i);
            child.setBackground(null);
        }

        // Selection is decided by the item alone; the view is expected to come with it.
        if (item != null) {

            this.selectedView = view;
            this.selectedItem = item;

            view.setBackgroundResource(R.drawable.border_dashed);

            // fill inputs
            isScrollable = false;
            plannerView.requestDisallowInterceptTouchEvent(true);

            removeTextWatchers();

            etTableNumber.setText(String.valueOf(item.getTable().getNumber()));
            etMinParty.setText(String.valueOf(item.getTable().getMinParty()));
            etMaxParty.setText(String.valueOf(item.getTable().getMaxParty()));
            etWidth.setText(String.valueOf(item.getTable().getWidth()));
            etHeight.setText(String.valueOf(item.getTable().getHeight()));
            etNote.setText(StringUtils.trimToEmpty(item.getTable().getNote()));

            propsHolder.expand();
            tablesHolder.collapse();
            typesHolder.collapse();

            // Height can be edited only for rectangles; the width watcher keeps height equal to
            // width for other shapes.
            heightHolder.setVisibility(item.getShape() == TableShape.RECTANGLE.getValue() ? View.VISIBLE : View.GONE);

            // add listeners last after everything is calculated
            addTextWatchers();

        } else {

            this.selectedItem = null;
            this.selectedView = null;
            isScrollable = true;
            plannerView.requestDisallowInterceptTouchEvent(false);

            removeTextWatchers();

            etTableNumber.setText("");
            etMinParty.setText("");
            etMaxParty.setText("");
            etWidth.setText("");
            etHeight.setText("");
            etNote.setText("");

            // The view leaves the properties section only if it was showing, so someone browsing
            // the types stays there.
            if (propsHolder.isExpanded()) {
                propsHolder.collapse();
                tablesHolder.expand();
                typesHolder.collapse();
            }

            addTextWatchers();
        }

    }

    /**
     * Steps scaleFactor by 0.10 within 0.3 to 3.0 and rounds it to two decimals. If the value
     * changed, it saves the new scale for the area and re-renders.
     */
    private void zoomPlannerView(boolean zoomIn) {

        float newScale;

        if (zoomIn) {
            newScale = Math.min(scaleFactor + 0.10f, 3.0f);
        } else {
            newScale = Math.max(scaleFactor - 0.10f, 0.3f);
        }

        // Rounding stops float drift from building up over many steps. For example, 1.0f + 0.10f
        // is about 1.1000000238 and is stored as 1.1.
        newScale = BigDecimal.valueOf(newScale).setScale(2, RoundingMode.HALF_UP).floatValue();

        // At a limit the clamp returns the current value, so nothing is saved or redrawn. For
        // example, 0.3 minus 0.1 clamps back to 0.3.
        if (newScale != scaleFactor) {
            scaleFactor = newScale;
            preferences.edit().putFloat("SCALE_FACTOR_AREA_" + this.selectedArea.getId(), scaleFactor).apply();

            renderPlannerView();
        }

    }

    /**
     * Reapplies scaleFactor to every TableView: it redraws the view, snaps it while the grid is
     * visible, then places it at its stored unscaled position times the scale. For example, x 80
     * at scale 1.2 gives 96 pixels.
     */
    private void renderPlannerView() {

        for (int i = 0; i < plannerView.getChildCount(); i++) {
            View child = plannerView.getChildAt(i);

            if (child instanceof TableView) {

                TableView view = (TableView) child;
                view.scaleFactor = scaleFactor;

                int width = view.getItem().getWidth();
                int height = view.getItem().getHeight();
                // These are read before updateTable and snapToGrid run, so placement uses the
                // item's coordinates as they were on entry.
                int x = view.getItem().getX();
                int y = view.getItem().getY();

                view.updateTable();

                // snap to grid based on size and pos
                if (plannerView.isGridVisible()) {
                    plannerView.snapToGrid(view);
                }


                view.setX(x * scaleFactor);
                view.setY(y * scaleFactor);

                view.requestLayout();
                view.invalidate();
            }

        }
        // Asks the canvas to measure again after its children changed.
        plannerView.requestLayout();
    }

    /**
     * Builds one watcher for each editable input. Each watcher acts only while a table is
     * selected. The numeric watchers ignore blank text and text that fails to parse, so clearing a
     * field keeps the last value. A changed value is written to the selected item and its table
     * and to the view's item and that item's table, and then planChanged is set.
     */
    private void initTextWatchers() {

        minPartyTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (selectedItem != null && selectedView != null) {

                    if (StringUtils.isNotBlank(s)) {
                        try {

                            int minParty = Integer.parseInt(s.toString());

                            // Only a different value counts as an edit, so retyping the same
                            // number leaves planChanged alone.
                            if (minParty != selectedItem.getMinParty()) {
                                selectedItem.setMinParty(minParty);
                                selectedItem.getTable().setMinParty(minParty);

                                if (selectedView != null && selectedView.getItem() != null) {

                                    selectedView.getItem().setMinParty(minParty);
                                    selectedView.getItem().getTable().setMinParty(minParty);

                                    planChanged = true;
                                    btnSave.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                }
                            }

                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        maxPartyTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (selectedItem != null && selectedView != null) {

                    if (StringUtils.isNotBlank(s)) {
                        try {

                            int maxParty = Integer.parseInt(s.toString());

                            if (maxParty != selectedItem.getMaxParty()) {
                                selectedItem.setMaxParty(maxParty);
                                selectedItem.getTable().setMaxParty(maxParty);

                                if (selectedView != null && selectedView.getItem() != null) {

                                    selectedView.getItem().setMaxParty(maxParty);
                                    selectedView.getItem().getTable().setMaxParty(maxParty);
                                    // After a max party change, the view is redrawn.
                                    selectedView.updateTable();

                                    planChanged = true;
                                    btnSave.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                }
                            }

                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        widthTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (selectedItem != null && selectedView != null) {

                    if (StringUtils.isNotBlank(s)) {
                        try {

                            int value = Integer.parseInt(s.toString());

                            if (value != selectedItem.getWidth()) {

                                selectedItem.setWidth(value);
                                selectedItem.getTable().setWidth(value);

                                if (selectedView != null && selectedView.getItem() != null) {

                                    selectedView.getItem().setWidth(value);
                                    selectedView.getItem().getTable().setWidth(value);

                                    // Non-rectangular tables stay square: entering width 90 on a
                                    // round table also sets height 90.
                                    if (selectedView.getItem().getShape() != TableShape.RECTANGLE.getValue()) {
                                        selectedItem.setHeight(value);
                                        selectedView.getItem().setHeight(value);
                                        selectedView.getItem().getTable().setHeight(value);
                                    }

                                    selectedView.updateTable();

                                    planChanged = true;
                                    btnSave.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                }
                            }

                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        heightTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (selectedItem != null && selectedView != null) {

                    if (StringUtils.isNotBlank(s)) {
                        try {

                            int value = Integer.parseInt(s.toString());

                            if (value != selectedItem.getHeight()) {
                                selectedItem.setHeight(value);
                                selectedItem.getTable().setHeight(value);

                                if (selectedView != null && selectedView.getItem() != null) {

                                    selectedView.getItem().setHeight(value);
                                    selectedView.getItem().getTable().setHeight(value);
                                    selectedView.updateTable();

                                    planChanged = true;
                                    btnSave.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                }
                            }

                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        noteTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (selectedItem != null && selectedView != null) {

                    // The old note is trimmed and the new text is not, so adding trailing spaces
                    // counts as a change. The selected item's table receives the new text even
                    // when the text is unchanged.
                    String oldValue = StringUtils.trimToEmpty(selectedItem.getTable().getNote());

                    selectedItem.getTable().setNote(s.toString());

                    if (selectedView != null && selectedView.getItem() != null) {

                        if (!oldValue.equals(s.toString())) {
                            selectedView.getItem().getTable().setNote(s.toString());

                            planChanged = true;
                            btnSave.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Adding the same instance twice would run it twice per change; in selectTable every call here
     * follows removeTextWatchers.
     */
    private void addTextWatchers() {
        etMinParty.addTextChangedListener(minPartyTextWatcher);
        etMaxParty.addTextChangedListener(maxPartyTextWatcher);
        etWidth.addTextChangedListener(widthTextWatcher);
        etHeight.addTextChangedListener(heightTextWatcher);
        etNote.addTextChangedListener(noteTextWatcher);
    }

    private void removeTextWatchers() {
        etMinParty.removeTextChangedListener(minPartyTextWatcher);
        etMaxParty.removeTextChangedListener(maxPartyTextWatcher);
        etWidth.removeTextChangedListener(widthTextWatcher);
        etHeight.removeTextChangedListener(heightTextWatcher);
        etNote.removeTextChangedListener(noteTextWatcher);
    }

    /**
     * Applies a theme: the icon offers the other mode, and the canvas background and dark-mode
     * flag follow the argument. Storing the choice is left to the toggle listener.
     */
    private void updateThemeIcon(boolean isDarkMode) {
        if (isDarkMode) {

            btnThemeToggle.setImageResource(R.drawable.ic_sun); //  icon for switching to light mode
            plannerView.setBackgroundColor(Color.parseColor("#313A49"));
            plannerView.setDarkMode(true);

        } else {

            btnThemeToggle.setImageResource(R.drawable.ic_moon); //  icon for switching to dark mode
            plannerView.setBackgroundColor(Color.parseColor("#F5F7FA"));
            plannerView.setDarkMode(false);
        }

        plannerView.requestLayout();
    }

    /**
     * Shows an error popup that closes itself after 2000 ms unless it was dismissed first. The
     * timer is cancelled after it fires so its thread ends.
     */
    private void showError(String text) {

        final SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(R.string.error_generic)
                .setContentText(text)
                .setConfirmText("OK")
                .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);

        dialog.show();

        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismissWithAnimation();
                    }
                } catch (Exception exIgnored) {
                }
                t.cancel();
            }
        }, 2000);
    }

    /**
     * Shows a success popup with the same 2000 ms self-dismissal as showError.
     */
    private void showSuccess(String text) {
        final SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(text)
                .setConfirmText("OK")
                .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.light_blue_500))
                .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation);

        dialog.show();

        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismissWithAnimation();
                    }
                } catch (Exception exIgnored) {
                }
                t.cancel();
            }
        }, 2000);
    }

    /**
     * Orders tables by ascending number, so 12, 3 and 7 sort as 3, 7, 12; tables with equal
     * numbers compare as 0.
     */
    private class TableComparator implements Comparator<Table> {

        @Override
        public int compare(Table lhs, Table rhs) {

            if (lhs.getNumber() == rhs.getNumber()) {
                return 0;
            }

            if (lhs.getNumber() > rhs.getNumber()) {
                return 1;
            }

            return -1;
        }
    }

    /**
     * Holds an area's id and name; toString returns the name, which is the text a list widget
     * displays for it.
     */
    public static class AreaItem {
        int id;
        String name;

        @Override
        public String toString() {
            return name;
        }
    }
}

package no.obsavik.mobile.pos.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.News;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenuAdapter;
import no.obsavik.mobile.pos.ui.dialog.ProductNotFoundDialog;

/**
 * The sale page: the shop's quick-launch menu, whose cells sell products or open sub-grids, and
 * the field where barcodes are scanned or typed.
 */
public class QuickLaunchFragment extends Fragment implements QuickLaunchMenuAdapter.OnCellClickListener {

    private EditText inputField;
    private RecyclerView grid;
    private Button backButton;
    private TextView newsNotification;
    private QuickLaunchMenuAdapter adapter;
    private QuickLaunchMenuBase menu;
    /**
     * Sub-grid cells opened so far, newest on top; the top cell's child grid is the one shown.
     * Empty means the menu's own root grid is shown.
     */
    private final Deque<QuickLaunchMenuCell> parentCells = new ArrayDeque<>();
    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file is named after Class.toString(), so renaming or moving this class
        // starts with no saved menu.
        settings = getActivity().getSharedPreferences(QuickLaunchFragment.class.toString(), Context.MODE_PRIVATE);
        adapter = new QuickLaunchMenuAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_launch_fragment, container, false);
        inputField = view.findViewById(R.id.input_field);
        grid = view.findViewById(R.id.qlm_grid);
        backButton = view.findViewById(R.id.button_back);
        newsNotification = view.findViewById(R.id.news_notification);
        // This four-column layout only lasts until showGrid sets the column count of the grid
        // being shown.
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        grid.setAdapter(adapter);
        backButton.setOnClickListener(v -> openParentGrid());
        view.findViewById(R.id.button_enter).setOnClickListener(v -> doEnterClick());
        inputField.setOnEditorActionListener((v, actionId, event) -> {
            // Only the key release counts, so one hardware Enter press sells once, not on both key
            // down and key up.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                doEnterClick();
                return true;
            }
            return false;
        });
        loadMenu();
        refreshNewsNotification();
        return view;
    }

    /**
     * The menu saved last time (QLM_MENU), or the shop's first menu.
     */
    private void loadMenu() {
        List<QuickLaunchMenuBase> menus = DbAPI.getQuickLaunchMenus();
        // Gives 0 when nothing is saved. If no menu has that id, the first menu is used instead.
        long saved = settings.getLong("QLM_MENU", 0);
        QuickLaunchMenuBase chosen = null;
        // The loop does not stop at the first match, so with repeated ids the last matching menu
        // wins.
        for (QuickLaunchMenuBase m : menus) {
            if (m.getId() == saved) {
                chosen = m;
            }
        }
        if (chosen == null && !menus.isEmpty()) {
            chosen = menus.get(0);
        }
        // With no menus at all, nothing is shown and menu stays null.
        if (chosen != null) {
            setMenu(chosen);
        }
    }

    public void setMenu(QuickLaunchMenuBase menu) {
        this.menu = menu;
        // The choice is saved before anything is shown. The stack is cleared because its cells
        // belong to the previous menu's grids.
        settings.edit().putLong("QLM_MENU", menu.getId()).apply();
        parentCells.clear();
        showGrid(menu.getMenuGridId(), null);
    }

    private void showGrid(long gridId, QuickLaunchMenuCell parent) {
        QuickLaunchMenuGrid menuGrid = DbAPI.getQuickLaunchGrid(gridId);
        // An unknown grid id leaves the current grid and back button as they are.
        if (menuGrid == null) {
            return;
        }
        // The views are null until onCreateView runs, but the adapter still takes the grid.
        // GridLayoutManager rejects a span count below 1, hence the minimum.
        if (grid != null) {
            grid.setLayoutManager(new GridLayoutManager(getActivity(), Math.max(1, menuGrid.getSizeX())));
        }
        adapter.setGrid(menuGrid, parent);
        if (backButton != null) {
            backButton.setVisibility(parent == null ? View.GONE : View.VISIBLE);
        }
    }

    private void openParentGrid() {
        if (parentCells.isEmpty()) {
            return;
        }
        // Drops the cell of the grid being left. The one below it is now the parent, or null when
        // returning to the root grid.
        parentCells.pop();
        QuickLaunchMenuCell parent = parentCells.peek();
        showGrid(parent != null ? parent.getChildGridId() : menu.getMenuGridId(), parent);
    }

    @Override
    public void onCellClick(QuickLaunchMenuCell cell) {
        // A positive child grid id makes the cell open a sub-grid instead of selling.
        if (cell.getChildGridId() > 0) {
            parentCells.push(cell);
            showGrid(cell.getChildGridId(), cell);
            return;
        }
        // Looks up the product id first and falls back to the cell's barcode. A cell with neither
        // shows the not-found dialog.
        Product product = !TextUtils.isEmpty(cell.getProductId()) ? DbAPI.getProduct(cell.getProductId()) : null;
        if (product == null && !TextUtils.isEmpty(cell.getBarcode())) {
            product = DbAPI.getProductByBarcode(cell.getBarcode());
        }
        if (product == null) {
            ProductNotFoundDialog.show(getFragmentManager());
            return;
        }
        // A price set on the cell replaces the product's price before the product goes to the
        // cart.
        if (cell.getPrice() != null) {
            product.setPrice(cell.getPrice());
        }
        MainActivity.getInstance().getCartFragment().addProduct(product, false);
        // An empty image is passed as null.
        MainActivity.getInstance().updateLastAddedProduct(cell.getText(), TextUtils.isEmpty(cell.getImage()) ? null : cell.getImage());
    }

    @Override
    public void onCellLongClick(QuickLaunchMenuCell cell) {
        // Only cells with a product id show details; barcode-only cells do nothing on a long
        // click.
        if (!TextUtils.isEmpty(cell.getProductId())) {
            Product product = DbAPI.getProduct(cell.getProductId());
            if (product != null) {
                no.obsavik.mobile.pos.ui.dialog.ProductViewDialog.show(getFragmentManager(), product);
            }
        }
    }

    @Override
    public void onTogglePage(boolean isLeft) {
        if (isLeft) {
            MainActivity.getInstance().onClickSwitchPagePrev();
        } else {
            MainActivity.getInstance().onClickSwitchPageNext();
        }
    }

    /**
     * A scanned or typed barcode sells its product.
     */
    public void doEnterClick() {
        // Whitespace-only input is ignored. The field is cleared before the lookup, so it is empty
        // for the next scan even when no product matches.
        String code = inputField.getText().toString().trim();
        if (code.isEmpty()) {
            return;
        }
        inputField.setText("");
        Product product = DbAPI.getProductByBarcode(code);
        if (product == null) {
            ProductNotFoundDialog.show(getFragmentManager());
            return;
        }
        MainActivity.getInstance().getCartFragment().addProduct(product, false);
    }

    public void focusOnInputField() {
        if (inputField != null) {
            inputField.requestFocus();
        }
    }

    /**
     * The number of news the logged-in user has not read yet.
     */
    public void refreshNewsNotification() {
        if (newsNotification == null) {
            return;
        }
        int unread = 0;
        // Without a logged-in account nothing counts as unread, so the badge stays hidden.
        String login = AccountManager.INSTANCE.getAccount() != null ? AccountManager.INSTANCE.getAccount().getLogin() : null;
        for (News news : MainActivity.getInstance().getNews()) {
            // A news item is unread when getNewsId returns null for its id and this login.
            if (login != null && DbAPI.getNewsId(news.getId(), login) == null) {
                unread++;
            }
        }
        // At zero the badge is hidden, but its text is still set to "0".
        newsNotification.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        newsNotification.setText(String.valueOf(unread));
    }
}

package no.obsavik.mobile.pos.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.fragment.utils.CartButtonViewBinder;

/**
 * A row of cart action buttons that slides sideways; the binder gives each its icon, title and
 * enabled state and runs its action.
 */
public class SlidingButtonsPanel extends HorizontalScrollView {

    /**
     * The one child a HorizontalScrollView allows; all buttons go in this row.
     */
    private final LinearLayout row;
    /**
     * actions and buttons are index-aligned: actions.get(i) belongs to buttons.get(i), and refresh
     * relies on that.
     */
    private final List<Integer> actions = new ArrayList<>();
    private final List<View> buttons = new ArrayList<>();
    private CartButtonViewBinder binder;

    public SlidingButtonsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setButtons(List<Integer> menuActions, CartButtonViewBinder binder) {
        this.binder = binder;
        actions.clear();
        // Copied, so later changes to the caller's list do not reach the panel.
        actions.addAll(menuActions);
        buttons.clear();
        // Old buttons go before the new ones are inflated, so calling again replaces the row
        // rather than appending.
        row.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final int action : actions) {
            View button = inflater.inflate(R.layout.cart_menu_button, row, false);
            // Each lambda captures its own action value, so every button reports the action it was
            // built for.
            button.setOnClickListener(v -> binder.onMenuAction(action));
            button.setOnLongClickListener(v -> {
                binder.onMenuLongClickAction(action);
                // True consumes the long press, so a normal click does not follow it.
                return true;
            });
            row.addView(button);
            buttons.add(button);
        }
        refresh();
    }

    public void refresh() {
        // Nothing to bind before the first setButtons call.
        if (binder == null) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            View button = buttons.get(i);
            binder.bind(actions.get(i), button, (ImageView) button.findViewById(R.id.image), (TextView) button.findViewById(R.id.text));
        }
    }

    /**
     * The panel's own list, the one refresh walks; changing it breaks the pairing with actions.
     */
    public List<View> getButtons() {
        return buttons;
    }
}

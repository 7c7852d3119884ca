package no.obsavik.mobile.pos.ui.breadcrumbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.ui.breadcrumbs.model.PathItem;
import no.obsavik.mobile.pos.ui.breadcrumbs.model.PathItemStyle;

/**
 * A back button followed by the path's steps; clicking a step goes back to it and drops the
 * steps after it.
 */
public class BreadcrumbsView extends LinearLayout {

    private final List<PathItem> pathItems = new ArrayList<>();
    private PathItemStyle pathItemStyle = new PathItemStyle();
    private OnClickListenerBreadcrumbs listener;
    private int backButtonBackgroundColor;
    private int backButtonIconRes;
    private LinearLayout itemsHolder;

    public BreadcrumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setPathItemStyle(PathItemStyle pathItemStyle) {
        this.pathItemStyle = pathItemStyle;
    }

    public void setBackButtonBackgroundColor(int color) {
        this.backButtonBackgroundColor = color;
    }

    public void setBackButtonIconRes(int iconRes) {
        this.backButtonIconRes = iconRes;
    }

    public void setOnClickListenerBreadcrumbs(OnClickListenerBreadcrumbs listener) {
        this.listener = listener;
    }

    /**
     * Builds the back button and the scrolling step holder. Steps show only after this has run,
     * since render does nothing until itemsHolder exists; calling it again rebuilds everything.
     */
    public void initView() {
        removeAllViews();
        ImageButton back = new ImageButton(getContext());
        back.setBackgroundColor(backButtonBackgroundColor);
        // Zero means no icon was set, so the button keeps no image.
        if (backButtonIconRes != 0) {
            back.setImageResource(backButtonIconRes);
        }
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        itemsHolder = new LinearLayout(getContext());
        itemsHolder.setOrientation(HORIZONTAL);
        scroll.addView(itemsHolder);
        // Width 0 with weight 1 gives the steps all the space left after the back button.
        addView(scroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        render();
    }

    /**
     * Returns the live list; changing it directly is not drawn until addToPath, clear or a step
     * click renders again.
     */
    public List<PathItem> getPathItems() {
        return pathItems;
    }

    public void addToPath(PathItem pathItem) {
        pathItems.add(pathItem);
        render();
    }

    public void clear() {
        pathItems.clear();
        render();
    }

    /**
     * Rebuilds every step view from pathItems; the last step is drawn with the active colours.
     */
    private void render() {
        if (itemsHolder == null) {
            return;
        }
        itemsHolder.removeAllViews();
        for (int i = 0; i < pathItems.size(); i++) {
            final int position = i;
            final PathItem item = pathItems.get(i);
            boolean active = i == pathItems.size() - 1;
            TextView step = new TextView(getContext());
            step.setText(item.getTitle());
            step.setGravity(Gravity.CENTER_VERTICAL);
            // Padding is in pixels, not dp.
            step.setPadding(16, 0, 16, 0);
            step.setBackgroundColor(active ? pathItemStyle.getActivePathItemBackgroundColor() : pathItemStyle.getPathItemBackgroundColor());
            step.setTextColor(active ? pathItemStyle.getActivePathItemTextColor() : pathItemStyle.getPathItemTextColor());
            step.setOnClickListener(v -> {
                // Drops the steps after the clicked one before the listener runs, so it sees the
                // trimmed path; clicking the last step removes nothing.
                while (pathItems.size() > position + 1) {
                    pathItems.remove(pathItems.size() - 1);
                }
                render();
                if (listener != null) {
                    listener.onPathItemClick(position, item);
                }
            });
            step.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onPathItemLongClick(position, item);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
            itemsHolder.addView(step, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }
}

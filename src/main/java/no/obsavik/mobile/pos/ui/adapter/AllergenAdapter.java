/*
 * Shows each allergen as a tile with an icon and a localised label, and lets the user toggle which
 * allergens are selected. The selection lives in selectedAllergens and is exposed through a Lombok
 * getter. It starts from the allergens MainActivity currently holds. Each tap adds the allergen to
 * the set or removes it, then triggers notifyDataSetChanged, which redraws the tile backgrounds.
 * Icons and labels are chosen by switch statements over the Allergen constants.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Allergen;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class AllergenAdapter extends ArrayAdapter<Allergen> {

    /**
     * A set copy of the constructor list, so duplicate entries collapse into one.
     */
    private final Set<Allergen> allergens = new HashSet<>();

    /**
     * The getter hands out this live set, so a caller reading it after the user has tapped tiles
     * sees the current selection.
     */
    @Getter
    private Set<Allergen> selectedAllergens = new HashSet<>();
    private Dialog parentDialog = null;

    public AllergenAdapter(Context context, List<Allergen> list) {
        // A layout id of 0 is passed because getView inflates its own cart_menu_button layout.
        super(context, 0, list);

        this.allergens.addAll(list);
        // MainActivity.getInstance() must be non-null here. The selection is copied into a new
        // set, so toggling tiles later does not change the activity's own collection.
        this.selectedAllergens.addAll(MainActivity.getInstance().getAllergens());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Views are looked up only on inflation; a recycled tile reuses the holder stored in its
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cart_menu_button, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.image = convertView.findViewById(R.id.image);
            viewHolder.text = convertView.findViewById(R.id.text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Allergen item = getItem(position);

        viewHolder.image.setImageResource(getImage(item));
        viewHolder.text.setText(getLabel(item));

        // The background is set on every bind because recycled tiles may carry the previous item's
        // highlight.
        if (selectedAllergens.contains(item)) {
            convertView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.light_orange_edit_panel_borders));
        } else {
            convertView.setBackground(ContextCompat.getDrawable(MainActivity.getInstance(), R.drawable.edit_panel_borders));
        }

        // For example, if MILK is selected, a tap removes it and the tile redraws with
        // edit_panel_borders; a second tap adds it back with the light orange border.
        convertView.setOnClickListener(view -> {
            if (selectedAllergens.contains(item)) {
                selectedAllergens.remove(item);
            } else {
                selectedAllergens.add(item);
            }

            // Rebinding every visible tile is what updates the background of the tapped one.
            notifyDataSetChanged();
        });

        return convertView;
    }

    /**
     * Any constant not listed falls through to the transparent drawable, so the tile has no
     * visible icon.
     */
    private int getImage(Allergen allergen) {
        switch (allergen) {
            case GLUTEN:
                return R.drawable.ic_allergen_gluten;
            case EGGS:
                return R.drawable.ic_allergen_eggs;
            case FISH:
                return R.drawable.ic_allergen_fish;
            case CRUSTACEANS:
                return R.drawable.ic_allergen_crab;
            case PEANUT:
                return R.drawable.ic_allergen_peanut;
            case SOY:
                return R.drawable.ic_allergen_soy;
            case CELERY:
                return R.drawable.ic_allergen_celery;
            case MILK:
                return R.drawable.ic_allergen_milk;
            case NUTS:
                return R.drawable.ic_allergen_nut;
            case MUSTARD:
                return R.drawable.ic_allergen_mustard;
            case SESAME:
                return R.drawable.ic_allergen_sesame;
            case SULPHUR:
                return R.drawable.ic_allergen_sulphur;
            case LUPIN:
                return R.drawable.ic_allergen_lupins;
            case MOLLUSCS:
                return R.drawable.ic_allergen_mollusk;
        }

        return R.drawable.bg_transparent;
    }

    /**
     * Labels come from the activity's string resources, so they follow its locale; any unlisted
     * constant shows "-".
     */
    private String getLabel(Allergen allergen) {
        switch (allergen) {
            case GLUTEN:
                return MainActivity.getInstance().getString(R.string.gluten);
            case EGGS:
                return MainActivity.getInstance().getString(R.string.eggs);
            case FISH:
                return MainActivity.getInstance().getString(R.string.fish);
            case CRUSTACEANS:
                return MainActivity.getInstance().getString(R.string.crustaceans);
            case PEANUT:
                return MainActivity.getInstance().getString(R.string.peanut);
            case SOY:
                return MainActivity.getInstance().getString(R.string.soy);
            case CELERY:
                return MainActivity.getInstance().getString(R.string.celery);
            case MILK:
                return MainActivity.getInstance().getString(R.string.milk);
            case NUTS:
                return MainActivity.getInstance().getString(R.string.nuts);
            case MUSTARD:
                return MainActivity.getInstance().getString(R.string.mustard);
            case SESAME:
                return MainActivity.getInstance().getString(R.string.sesame);
            case SULPHUR:
                return MainActivity.getInstance().getString(R.string.sulphur);
            case LUPIN:
                return MainActivity.getInstance().getString(R.string.lupin);
            case MOLLUSCS:
                return MainActivity.getInstance().getString(R.string.molluscs);
        }

        return "-";
    }

    /**
     * Holds a tile's icon and label views so they are found once per inflated view.
     */
    private class ViewHolder {
        private ImageView image;
        private TextView text;
    }
}

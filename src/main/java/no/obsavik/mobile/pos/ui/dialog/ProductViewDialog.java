/*
 * Shows one product's details in a dialog fragment. show adds the fragment under a fixed tag
 * unless one is already added. onCreateDialog inflates the layout, binds its views and wires
 * Close. onStart, which needs those views, dismisses a dialog without a product, sizes the window
 * on non-normal screens and fills the fields through updateUI. Text comes from the product and the
 * export switch's visibility from the server mode, while the category name and the allergens come
 * from DbAPI; the allergens become bordered icons through getAllergenImage and addAllergenIcons.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Allergen;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.ProductCategory;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog that shows the details of a product, with a single Close button.
 */
public class ProductViewDialog extends DialogFragment {

    /**
     * Checked for null in onStart before updateUI reads it, so updateUI can assume it is set.
     */
    private Product product;

    /**
     * Package-private so the injector in the same package can assign them; all null until
     * ButterKnife.inject runs in onCreateDialog.
     */
    AppBarLayout barLayout;
    Toolbar toolbar;
    LinearLayout formHolder;
    SwitchCompat checkExport;
    EditText etName;
    EditText etDescription;
    EditText etCategory;
    EditText etNetprice;
    EditText etRetail;
    EditText etVat;
    SwitchCompat checkUseAlternative;
    View alternativeSection;
    EditText etAlternativeRetail;
    EditText etAlternativeVat;
    View allergenSection;
    LinearLayout allergenIconHolder;
    TextInputLayout lName;
    TextInputLayout lDescription;
    TextInputLayout lCategory;
    TextInputLayout lNetprice;
    TextInputLayout lRetail;
    TextInputLayout lVat;
    TextInputLayout lAlternativeRetail;
    TextInputLayout lAlternativeVat;
    Button btnClose;

    /**
     * Takes the product through the constructor rather than a Bundle. A fragment recreated by the
     * system after a configuration change has a null product and is dismissed in onStart.
     */
    public ProductViewDialog() {
    }

    public ProductViewDialog(Product product) {
        this.product = product;
    }

    /**
     * An already added fragment under the tag is returned with its own product, so a second call
     * with another product still shows the first. Otherwise the new instance is returned right
     * after commit, which only schedules the transaction, so its views are not bound yet. If
     * anything throws, the trace is printed and the result is null or the instance whose commit
     * failed.
     */
    public static ProductViewDialog show(FragmentManager fm, Product product) {
        ProductViewDialog pFragment = null;
        try {
            Fragment prev = fm.findFragmentByTag("ProductViewDialog");
            if (prev != null && prev.isAdded()) {
                return (ProductViewDialog) prev;
            }
            FragmentTransaction ft = fm.beginTransaction();
            pFragment = new ProductViewDialog(product);
            ft.add(pFragment, "ProductViewDialog");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.product_view_dialog, null);
        // Binding must come before the next lines, because btnClose is null until inject assigns
        // it.
        ButterKnife.inject(this, view);
        builder.setView(view);
        btnClose.setOnClickListener(v -> dismiss());
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning right after dismiss keeps updateUI from dereferencing the null product.
        if (product == null) {
            dismiss();
            return;
        }
        // On non-normal screens the window width becomes 80% of the display width, truncated to
        // int: a 1200 px display gives 960 px, while the height wraps the content. A failure here
        // only prints the trace, and the fields are still filled.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                int padding = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                getDialog().getWindow().setLayout(padding, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateUI();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void updateUI() {
        toolbar.setTitle(product.getId() + " - " + product.getName());

        // A null export flag shows as unchecked, since only Boolean.TRUE matches.
        checkExport.setChecked(Boolean.TRUE.equals(product.getExportToWebshop()));
        // The switch is hidden when the server reports local use and shown otherwise.
        boolean sync = !Server.getInstance().useLocalServer();
        checkExport.setVisibility(sync ? View.VISIBLE : View.GONE);

        // trimToEmpty turns a null name or description into an empty field instead of the text
        // null.
        etName.setText(StringUtils.trimToEmpty(product.getName()));
        etDescription.setText(StringUtils.trimToEmpty(product.getDescription()));
        etNetprice.setText(printDecimal(product.getNetPrice()));
        etRetail.setText(printDecimal(product.getPrice()));
        etVat.setText(Decimal.make(product.getVat()).toString());

        checkUseAlternative.setChecked(product.isUseAlternative());
        // The listener is attached after setChecked, so setting the initial state does not call
        // it; the next line sets the starting visibility itself.
        checkUseAlternative.setOnCheckedChangeListener((cb, isChecked) ->
            alternativeSection.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        alternativeSection.setVisibility(product.isUseAlternative() ? View.VISIBLE : View.GONE);

        etAlternativeRetail.setText(printDecimal(product.getAlternativePrice()));
        etAlternativeVat.setText(Decimal.make(product.getAlternativeVat()).toString());

        // The loop does not stop at a match, so the last category whose id1 equals the product's
        // trimmed category id wins; with no match cat stays null and the field ends up empty.
        List<ProductCategory> categories1 = DbAPI.getCategories1();
        String cat = null;
        for (int i = 0; i < categories1.size(); i++) {
            ProductCategory productCategory = categories1.get(i);
            if (StringUtils.trimToEmpty(product.getCategoryId1()).equals(productCategory.getId1())) {
                cat = productCategory.getName();
            }
        }
        etCategory.setText(StringUtils.trimToEmpty(cat));

        // Allergens are only shown when the RESTAURANT parameter is set.
        allergenSection.setVisibility(View.GONE);
        if (DbAPI.Parameters.getBoolean("RESTAURANT", false)) {
            List<Allergen> allergens = DbAPI.getProductAllergens(product.getId());
            // An empty list leaves the section hidden as set above.
            if (!allergens.isEmpty()) {
                allergenSection.setVisibility(View.VISIBLE);
                List<Integer> imageResIds = new ArrayList<>();
                for (Allergen a : allergens) imageResIds.add(getAllergenImage(a));
                addAllergenIcons(imageResIds, allergenIconHolder, MainActivity.getInstance());
            }
        }
    }

    /**
     * Sizes are converted from dp using the display density and truncated. At density 2.0 each
     * icon is 64 px square with 8 px left and right margins, so neighbours sit 16 px apart. Icons
     * are appended after any children the layout already has, and an empty list adds nothing.
     */
    public void addAllergenIcons(List<Integer> imageResIds, LinearLayout layout, Context context) {
        int sizeDp = 32;
        int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, context.getResources().getDisplayMetrics());
        int marginDp = 4;
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, context.getResources().getDisplayMetrics());
        for (int resId : imageResIds) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizePx, sizePx);
            params.setMargins(marginPx, 0, marginPx, 0);
            imageView.setLayoutParams(params);
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackground(createBlackBorderDrawable());
            layout.addView(imageView);
        }
    }

    /**
     * Stroke width and corner radius are raw pixels, not dp, so the 2 px border looks thinner on
     * denser screens.
     */
    private Drawable createBlackBorderDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.TRANSPARENT);
        gd.setStroke(2, Color.BLACK);
        gd.setCornerRadius(6f);
        return gd;
    }

    /**
     * Any constant without a case maps to the transparent drawable; a null allergen throws
     * NullPointerException at the switch.
     */
    private int getAllergenImage(Allergen allergen) {
        switch (allergen) {
            case GLUTEN:     return R.drawable.ic_allergen_gluten;
            case EGGS:       return R.drawable.ic_allergen_eggs;
            case FISH:       return R.drawable.ic_allergen_fish;
            case CRUSTACEANS:return R.drawable.ic_allergen_crab;
            case PEANUT:     return R.drawable.ic_allergen_peanut;
            case SOY:        return R.drawable.ic_allergen_soy;
            case CELERY:     return R.drawable.ic_allergen_celery;
            case MILK:       return R.drawable.ic_allergen_milk;
            case NUTS:       return R.drawable.ic_allergen_nut;
            case MUSTARD:    return R.drawable.ic_allergen_mustard;
            case SESAME:     return R.drawable.ic_allergen_sesame;
            case SULPHUR:    return R.drawable.ic_allergen_sulphur;
            case LUPIN:      return R.drawable.ic_allergen_lupins;
            case MOLLUSCS:   return R.drawable.ic_allergen_mollusk;
            default:         return R.drawable.bg_transparent;
        }
    }

    /**
     * A missing price shows as 0.0 rather than an empty field.
     */
    private String printDecimal(Decimal d) {
        return d != null ? d.toString() : "0.0";
    }
}

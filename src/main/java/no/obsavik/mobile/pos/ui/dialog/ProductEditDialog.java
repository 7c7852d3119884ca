/*
 * Shows a dialog for creating or editing a Product. The form is filled from the product on the
 * first start, net price, retail price and VAT are kept consistent while the user types, and Save
 * validates the form, copies it back into the product and sends it to the server. show adds the
 * fragment under a fixed tag, onCreateDialog inflates and binds the views, and onStart calls
 * updateUI once. updateUI wires the text and focus listeners that feed recalculateValues, and the
 * shared flag isProgrammaticChange keeps that method's own edits from triggering the listeners
 * again. doSave runs the network call on an I/O thread and handles the result on the main thread.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.ProductCategory;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.util.WebViewHelper;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductEditDialog extends DialogFragment {

    AppBarLayout barLayout;
    Toolbar toolbar;

    LinearLayout formHolder;

    SwitchCompat checkExport;
    EditText etName;
    EditText etDescription;
    SmartMaterialSpinner sCategory1;

    EditText etNetprice;
    EditText etRetail;
    EditText etVat;
    SwitchCompat checkUseAlternative;
    View alternativeSection;
    EditText etAlternativeRetail;
    EditText etAlternativeVat;

    TextInputLayout lName;
    TextInputLayout lDescription;
    TextInputLayout lNetprice;
    TextInputLayout lRetail;
    TextInputLayout lVat;
    TextInputLayout lAlternativeRetail;
    TextInputLayout lAlternativeVat;

    Button btnCancel;
    Button btnAdvanced;
    Button btnSave;

    /**
     * Runs the delayed recalculation on the main thread, where the views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The view that had focus at the user's last edit. It tells recalculateValues which price to
     * derive from the others.
     */
    View lastChangedView = null;
    /**
     * True while recalculateValues writes into the price fields. The text watcher and focus
     * listener then ignore those writes instead of scheduling another recalculation.
     */
    boolean isProgrammaticChange = false;
    /**
     * Assigned only in updateUI and never cleared, so onStart also uses it to tell whether the
     * form has already been filled.
     */
    Runnable recalculateRunnable;

    /**
     * Null only when the no-argument constructor was used; onStart then dismisses the dialog
     * before anything reads the product.
     */
    private Product product;

    /**
     * Used when the system recreates the fragment; product is then null and the dialog is
     * dismissed in onStart.
     */
    public ProductEditDialog() {
    }

    public ProductEditDialog(Product product) {
        this.product = product;
    }

    /**
     * Returns the dialog already added under the tag "ProductEditDialog" if there is one, and then
     * the product argument is ignored. Otherwise it adds and commits a new dialog for the product.
     * An exception is printed, and the method may then return null.
     */
    public static ProductEditDialog show(FragmentManager fm, Product product) {
        ProductEditDialog detailsDialog = null;
        try {
            Fragment previousDialog = fm.findFragmentByTag("ProductEditDialog");

            if (previousDialog != null && previousDialog.isAdded()) {
                detailsDialog = (ProductEditDialog) previousDialog;
            } else {
                FragmentTransaction ft = fm.beginTransaction();
                detailsDialog = new ProductEditDialog(product);
                ft.add(detailsDialog, "ProductEditDialog");
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return detailsDialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout is inflated without a parent because the builder's setView attaches it. The
        // views must be injected before the listeners below are set on them.
        View view = getActivity().getLayoutInflater().inflate(R.layout.product_edit_dialog, null);
        ButterKnife.inject(this, view);

        builder.setView(view);
        btnCancel.setOnClickListener(v -> dismiss());
        // Closes this dialog, then opens the web admin in a web view once a token arrives. The
        // product-creation page opens when the product has no id yet, otherwise the edit page for
        // its id. An authorization error is ignored.
        btnAdvanced.setOnClickListener(v -> {
            dismiss();

            WebViewHelper.authorize(new WebViewHelper.WebAuthorizationListener() {
                @Override
                public void onComplete(String token) {
                    String url;
                    // URL_KEY is added as a subdomain of Server.ecomUrl. The token and the admin
                    // page to open travel as query parameters of the login path.
                    String urlKey = DbAPI.Parameters.getString("URL_KEY");

                    if (StringUtils.isBlank(product.getId())) {
                        url = Utilities.addSubdomain(Server.ecomUrl, urlKey) +
                                String.format("/account/login?token=%s&redirectBackTo=/admin/products/new?showSideMenu=false", token);
                        WebViewHelper.openWebView("New Product", url, null);
                    } else {
                        url = Utilities.addSubdomain(Server.ecomUrl, urlKey) +
                                String.format("/account/login?token=%s&redirectBackTo=/admin/products/edit/%s?showSideMenu=false", token, product.getId());
                        WebViewHelper.openWebView("Edit Product", url, null);
                    }
                }

                @Override
                public void onError() {
                }
            });
        });
        btnSave.setOnClickListener(v -> doSave());

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A recreated fragment has no product to show, so it closes itself at once.
        if (product == null) {
            dismiss();
            return;
        }

        // On screens whose layout is not the normal size, the dialog is widened to 80% of the
        // screen width while its height still wraps the content. For example, 1200 px gives
        // (int)(1200 * 0.8) = 960 px.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                int t = getResources().getDisplayMetrics().widthPixels;
                int w = (int) (t * 0.8);
                getDialog().getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fields are filled and their listeners attached on the first start only, so what the
        // user typed stays when the app is left and returned to.
        if (recalculateRunnable == null) {
            updateUI();
        }
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private void updateUI() {
        // A product with a blank id is new. Its VAT and alternative VAT come from the
        // DEFAULT_ARTICLE_VAT and DEFAULT_ALTERNATIVE_ARTICLE_VAT parameters, falling back to 0.0
        // when a stored value is not a number.
        if (StringUtils.isBlank(product.getId())) {
            try { product.setVat(Double.parseDouble(DbAPI.Parameters.getString("DEFAULT_ARTICLE_VAT", "0.0"))); } catch (NumberFormatException e) { product.setVat(0.0);}
            try { product.setAlternativeVat(Double.parseDouble(DbAPI.Parameters.getString("DEFAULT_ALTERNATIVE_ARTICLE_VAT", "0.0"))); } catch (NumberFormatException e) { product.setAlternativeVat(0.0);}

            toolbar.setTitle("New Product");
        } else {
            toolbar.setTitle(product.getId() + " - " + product.getName());
        }

        checkExport.setChecked(Boolean.TRUE.equals(product.getExportToWebshop()));
        // The webshop export switch is hidden when a local server is used. Its checked state is
        // still set here and still saved by doSave.
        checkExport.setVisibility(Server.getInstance().useLocalServer() ? View.GONE : View.VISIBLE);

        etName.setText(StringUtils.trimToEmpty(product.getName()));
        etDescription.setText(StringUtils.trimToEmpty(product.getDescription()));

        etNetprice.setText(printDecimal(product.getNetPrice()));
        etRetail.setText(printDecimal(product.getPrice()));
        etVat.setText(Decimal.make(product.getVat()).toString());

        checkUseAlternative.setChecked(product.isUseAlternative());
        // The listener only shows or hides the alternative section. doSave reads the alternative
        // fields whatever the switch's state.
        checkUseAlternative.setOnCheckedChangeListener((buttonView, isChecked) -> alternativeSection.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        alternativeSection.setVisibility(product.isUseAlternative() ? View.VISIBLE : View.GONE);

        etAlternativeRetail.setText(printDecimal(product.getAlternativePrice()));
        etAlternativeVat.setText(Decimal.make(product.getAlternativeVat()).toString());

        final List<ProductCategory> categories = DbAPI.getCategories1();

        // A blank category is put first so the user can pick no category. Its all-blank ids also
        // clear the product's category ids when it is selected.
        ProductCategory category = new ProductCategory();
        category.setId1("");
        category.setId2("");
        category.setId3("");
        category.setId4("");
        category.setId5("");
        category.setName("");

        categories.add(0, category);
        int selectedCategoryIndex = 0, selectedIndex = 0;
        List<String> itemList = new ArrayList<>();

        // Finds the entry whose id1 equals the product's trimmed categoryId1. With no match, or
        // with a null id that trims to "" and matches the blank entry, index 0 stays selected. If
        // several entries share the id1, the last match wins.
        for (ProductCategory cat : categories) {
            itemList.add(cat.getName());

            if (StringUtils.trimToEmpty(product.getCategoryId1()).equals(cat.getId1())) {
                selectedIndex = selectedCategoryIndex;
            }

            selectedCategoryIndex++;
        }

        sCategory1.setItem(itemList);
        sCategory1.setSelection(selectedIndex);

        // Selecting copies all five ids of the chosen entry into the product, so a pick also
        // replaces any deeper category ids. position indexes the same list the item names were
        // built from, blank entry included.
        sCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ProductCategory cat = categories.get(position);

                product.setCategoryId1(cat.getId1());
                product.setCategoryId2(cat.getId2());
                product.setCategoryId3(cat.getId3());
                product.setCategoryId4(cat.getId4());
                product.setCategoryId5(cat.getId5());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
            public void afterTextChanged(Editable editable) { }

            // Debounces typing in the three price fields. Each user edit restarts a 2000 ms timer,
            // so recalculation runs 2 seconds after the last keystroke, based on the field that
            // had focus at that edit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore if the text change was triggered by the app itself
                if (isProgrammaticChange) {
                    return;
                }

                lastChangedView = getDialog().getCurrentFocus();

                // Reset the runnable: remove the existing task, and schedule a new one.
                handler.removeCallbacks(recalculateRunnable);
                handler.postDelayed(recalculateRunnable, 2000);
            }
        };

        // When a field gains focus, or loses it during a programmatic change, its whole text is
        // selected so new typing replaces the old value.
        View.OnFocusChangeListener textWatcherFocusChanger = (v, hasFocus) -> {
            // If the view loses focus, cancel any pending recalculation and perform it immediately.
            if (!hasFocus && !isProgrammaticChange) {
                handler.removeCallbacks(recalculateRunnable);

                // Run the calculation immediately for the view that has lost focus.
                recalculateValues(v);
            } else if (v instanceof EditText) {
                ((EditText) v).selectAll();
            }
        };

        // The watcher and the focus listener read this field only when they run, so assigning it
        // after they were created still works. The listeners are attached only after the fields
        // were filled above, so that filling does not schedule a recalculation.
        recalculateRunnable = () -> recalculateValues(lastChangedView);

        etNetprice.addTextChangedListener(textWatcher);
        etRetail.addTextChangedListener(textWatcher);
        etVat.addTextChangedListener(textWatcher);

        etNetprice.setOnFocusChangeListener(textWatcherFocusChanger);
        etRetail.setOnFocusChangeListener(textWatcherFocusChanger);
        etVat.setOnFocusChangeListener(textWatcherFocusChanger);

        etAlternativeRetail.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                etAlternativeRetail.selectAll();
            }
        });

        etAlternativeVat.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                etAlternativeVat.selectAll();
            }
        });
    }

    /**
     * Normalises the three price texts through Decimal, then derives one price from the others
     * depending on which field v is. A change to net or VAT gives retail = net * (1 + vat / 100):
     * 100 and 25 give "125.00". A change to retail gives net = retail / (1 + vat / 100): 125 and
     * 25 give "100.00". Any other view only gets the normalisation, and a null view changes
     * nothing.
     */
    void recalculateValues(View v) {
        if (v == null) { return; }
        // Set before the setText calls below, because those calls fire the text watcher. The flag
        // is cleared after the try, so a logged failure does not leave the listeners switched off.
        isProgrammaticChange = true;

        try {
            String netPriceStr = etNetprice.getText().toString();
            String retailPriceStr = etRetail.getText().toString();
            String vatPercentageStr = etVat.getText().toString();

            // The numbers are read from the text as typed, before the fields are rewritten below.
            double netPrice = Decimal.make(netPriceStr).toDouble();
            double retailPrice = Decimal.make(retailPriceStr).toDouble();
            double vatPercentage = Decimal.make(vatPercentageStr).toDouble();

            etNetprice.setText(Decimal.make(netPriceStr).toString());
            etRetail.setText(Decimal.make(retailPriceStr).toString());
            etVat.setText(Decimal.make(vatPercentageStr).toString());

            if (v == etNetprice || v == etVat) {
                double vatAmount = (netPrice * vatPercentage) / 100;
                // Locale.US keeps a dot as the decimal separator whatever the device locale, with
                // exactly two decimals.
                etRetail.setText(String.format(Locale.US, "%.2f", netPrice + vatAmount));
            } else if (v == etRetail) {
                etNetprice.setText(String.format(Locale.US, "%.2f", retailPrice / (1 + vatPercentage / 100)));
            }
        } catch (Exception e) {
            L.e(e);
        }

        isProgrammaticChange = false;
    }

    /**
     * Validates the form and shows a progress dialog. Then, on an I/O thread, it copies the form
     * into the product and saves it through the product service with a blocking Retrofit call, and
     * handles the outcome on the main thread.
     */
    private void doSave() {
        formHolder.requestFocus(); // take focus from the price fields so their recalculation runs now
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Validation comes after the focus change, so it sees the prices that change recalculated.
        // On any error nothing is saved and the field errors stay visible.
        if (!isValid()) { return; }

        MainActivity.getInstance().showProgressDialog(MainActivity.getInstance().getString(R.string.loading), false);

        Observable.create((Observable.OnSubscribe<Product>) subscriber -> {
            try {
                product.setExportToWebshop(checkExport.isChecked());
                product.setName(etName.getText().toString());
                product.setDescription(etDescription.getText().toString());
                // Prices are stored as Decimal, while both VAT values go through
                // Double.parseDouble, which throws on text that is not a number. Such an exception
                // reaches onError just like a failed request.
                product.setNetPrice(Decimal.make(etNetprice.getText().toString()));
                product.setPrice(Decimal.make(etRetail.getText().toString()));
                product.setVat(Double.parseDouble(etVat.getText().toString()));
                product.setUseAlternative(checkUseAlternative.isChecked());
                product.setAlternativePrice(Decimal.make(etAlternativeRetail.getText().toString()));
                product.setAlternativeVat(Double.parseDouble(etAlternativeVat.getText().toString()));
                Response<Product> response = Server.getInstance().getProductService().saveProduct(product).execute();
                final Product remoteProduct = response.body();

                // Only a successful HTTP status with a non-null body counts as saved. Anything
                // else reports a plain Exception, and the user sees the generic error toast.
                if (response.isSuccessful() && remoteProduct != null) {
                    subscriber.onNext(remoteProduct);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception());
                }
            } catch (Exception e) {
                subscriber.onError(e);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Product>() {
            // After a successful save the dialog closes at once. The progress dialog stays up for
            // 2 more seconds, then the product search, if it is attached, reruns its search
            // through doEnterClick.
            @Override
            public void onCompleted() {
                dismiss();

                Observable.timer(2, TimeUnit.SECONDS, Schedulers.io())
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(time -> {
                        MainActivity.getInstance().hideProgressDialog();

                        if (MainActivity.getInstance().getProductSearchFragment() != null &&
                                MainActivity.getInstance().getProductSearchFragment().isAdded()) {
                            MainActivity.getInstance().getProductSearchFragment().doEnterClick();
                        }
                    });
            }

            // A failure in the form copy, the request or the response check logs the error, hides
            // the progress dialog and shows a long generic toast. The dialog is not dismissed.
            @Override
            public void onError(Throwable e) {
                L.e(e);
                MainActivity.getInstance().hideProgressDialog();
                Toast.makeText(MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
            }

            // The returned product is ignored; the local product already holds the values that
            // were sent.
            @Override
            public void onNext(Product product) { }
        });

    }

    /**
     * Clears every error first, then checks every field without stopping at the first failure, so
     * all problems show together. Each numeric field is checked in order: blank, then not a
     * number, then the range check (Utilities.validateDecimal for prices, 0 to 99 inclusive for
     * VAT). So a VAT of 99 passes, while 99.5 and -1 fail. The alternative fields are checked only
     * when the alternative switch is on.
     */
    private boolean isValid() {
        boolean isValid = true;
        lName.setError("");
        lDescription.setError("");
        lNetprice.setError("");
        lRetail.setError("");
        lVat.setError("");
        lAlternativeRetail.setError("");
        lAlternativeVat.setError("");

        if (StringUtils.isBlank(etName.getText().toString())) {
            lName.setError(getString(R.string.required_value));
            isValid = false;
        }

        if (StringUtils.isBlank(etNetprice.getText().toString())) {
            lNetprice.setError(getString(R.string.required_value));
            isValid = false;
        } else if (!Utilities.isDouble(etNetprice.getText().toString())) {
            lNetprice.setError(getString(R.string.required_numeric_value));
            isValid = false;
        } else if (!Utilities.validateDecimal(Decimal.make(etNetprice.getText().toString()))) {
            lNetprice.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
            isValid = false;
        }

        if (StringUtils.isBlank(etRetail.getText().toString())) {
            lRetail.setError(getString(R.string.required_value));
            isValid = false;
        } else if (!Utilities.isDouble(etRetail.getText().toString())) {
            lRetail.setError(getString(R.string.required_numeric_value));
            isValid = false;
        } else if (!Utilities.validateDecimal(Decimal.make(etRetail.getText().toString()))) {
            lRetail.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
            isValid = false;
        }

        if (StringUtils.isBlank(etVat.getText().toString())) {
            lVat.setError(getString(R.string.required_value));
            isValid = false;
        } else if (!Utilities.isDouble(etVat.getText().toString())) {
            lVat.setError(getString(R.string.required_numeric_value));
            isValid = false;
        } else {
            Decimal vat = Decimal.make(etVat.getText().toString());

            if (vat.isLess(Decimal.ZERO) || vat.isGreater(Decimal.make(99.0))) {
                lVat.setError(getString(R.string.please_enter_a_value_from_0_to_99));
                isValid = false;
            }
        }

        if (checkUseAlternative.isChecked()) {
            if (StringUtils.isBlank(etAlternativeRetail.getText().toString())) {
                lAlternativeRetail.setError(getString(R.string.required_value));
                isValid = false;
            } else if (!Utilities.isDouble(etAlternativeRetail.getText().toString())) {
                lAlternativeRetail.setError(getString(R.string.required_numeric_value));
                isValid = false;
            } else if (!Utilities.validateDecimal(Decimal.make(etAlternativeRetail.getText().toString()))) {
                lAlternativeRetail.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
                isValid = false;
            }

            if (StringUtils.isBlank(etAlternativeVat.getText().toString())) {
                lAlternativeVat.setError(getString(R.string.required_value));
                isValid = false;
            } else if (!Utilities.isDouble(etAlternativeVat.getText().toString())) {
                lAlternativeVat.setError(getString(R.string.required_numeric_value));
                isValid = false;
            } else {
                Decimal alternativeVat = Decimal.make(etAlternativeVat.getText().toString());

                if (alternativeVat.isLess(Decimal.ZERO) || alternativeVat.isGreater(Decimal.make(99.0))) {
                    lAlternativeVat.setError(getString(R.string.please_enter_a_value_from_0_to_99));
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    /**
     * Shows a missing Decimal as "0.0" instead of failing on null.
     */
    private String printDecimal(Decimal val) {
        return val != null ? val.toString() : "0.0";
    }
}

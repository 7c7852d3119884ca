/*
 * Shows the current sale on a secondary display as an Android Presentation. It shows the shop
 * name, the seller, the customer and bonus, the cart lines, and the total with discount and
 * shipping, or a splash area when the cart is empty. onCreate sets the layout, binds the fields
 * through ButterKnife and runs all three refreshes. After that, the owner calls the refresh
 * methods again as the cart or account changes, and each one reads the shared Cart and
 * AccountManager instances directly.
 */
package no.obsavik.mobile.pos.display;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.DeliveryInfo;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.adapter.SecondaryDisplayCartAdapter;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * Presentation showing the current order on the secondary display.
 */
public class SecondaryDisplay extends Presentation {
    /**
     * Bound by SecondaryDisplay$$ViewInjector during onCreate. They are null before that, or from
     * the point where binding failed.
     */
    RelativeLayout splashScreen;
    View salesPersonPanel;
    TextView textShopName;
    TextView textSellerName;
    TextView textCustomerName;
    View customerBonusPanel;
    TextView textCustomerBonus;
    TextView textCustomerBonusLabel;
    TextView textTotalPrice;
    View discountPanel;
    TextView textDiscount;
    View shippingInfo;
    TextView textShippingPrice;
    ListView listCheckout;

    SecondaryDisplayCartAdapter cartAdapter;

    /**
     * Protected, so only this package or a subclass can create an instance.
     */
    protected SecondaryDisplay(Context outerContext, Display display) {
        super(outerContext, display);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while building the view is logged and not rethrown, even if some fields were
        // never bound. The null checks in the refresh methods cover that case.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.display_main);
            // Must come after setContentView, because the bindings search the content set there.
            ButterKnife.inject(this);

            textShopName.setText(AccountManager.INSTANCE.getSavedShopName());

            cartAdapter = new SecondaryDisplayCartAdapter(getContext(), new ArrayList<>());
            // Starts with an empty list; refreshOrderInfo fills it below.
            listCheckout.setAdapter(cartAdapter);

            refreshSalespersonInfo();
            refreshCustomerInfo();
            refreshOrderInfo();
        } catch (Exception e) {
            L.e(e);
        }
    }


    /**
     * With lines, it hides the splash area and shows the discount only when it is non-zero. It
     * adds the shipping price to getAmount(true) for the total, so an amount of 100 with a
     * shipping price of 49 shows 149. With no order or no lines, it empties the list, clears the
     * highlight with -1 and shows the splash area.
     */
    public void refreshOrderInfo() {
        if (splashScreen == null)
            return;

        final Cart cart = Cart.INSTANCE;
        Order order = cart.getOrder();
        if (order != null && order.hasLines()) {
            splashScreen.setVisibility(View.GONE);
            if (!order.getDiscountAmount().isZero()) {
                discountPanel.setVisibility(View.VISIBLE);
                textDiscount.setText(order.getDiscountAmount().toString());
            } else {
                discountPanel.setVisibility(View.GONE);
            }

            Decimal shippingAmount = Decimal.ZERO;
            DeliveryInfo deliveryInfo = order.getDeliveryInfo();
            if (deliveryInfo != null
                    && deliveryInfo.getShippingMethod() != null
                    && deliveryInfo.getShippingMethod().getPrice() != null) {
                shippingAmount = deliveryInfo.getShippingMethod().getPrice();
                textShippingPrice.setText(String.format("+%s", shippingAmount.toString()));
                shippingInfo.setVisibility(View.VISIBLE);
            } else {
                shippingInfo.setVisibility(View.GONE);
            }
            textTotalPrice.setText(order.getAmount(true).add(shippingAmount).toString());

            cartAdapter.clear();
            cartAdapter.addAll(order.getLines());
            cartAdapter.setSelectedLineIndex(cart.getSelectedLineIndex());
            // Keeps the highlighted, scrolled-to line in step with the cart's selection.
            listCheckout.setSelection(cart.getSelectedLineIndex());
        } else {
            cartAdapter.clear();
            cartAdapter.setSelectedLineIndex(-1L);
            splashScreen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The panel appears only for an active order that has a customer. The bonus value and label
     * appear only when the bonus is non-null and greater than zero.
     */
    public void refreshCustomerInfo() {
        if (customerBonusPanel == null)
            return;

        Cart cart = Cart.INSTANCE;

        if (cart.hasActiveOrder() && cart.getOrder().getCustomer() != null) {
            customerBonusPanel.setVisibility(View.VISIBLE);
            textCustomerName.setText(cart.getOrder().getCustomer().getName());
            if (cart.getOrder().getCustomer().getBonus() != null && cart.getOrder().getCustomer().getBonus().isGreater(Decimal.ZERO)) {
                textCustomerBonus.setText(String.valueOf(cart.getOrder().getCustomer().getBonus()));
                textCustomerBonus.setVisibility(View.VISIBLE);
                textCustomerBonusLabel.setVisibility(View.VISIBLE);
            } else {
                textCustomerBonus.setVisibility(View.GONE);
                textCustomerBonusLabel.setVisibility(View.GONE);
            }
        } else {
            customerBonusPanel.setVisibility(View.GONE);
        }
    }

    /**
     * With no account, the name is empty and the panel is made INVISIBLE, which keeps its space in
     * the layout.
     */
    public void refreshSalespersonInfo() {
        if (textSellerName == null)
            return;

        AccountManager accountManager = AccountManager.INSTANCE;
        String name = (accountManager.getAccount() != null) ? accountManager.getAccount().getName() : "";
        textSellerName.setText(name);

        if (TextUtils.isEmpty(name)) {
            salesPersonPanel.setVisibility(View.INVISIBLE);
        } else {
            salesPersonPanel.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Binds the keyboard widget's layout views to its fields and connects its keys to its handler
 * methods, then clears those fields again on reset. inject looks up each view by resource id under
 * the given source. Views held as TextView are cast to that type. Clickable keys get click
 * listeners that call into the target, and two of them also get long-click listeners that switch a
 * mode. reset nulls the same fields so the target stops holding the view tree; the dot and digit
 * keys are never stored, so there is nothing to clear for them.
 */
package no.obsavik.mobile.pos.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class OrderCartKeyboard$$ViewInjector<T extends OrderCartKeyboard> implements ButterKnife.Injector<T> {

    /**
     * Each lookup goes through findRequiredView, which fails with the quoted description naming
     * the field or method when the id is missing from the layout. A layout without any of these
     * ids therefore stops binding with an error instead of leaving a null field behind.
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // castView turns the found View into the field's declared type, here TextView, and reports
        // the same description if the view is of another type.
        target.totalSum = finder.castView((View) finder.findRequiredView(source, R.id.tvTotalSum, "field 'totalSum'"), R.id.tvTotalSum, "field 'totalSum'");
        // The total and shipping rows are kept as plain Views because the widget only changes
        // their visibility.
        target.orderTotalLine = (View) finder.findRequiredView(source, R.id.llOrderTotal, "field 'orderTotalLine'");
        target.orderShippingLine = (View) finder.findRequiredView(source, R.id.llOrderShipping, "field 'orderShippingLine'");
        target.shippingSum = finder.castView((View) finder.findRequiredView(source, R.id.tvShippingSum, "field 'shippingSum'"), R.id.tvShippingSum, "field 'shippingSum'");
        target.totalQty = finder.castView((View) finder.findRequiredView(source, R.id.tvTotalQuantity, "field 'totalQty'"), R.id.tvTotalQuantity, "field 'totalQty'");
        target.totalPaid = finder.castView((View) finder.findRequiredView(source, R.id.tvTotalPaid, "field 'totalPaid'"), R.id.tvTotalPaid, "field 'totalPaid'");
        target.leftToPay = finder.castView((View) finder.findRequiredView(source, R.id.tvLeftToPay, "field 'leftToPay'"), R.id.tvLeftToPay, "field 'leftToPay'");
        target.textInput = finder.castView((View) finder.findRequiredView(source, R.id.text_num_input, "field 'textInput'"), R.id.text_num_input, "field 'textInput'");
        target.orderInfo = (View) finder.findRequiredView(source, R.id.order_info, "field 'orderInfo'");
        target.paymentInfo = (View) finder.findRequiredView(source, R.id.payment_info, "field 'paymentInfo'");

        // One local is reused for every key that needs both a field and listeners, so each block
        // must finish its listener setup before the next lookup replaces it.
        View view;
        view = (View) finder.findRequiredView(source, R.id.num_btn_multiply, "field 'buttonMultiply', method 'onClickMultiply', and method 'onLongClickMultiply'");
        target.buttonMultiply = finder.castView(view, R.id.num_btn_multiply, "field 'buttonMultiply'");
        // ButterKnife's debouncing listener drops a click that arrives before it has re-armed on
        // the main thread, so a quick double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMultiply();
            }
        });
        // The handler's return value tells Android whether the long press was consumed.
        // onLongClickMultiply returns true on both branches, so releasing the key does not also
        // fire onClickMultiply.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClickMultiply();
            }
        });

        // The discount key pairs its click with onLongClickAmount, which switches the key between
        // percent and amount discounts.
        view = (View) finder.findRequiredView(source, R.id.num_btn_discount, "field 'buttonDiscount', method 'onClickDiscount', and method 'onLongClickAmount'");
        target.buttonDiscount = finder.castView(view, R.id.num_btn_discount, "field 'buttonDiscount'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDiscount();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClickAmount();
            }
        });

        // The green header gets no listener; only the empty header below is tappable.
        target.greenHeader = (View) finder.findRequiredView(source, R.id.bottom_sheet_header_green, "field 'greenHeader'");
        // Tapping the empty header opens or closes the bottom sheet through onClickEmptyHeader.
        view = (View) finder.findRequiredView(source, R.id.bottom_sheet_header_empty, "field 'emptyHeader' and method 'onClickEmptyHeader'");
        target.emptyHeader = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEmptyHeader();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.button_mini_keyboard_help, "field 'buttonHelp' and method 'onClickHelp'");
        target.buttonHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickHelp();
            }
        });
        // The keyboard image and panel get no listeners; they serve only as anchors for the help
        // tour.
        target.imageKeyboard = (View) finder.findRequiredView(source, R.id.image_mini_keyboard, "field 'imageKeyboard'");
        target.keyboard = (View) finder.findRequiredView(source, R.id.keyboard_panel, "field 'keyboard'");

        view = (View) finder.findRequiredView(source, R.id.num_btn_c, "field 'buttonC' and method 'onClickClear'");
        target.buttonC = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickClear();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.num_btn_card, "field 'buttonCard' and method 'onClickCard'");
        target.buttonCard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCard();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.num_btn_enter, "field 'buttonEnter' and method 'onClickEnter'");
        target.buttonEnter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickEnter();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.num_btn_manual_card, "field 'buttonManualCard' and method 'onClickManualCard'");
        target.buttonManualCard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickManualCard();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.num_btn_delete_line, "field 'buttonDeleteLine' and method 'onClickDeleteLine'");
        target.buttonDeleteLine = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDeleteLine();
            }
        });

        // The dot and digit keys get listeners but no fields, so the target cannot reach these
        // views after binding.
        view = (View) finder.findRequiredView(source, R.id.num_btn_dot, "method 'onClickDot'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDot();
            }
        });
        // All ten digit keys share onClickNumberKey and pass the clicked view, whose id the
        // handler maps back to a digit.
        view = (View) finder.findRequiredView(source, R.id.num_btn_0, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_btn_1, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_btn_2, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_btn_3, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_btn_4, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_btn_5, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_btn_6, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_btn_7, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_btn_8, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.num_btn_9, "method 'onClickNumberKey'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNumberKey(p0);
            }
        });

    }

    /**
     * Nulls the same 22 fields that inject assigned, so afterwards the target holds no references
     * to the bound views. Listeners already attached to those views are left in place.
     */
    @Override
    public void reset(T target) {
        target.totalSum = null;
        target.orderTotalLine = null;
        target.orderShippingLine = null;
        target.shippingSum = null;
        target.totalQty = null;
        target.totalPaid = null;
        target.leftToPay = null;
        target.textInput = null;
        target.orderInfo = null;
        target.paymentInfo = null;
        target.buttonMultiply = null;
        target.buttonDiscount = null;
        target.greenHeader = null;
        target.emptyHeader = null;
        target.buttonHelp = null;
        target.imageKeyboard = null;
        target.keyboard = null;
        target.buttonC = null;
        target.buttonCard = null;
        target.buttonEnter = null;
        target.buttonManualCard = null;
        target.buttonDeleteLine = null;
    }
}

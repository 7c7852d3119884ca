package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Loan;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.ui.fragment.CustomerCompleteOrdersFragment;
import no.obsavik.mobile.pos.ui.fragment.CustomerLoansFragment;
import no.obsavik.mobile.pos.ui.fragment.CustomerParkedOrdersFragment;

/**
 * The customer's tabs: parked orders, completed orders and loans.
 */
public class CustomerOrdersAndLoansPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final String customer;
    private final List<OrderPointer> parkedOrders;
    private final List<OrderPointer> completedOrders;
    private final List<Loan> loans;

    public CustomerOrdersAndLoansPagerAdapter(Context context, FragmentManager fm, String customer, List<OrderPointer> parkedOrders,
                                              List<OrderPointer> completedOrders, List<Loan> loans) {
        // Only the visible tab is moved to RESUMED. The other tabs stay at most STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.customer = customer;
        this.parkedOrders = parkedOrders;
        this.completedOrders = completedOrders;
        this.loans = loans;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions must match getPageTitle and getCount. Any position from 2 up gives the loans
        // tab.
        switch (position) {
            case 0:
                // FragmentPagerAdapter calls getItem only when no fragment for that position
                // exists yet. An existing tab keeps the lists it was first built with.
                return CustomerParkedOrdersFragment.newInstance(customer, parkedOrders);
            case 1:
                return CustomerCompleteOrdersFragment.newInstance(completedOrders);
            default:
                return CustomerLoansFragment.newInstance(loans);
        }
    }

    @Override
    public int getCount() {
        // Fixed at three tabs. Changing it means updating getItem and getPageTitle as well.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Same order as getItem: parked orders, completed orders, loans.
        switch (position) {
            case 0:
                return context.getString(R.string.parked_orders);
            case 1:
                return context.getString(R.string.completed_orders);
            default:
                return context.getString(R.string.loans);
        }
    }
}

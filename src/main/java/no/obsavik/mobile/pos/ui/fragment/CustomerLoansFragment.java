/*
 * Lists a customer's loans and opens an editor for the loan the user taps. newInstance copies the
 * loans into an ArrayList and stores it in the arguments under ARG_LOANS. onViewCreated binds the
 * views, reads that list back and gives it to a CustomerLoansAdapter, which calls onLoanClick on
 * each tap. Editing only opens while MainActivity reports a connection; otherwise a short toast
 * tells the user there is no internet.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Loan;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.CustomerLoansAdapter;
import no.obsavik.mobile.pos.ui.dialog.LoanEditDialog;

public class CustomerLoansFragment extends Fragment implements CustomerLoansAdapter.OnCustomerLoanClickListener {

    RecyclerView loansList;

    public static Fragment newInstance(List<Loan> loans) {
        Fragment fragment = new CustomerLoansFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        // ArrayList is Serializable, while a plain List is not necessarily. The Bundle is already
        // attached to the fragment, so adding to it here still reaches getArguments.
        bundle.putSerializable("ARG_LOANS", new ArrayList<Loan>(loans));

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_loans, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Has to run before loansList is used, because that field stays null until ButterKnife
        // fills it.
        ButterKnife.inject(this, view);

        final Bundle bundle = getArguments();
        final List<Loan> loans = (List<Loan>) bundle.getSerializable("ARG_LOANS");

        loansList.setLayoutManager(new LinearLayoutManager(getActivity()));
        loansList.setAdapter(new CustomerLoansAdapter(getActivity(), loans, this));
    }

    @Override
    public void onLoanClick(Loan loan) {
        // Reads the connection state from the MainActivity instance on every tap, rather than
        // caching it. Offline taps show the toast and return without opening the dialog.
        if (!MainActivity.getInstance().isConnected()) {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        LoanEditDialog.show(getFragmentManager(), loan);
    }

}

/*
 * Shows the card step of a cash count. render merges the counted cards with placeholder entries
 * for predefined cards into one list and totals the manual payments. processCard writes an edited
 * card back into the count's card and payment lists and keeps the terminal card and payment (id
 * 999) equal to the sum of the other cards. All lasting state lives in the count held by the
 * parent dialog; the fragment keeps only cardPayments, rebuilt by each render and handed to the
 * split dialog.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.PaymentCard;
import no.obsavik.mobile.pos.data.cashcount.CashcountCard;
import no.obsavik.mobile.pos.data.cashcount.CashcountPaymentType;
import no.obsavik.mobile.pos.data.cashcount.CashcountType;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.CashcountCardListAdapter;
import no.obsavik.mobile.pos.ui.dialog.CashcountCardDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountSplitManualDialog;

public class CashcountCardFragment extends Fragment {

    LinearLayout fragmentHolder;

    LinearLayout manualHolder;
    TextView tvManualCalculated;
    TextView tvManualReal;
    TextView tvManualDiff;

    LinearLayout cardHolder;
    TextView tipsHeader;
    ListView lvCards;
    TextView tvNoData;
    Button btnSplit;

    Button btnBack;
    Button btnNext;
    Button btnCancel;

    CashcountCardListAdapter adapter;
    CashcountDialog parent;
    /**
     * Maps card id to the card shown in the list. As a LinkedHashMap it keeps insertion order, and
     * putting an existing id again replaces the card without moving it.
     */
    Map<Integer, CashcountCard> cardPayments = new LinkedHashMap<>();

    /**
     * A fragment recreated by the system has no parent and shows nothing; the dialog loads the
     * count again on start and opens its first step.
     */
    public CashcountCardFragment() {
    }

    public CashcountCardFragment(CashcountDialog parent) {
        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (parent == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.cashcount_step_card_fragment, container, false);
        ButterKnife.inject(this, rootView);

        render();
        // INVISIBLE rather than GONE keeps the header's space in the layout when the RESTAURANT
        // parameter is off or absent.
        if (!DbAPI.Parameters.getBoolean("RESTAURANT", false)) {
            tipsHeader.setVisibility(View.INVISIBLE);
        }

        btnSplit.setOnClickListener(v -> showSplitManualDialog());

        // Steps are addressed by number in the parent: next goes to step 3, back to step 1.
        btnNext.setOnClickListener(v -> parent.switchFragment(3));

        btnBack.setOnClickListener(v -> parent.switchFragment(1));

        btnCancel.setOnClickListener(v -> parent.closeDialog());

        return rootView;
    }

    /**
     * Rebuilds the list and totals from scratch on each call. It also sorts the count's card list
     * in place and overwrites the counted amount of the manual terminal payment (card 999).
     */
    public void render() {
        List<CashcountType> payments = parent.getCashcount().getPayments();
        List<CashcountCard> cards = parent.getCashcount().getCards();
        cardPayments = new LinkedHashMap<>();

        Decimal realTotal = Decimal.ZERO;
        Decimal calculatedTotal = Decimal.ZERO;
        Decimal tipsTotal = Decimal.ZERO;
        boolean containsManual = false;

        // Create map with names for card ids
        Map<Integer, String> cardMap = new LinkedHashMap<>();
        for (PaymentCard card : parent.getReference().getCards()) {
            cardMap.put(card.getId(), card.getName());
        }

        // Sum calculated amount and tips of manual payments
        for (CashcountType payment : payments) {
            if (payment.getType() == CashcountPaymentType.MANUAL) {
                // Only MANUAL payments count; e.g. calculated values of 1000 and 250 give a
                // calculated total of 1250.
                calculatedTotal = calculatedTotal.add(Decimal.make(Utilities.getPrimitive(payment.getCalculated())));
                tipsTotal = tipsTotal.add(Decimal.make(Utilities.getPrimitive(payment.getTips())));
                containsManual = true;
            }
        }

        // Placeholders are added only when a manual payment exists; without one, the list shows
        // just the cards already counted.
        if (containsManual) {
            // The currency parameter defaults to NOK when unset, so card 1 is added unless another
            // currency is configured. Its name is null if the reference has no card 1.
            if (DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK").equals("NOK")) {
                // Always add card 1 when the currency is NOK
                cardPayments.put(1, this.getDefaultCard(1, cardMap.get(1)));
            }

            // Add predefined cards
            for (int id : CashcountDialog.PREDEFINED_CARDS) {
                // A predefined id is skipped unless the reference lists that card, and 999 is
                // never added here.
                if (cardMap.containsKey(id)) {
                    if (id == 999) { // Do not add unused "Manuell Terminal"
                    } else {
                        cardPayments.put(id, this.getDefaultCard(id, cardMap.get(id)));
                    }
                }
            }
        }

        // This sorts the count's own list, so the stored order changes too. Cards not already
        // placed are appended in ascending id order.
        cards.sort(Comparator.comparingInt(CashcountCard::getId));
        for (CashcountCard card : cards) {
            if (card.getId() == 999) {
                // Terminal is not visible and it is handled separately via process card loop
                continue;
            }
            CashcountCard c = cardPayments.getOrDefault(card.getId(), getDefaultCard(card.getId(), cardMap.get(card.getId())));
            if (c == null) {
                continue;
            }

            // The real total sums the manual counted amounts of every card except 999; e.g. cards
            // counted at 500 and 300 give 800.
            realTotal = realTotal.add(Decimal.make(card.getManualCounted()));

            if (card.getTips() != 0) {
                // Use tips as terminal tips
                card.setTipsTerminal(card.getTips());
            }
            c.setTerminalCalculated(card.getTerminalCalculated());
            c.setTipsTerminal(card.getTipsTerminal());
            // The stored card replaces any placeholder under the same id and keeps the
            // placeholder's position, so card 1 and the predefined cards stay first.
            cardPayments.put(card.getId(), card);
        }

        // Writes the fresh real total into the manual terminal payment, so the count holds the
        // same sum the screen shows.
        for (CashcountType cashcountType : payments) {
            if (cashcountType.getType() == CashcountPaymentType.MANUAL) {
                if (cashcountType.getCardId() == 999) {
                    cashcountType.setCounted(realTotal.toDouble());
                }
            }
        }

        manualHolder.setVisibility(containsManual ? View.VISIBLE : View.GONE);
        tvManualCalculated.setText(calculatedTotal.toString());
        tvManualReal.setText(realTotal.toString());
        // The difference is real minus calculated; e.g. calculated 1000 and real 800 shows -200.
        tvManualDiff.setText(realTotal.subtract(calculatedTotal).toString());

        // Split is offered only while the totals differ: with those numbers it is visible, and at
        // 1000 against 1000 it is hidden.
        btnSplit.setVisibility(calculatedTotal.subtract(realTotal).isZero() ? View.GONE : View.VISIBLE);

        List<CashcountCard> cardList = new ArrayList<>(cardPayments.values());
        if (cardList.isEmpty()) {
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            adapter = new CashcountCardListAdapter(MainActivity.getInstance(), 0, this, cardList, containsManual);
            lvCards.setAdapter(adapter);
            tvNoData.setVisibility(View.GONE);
        }
    }

    public void showCardDialog(CashcountCard card, boolean containsManual) {
        CashcountCardDialog.show(MainActivity.getInstance().getSupportFragmentManager(), this, card, containsManual);
    }

    /**
     * Recomputes the totals from the count rather than reusing what render showed. It passes
     * calculated minus real, the opposite sign of the screen's difference: calculated 1000 and
     * real 800 pass 200. The map given to the dialog is the one built by the last render.
     */
    public void showSplitManualDialog() {
        List<CashcountType> payments = parent.getCashcount().getPayments();
        List<CashcountCard> cards = parent.getCashcount().getCards();

        Decimal realTotal = Decimal.ZERO;
        Decimal calculatedTotal = Decimal.ZERO;

        for (CashcountType payment : payments) {
            if (payment.getType() == CashcountPaymentType.MANUAL) {
                calculatedTotal = calculatedTotal.add(Decimal.make(Utilities.getPrimitive(payment.getCalculated())));
            }
        }

        for (CashcountCard card : cards) {
            if (card.getId() == 999) {
                // Terminal is not visible and it is handled separately via process card loop
                continue;
            }
            realTotal = realTotal.add(Decimal.make(card.getManualCounted()));
        }

        Decimal diff = calculatedTotal.subtract(realTotal);
        if (!diff.isZero()) {
            CashcountSplitManualDialog.show(MainActivity.getInstance().getSupportFragmentManager(),
                    parent, this, cardPayments, diff);
        }
    }

    /**
     * Adds the card and a manual payment if its id is new, then copies its counted amount and
     * manual tips into the matching manual payment and recomputes the terminal card and payment.
     * It does not redraw, so render must run again for the screen to show the change.
     */
    public void processCard(CashcountCard card) {
        if (card == null) {
            return;
        }

        final List<CashcountType> payments = parent.getCashcount().getPayments();
        final List<CashcountCard> cards = parent.getCashcount().getCards();

        boolean containsCard = false;
        for (CashcountCard c : cards) {
            if (c.getId() == card.getId()) {
                containsCard = true;
                break;
            }
        }
        // For a new card, the next loop finds the payment just added, so a new card gets only one
        // payment.
        if (!containsCard) {
            cards.add(card);
            payments.add(getCashcountTypeFromCard(card));
        }

        boolean containsPayment = false;
        for (CashcountType payment : payments) {
            if (payment.getType() == CashcountPaymentType.MANUAL) {
                if (payment.getCardId().equals(card.getId())) {
                    payment.setCounted(card.getManualCounted());
                    payment.setTips(card.getTipsManual());
                    containsPayment = true;
                    break;
                }
            }
        }
        if (!containsPayment) {
            payments.add(getCashcountTypeFromCard(card));
        }

        // Recalculate terminal card
        Decimal realTotal = Decimal.ZERO;
        CashcountCard terminal = null;
        for (CashcountCard c : cards) {
            if (c.getId() == 999) {
                terminal = c;
                continue;
            }
            realTotal = realTotal.add(Decimal.make(c.getManualCounted()));
        }
        if (terminal == null) {
            terminal = this.getDefaultCard(999, "Manuell Terminal");
            cards.add(terminal);
        }
        terminal.setManualCounted(realTotal.toDouble());

        // Recalculate terminal payment
        boolean containsTerminal = false;
        // There is no break here, so every manual payment with card id 999 receives the total.
        for (CashcountType p : payments) {
            if (p.getType() == CashcountPaymentType.MANUAL) {
                if (p.getCardId().equals(999)) {
                    p.setCounted(realTotal.toDouble());
                    containsTerminal = true;
                }
            }
        }
        if (!containsTerminal) {
            CashcountType terminalPayment = new CashcountType();
            terminalPayment.setType(CashcountPaymentType.MANUAL);
            terminalPayment.setCardId(999);
            terminalPayment.setName("Manuell Terminal");
            terminalPayment.setCounted(realTotal.toDouble());
            payments.add(terminalPayment);
        }
    }

    /**
     * The calculated amount is 0, so the payment adds nothing to the calculated total in render.
     * The currency comes from DEFAULT_CURRENCY, defaulting to NOK.
     */
    private CashcountType getCashcountTypeFromCard(CashcountCard card) {
        CashcountType cashcountType = new CashcountType();
        cashcountType.setType(CashcountPaymentType.MANUAL);
        cashcountType.setCategory("Manual");
        cashcountType.setCardId(card.getId());
        cashcountType.setName(card.getName());
        cashcountType.setCurrency(DbAPI.Parameters.getString("DEFAULT_CURRENCY", "NOK"));
        cashcountType.setCalculated(0.0d);
        cashcountType.setCounted(card.getManualCounted());
        cashcountType.setTips(card.getTipsManual());
        return cashcountType;
    }

    /**
     * Creates a bare card with only an id and name; the name is null when the id has no entry in
     * the reference card map.
     */
    private CashcountCard getDefaultCard(int id, String name) {
        CashcountCard card = new CashcountCard();
        card.setId(id);
        card.setName(name);
        return card;
    }
}

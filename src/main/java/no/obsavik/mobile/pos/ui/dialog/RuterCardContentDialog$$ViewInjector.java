/*
 * Copies views from an inflated layout into the fields of a RuterCardContentDialog, and clears
 * them again. inject looks up each of the fourteen views by resource id and casts the typed ones
 * to their declared field types. reset sets the same fields back to null. The dialog routes its
 * ButterKnife.inject call here, so every field is set before any listener or event handler in the
 * dialog touches it.
 */
package no.obsavik.mobile.pos.ui.dialog;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

/**
 * T may be the dialog or any subclass of it, so a subclass reuses these bindings for the inherited
 * fields.
 */
public class RuterCardContentDialog$$ViewInjector<T extends RuterCardContentDialog> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Plain View fields take the found view directly. findRequiredView fails when the id is
        // absent from the layout, and the quoted field name goes into that error message.
        target.progressHolder = finder.findRequiredView(source, R.id.fragment_progress, "field 'progressHolder'");
        target.animationCardHolder = finder.findRequiredView(source, R.id.fragment_card_read, "field 'animationCardHolder'");
        target.animationEmptyHolder = finder.findRequiredView(source, R.id.fragment_new_read, "field 'animationEmptyHolder'");
        target.contentHolder = finder.findRequiredView(source, R.id.content_holder, "field 'contentHolder'");
        // castView converts the found view to the field's declared type, here a TextView. The id
        // and the field name are passed again for its error message.
        target.cardNumber = finder.castView(finder.findRequiredView(source, R.id.card_number, "field 'cardNumber'"), R.id.card_number, "field 'cardNumber'");
        target.travelHolder = finder.findRequiredView(source, R.id.travel_holder, "field 'travelHolder'");
        target.travelReturn = finder.castView(finder.findRequiredView(source, R.id.travel_return, "field 'travelReturn'"), R.id.travel_return, "field 'travelReturn'");
        target.travelBalance = finder.castView(finder.findRequiredView(source, R.id.travel_balance, "field 'travelBalance'"), R.id.travel_balance, "field 'travelBalance'");
        target.ticketsHolder = finder.findRequiredView(source, R.id.tickets_holder, "field 'ticketsHolder'");
        target.ticketList = finder.castView(finder.findRequiredView(source, R.id.ticket_listview, "field 'ticketList'"), R.id.ticket_listview, "field 'ticketList'");
        target.profileHolder = finder.findRequiredView(source, R.id.profile_holder, "field 'profileHolder'");
        target.profileSpinner = finder.castView(finder.findRequiredView(source, R.id.selected_profile, "field 'profileSpinner'"), R.id.selected_profile, "field 'profileSpinner'");
        target.btnClose = finder.castView(finder.findRequiredView(source, R.id.button_close, "field 'btnClose'"), R.id.button_close, "field 'btnClose'");
        target.btnPrint = finder.castView(finder.findRequiredView(source, R.id.button_print, "field 'btnPrint'"), R.id.button_print, "field 'btnPrint'");
    }

    @Override
    public void reset(T target) {
        // After reset every bound field is null, so any view access from a listener or event
        // handler after this point would fail.
        target.progressHolder = null;
        target.animationCardHolder = null;
        target.animationEmptyHolder = null;
        target.contentHolder = null;
        target.cardNumber = null;
        target.travelHolder = null;
        target.travelReturn = null;
        target.travelBalance = null;
        target.ticketsHolder = null;
        target.ticketList = null;
        target.profileHolder = null;
        target.profileSpinner = null;
        target.btnClose = null;
        target.btnPrint = null;
    }
}

/*
 * Binds the twelve views of the Ruter card dialog to that dialog's fields, and clears them again.
 * inject looks each view up by id in the given source and casts it where the field is narrower
 * than View. reset sets every one of those same fields back to null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

/**
 * Generic over the dialog type, so the one injector serves the dialog and any subclass of it.
 * ButterKnife.inject(this, view) in the dialog is what drives it.
 */
public class RuterCardWriteDialog$$ViewInjector<T extends RuterCardWriteDialog> implements ButterKnife.Injector<T> {
    /**
     * Every lookup goes through findRequiredView, so a layout that lacks any of these ids fails
     * here instead of leaving a null field. The quoted string only names the field in that failure
     * message, and castView fails the same way when the id belongs to a different widget type.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.progressHolder = (View) finder.findRequiredView(source, R.id.fragment_progress, "field 'progressHolder'");
        target.animationCardHolder = (View) finder.findRequiredView(source, R.id.fragment_card_read, "field 'animationCardHolder'");
        target.animationEmptyHolder = (View) finder.findRequiredView(source, R.id.fragment_new_read, "field 'animationEmptyHolder'");
        target.contentHolder = (View) finder.findRequiredView(source, R.id.content_holder, "field 'contentHolder'");
        target.travelHolder = (View) finder.findRequiredView(source, R.id.travel_holder, "field 'travelHolder'");
        target.travelReturn = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.travel_return, "field 'travelReturn'"), R.id.travel_return, "field 'travelReturn'");
        target.travelBalance = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.travel_balance, "field 'travelBalance'"), R.id.travel_balance, "field 'travelBalance'");
        target.ticketsHolder = (View) finder.findRequiredView(source, R.id.tickets_holder, "field 'ticketsHolder'");
        target.ticketList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.ticket_listview, "field 'ticketList'"), R.id.ticket_listview, "field 'ticketList'");
        target.lineList = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.line_listview, "field 'lineList'"), R.id.line_listview, "field 'lineList'");
        target.btnOk = (Button) finder.castView((View) finder.findRequiredView(source, R.id.button_ok, "field 'btnOk'"), R.id.button_ok, "field 'btnOk'");
        target.btnClose = (Button) finder.castView((View) finder.findRequiredView(source, R.id.button_close, "field 'btnClose'"), R.id.button_close, "field 'btnClose'");
    }

    /**
     * Releases the view references held by the dialog. After this call, any use of these fields
     * throws NullPointerException until inject runs again.
     */
    @Override public void reset(T target) {
        target.progressHolder = null;
        target.animationCardHolder = null;
        target.animationEmptyHolder = null;
        target.contentHolder = null;
        target.travelHolder = null;
        target.travelReturn = null;
        target.travelBalance = null;
        target.ticketsHolder = null;
        target.ticketList = null;
        target.lineList = null;
        target.btnOk = null;
        target.btnClose = null;
    }
}

/*
 * Binds the customer dialog's widgets into its fields and clears them again. inject looks up each
 * view by id in the inflated layout, casts it to the field's type and assigns it. reset sets the
 * same seventeen fields back to null. The dialog's onCreateDialog triggers inject through
 * ButterKnife.inject, so the fields are usable only after that point.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;

public class AddOrUpdateCustomerDialog$$ViewInjector<T extends AddOrUpdateCustomerDialog> implements ButterKnife.Injector<T> {
  /**
   * Each pair of calls looks up a view by id in source and then casts it to the declared field
   * type. The quoted field name only labels the error that ButterKnife reports when a required
   * view is missing or has the wrong type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The order follows the field declarations, and every lookup is required, so a layout without
    // any one of these ids fails the whole injection.
    view = finder.findRequiredView(source, R.id.text_title, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.text_title, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.field_first_name, "field 'firstNameField'");
    target.firstNameField = finder.castView(view, R.id.field_first_name, "field 'firstNameField'");
    view = finder.findRequiredView(source, R.id.field_last_name, "field 'lastNameField'");
    target.lastNameField = finder.castView(view, R.id.field_last_name, "field 'lastNameField'");
    view = finder.findRequiredView(source, R.id.new_customer_firstname, "field 'firstname'");
    target.firstname = finder.castView(view, R.id.new_customer_firstname, "field 'firstname'");
    view = finder.findRequiredView(source, R.id.new_customer_lastname, "field 'lastname'");
    target.lastname = finder.castView(view, R.id.new_customer_lastname, "field 'lastname'");
    view = finder.findRequiredView(source, R.id.new_customer_mobile, "field 'mobile'");
    target.mobile = finder.castView(view, R.id.new_customer_mobile, "field 'mobile'");
    view = finder.findRequiredView(source, R.id.new_customer_phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.new_customer_phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.new_customer_email, "field 'email'");
    target.email = finder.castView(view, R.id.new_customer_email, "field 'email'");
    // The two address ids are bound to editAddress and editCity respectively, so the second
    // address line holds the city.
    view = finder.findRequiredView(source, R.id.new_customer_address1, "field 'editAddress'");
    target.editAddress = finder.castView(view, R.id.new_customer_address1, "field 'editAddress'");
    view = finder.findRequiredView(source, R.id.new_customer_address2, "field 'editCity'");
    target.editCity = finder.castView(view, R.id.new_customer_address2, "field 'editCity'");
    view = finder.findRequiredView(source, R.id.new_customer_zip, "field 'zip'");
    target.zip = finder.castView(view, R.id.new_customer_zip, "field 'zip'");
    view = finder.findRequiredView(source, R.id.new_customer_orgno, "field 'orgNo'");
    target.orgNo = finder.castView(view, R.id.new_customer_orgno, "field 'orgNo'");
    view = finder.findRequiredView(source, R.id.companyRadioButton, "field 'company'");
    target.company = finder.castView(view, R.id.companyRadioButton, "field 'company'");
    view = finder.findRequiredView(source, R.id.personRadioButton, "field 'person'");
    target.person = finder.castView(view, R.id.personRadioButton, "field 'person'");
    // The category view is cast to a Spinner, which the dialog fills with an adapter later, in
    // onStart.
    view = finder.findRequiredView(source, R.id.new_customer_category, "field 'category'");
    target.category = finder.castView(view, R.id.new_customer_category, "field 'category'");
    view = finder.findRequiredView(source, R.id.new_customer_email_invoice, "field 'emailInvoice'");
    target.emailInvoice = finder.castView(view, R.id.new_customer_email_invoice, "field 'emailInvoice'");
    view = finder.findRequiredView(source, R.id.new_customer_grouped_invoice, "field 'groupedInvoice'");
    target.groupedInvoice = finder.castView(view, R.id.new_customer_grouped_invoice, "field 'groupedInvoice'");
  }

  /**
   * Drops every view reference so the target no longer holds the inflated views; any access to
   * these fields after this would see null.
   */
  @Override public void reset(T target) {
    target.textTitle = null;
    target.firstNameField = null;
    target.lastNameField = null;
    target.firstname = null;
    target.lastname = null;
    target.mobile = null;
    target.phone = null;
    target.email = null;
    target.editAddress = null;
    target.editCity = null;
    target.zip = null;
    target.orgNo = null;
    target.company = null;
    target.person = null;
    target.category = null;
    target.emailInvoice = null;
    target.groupedInvoice = null;
  }
}

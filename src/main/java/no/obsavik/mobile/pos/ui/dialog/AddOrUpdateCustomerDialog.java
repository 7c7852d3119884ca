/*
 * Shows a dialog that creates a new customer or edits an existing one, and can also write the
 * customer's id to an RFID tag. The static helpers open it either empty or with a serialized
 * customer in its arguments. onCreateDialog inflates and binds the form, and onStart reads the
 * customer, wires the buttons and fills the category spinner and fields. onOkClick validates
 * input, copies the form into the customer and sends it through the server call methods. The NFC
 * manager is stopped while the dialog is open in RFID mode and restarted on cancel, after a save
 * and after a tag write.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.CustomerCategory;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.server.CreateOrUpdateCustomer;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.adapter.CustomerCategorySpinnerAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * Add or update customer on server.
 */

public class AddOrUpdateCustomerDialog extends DialogFragment {

    /**
     * Bundle key under which updateCustomer stores the customer that onStart reads back.
     */
    private static final String ARG_CUSTOMER = "ARG_CUSTOMER";
    /**
     * Fragment tag shared by both show paths, so add and update dialogs are tracked under one
     * name.
     */
    private static final String ADD_OR_UPDATE_CUSTOMER_DIALOG = "ADD_OR_UPDATE_CUSTOMER_DIALOG";

    @InjectView(R.id.text_title)
    TextView textTitle;

    @InjectView(R.id.field_first_name)
    TextInputLayout firstNameField;

    @InjectView(R.id.field_last_name)
    TextInputLayout lastNameField;

    @InjectView(R.id.new_customer_firstname)
    EditText firstname;

    @InjectView(R.id.new_customer_lastname)
    EditText lastname;

    @InjectView(R.id.new_customer_mobile)
    EditText mobile;

    @InjectView(R.id.new_customer_phone)
    EditText phone;

    @InjectView(R.id.new_customer_email)
    EditText email;

    @InjectView(R.id.new_customer_address1)
    EditText editAddress;

    @InjectView(R.id.new_customer_address2)
    EditText editCity;

    @InjectView(R.id.new_customer_zip)
    EditText zip;

    @InjectView(R.id.new_customer_orgno)
    EditText orgNo;

    @InjectView(R.id.companyRadioButton)
    RadioButton company;

    @InjectView(R.id.personRadioButton)
    RadioButton person;

    @InjectView(R.id.new_customer_category)
    Spinner category;

    @InjectView(R.id.new_customer_email_invoice)
    CheckBox emailInvoice;

    @InjectView(R.id.new_customer_grouped_invoice)
    CheckBox groupedInvoice;
    /**
     * Null while adding; onOkClick creates it on first save, so a second OK in the same dialog
     * updates that object instead of building another.
     */
    private Customer customer;
    /**
     * Spinner backing list, rebuilt in onStart with an empty entry at index 0 followed by the
     * shell's categories.
     */
    private ArrayList<CustomerCategory> categories;

    /**
     * Opens with no arguments, so onStart leaves customer null and the dialog runs in add mode.
     */
    public static void addCustomer(FragmentManager fragmentManager) {
        new AddOrUpdateCustomerDialog().show(fragmentManager, ADD_OR_UPDATE_CUSTOMER_DIALOG);
    }

    /**
     * The customer is serialized into the arguments, so the dialog edits a deserialized copy, not
     * the caller's instance.
     */
    public static void updateCustomer(FragmentManager fragmentManager, Customer c) {
        AddOrUpdateCustomerDialog newFragment = new AddOrUpdateCustomerDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_CUSTOMER, c);
        newFragment.setArguments(bundle);
        newFragment.show(fragmentManager, ADD_OR_UPDATE_CUSTOMER_DIALOG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View inflate = inflater.inflate(R.layout.new_customer_dialog, null);
        // Binds the annotated fields to views in the inflated layout; every later use of the
        // fields depends on this having run.
        ButterKnife.inject(this, inflate);

        builder.setView(inflate)
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    if (MainActivity.getInstance().getNfcManager() != null) {
                        MainActivity.getInstance().getNfcManager().start();
                    }
                    AddOrUpdateCustomerDialog.this.getDialog().dismiss();
                })
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.rfid, null)
                ;

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Arguments exist only on the update path; without them customer stays as it is.
        Bundle bundle = getArguments();
        if (bundle != null) {
            customer = (Customer) bundle.getSerializable(ARG_CUSTOMER);
        }

        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Closes the dialog only when onOkClick reports that validation passed and the save
            // was sent; otherwise the form stays open showing a toast.
            buttonPositive.setOnClickListener(v -> {
                Boolean wantToCloseDialog = onOkClick();
                if (wantToCloseDialog) {
                    alertDialog.dismiss();
                }
            });

            View buttonNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

            // The RFID button is offered only when an NFC manager exists and the RFID_MODE
            // parameter contains "C"; the reader is then stopped while this dialog is open.
            if (MainActivity.getInstance().getNfcManager() != null && DbAPI.Parameters.getString("RFID_MODE", "").contains("C")) {

                MainActivity.getInstance().getNfcManager().stop();

                buttonNeutral.setOnClickListener(v -> {
                    // a new customer is saved first so the tag can carry its id
                    if (customer == null ) {
                        // The tag is written from the server callback, using the customer returned
                        // in the response, and only when both the response and its customer are
                        // non-null.
                        boolean sent = onOkClick(response -> {
                            if (response != null && response.getCustomer() != null){
                                Log.d("", "customer = " + response.getCustomer().getId());
                                writeRFID(response.getCustomer());
                            }
                        });
                        // Validation failed, so the dialog is kept open for corrections.
                        if (!sent) {
                            return;
                        }
                    }

                    else{
                        // An existing customer already has an id, so the tag is written at once
                        // and the NFC manager restarted.
                        writeRFID(customer);
                        if (MainActivity.getInstance().getNfcManager() != null) {
                            MainActivity.getInstance().getNfcManager().start();
                        }
                    }
                    // This dismisses the dialog right away, before the server has answered.
                    dismiss();

                });
            } else {
                buttonNeutral.setVisibility(View.GONE);
            }

        }

        // Index 0 is an entry with empty id and name, so the spinner starts with no category and
        // updateView indexes positions in this list.
        categories = new ArrayList<>();
        CustomerCategory empty = new CustomerCategory();
        empty.setId("");
        empty.setName("");
        categories.add(empty);
        categories.addAll(MainActivity.getInstance().getMainShell().getCustomerCategories());
        ArrayAdapter<CustomerCategory> adapter = new CustomerCategorySpinnerAdapter(getActivity(), 0, categories);
        adapter.setDropDownViewResource(R.layout.discount_reason_spinner);
        category.setAdapter(adapter);

        // Must run after the adapter is set, because updateView selects a spinner position by the
        // customer's category.
        updateView();
        setListeners();

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Only swaps the input hints; the same two text fields are read as company name and contact
     * when the company option is checked.
     */
    private void setListeners() {
        company.setOnClickListener(view -> {
            firstNameField.setHint(getString(R.string.company_name));
            lastNameField.setHint(getString(R.string.contact));
        });

        person.setOnClickListener(view -> {
            firstNameField.setHint(getString(R.string.new_customer_firstname_text));
            lastNameField.setHint(getString(R.string.new_customer_lastname_text));
        });
    }

    /**
     * Fills the form from customer, or just sets the new-customer title when there is none.
     */
    private void updateView() {
        if (customer != null) {
            textTitle.setText(R.string.edit_customer);
            // For a company the first input (company name) shows the stored last name and the
            // second (contact) shows the stored first name, mirroring how onOkClick saves them.
            if (customer.isCompany()) {
                company.setChecked(true);
                person.setChecked(false);
                firstname.setText(customer.getLastName());
                lastname.setText(customer.getFirstName());
                firstNameField.setHint(getString(R.string.company_name));
                lastNameField.setHint(getString(R.string.contact));
            } else {
                company.setChecked(false);
                person.setChecked(true);
                firstname.setText(customer.getFirstName());
                lastname.setText(customer.getLastName());
                firstNameField.setHint(getString(R.string.new_customer_firstname_text));
                lastNameField.setHint(getString(R.string.new_customer_lastname_text));
            }
            mobile.setText(customer.getMobile());
            phone.setText(customer.getPhone());
            email.setText(customer.getEmail());
            editAddress.setText(customer.getAddress());
            editCity.setText(customer.getCity());
            zip.setText(customer.getZip());
            orgNo.setText(customer.getOrgNo());
            emailInvoice.setChecked(customer.isEmailInvoice());
            groupedInvoice.setChecked(customer.isGroupedInvoice());

            // Matches category ids case-insensitively; if none matches, the spinner stays on the
            // empty entry at index 0.
            if (!TextUtils.isEmpty(customer.getCategory()) && categories != null) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getId().equalsIgnoreCase(customer.getCategory())) {
                        category.setSelection(i);
                    }
                }
            }

        } else {
            textTitle.setText(R.string.new_customer);
        }
    }

    private boolean onOkClick() {
        return onOkClick(null);
    }

    /**
     * Returns false without saving when validation fails, and true once the request has been
     * handed to createOrUpdateCustomer; the listener, possibly null, receives the server response.
     */
    private boolean onOkClick(CreateOrUpdateCustomer.CreateOrUpdateCustomerListener listener) {
        String firstNameText, lastNameText;
        // Maps the two inputs to first and last name the same way the save below does, so
        // validation checks the values that will be stored.
        if (company.isChecked()) {
            firstNameText = getTrimmedText(lastname);
            lastNameText = getTrimmedText(firstname);
        } else {
            firstNameText = getTrimmedText(firstname);
            lastNameText = getTrimmedText(lastname);
        }

        boolean valid = isValidUserInput(
                firstNameText,
                lastNameText,
                getTrimmedText(email),
                getTrimmedText(mobile),
                company.isChecked(),
                emailInvoice.isChecked()
        );

        if (!valid) return false;

        // Keeps the loaded customer's id and any other existing fields, so the request updates
        // that customer instead of creating a new one.
        if (customer == null) {
            customer = new Customer();
        }

        if (company.isChecked()) {
            customer.setCompany(true);
            customer.setFirstName(getTrimmedText(lastname));
            customer.setLastName(getTrimmedText(firstname));
        } else {
            customer.setCompany(false);
            customer.setFirstName(getTrimmedText(firstname));
            customer.setLastName(getTrimmedText(lastname));
        }

        customer.setMobile(getTrimmedText(mobile));
        customer.setPhone(getTrimmedText(phone));
        customer.setEmail(getTrimmedText(email));

        customer.setAddress(getTrimmedText(editAddress));
        customer.setCity(getTrimmedText(editCity));
        customer.setZip(getTrimmedText(zip));

        customer.setOrgNo(getTrimmedText(orgNo));
        customer.setEmailInvoice(emailInvoice.isChecked());
        customer.setGroupedInvoice(groupedInvoice.isChecked());
        customer.setShopId(AppConfig.getState().getShop().getId());
        // Every customer saved here is marked as accepting invoices, whatever the form shows.
        customer.setAcceptInvoice(true);

        // With the empty entry selected the category becomes an empty string, clearing any earlier
        // category.
        if (category.getSelectedItem() != null) {
            customer.setCategory(((CustomerCategory)category.getSelectedItem()).getId());
        }

        MainActivity.getInstance().getServerCallMethods().createOrUpdateCustomer(customer, listener);

        // Restarts the reader after a save, so NFC reading resumes once the dialog is done.
        if (MainActivity.getInstance().getNfcManager() != null) {
            MainActivity.getInstance().getNfcManager().start();
        }

        return true;
    }

    /**
     * Writes a fixed prefix followed by the customer id; a return of 0 from write is treated as
     * success and anything else shows the generic error.
     */
    private void writeRFID(Customer customer) {
        if (MainActivity.getInstance().getNfcManager().write("1C1" + customer.getId()) == 0) {
            Toast.makeText (MainActivity.getInstance(), R.string.rfid_writed, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText (MainActivity.getInstance(), R.string.error_generic, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast; for a company
     * only the company name is required, as the contact may be empty.
     */
    private boolean isValidUserInput(String firstNameText, String lastNameText, String emailText, String mobileText, boolean isCompany, boolean isEmailInvoice) {

        if (!isCompany && TextUtils.isEmpty(firstNameText)) {
            Toast.makeText(MainActivity.getInstance(), R.string.error_customer_firstname_empty, Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(lastNameText)) {
            Toast.makeText(MainActivity.getInstance(), R.string.error_customer_lastname_empty, Toast.LENGTH_LONG).show();
            return false;
        }

        // When e-mail invoicing is checked, an address is required.
        if (isEmailInvoice && TextUtils.isEmpty(emailText)) {
            Toast.makeText(MainActivity.getInstance(), R.string.error_customer_email_empty, Toast.LENGTH_LONG).show();
            return false;
        }

        // A non-blank address must both pass the validator and not belong to another customer in
        // the local database.
        if (StringUtils.isNotBlank(emailText)) {
            if (!EmailValidator.getInstance().isValid(emailText)) {
                Toast.makeText(MainActivity.getInstance(), R.string.error_customer_email_not_valid, Toast.LENGTH_LONG).show();
                return false;
            }

            Customer otherCustomer = DbAPI.getCustomerByEmail(emailText);
            if (otherCustomer != null) {
                // While adding, any stored match rejects the address; while editing, only a match
                // with a different id does.
                if (customer == null || (!customer.getId().equals(otherCustomer.getId()))) {
                    Toast.makeText(MainActivity.getInstance(), R.string.email_already_exists, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Used for every field, so leading and trailing spaces are never saved and a field with only
     * spaces counts as empty.
     */
    private String getTrimmedText(EditText field) {
        return field.getText().toString().trim();
    }
}

package com.solralio.commerce.entities;

import android.util.Log;

import com.solralio.commerce.Util;
import com.solralio.utilities.ConversionUtility;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a donation, which is an item in a basket.
 *
 */
public class Donation extends BasketItem {
    private static final String TAG = Donation.class.getSimpleName();

    /**
     * All basket item state is read from and written to this component.
     */
    private com.solralio.payment_sdk.Donation mPsdkComponent;

    /**
     * Default constructor.
     */
    public Donation() {
        setPsdkComp(com.solralio.payment_sdk.Donation.create());
    }

    /**
     * Instantiates a donation based on a different one.
     * @param srcDonation The donation upon which to base this one.
     */
    public Donation(Donation srcDonation) {
        // Uses the source's component object itself, so both donations change together.
        setPsdkComp(srcDonation.getPsdkComp());
    }

    /**
     * Instantiates a donation based on a different one.
     * @param donation The donation upon which to base this one.
     */
    public Donation(com.solralio.payment_sdk.Donation donation) {
        // Wraps the given component without copying it.
        setPsdkComp(donation);
    }

    /**
     * Sets the backing component.
     * @param donation The component to use as the backing store for the state.
     */
    private void setPsdkComp(com.solralio.payment_sdk.Donation donation) {
        mPsdkComponent = donation;
    }

    /**
     * Gets the backing component.
     * @return The backing component which represents this object.
     */
    private com.solralio.payment_sdk.Donation getPsdkComp() {
        return mPsdkComponent;
    }

    /*
     * Gets the backing component.
     * @return The backing component which represents this object.
     */
    public com.solralio.payment_sdk.Donation getPsdkComp_Donation() {
        return mPsdkComponent;
    }

    /**
     * Sets the id for this item of the basket.
     * @param value The new value of the unique identifier.
     */
    @Override
    public void setBasketItemId(String value) {
        getPsdkComp().setBasketItemId(value);
    }

    /*
     * Gets the id for this item of the basket.
     * @return The unique ID that identifies this basket item.
     */
    @Override
    public String getBasketItemId() {
        return getPsdkComp().getBasketItemId();
    }

    /**
     * Sets the sequence of this item in the basket. This is the order in which the merchant entered the item.
     * @param value
     */
    @Override
    public void setSequence(int value) {
        getPsdkComp().setSequence(value);
    }

    /*
     * Gets the sequence in which this item was entered into the basket.
     * @return The order in which the item was entered created.
     */
    @Override
    public int getSequence() {
        return getPsdkComp().getSequence();
    }

    /**
     * Sets the order in which the basket item should appear.
     * @param value The new value of the display order.
     */
    @Override
    public void setDisplayOrder(int value) {
        getPsdkComp().setDisplayOrder(value);
    }

    /*
     * Gets the order in which the basket item should appear.
     * @return The display order of the basket item.
     */
    @Override
    public int getDisplayOrder() {
        return getPsdkComp().getDisplayOrder();
    }

    /**
     * Sets the how the object is displayed (line) on the screen and printout of receipt.
     * @param value The new value for the line.
     */
    @Override
    public void setDisplayLine(String value) {
        getPsdkComp().setDisplayLine(value);
    }

    /*
     * Gets the string representing this object as it should appear on the screen and receipt printout.
     * @return The pre-computed display line used for the purposes of displaying the item.
     */
    @Override
    public String getDisplayLine() {
        return getPsdkComp().getDisplayLine();
    }

    /**
     * Sets the item's name.
     * @param value The new value for the name of the item.
     */
    @Override
    public void setName(String value) {
        getPsdkComp().setName(value);
    }

    /*
     * Gets the item's name.
     * @return The name of the basket item.
     */
    @Override
    public String getName() {
        return getPsdkComp().getName();
    }

    /**
     * Sets the description of the donation.
     * @param value The new value for the description.
     */
    @Override
    public void setDescription(String value) {
        getPsdkComp().setDescription(value);
    }

    /*
     * Gets the description.
     * @return The description of the basket item.
     */
    @Override
    public String getDescription() {
        return getPsdkComp().getDescription();
    }

    /**
     * Sets the item's SKU.
     * @param value The new value for the SKU of the basket item.
     */
    @Override
    public void setSku(String value) {
        getPsdkComp().setSku(value);
    }

    /*
     * Gets the item's SKU.
     * @return The SKU of the basket item.
     */
    @Override
    public String getSku() {
        return getPsdkComp().getSku();
    }

    /**
     * Sets the item's UPC.
     * @param value The new value for the UPC of the basket item.
     */
    @Override
    public void setUpc(String value) {
        getPsdkComp().setUpc(value);
    }

    /*
     * Gets the item's UPC.
     * @return The UPC of the basket item.
     */
    @Override
    public String getUpc() {
        return getPsdkComp().getUpc();
    }

    /**
     * Sets the item's amount.
     * @param value The new value for the amount of the basket item.
     */
    @Override
    public void setAmount(BigDecimal value) {
        getPsdkComp().setAmount(Util.getAsDecimal(value));
    }

    /*
     * Gets the item's amount.
     * @return The amount of the basket item.
     */
    @Override
    public BigDecimal getAmount() {
        return Util.getAsPreparedBigDecimal(getPsdkComp().getAmount());
    }

    /**
     * Sets the amount used for calculating tax.
     * @param value The new value for the amount on which tax is based.
     */
    @Override
    public void setTax(BigDecimal value) {
        getPsdkComp().setTax(Util.getAsDecimal(value));
    }

    /**
     * The amount used for calculating tax.
     */
    @Override
    public BigDecimal getTax() {
        return Util.getAsBigDecimal(getPsdkComp().getTax());
    }

    @Override
    public boolean getRemoved() {
        return getPsdkComp().getRemoved();
    }

    /**
     * The argument must not be null, since its component is read directly.
     */
    @Override
    public void setAmountTotals(AmountTotals amountTotals) {
        getPsdkComp().setAmounts(amountTotals.getPsdkComp_AmountTotals());
    }

    @Override
    public AmountTotals getAmountTotals() {
        com.solralio.payment_sdk.AmountTotals amounts = getPsdkComp().getAmounts();
        // The wrapper is built by a supplier, so a new AmountTotals is made around the component
        // on each call.
        return Util.getAsDeveloperSdk(amounts, () -> new AmountTotals(amounts));
    }

    /**
     * Writes only the amount, as a string, and the description. A JSONException is logged, and the
     * object is returned with whatever keys were written before the failure.
     */
    @Override
    public JSONObject buildToCpJson() {
        JSONObject donationJson = new JSONObject();
        try {
            donationJson.put("Donation_Amount", ConversionUtility.convertToString(getAmount()));
            donationJson.put("Description", getDescription());
        } catch (JSONException ex) {
            Log.w(TAG, "SDK Unable to put value into this object. " + ex.getMessage());
        }

        return donationJson;
    }

    /**
     * Fills the target, or this donation when the target is null. Absent keys leave the current
     * amount and description unchanged.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <CPEntityType extends CpToJson> CPEntityType buildFromCpJson(JSONObject cpJson,
                                                                           CPEntityType targetCpEntity) {
        Donation target = this;
        if (targetCpEntity != null) {
            target = (Donation) targetCpEntity;
        }

        String donationAmountStr = cpJson.optString("Donation_Amount", null);
        if (donationAmountStr != null) {
            // The amount is parsed from the same string form that buildToCpJson writes.
            target.setAmount(ConversionUtility.parseAmount(donationAmountStr));
        }

        String descriptionStr = cpJson.optString("Description", null);
        if (descriptionStr != null) {
            target.setDescription(descriptionStr);
        }

        return (CPEntityType) target;
    }

    public void merge(Donation donation, boolean isDefaults) {
    }
}

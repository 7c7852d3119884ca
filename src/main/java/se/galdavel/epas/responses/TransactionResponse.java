/*
 * Adds payment results to the common response: approval, authorized amount and the terminal's
 * transaction reference, all taken from the same message. toString builds a one-line summary that
 * shows error details only for declined transactions.
 */
package se.galdavel.epas.responses;

import java.text.DecimalFormat;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasMessage;

public class TransactionResponse extends SimpleResponse {

	private boolean mApproved;

	public boolean isApproved() {
		return mApproved;
	}

	private double mFinalAmount;
	private String mTransactionReference;

	public String getTransactionReference() {
		return mTransactionReference;
	}

	public double getFinalAmount() {
		return mFinalAmount;
	}

	public TransactionResponse(EpasMessage message) {
		super(message);

		// The message must be non-null here, although the superclass constructor accepts null.
		mApproved = message.mResponseResult;
		double d = parseAmount(message.elementValue("AmountsResp.AuthorizedAmount")).getValue();
		// Zero, negative and unparseable amounts all end as 0, e.g. "-5.00" gives 0, which
		// toString then omits.
		if (d > 0) {
			mFinalAmount = parseAmount(message.elementValue("AmountsResp.AuthorizedAmount")).getValue();
		} else {
			mFinalAmount = 0D;
		}
		mTransactionReference = message.elementValue("POITransactionID.TransactionID");
	}

	@Override
	public String toString() {

		StringBuilder strb = new StringBuilder();
		strb.append(mApproved ? "Transaction approved" : "Transaction declined");
		if (!mTransactionReference.isEmpty()) {
			strb.append(", ref=" + mTransactionReference);
		}
		if (mFinalAmount != 0) {
			// Keeps two to four decimals with the default locale's separator, e.g. 12.5 gives
			// "12.50" and 12.34567 gives "12.3457".
			DecimalFormat decimalFormat = new DecimalFormat("0.00##");
			String formatted = decimalFormat.format(mFinalAmount);
			strb.append(", amount=" + formatted);
		}
		// err and info are appended only on decline, and err only when a condition other than None
		// was parsed.
		if (!mApproved) {
			if (mErrorCondition != ApiDefinitions.ErrorConditions.None) {
				strb.append(", err=" + mErrorCondition.toString());
			}
			if (mAdditionalInformation != null && !mAdditionalInformation.isEmpty()) {
				strb.append(", info=" + mAdditionalInformation);
			}
		}

		return strb.toString();
	}

}

/*
 * Immutable record of a failed reconciliation, holding ecrId, terminalId, serviceId, a
 * FailureErrorType, additionalReason and a ReconciliationType. Values go into a Builder by chained
 * setters, and build() copies all six into final fields without checks, leaving any unset ones
 * null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ReconciliationType;

/**
 * Class to manage notifications for reconciliation failure
 */
public class ReconciliationFailureResult {
	private final String ecrId;
	private final String terminalId;
	private final String serviceId;
	private final FailureErrorType error;
	private final String additionalReason;
	private final ReconciliationType reconciliationType;

	public String getEcrId() {
		return ecrId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public FailureErrorType getError() {
		return error;
	}

	public String getAdditionalReason() {
		return additionalReason;
	}

	public ReconciliationType getReconciliationType() {
		return reconciliationType;
	}

	@Override
	public String toString() {
		// Quotes the three id strings and additionalReason, so a null among them shows as 'null'.
		// error and reconciliationType print unquoted, through their own toString or as null.
		return "ReconciliationFailureResult{" +
				  "ecrId='" + ecrId + '\'' +
				  ", terminalId='" + terminalId + '\'' +
				  ", serviceId='" + serviceId + '\'' +
				  ", error=" + error +
				  ", additionalReason='" + additionalReason + '\'' +
				  ", reconciliationType=" + reconciliationType +
				  '}';
	}

	private ReconciliationFailureResult(Builder builder) {
		ecrId = builder.ecrId;
		terminalId = builder.terminalId;
		serviceId = builder.serviceId;
		error = builder.error;
		additionalReason = builder.additionalReason;
		reconciliationType = builder.reconciliationType;
	}

	/**
	 * Unlike the other builders here, neither this class nor its setters are final, so a subclass
	 * can override a setter or build(). Any override must still return this for chaining to keep
	 * working.
	 */
	public static class Builder {
		private String ecrId;
		private String terminalId;
		private String serviceId;
		private FailureErrorType error;
		private String additionalReason;
		private ReconciliationType reconciliationType;

		public Builder(){
		}

		public Builder ecrId(String val) {
			ecrId = val;
			return this;
		}

		public Builder terminalId(String val) {
			terminalId = val;
			return this;
		}

		public Builder serviceId(String val) {
			serviceId = val;
			return this;
		}

		public Builder error (FailureErrorType val) {
			error = val;
			return this;
		}

		public Builder additionalReason (String val) {
			additionalReason = val;
			return this;
		}

		public Builder reconciliationType (ReconciliationType val) {
			reconciliationType = val;
			return this;
		}

		public ReconciliationFailureResult build() {
			return new ReconciliationFailureResult(this);
		}
	}
}

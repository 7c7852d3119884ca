/*
 * Immutable holder for a reconciliation outcome: ecrId, terminalId, serviceId, the
 * ReconciliationType and a list of TransactionTotal entries. A Builder gathers the values, and
 * build() passes it to the private constructor, which copies each field. The constructor swaps a
 * null totals list for an empty one, so getTransactionTotals() never returns null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.ReconciliationType;
import com.solralio.vim.api.common.transaction_totals.TransactionTotal;

import java.util.Collections;
import java.util.List;

/**
 * Class to manage reconciliation results
 */
public class ReconciliationResult {
	private final String ecrId;
	private final String terminalId;
	private final String serviceId;
	private final ReconciliationType reconciliationType;
	/**
	 * Holds either the caller's own list or Collections.emptyList(). Being final does not stop
	 * changes to the list's contents.
	 */
	private final List<TransactionTotal> transactionTotals;

	public String getEcrId() {
		return ecrId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public ReconciliationType getReconciliationType() {
		return reconciliationType;
	}

	public List<TransactionTotal> getTransactionTotals() {
		return transactionTotals;
	}

	@Override
	public String toString() {
		return "ReconciliationResult{" +
				  "ecrId='" + ecrId + '\'' +
				  ", terminalId='" + terminalId + '\'' +
				  ", serviceId='" + serviceId + '\'' +
				  ", reconciliationType=" + reconciliationType +
				  ", transactionTotals=" + transactionTotals +
				  '}';
	}

	private ReconciliationResult(Builder builder) {
		ecrId = builder.ecrId;
		terminalId = builder.terminalId;
		serviceId = builder.serviceId;
		reconciliationType = builder.reconciliationType;
		// Stores the given list itself, not a copy, so later changes by the caller show in this
		// result. The empty fallback throws UnsupportedOperationException on any modification.
		transactionTotals = (builder.transactionTotals != null) ? builder.transactionTotals :
				Collections.emptyList();
	}

	public static final class Builder {
		private String ecrId;
		private String terminalId;
		private String serviceId;
		private ReconciliationType reconciliationType;
		private List<TransactionTotal> transactionTotals;

		public Builder() {
		}

		public final Builder ecrId(String val) {
			ecrId = val;
			return this;
		}

		public final Builder terminalId(String val) {
			terminalId = val;
			return this;
		}

		public final Builder serviceId(String val) {
			serviceId = val;
			return this;
		}

		public final Builder reconciliationType(ReconciliationType val) {
			reconciliationType = val;
			return this;
		}

		/**
		 * Replaces any earlier list rather than appending to it. Passing null leads to an empty
		 * list in the built result.
		 */
		public final Builder transactionTotals(List<TransactionTotal> val) {
			transactionTotals = val;
			return this;
		}

		public final ReconciliationResult build() {
			return new ReconciliationResult(this);
		}
	}
}

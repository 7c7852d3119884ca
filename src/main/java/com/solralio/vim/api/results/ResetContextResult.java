/*
 * Immutable record of a successful context reset, holding ecrId, terminalId and serviceId. Unlike
 * ResetContextFailureResult, it carries a serviceId but no error fields. Values go through a
 * Builder, and build() copies them unchecked.
 */
package com.solralio.vim.api.results;

/**
 * Class to manage the result of a reset context event.
 */
public class ResetContextResult {
	private final String ecrId;
	private final String terminalId;
	private final String serviceId;

	public String getEcrId() {
		return ecrId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public String getServiceId() {
		return serviceId;
	}

	@Override
	public String toString() {
		return "ResetContextResult{" +
				  "ecrId='" + ecrId + '\'' +
				  ", terminalId='" + terminalId + '\'' +
				  ", serviceId='" + serviceId + '\'' +
				  '}';
	}

	/**
	 * Copies the three builder fields once, so setters called on the builder after build() leave
	 * this instance unchanged.
	 */
	private ResetContextResult(Builder builder) {
		ecrId = builder.ecrId;
		terminalId = builder.terminalId;
		serviceId = builder.serviceId;
	}

	public static final class Builder {
		private String ecrId;
		private String terminalId;
		private String serviceId;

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

		public final ResetContextResult build() {
			return new ResetContextResult(this);
		}
	}
}

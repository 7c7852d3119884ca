/*
 * Immutable record of a failed login: the ecrId and terminalId, a FailureErrorType and free text
 * in additionalReason. A Builder collects the values through chained setters, and build() copies
 * them into final fields without validation, so anything not set is null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;

/**
 * Class to manage login failure
 */
public class LoginFailureResult {
	private final String ecrId;
	private final String terminalId;
	private final FailureErrorType error;
	private final String additionalReason;

	public String getEcrId() {
		return ecrId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public FailureErrorType getError() {
		return error;
	}

	public String getAdditionalReason() {
		return additionalReason;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and a null prints as 'null'. For example,
		// ecrId "E1" with nothing else set gives LoginFailureResult{ecrId='E1', terminalId='null',
		// error=null, additionalReason='null'}.
		return "LoginFailureResult{" +
				  "ecrId='" + ecrId + '\'' +
				  ", terminalId='" + terminalId + '\'' +
				  ", error=" + error +
				  ", additionalReason='" + additionalReason + '\'' +
				  '}';
	}

	private LoginFailureResult(Builder builder) {
		ecrId = builder.ecrId;
		terminalId = builder.terminalId;
		error = builder.error;
		additionalReason = builder.additionalReason;
	}

	public static final class Builder {
		private String ecrId;
		private String terminalId;
		private FailureErrorType error;
		private String additionalReason;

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

		public final Builder error(FailureErrorType val) {
			error = val;
			return this;
		}

		public final Builder additionalReason(String val) {
			additionalReason = val;
			return this;
		}

		public final LoginFailureResult build() {
			return new LoginFailureResult(this);
		}
	}
}

/*
 * Immutable record of a failed logout, carrying ecrId, terminalId, a FailureErrorType and
 * additionalReason text. Callers set values on a Builder in any order and call build(), which
 * copies them into final fields. Nothing is checked, so unset values are null, and the same
 * builder can produce several results.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;

/**
 * Class to manage the result of a logout failure.
 */
public class LogoutFailureResult {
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
		// Quotes the string fields, so a null string prints as 'null' inside the quotes. The error
		// enum prints through its own toString, or as null without quotes.
		return "LogoutFailureResult{" +
				  "ecrId='" + ecrId + '\'' +
				  ", terminalId='" + terminalId + '\'' +
				  ", error=" + error +
				  ", additionalReason='" + additionalReason + '\'' +
				  '}';
	}

	private LogoutFailureResult(Builder builder) {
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

		public final LogoutFailureResult build() {
			return new LogoutFailureResult(this);
		}
	}
}

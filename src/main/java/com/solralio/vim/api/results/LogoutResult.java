/*
 * Immutable record of a completed logout that holds only ecrId and terminalId. A Builder collects
 * both, and build() copies them without validation.
 */
package com.solralio.vim.api.results;

/**
 * Class to manage the result of a logout event.
 */
public class LogoutResult {
	private final String ecrId;
	private final String terminalId;

	public String getEcrId() {
		return ecrId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	@Override
	public String toString() {
		// For ecrId "E1" and no terminalId this yields LogoutResult{ecrId='E1',
		// terminalId='null'}.
		return "LogoutResult{" +
				  "ecrId='" + ecrId + '\'' +
				  ", terminalId='" + terminalId + '\'' +
				  '}';
	}

	private LogoutResult(Builder builder) {
		ecrId = builder.ecrId;
		terminalId = builder.terminalId;
	}

	public static final class Builder {
		private String ecrId;
		private String terminalId;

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

		public final LogoutResult build() {
			return new LogoutResult(this);
		}
	}
}

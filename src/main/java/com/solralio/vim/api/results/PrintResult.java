/*
 * Immutable record of a successful print, identified only by ecrId and terminalId, and built
 * through a Builder whose build() copies both values unchecked.
 */
package com.solralio.vim.api.results;

/**
 * Class to manage successful print events.
 */
public class PrintResult {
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
		return "PrintResult{" +
				  "ecrId='" + ecrId + '\'' +
				  ", terminalId='" + terminalId + '\'' +
				  '}';
	}

	private PrintResult(Builder builder) {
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

		/**
		 * Each call creates a new, independent PrintResult from the builder's current values, so
		 * one builder can be reused.
		 */
		public final PrintResult build() {
			return new PrintResult(this);
		}
	}
}

/*
 * Immutable record of one input event, holding ecrId, terminalId, the device type and the Input
 * value. Callers fill a Builder in any order and call build(), which copies the four builder
 * fields into final fields. No field is checked, so any field left unset stays null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.common.Input;

/**
 * Class to manage input result
 */
public class InputResult {
	private final String ecrId;
	private final String terminalId;
	private final DeviceType device;
	private final Input input;

	public String getEcrId() {
		return ecrId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public DeviceType getDevice() {
		return device;
	}

	public Input getInput() {
		return input;
	}

	@Override
	public String toString() {
		return "InputResult{" +
				  "ecrId='" + ecrId + '\'' +
				  ", terminalId='" + terminalId + '\'' +
				  ", device=" + device +
				  ", input=" + input +
				  '}';
	}

	private InputResult(Builder builder) {
		ecrId = builder.ecrId;
		terminalId = builder.terminalId;
		device = builder.device;
		input = builder.input;
	}

	public static final class Builder {
		private String ecrId;
		private String terminalId;
		private DeviceType device;
		private Input input;

		public Builder() {
		}

		/**
		 * Sets ecrId. This setter is spelled ercId, so chains on this builder call ercId(...)
		 * where the other result builders use ecrId(...).
		 */
		public final Builder ercId(String val) {
			ecrId = val;
			return this;
		}

		public final Builder terminalId(String val) {
			terminalId = val;
			return this;
		}

		public final Builder device(DeviceType val) {
			device = val;
			return this;
		}

		public final Builder input(Input val) {
			input = val;
			return this;
		}

		public final InputResult build() {
			return new InputResult(this);
		}
	}
}

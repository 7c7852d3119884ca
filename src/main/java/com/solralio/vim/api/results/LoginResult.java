/*
 * Immutable description of a terminal after a successful login: ids, serial number, timestamp,
 * software identity, environment, capabilities, global status, printer line length and optional
 * proxy software information. Values enter only through Builder's chained setters, and build()
 * passes the builder to the private constructor, which copies each field. Capabilities are
 * gathered one at a time with null and duplicate filtering. The printer line length defaults to 0
 * when never set. No setter validates its input.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.ProxySoftwareInformation;
import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.TerminalEnvironmentType;
import com.solralio.vim.api.common.TerminalGlobalStatusType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Class to manage the result of a login request.
 */
public class LoginResult {
	private final String ecrId;
	private final String terminalId;
	private final String terminalSerialNumber;
	/**
	 * Holds the same Date object the builder received. Date is mutable and neither the setter nor
	 * the getter copies it, so a change made through any reference shows here.
	 */
	private final Date timestamp;
	private final String terminalSoftwareManufacturer;
	private final String terminalSoftwareName;
	private final String terminalSoftwareVersion;
	private final String terminalSoftwareCertificationCode;
	private final TerminalEnvironmentType terminalEnvironment;
	/**
	 * Holds capabilities in the order they were first added, with no duplicates or nulls, as
	 * addTerminalCapabilities enforces.
	 */
	private final List<TerminalCapabilitiesType> terminalCapabilities;
	private final TerminalGlobalStatusType terminalGlobalStatus;
	/**
	 * Zero when the builder's setter was never called, because the builder constructor sets 0.
	 */
	private final int terminalPrinterLineLength;
	private final ProxySoftwareInformation proxySoftwareInformation;

	public String getEcrId() {
		return ecrId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getTerminalSoftwareManufacturer() {
		return terminalSoftwareManufacturer;
	}

	public String getTerminalSoftwareName() {
		return terminalSoftwareName;
	}

	public String getTerminalSoftwareVersion() {
		return terminalSoftwareVersion;
	}

	public String getTerminalSoftwareCertificationCode() {
		return terminalSoftwareCertificationCode;
	}

	public TerminalEnvironmentType getTerminalEnvironment() {
		return terminalEnvironment;
	}

	/**
	 * Returns the list the result holds, which is the builder's own ArrayList. The caller can
	 * therefore modify it, and later adds through the same builder also appear here.
	 */
	public List<TerminalCapabilitiesType> getTerminalCapabilities() {
		return terminalCapabilities;
	}

	public String getTerminalSerialNumber() {
		return terminalSerialNumber;
	}

	public TerminalGlobalStatusType getTerminalGlobalStatus() {
		return terminalGlobalStatus;
	}

	public int getTerminalPrinterLineLength() {
		return terminalPrinterLineLength;
	}

	public ProxySoftwareInformation getProxySoftwareInformation() {
		return proxySoftwareInformation;
	}

	@Override
	public String toString() {
		// Unlike every other field, proxySoftwareInformation is left out entirely when null
		// instead of printing as null. When it is present, its own toString is quoted, as in ",
		// proxySoftwareInformation='...'".
		return "LoginResult{" +
				  "ecrId='" + ecrId + '\'' +
				  ", terminalId='" + terminalId + '\'' +
				  ", terminalSerialNumber='" + terminalSerialNumber + '\'' +
				  ", timestamp=" + timestamp +
				  ", terminalSoftwareManufacturer='" + terminalSoftwareManufacturer + '\'' +
				  ", terminalSoftwareName='" + terminalSoftwareName + '\'' +
				  ", terminalSoftwareVersion='" + terminalSoftwareVersion + '\'' +
				  ", terminalSoftwareCertificationCode='" + terminalSoftwareCertificationCode + '\'' +
				  ", terminalEnvironment=" + terminalEnvironment +
				  ", terminalCapabilities=" + terminalCapabilities +
				  ", terminalGlobalStatus=" + terminalGlobalStatus +
				  ", terminalPrinterLineLength=" + terminalPrinterLineLength +
				  (proxySoftwareInformation == null ? "" : ", proxySoftwareInformation='" + proxySoftwareInformation + '\'') +
				  '}';
	}

	private LoginResult(Builder builder) {
		ecrId = builder.ecrId;
		terminalId = builder.terminalId;
		terminalSerialNumber = builder.terminalSerialNumber;
		timestamp = builder.timestamp;
		terminalSoftwareManufacturer = builder.terminalSoftwareManufacturer;
		terminalSoftwareName = builder.terminalSoftwareName;
		terminalSoftwareVersion = builder.terminalSoftwareVersion;
		terminalSoftwareCertificationCode = builder.terminalSoftwareCertificationCode;
		terminalEnvironment = builder.terminalEnvironment;
		// Keeps the builder's list itself rather than a copy. Collections.emptyList() is used only
		// when that list is null, and it rejects any modification.
		terminalCapabilities = (builder.terminalCapabilities != null) ? builder.terminalCapabilities : Collections.emptyList();
		terminalGlobalStatus = builder.terminalGlobalStatus;
		terminalPrinterLineLength = builder.terminalPrinterLineLength;
		proxySoftwareInformation = builder.proxySoftwareInformation;
	}

	public static final class Builder {
		private String ecrId;
		private String terminalId;
		private String terminalSerialNumber;
		private Date timestamp;
		private String terminalSoftwareManufacturer;
		private String terminalSoftwareName;
		private String terminalSoftwareVersion;
		private String terminalSoftwareCertificationCode;
		private TerminalEnvironmentType terminalEnvironment;
		private List<TerminalCapabilitiesType> terminalCapabilities;
		private TerminalGlobalStatusType terminalGlobalStatus;
		private int terminalPrinterLineLength;
		private ProxySoftwareInformation proxySoftwareInformation;

		public Builder() {
			// Each builder gets a fresh list, so separate builders accumulate capabilities
			// separately, while results built from the same builder share this list.
			terminalCapabilities = new ArrayList<>();
			terminalPrinterLineLength = 0;
		}

		public final Builder ecrId(String val) {
			ecrId = val;
			return this;
		}

		public final Builder terminalId(String val) {
			terminalId = val;
			return this;
		}

		public final Builder timestamp(Date val) {
			timestamp = val;
			return this;
		}

		public final Builder terminalSoftwareManufacturer(String val) {
			terminalSoftwareManufacturer = val;
			return this;
		}

		public final Builder terminalSoftwareName(String val) {
			terminalSoftwareName = val;
			return this;
		}

		public final Builder terminalSoftwareVersion(String val) {
			terminalSoftwareVersion = val;
			return this;
		}

		public final Builder terminalSoftwareCertificationCode(String val) {
			terminalSoftwareCertificationCode = val;
			return this;
		}


		public final Builder terminalEnvironment(TerminalEnvironmentType val) {
			terminalEnvironment = val;
			return this;
		}

		/**
		 * Appends val only when it is non-null and not already present (contains compares with
		 * equals), keeping first-insertion order. For example, adding A, null, B, A yields [A, B].
		 * The linear contains check makes each add proportional to the list size.
		 */
		public final Builder addTerminalCapabilities(TerminalCapabilitiesType val) {
			if (val != null && !terminalCapabilities.contains(val)) {
				terminalCapabilities.add(val);
			}
			return this;
		}

		public final Builder terminalSerialNumber(String val) {
			terminalSerialNumber = val;
			return this;
		}

		public final Builder terminalGlobalStatus(TerminalGlobalStatusType val) {
			terminalGlobalStatus = val;
			return this;
		}

		public final Builder terminalPrinterLineLength(int val) {
			terminalPrinterLineLength = val;
			return this;
		}

		public final Builder proxySoftwareInformation(ProxySoftwareInformation val) {
			proxySoftwareInformation = val;
			return this;
		}

		/**
		 * May be called more than once. Every result built from one builder holds the same
		 * capabilities list, while the other fields are copied as they stand at the call.
		 */
		public final LoginResult build() {
			return new LoginResult(this);
		}
	}
}

/*
 * Immutable snapshot of device and runtime details, assembled through the nested Builder.
 * Collectors call the setters they have data for and then call build. The private constructor
 * copies the builder's values once, so later builder calls leave an already built snapshot
 * unchanged. Numeric values such as memory and screen size are kept as text.
 */
package com.solralio.vim.internal.system_information_collector;

/**
 * Class for storing the system information.
 */
public class SystemInformation {

	private final String deviceManufacturer;
	private final String deviceModel;
	private final String osName;
	private final String osVersion;
	private final String totalMemory;
	private final String freeMemory;
	private final String screenSizeWidth;
	private final String screenSizeHeight;
	/**
	 * Boxed, so it stays null when the builder's bluetoothSupport setter was never called, as with
	 * the common collector.
	 */
	private final Boolean bluetoothSupport;

	/**
	 * Setters do no validation and simply overwrite earlier values; each returns the same builder
	 * for chaining, and build can be called again to get another snapshot with the current values.
	 */
	public static class Builder {

		private String deviceManufacturer;
		private String deviceModel;
		private String osName;
		private String osVersion;
		private String screenSizeWidth;
		private String screenSizeHeight;
		private String totalMemory;
		private String freeMemory;
		private Boolean bluetoothSupport;

		public Builder deviceManufacturer(String deviceManufacturer) {
			this.deviceManufacturer = deviceManufacturer;
			return this;
		}

		public Builder deviceModel(String deviceModel) {
			this.deviceModel = deviceModel;
			return this;
		}

		public Builder osName(String osName) {
			this.osName = osName;
			return this;
		}

		public Builder osVersion(String osVersion) {
			this.osVersion = osVersion;
			return this;
		}

		public Builder screenSizeWidth(String screenSizeWidth) {
			this.screenSizeWidth = screenSizeWidth;
			return this;
		}

		public Builder screenSizeHeight(String screenSizeHeight) {
			this.screenSizeHeight = screenSizeHeight;
			return this;
		}

		public Builder totalMemory(String totalMemory) {
			this.totalMemory = totalMemory;
			return this;
		}

		public Builder freeMemory(String freeMemory) {
			this.freeMemory = freeMemory;
			return this;
		}

		/**
		 * Takes a primitive boolean, so once this setter is called the stored value cannot be
		 * null.
		 */
		public Builder bluetoothSupport(boolean bluetoothSupport) {
			this.bluetoothSupport = bluetoothSupport;
			return this;
		}

		public SystemInformation build() {
			return new SystemInformation(this);
		}
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}
	
	public String getDeviceModel() {
		return deviceModel;
	}
	
	public String getOsName() {
		return osName;
	}
	
	public String getOsVersion() {
		return osVersion;
	}

	public String getScreenSizeWidth() {
		return screenSizeWidth;
	}

	public String getScreenSizeHeight() {
		return screenSizeHeight;
	}

	public String getTotalMemory() {
		return totalMemory;
	}

	public String getFreeMemory() {
		return freeMemory;
	}

	public Boolean getBluetoothSupport() {
		return bluetoothSupport;
	}

	@Override
	public String toString() {
		// A null string prints inside the quotes, as osName='null', while bluetoothSupport prints
		// unquoted as true, false or null.
		return "SystemInformation{" +
				"deviceManufacturer='" + deviceManufacturer + '\'' +
				", deviceModel='" + deviceModel + '\'' +
				", osName='" + osName + '\'' +
				", osVersion='" + osVersion + '\'' +
				", screenSizeWidth='" + screenSizeWidth + '\'' +
				", screenSizeHeight='" + screenSizeHeight + '\'' +
				", totalMemory='" + totalMemory + '\'' +
				", freeMemory='" + freeMemory + '\'' +
				", bluetoothSupport=" + bluetoothSupport +
				'}';
	}

	/**
	 * Private, so Builder.build is the only way to create an instance.
	 */
	private SystemInformation(Builder builder) {

		this.deviceManufacturer = builder.deviceManufacturer;
		this.deviceModel = builder.deviceModel;
		this.osName = builder.osName;
		this.osVersion = builder.osVersion;
		this.totalMemory = builder.totalMemory;
		this.freeMemory = builder.freeMemory;
		this.screenSizeWidth = builder.screenSizeWidth;
		this.screenSizeHeight = builder.screenSizeHeight;
		this.bluetoothSupport = builder.bluetoothSupport;
	}
}

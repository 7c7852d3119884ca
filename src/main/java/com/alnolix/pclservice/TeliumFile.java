package com.alnolix.pclservice;

import java.io.Serializable;

/**
 * Root class for regular file or a directory
 *
 */
public class TeliumFile implements Serializable {

	protected String name;

	protected String path;

	protected Integer size;

	protected Boolean directory;

	/**
	 * The package-private constructor gives a size of 0 and the directory flag false, so the
	 * getters return non-null values for these two fields on a default instance.
	 */
	TeliumFile() {
		name = null;
		path = null;
		size = 0;
		directory = false;
	}

	/**
	 * No values are checked here: null is kept as it is for any field.
	 */
	public TeliumFile(String name, String path, Integer size, Boolean directory) {
		this.name = name;
		this.path = path;
		this.size = size;
		this.directory = directory;
	}

	/**
	 * Return the name of file
	 * 
	 * @return String: the name of the file
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return the path of file
	 * 
	 * @return String: the path of the file
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Return the size of file
	 * 
	 * @return Integer: size in bytes
	 */
	public Integer getSize() {
		return size;
	}

	/**
	 * Return is file is a directory
	 * 
	 * @return Boolean: true if is directory, false is not
	 */
	public Boolean isDirectory() {
		return directory;
	}

	@Override
	public String toString() {
		// Null fields are left out, so a file with no size or path prints only its name.
		String str = "TeliumFile:";

		if (this.name != null)
			str += " " + this.name;

		if (this.size != null)
			str += " (" + this.size + " bytes)";

		if (this.path != null)
			str += " at " + this.path;

		return str;
	}

}

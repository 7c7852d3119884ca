package io.renbeza.client

import java.io.File
import java.util.Objects

/**
 * Holds optional log settings, a level, a directory and an output type, and compares by all three.
 */
open class LogOptions(
	open val logLevel: Int? = null,
	open val dir: File? = null,
	open val outputType: OutputType<*>? = null) {

	constructor(logLevel: Int?, outputType: OutputType<*>?) : this(logLevel, null, outputType)

	override fun equals(other: Any?): Boolean = if (other !is LogOptions) false else if (this === other) true else
		logLevel == other.logLevel && outputType == other.outputType && dir == other.dir

	override fun hashCode(): Int = Objects.hash(dir, logLevel, outputType)

	/**
	 * The output type is left out of the text. With neither level nor directory the text is empty;
	 * otherwise the level and directory are joined by " - ", as in "3 - logs".
	 */
	override fun toString(): String =
		if (logLevel == null && dir == null) "" else
			if (logLevel == null) "$dir" else
				if (dir == null) "$logLevel" else "$logLevel - $dir"

}

package app.log

/**
 * The level override of a value that carries one, else [default].
 */
fun Any?.levelOrDefault(default: Int): Int = (this as? LevelOverrides)?.levelOverride ?: default

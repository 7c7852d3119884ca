package app.log

/**
 * Options of a sink whose level is kept as [maxAge].
 */
interface LogOptions : SinkOptions {
  /**
   * Also serves as level, through the default getter below.
   */
  val maxAge: Int

  override val level: Int
    get() = maxAge

  override val isShowThread: Boolean
    get() = false
}

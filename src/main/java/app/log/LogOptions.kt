package app.log

/**
 * Options of a sink whose level is kept as [maxAge].
 */
interface LogOptions : LogOptions2 {
  val maxAge: Int

  override val level: Int
    get() = maxAge

  override val isShowThread: Boolean
    get() = false
}

package app.json

import app.log.LevelRange
import app.log.SinkOptions
import app.log.NoExtras
import java.io.File

/**
 * Configuration for [FileLogger]. Implements [SinkOptions] by delegating to
 * another options object and adds file-specific tunables — `flushCount`,
 * `queueLimit`, `retentionMillis`, `raw`, and `prefix`.
 *
 * @property directory directory to write log files into. If null, derived from
 *   the application's `noBackupFilesDir`.
 * @property prefix file-name prefix; "trace" is used when null.
 * @property queueLimit number of pending entries at which the writer thread is
 *   woken (default 30).
 * @property flushCount number of writes between buffer flushes (default 10).
 * @property append whether to append to existing log files (default true).
 * @property retentionMillis age in ms after which log files are deleted when
 *   the writer starts (default 7 days).
 * @property raw if true, writes the raw message rather than a JSON envelope.
 */
open class FileLogOptions(
  val directory: File? = null,
  val prefix: String? = null,
  val queueLimit: Int = 30,
  val flushCount: Int = 10,
  val append: Boolean = true,
  val retentionMillis: Int = 604800000,
  val raw: Boolean = false,
  private val delegate: SinkOptions = LogCatOptions()
) : SinkOptions {
  override val level: Int
    get() = delegate.level
  override val maxLevel: Int
    get() = delegate.maxLevel
  override val name: String
    get() = delegate.name
  override val isShowThread: Boolean
    get() = delegate.isShowThread
  override val levels: LevelRange
    get() = delegate.levels
  override val clock:
      Function0<Pair<
          Long?,
          Long>>
    get() = delegate.clock
  /**
   * Always starts false and ignores the delegate's value; callers must set it to true for these
   * options to report as enabled.
   */
  final override var isEnabled: Boolean = false

  /**
   * Starts null regardless of any override the delegate has.
   */
  final override var overrideLevel: Int? = null

  /**
   * The delegate's tagger is read but always discarded, so these options never expose extras.
   */
  override val tagger: NoExtras?
    get() {
      delegate.tagger
      return null
    }

  override val isUseTag: Boolean
    get() = delegate.isUseTag

  /**
   * Shows the formatted level and the level range.
   */
  override fun toString(): String {
    // Uses the delegate's level and range, so the text changes if the delegate changes.
    return "FileLogOptions[${levels.formatLevel(level, false)}; $levels]"
  }
}

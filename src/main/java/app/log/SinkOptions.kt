package app.log

/**
 * Shared configuration read by every sink and by the contexts built from it.
 */
interface SinkOptions {
  /** Level of this logger. */
  val level: Int

  /** Highest level enabled by this logger; the top of [levels] by default. */
  val maxLevel: Int
    get() = levels.max

  /** Name of this logger. */
  val name: String

  /** If true, the record's payload and thread prefix each message. */
  val isShowThread: Boolean

  /** Range of levels used by this logger. */
  val levels: LevelRange

  /** Supplies a pair whose second value is the current time in milliseconds; the first is null by default. */
  val clock: () -> Pair<Long?, Long>
    get() = { Pair(null, System.currentTimeMillis()) }

  /** Whether these options are enabled. */
  val isEnabled: Boolean
    get() = true

  /** Optional level override. */
  val overrideLevel: Int?

  /** Optional extras; none by default. */
  val tagger: NoExtras? get() = null

  /** If true, log records use `methodName` as the tag; otherwise `className`. */
  val isUseTag: Boolean
    get() = true
}

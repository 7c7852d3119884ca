/*
 * Options for one message: passing a label makes it labeled, labeled options are non-exclusive by
 * default, and only labeled options draw a requestId from LogCatOptions.next().
 */
package app.ipc.dispatch

import app.json.LogCatOptions
import app.log.LevelOverrides

public class MessageOptions(
    public val label: String? = null,
    public val labeled: Boolean = label!=null,
    public val retained: Boolean = false, public val exclusive: Boolean = !labeled,
    val requestId: Int? = if(!labeled) null else LogCatOptions.next()): LevelOverrides

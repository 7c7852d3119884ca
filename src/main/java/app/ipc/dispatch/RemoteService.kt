/*
 * Host-side description of a bound service, with defaults for everything except isConnected and
 * timeoutMillis.
 */
package app.ipc.dispatch

import android.os.Looper
import app.crypto.constants.NotifyCodes
import app.crypto.constants.RequestCodes
import app.crypto.constants.ResponseCodes
import app.util.ApplicationHost

public interface RemoteService: ApplicationHost {
         public val looper: Looper?
        get()= null

    public val isBound: Boolean
        get()= false

    public val isConnected: Boolean

    public val isStrict: Boolean
        get()= false

    public val version: ProtocolVersion?
        get()= null

    public val timeoutMillis: Long

    /**
     * Each labeled result calls LogCatOptions.next() for a new requestId. The read and notify
     * codes share the sync label and are non-exclusive through MessageOptions' default. Join is
     * exclusive only while connected. Any other request is matched on width alone against fetch
     * and store and gets retained options, and everything else gets null.
     */
    public fun optionsFor(request: MessageId): MessageOptions? {
        val d=RequestCodes.DEFAULT
        return when(request) {
            d.join->MessageOptions(label="__A9272E582E97BE44F920F93F789AB126__",exclusive=isConnected)
            d.leave->MessageOptions(label="__20AA2055ADB37CDD133438011FFC9C4A__",exclusive=false)
            ResponseCodes.DEFAULT.syncCode->MessageOptions(label="__7CBE79B79BA963618A59288E038BF8BB__",exclusive=false)
            ResponseCodes.DEFAULT.readCode,NotifyCodes.DEFAULT.notifyCode->MessageOptions(label="__7CBE79B79BA963618A59288E038BF8BB__")
            else->
                if(request.width==d.fetch.width||request.width==d.store.width)
                    MessageOptions(label="__4559CE755C0D66885F39D4253E2AC776__", retained=true, exclusive=false)
                else null
        }
    }
}

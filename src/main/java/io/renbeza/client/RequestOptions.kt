package io.renbeza.client

import android.content.ComponentName
import android.os.PersistableBundle
import java.util.Locale

interface RequestOptions : Output {

    /**
     * Point-of-sale data attached to the request.
     */
    var posData: PersistableBundle?

    var compatibility: ClientCompatibility?

    var activityToResume: ComponentName?

    var processingUpdates: Boolean?

    var appLocale: Locale?
}

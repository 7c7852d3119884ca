package app.component.query

import android.content.Intent

/**
 * Makes the intent that reaches a [PackageTarget] for a query.
 */
interface RequestIntentFactory {

    /**
     * A null intent means none is made for that target.
     */
    fun createIntent(spec: RequestSpec, target: PackageTarget?, data: Any?): Intent?
}

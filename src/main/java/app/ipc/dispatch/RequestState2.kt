package app.ipc.dispatch

import android.os.Messenger
import android.os.PersistableBundle

/**
 * A message exchanged with the Renbeza app: its identity, routing and the bundles it carries.
 */
interface RequestState2 {
    val name: String
    val tagString: String?
    val id: Size2
    val replyTo: Messenger?
    val priorityValue: Int
    val query: RequestOptions2
    val tag: Version2
    val counter: Counter
    val requestId: RequestKey?

    fun getBundle(key: BundleKey<PersistableBundle>): PersistableBundle?

    fun <T> getValue(key1: BundleKey<PersistableBundle>, key2: BundleKey<T>): T?
}

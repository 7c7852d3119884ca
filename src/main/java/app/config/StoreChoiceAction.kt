package app.config

import app.capabilities.output.StoreImpl
import app.dispatch.ChunkCallback
import app.dispatch.ClientRequest
import app.ipc.dispatch.IpcMessage
import io.renbeza.client.Request
import io.renbeza.client.config.ConfigureRenbezaOnStoreCallback
import io.renbeza.client.config.StoreReference
import io.renbeza.client.config.StoreReferenceType
import io.renbeza.client.domain.Store

/**
 * The store that a configure request chooses among the [stores] the Renbeza app offers; a
 * reference is resolved against them, and one that refers to none aborts the request. Waits 60000
 * ms by default.
 */
internal class StoreChoiceAction(
    f: ClientRequest,
    private val stores: List<Store>,
    l: Long = 60000L,
    callback: (ChunkCallback<Store>, Request?, IpcMessage?, Store?, Any?, Boolean) -> Int
) : ChunkCallback<Store>(StoreImpl::class.java, 220, l, f, callback), ConfigureRenbezaOnStoreCallback {

    /**
     * The partner terminal id is not used.
     */
    override fun invoke(request: Request, store: Store, partnerTerminalId: String?) = invoke(request, store)

    override fun invoke(request: Request, storeReference: StoreReference<*>, partnerTerminalId: String?) {
        // When several stores match, the first in the offered order is chosen.
        val store = stores.firstOrNull { storeReference.refersTo(it) }
        // A reference that matches no store aborts the request with code 111.
        if (store != null) invoke(request, store) else abort(request, 111, "no store: ${storeReference.toString(true)}")
    }
}

/**
 * Only these three reference types can match; any other type aborts the choice.
 */
private fun StoreReference<*>.refersTo(store: Store): Boolean = when (type) {
    // A reference that is not a Store never matches.
    StoreReferenceType.STORE -> (reference as? Store)?.id == store.id
    StoreReferenceType.STORE_ID -> reference == store.id
    StoreReferenceType.ACQUIRER_STORE_ID -> reference == store.acquirerStoreId
    else -> false
}

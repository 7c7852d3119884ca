package app.transaction

import app.dispatch.ChunkCallback
import app.dispatch.ClientRequest
import app.ipc.dispatch.IpcMessage
import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount

/**
 * Transaction amount callback.
 */
internal class AmountCallback (request: ClientRequest, timeout: Long = 15000, callback: (ChunkCallback<Amount>, Request?, IpcMessage?, Amount?, Any?, Boolean) -> Int) :
        ChunkCallback<Amount>(Amount::class.java, 200, timeout, request, callback), Action.Callback<Amount>

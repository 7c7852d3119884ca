/*
 * Declares a credentials callback that reuses ChunkCallback for RenbezaCredentials with the fixed
 * value 210 and a default timeout of 60000, and builds error responses through the function type
 * declared here.
 */
package app.config

import app.dispatch.ChunkCallback
import app.dispatch.ClientRequest
import app.ipc.dispatch.IpcMessage
import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.RenbezaCredentials

internal typealias GenerateErrorResponse = (ChunkCallback<RenbezaCredentials>, Request?, IpcMessage?, RenbezaCredentials?, Any?, Boolean) -> Int

internal class CredentialsAction(request: ClientRequest, timeout: Long = 60000L, generateErrorResponse: GenerateErrorResponse) : ChunkCallback<RenbezaCredentials>(RenbezaCredentials::class.java, 210, timeout, request, generateErrorResponse), Action.Callback<RenbezaCredentials>

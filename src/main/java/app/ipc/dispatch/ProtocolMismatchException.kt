package app.ipc.dispatch

/**
 * A reply that names a protocol the client does not speak.
 */
class ProtocolMismatchException(e: IpcMessage) : MessageException(e, "protocol ${e.tag}", null, false)

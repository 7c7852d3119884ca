/*
 * Runs queued batches of sample functions one at a time against a client, each step posted to a
 * handler thread, and logs how each request they started ended. add queues named batches, run
 * builds client options whose callbacks all go to clientHandler, and scheduleNext posts every
 * step. A sample that returns null or throws is followed at once by the next one; otherwise the
 * next step waits until onFinal reports its request. results keeps failure outcomes,
 * onSamplesCompleted reports them and then clears the shared state, so a later run needs new
 * batches from add.
 */
package io.renbeza.client.samples

import android.content.Context
import android.os.Handler
import io.renbeza.client.Client
import io.renbeza.client.ClientHandler
import io.renbeza.client.ClientOptions
import io.renbeza.client.LogOptions
import io.renbeza.client.Processed
import io.renbeza.client.Failure
import io.renbeza.client.FailureHandler
import io.renbeza.client.Handled
import io.renbeza.client.Manager
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestState
import io.renbeza.client.Renbeza
import io.renbeza.client.domain.Integrator
import io.renbeza.client.newHandler
import java.io.Closeable
import java.util.LinkedList

@Suppress("unused")
object SampleRunner : Handled {

    /**
     * Set by run and cleared when a run completes; while it is null, scheduleNext posts nothing.
     */
    override var handler: Handler? = null

    private var looperHandler: Handler? = null

    /**
     * Counts every function passed to add and is never decremented or reset.
     */
    var total = 0
        private set
    /**
     * Incremented for every posted step, including the final step that finds no sample, and never
     * reset, so ids keep growing across runs.
     */
    private var sequence = 0L
    /**
     * Outcomes keyed by request code from the callbacks, or by sequence id for samples that threw;
     * null outside a run, so late callbacks record nothing.
     */
    private var results: MutableMap<Long, Any?>? = null

    /**
     * One object receives the request, failure and dispose callbacks of every client built from
     * clientOptions.
     */
    private val clientHandler = object : RequestHandler, FailureHandler, ClientHandler {

        override fun onRequest(request: Request) {
            request.log("SampleRunner - sample request available: %s = %s", request.requestCode, request)
        }

        // For samples that returned a non-null value, this callback is what advances the queue.
        override fun onFinal(manager: Manager<*>, sale: Long?, request: Request?, result: Any?) {
            manager.log("SampleRunner - sample completed: %s = %s: <%s>", sale, request, result)
            manager.processed(request?.id)?.let {
                val log = { stats: Any? -> manager.log("SampleRunner - stats: %s", stats) }
                log(it.waitStats)
                log(it.execStats)
                log(it.respStats)
            }
            // A state is stored only when no earlier outcome, such as one from onFailure, is
            // already kept for that code.
            if (request?.state != RequestState.SUCCEEDED) {
                // Keep the first recorded outcome of a failed sample.
                if (request != null) {
                    request.requestCode?.let { code ->
                        if (results?.get(code) == null) {
                            results?.put(code, request.state)
                        }
                    }
                }
                // Once the client manager is disposed, the queue is not advanced here; onDispose
                // decides whether to go on with a new client.
                if (manager.client.clientManager.disposed) {
                    return
                }
            }
            scheduleNext(manager.client, result)
        }

        override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
            manager.log(failure.error, "SampleRunner - failure: %s = %s -> %s", request?.requestCode ?: "no code", request, failure)
            // Unlike onFinal, this overwrites, so a failure is kept whether it arrives before or
            // after the state.
            request?.requestCode?.let { results?.put(it, failure) }
        }

        override fun onDispose(client: Client, pending: List<Request>) {
            client.log.err(null, "SampleRunner - client disposed, pending samples may not complete normally: %s -> %s: %s", client, SampleRunner, pending)
            // Passing a null client makes scheduleNext build a new one from clientOptions for the
            // remaining batches.
            if (pendingSamples != null) scheduleNext(null, null)
        }

    }

    private var clientOptions: ClientOptions? = null
    /**
     * Each function gets the client, its sequence id and the previous step's result, and returns
     * null to be skipped at once or non-null to wait for onFinal.
     */
    private var pendingSamples: MutableList<Pair<String, MutableList<(Client, Long, Any?) -> Boolean?>>>? = null
    private var currentSamples: MutableList<(Client, Long, Any?) -> Boolean?>? = null

    /**
     * Kept across runs; run replaces it only when given a non-null value.
     */
    private var disposeClient: DisposeClient = DisposeClient.FIRST

    @JvmOverloads
    fun run(
        context: Context,
        integrator: Integrator,
        disposeClient: DisposeClient? = null,
        type: OutputType<*> = OutputTypes.JSON
    ): Client {
        // The options are stored so that a replacement client created after disposal uses the same
        // callbacks and output type.
        results = LinkedHashMap()
        handler = newHandler("sample-runner", true)
        clientOptions = newOptions(context, integrator, type)

        if (disposeClient != null) this.disposeClient = disposeClient
        // With FIRST the existing client is disposed only before the very first batch, because
        // sequence is still zero only until the first sample run has been scheduled.
        if (this.disposeClient == DisposeClient.FIRST && sequence == 0L)
            Renbeza.disposeClient()

        return scheduleNext(null, null)
    }

    /**
     * [run] with the client's log [outputType].
     */
    fun run(context: Context, integrator: Integrator, outputType: OutputType<*>): Client =
        run(context, integrator, type = outputType)

    private fun newOptions(context: Context, integrator: Integrator, type: OutputType<*>): ClientOptions {
        return object : ClientOptions(context, integrator) {
            override val logOptions: LogOptions = LogOptions(null, type)
            override val requestHandler: RequestHandler = this@SampleRunner.clientHandler
            override val failureHandler: FailureHandler = this@SampleRunner.clientHandler
            override val clientHandler: ClientHandler = this@SampleRunner.clientHandler
        }
    }

    private fun newClient(): Client {
        val client = Renbeza.clientWithOptionsOrNew(clientOptions)
        client.log("SampleRunner - created new client: %s", client)
        return client
    }

    // Returns a live handler, creating a new one if there is none or its thread has died.
    private fun ensureLooperHandler(): Handler {
        val current = looperHandler
        if (current == null || current.looper?.thread?.isAlive != true) {
            return newHandler().also { looperHandler = it }
        } else {
            return current
        }
    }

    @JvmStatic
    fun add(vararg functions: (Client, Long, Any?) -> Boolean?): SampleRunner {
        return add(functions.toList(), "samples")
    }

    @JvmStatic
    fun add(name: String, vararg functions: (Client, Long, Any?) -> Boolean?): SampleRunner {
        return add(functions.toList(), name)
    }

    @JvmStatic
    @JvmOverloads
    fun add(functions: List<(Client, Long, Any?) -> Boolean?>, name: String = "samples"): SampleRunner {
        (pendingSamples ?: LinkedList<Pair<String, MutableList<(Client, Long, Any?) -> Boolean?>>>().also { pendingSamples = it }).add(Pair(name, ArrayList(functions)))
        total += functions.size
        return this
    }

    private fun scheduleNext(client: Client?, previous: Any?): Client {
        // Without a client, one is created before posting, so run returns the client the first
        // sample will receive.
        val runner = client ?: newClient()
        handler?.post {
            var sample: ((Client, Long, Any?) -> Boolean?)?
            val current = currentSamples
            if (current != null)
                sample = current.removeFirstOrNull()
            else {
                sample = null
            }

            // When the current batch is exhausted, the next pending batch becomes current and its
            // first function is taken.
            if (sample == null) {
                val pending = pendingSamples
                if (pending != null) {
                    pending.removeFirstOrNull()?.let {
                        currentSamples = it.second
                        runner.log("SampleRunner - running samples: '%s': %s", it.first, runner)
                        sample = it.second.removeFirstOrNull()
                    }
                }
            }

            // The id is taken before checking for a sample, so the completing step uses one too:
            // two samples get ids 1 and 2, and completion sees sequence 3.
            val id = ++sequence
            if (sample != null) {
                runner.log("SampleRunner - running sample: %d", id)
                try {
                    val result = sample?.invoke(runner, id, previous)
                    // A null result means the sample started nothing for onFinal to report, so the
                    // next step is posted here.
                    if (result == null) {
                        runner.log("SampleRunner - skipped sample: %s", id)
                        scheduleNext(runner, null)
                    }
                }
                catch (error: Exception) {
                    runner.log(error, "SampleRunner - exception: %s = %s", id, error)
                    if (results?.get(id) == null) {
                        results?.put(id, error)
                        scheduleNext(runner, error)
                    }
                }
            }
            else
                onSamplesCompleted(runner, previous)
        }
        return runner
    }

    private fun onSamplesCompleted(runner: Client, previous: Any?) {
        // sequence - 1 is the last id given to a sample, because this completing step took one as
        // well.
        runner.log("SampleRunner - samples completed: %s -> %d: %s", runner, sequence - 1, previous)
        // Failed entries show the outcome kept in results under their request code, or the word
        // failure when none was kept.
        for (sample in runner.clientManager.filterIsInstance<Processed>()) {
            if (sample.state == RequestState.SUCCEEDED) runner.log("SampleRunner - processed sample: %s = %s", sample.requestCode ?: "no code", sample)
            else {
                val result = sample.requestCode?.let { results?.get(it) }
                runner.log.err(null, "SampleRunner - processed sample: %s = %s: %s", sample.requestCode ?: "no code", sample, result ?: "failure")
            }
        }
        (handler as? Closeable)?.close()
        handler = null
        results = null
        currentSamples = null
        pendingSamples = null
        // Only ALL disposes the client at completion; FIRST acts in run instead.
        if (disposeClient == DisposeClient.ALL) {
            runner.clientManager.dispose()
            runner.log("SampleRunner - disposed used client: %s", runner)
        }
    }

    /**
     * Shows ids used against functions ever added, e.g. SampleRunner[3/2] after one run of two
     * samples.
     */
    override fun toString(): String {
        return "SampleRunner[$sequence/$total]"
    }

    /**
     * In the code here, FIRST makes run dispose any existing client before the first sample is
     * scheduled, and ALL disposes the used client when all samples are done.
     */
    enum class DisposeClient {
        NEVER,
        FIRST,
        EXISTING,
        ALL
    }

}

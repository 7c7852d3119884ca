package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.domain.usernamePasswordOf
import java.security.SecureRandom

object ProcessLoginSamples {

    /**
     * Logs in locally with a random pin and password, as a [SampleRunner] sample.
     */
    @JvmStatic
    fun randomLoginSample(client: Client, requestCode: Long, previous: Any?): Boolean? {
        val random = SecureRandom()
        // Four digits 0-9 and an eight-letter password from a-z are drawn from SecureRandom.
        val pin = CharArray(4) { '0' + random.nextInt(10) }
        val password = CharArray(8) { 'a' + random.nextInt(26) }
        return ProcessConfigSamples.loginRenbezaSample(client, usernamePasswordOf(pin, password), requestCode = requestCode)
    }

}

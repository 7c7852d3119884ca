package io.renbeza.client

/**
 * The application descriptor.
 */
interface Descriptor : Output {

    /**
     * Each property is a plain descriptor field; none has a side effect here.
     */
    val app: String

    val appId: String?

    val appName: String

    val appVersion: String

    val origin: Tier

    val sdk: String

    val sdkName: String

    val sdkVersion: String
}

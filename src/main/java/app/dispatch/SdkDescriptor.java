/*
 * Marks a Descriptor as one describing an SDK, adding no members.
 */
package app.dispatch;

import io.renbeza.client.Descriptor;

public interface SdkDescriptor extends Descriptor {}

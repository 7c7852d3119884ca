/*
 * Lets an implementing object expose the android.os.Handler tied to it.
 */
package io.renbeza.client;

import android.os.Handler;

public interface Handled {

    Handler getHandler();

}

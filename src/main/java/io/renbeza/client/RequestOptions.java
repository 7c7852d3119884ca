/*
 * Options for a request, carrying getPosData as an Android PersistableBundle.
 */
package io.renbeza.client;

import android.os.PersistableBundle;

public interface RequestOptions extends Output {

    PersistableBundle getPosData();

}

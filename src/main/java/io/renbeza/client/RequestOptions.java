package io.renbeza.client;

import android.content.ComponentName;
import android.os.PersistableBundle;

import java.util.Locale;

public interface RequestOptions extends Output {

    /**
     * Point-of-sale data attached to the request.
     */
    PersistableBundle getPosData();

    void setPosData(PersistableBundle posData);

    ClientCompatibility getCompatibility();

    void setCompatibility(ClientCompatibility compatibility);

    ComponentName getActivityToResume();

    void setActivityToResume(ComponentName activityToResume);

    Boolean getProcessingUpdates();

    void setProcessingUpdates(Boolean processingUpdates);

    Locale getAppLocale();

    void setAppLocale(Locale appLocale);

}

/*
 * Wraps the reply to a login request: the constructor keeps the result flag and splits the feature
 * list carried in the message into name/value pairs, and toString builds a one-line status with
 * the error condition and additional information shown only when the login failed.
 */
package se.galdavel.epas.responses;

import java.util.ArrayList;
import java.util.List;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.export.Pair;

public class LoginResponse extends SimpleResponse {
    private boolean mLoggedIn;

    /**
     * Feature name and version pairs in the order the message lists them; an empty list when the
     * message carries none.
     */
    public List<Pair<String, String>> featureVersions = null;

    public LoginResponse(EpasMessage epasMessage) {
        super(epasMessage);

        mLoggedIn = epasMessage.mResponseResult;
        // The feature list is read from the POISoftware.ManufacturerID element.
        featureVersions = GetFeatures(epasMessage.elementValue("POISoftware.ManufacturerID"));
    }

    /**
     * Splits on commas and then on the first '=', e.g. "A=1,B,C=x=y" gives (A,"1"), (B,"") and
     * (C,"x=y"); an empty string gives an empty list.
     */
    private List<Pair<String, String>> GetFeatures(String featureList) {
        List<Pair<String, String>> features = new ArrayList<>();

        // Calls isEmpty directly, so the element value must not be null.
        if (!featureList.isEmpty()) {
            String[] featureArray = featureList.split(",");
            if (featureArray.length > 0) {
                for (String feature : featureArray) {
                    int delimPosition = feature.indexOf("=");
                    // Only an '=' after the first character splits; an entry such as "=x" is kept
                    // whole as a name with an empty value.
                    if (delimPosition > 0) {
                        features.add(new Pair<>(feature.substring(0, delimPosition), feature.substring(delimPosition + 1)));
                    } else {
                        features.add(new Pair<>(feature, ""));
                    }
                }
            }
        }

        return features;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (mLoggedIn) {
            sb.append("Login successful");
        } else {
            sb.append("Login failed");
            if (mErrorCondition != ApiDefinitions.ErrorConditions.None) {
                sb.append(" [");
                sb.append(mErrorCondition.toString());
                sb.append("]");
            }

            if (StringUtils.isNoneEmpty(mAdditionalInformation)) {
                sb.append(" (");
                sb.append(mAdditionalInformation);
                sb.append(")");
            }
        }

        return sb.toString();

    }
}

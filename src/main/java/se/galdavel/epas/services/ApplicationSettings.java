/*
 * Collects application parameters keyed by AppParamIds in an EnumMap, with a setter that returns
 * this so calls can be chained, and passes complete() on to the wrapped client. Setting the same
 * key twice keeps the last value.
 */
package se.galdavel.epas.services;

import java.util.EnumMap;
import java.util.Map;

import se.galdavel.epas.connections.interfaces.IEpasClient;

public class ApplicationSettings {

    private IEpasClient mEpasClient = null;
    private Map<ApiDefinitions.AppParamIds, Object> mApplicationParameters = new EnumMap<ApiDefinitions.AppParamIds, Object>(ApiDefinitions.AppParamIds.class);

    public ApplicationSettings(IEpasClient epasClient){
        mEpasClient = epasClient;
    }

    public ApplicationSettings setParameter(ApiDefinitions.AppParamIds parameterId, Object parameterValue){
        mApplicationParameters.put(parameterId, parameterValue);
        return this;
    }

    /**
     * An unset key throws a checked Exception; a key set to null is present and returns null,
     * since EnumMap allows null values.
     */
    public Object getParameter(ApiDefinitions.AppParamIds paramId) throws Exception{
        if(!mApplicationParameters.containsKey(paramId))
            throw new Exception("This parameter could not configured by application user. Param [" + paramId + "]");
        return mApplicationParameters.get(paramId);
    }

    /**
     * Needs the client given to the constructor to be non-null.
     */
    public void complete(){
        // Call the epas client complete function
        mEpasClient.complete();
    }
}

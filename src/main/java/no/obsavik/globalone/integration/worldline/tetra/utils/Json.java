package no.obsavik.globalone.integration.worldline.tetra.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Json {

    /**
     * Plain Gson without type adapters, unlike the teron JSON class.
     */
    private final Gson gson = new GsonBuilder().create();

    public Gson getGson() {
        return gson;
    }
}

package no.obsavik.globalone.integration.teron.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JSON {

  private final Gson gson = new GsonBuilder().create();

  public Gson getGson() {
    return gson;
  }

}

package no.obsavik.globalone.integration.teron.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.function.Function;

import no.obsavik.globalone.integration.teron.model.TeronInvoiceType;
import no.obsavik.globalone.integration.teron.model.TeronPaymentType;
import no.obsavik.globalone.integration.teron.model.TeronTransactionType;

public class JSON {

  /**
   * These three enums go over the wire as their getId strings, not their constant names.
   */
  private final Gson gson = new GsonBuilder()
      .registerTypeAdapter(TeronInvoiceType.class, wireId(TeronInvoiceType::getId, TeronInvoiceType::fromValue))
      .registerTypeAdapter(TeronTransactionType.class, wireId(TeronTransactionType::getId, TeronTransactionType::fromValue))
      .registerTypeAdapter(TeronPaymentType.class, wireId(TeronPaymentType::getId, TeronPaymentType::fromValue))
      .create();

  public Gson getGson() {
    return gson;
  }

  /** Writes an enum as its wire id and reads it back from the id. */
  private static <E> TypeAdapter<E> wireId(Function<E, String> id, Function<String, E> fromValue) {
    return new TypeAdapter<E>() {
      @Override
      public void write(JsonWriter out, E value) throws IOException {
        out.value(id.apply(value));
      }

      @Override
      public E read(JsonReader in) throws IOException {
        // The raw string goes to fromValue, so unknown ids behave however fromValue handles them.
        return fromValue.apply(in.nextString());
      }
    }.nullSafe();
  }

}

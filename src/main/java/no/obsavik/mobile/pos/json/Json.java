package no.obsavik.mobile.pos.json;

import java.io.IOException;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import no.obsavik.mobile.pos.data.Decimal;

public enum Json {
    INSTANCE;

    /**
     * nullSafe maps JSON null to a null Decimal and back; special floats let NaN and Infinity be
     * written instead of making Gson throw.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Decimal.class, new DecimalAdapter().nullSafe())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .serializeSpecialFloatingPointValues()
            .create();

    public Gson gson() {
        return gson;
    }

    public static String toJson(Object object) {
        return INSTANCE.gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return INSTANCE.gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return INSTANCE.gson.fromJson(json, type);
    }

    private static class DecimalAdapter extends TypeAdapter<Decimal> {
        @Override
        public void write(JsonWriter out, Decimal value) throws IOException {
            // Written as a JSON number, not as a string.
            out.value(value.toBigDecimal());
        }

        @Override
        public Decimal read(JsonReader in) throws IOException {
            // A quoted empty string reads as null, e.g. "" gives null and "12.50" gives 12.50.
            if (in.peek() == JsonToken.STRING) {
                String s = in.nextString();
                return s.isEmpty() ? null : Decimal.make(s);
            }
            // nextString also accepts a number token and returns its text, so the digits reach
            // Decimal without going through double, e.g. 0.1 stays 0.1.
            return Decimal.make(in.nextString());
        }
    }
}

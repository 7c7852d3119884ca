/*
 * Builds a sample Config by hand, prints it as JSON through Json.toJson, then parses a JSON
 * literal holding the same values with Json.fromJson and prints that copy, so the two outputs can
 * be compared by eye. The sample data chains lookups: a webshop name gives a tenant id, the tenant
 * id gives an environment key, and the environment gives a url per service.
 */
package no.obsavik.mobile.pos.data.cfg;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import no.obsavik.mobile.pos.json.Json;

public class TestJson {

    public static void main(String[] args) {
        Config config = new Config();

        {
            // LinkedHashMap keeps insertion order, so environments serialize as key 1 and then key
            // 2.
            Map<Long, Environment> map = new LinkedHashMap<>();
            {
                // A plain HashMap, so service entries may serialize in any order; keys are the
                // lowercase Service ids, not the enum constant names.
                Map<String, Params> services = new HashMap<>();
                services.put(Service.APOS.id(), Params.builder().url("https://testapos.vendor.example").build());
                services.put(Service.G1.id(), Params.builder().url("https://test.vendor.example").build());
                services.put(Service.API_ECOM.id(), Params.builder().url("https://teste-shop.example").build());
                Environment e = new Environment();
                e.setName("Alfa");
                e.setServices(services);
                // Key 1L is the value that tenants entries point at to select this environment.
                map.put(1L, e);
            }
            {
                Map<String, Params> services = new HashMap<>();
                services.put(Service.APOS.id(), Params.builder().url("https://testapos2.vendor.example").build());
                services.put(Service.G1.id(), Params.builder().url("https://test2.vendor.example").build());
                services.put(Service.API_ECOM.id(), Params.builder().url("https://teste-shop.example").build());
                Environment e = new Environment();
                e.setName("Bravo");
                e.setServices(services);
                map.put(2L, e);
            }
            config.setEnvironments(map);
        }
        {
            // Tenant 700 points to environment 1 (Alfa) and tenant 681 to environment 2 (Bravo).
            Map<Long, Long> map = new LinkedHashMap<>();
            map.put(700L, 1L);
            map.put(681L, 2L);
            config.setTenants(map);
        }
        {
            Map<String, Long> map = new LinkedHashMap<>();
            // Tracing one chain: webshop dbcopy gives tenant 700, tenant 700 gives environment 1,
            // and environment 1 is Alfa with its three service urls.
            map.put("dbcopy", 700L);
            map.put("demo510", 681L);
            config.setWebshops(map);
        }

        System.out.println("Json.toJson(config) = " + Json.toJson(config));
        // The literal writes the Long map keys as strings such as "1" and "700", because JSON
        // object keys are always strings; fromJson has to turn them back into Long keys to fill
        // Config's maps.
        Config config2 = Json.fromJson("{\n" +
                "  \"environments\": {\n" +
                "    \"1\": {\n" +
                "      \"name\": \"Alfa\",\n" +
                "      \"services\": {\n" +
                "        \"api_ecom\": {\n" +
                "          \"url\": \"https://teste-shop.example\"\n" +
                "        },\n" +
                "        \"g1\": {\n" +
                "          \"url\": \"https://test.vendor.example\"\n" +
                "        },\n" +
                "        \"apos\": {\n" +
                "          \"url\": \"https://testapos.vendor.example\"\n" +
                "        }\n" +
                "      }\n" +
                "    },\n" +
                "    \"2\": {\n" +
                "      \"name\": \"Bravo\",\n" +
                "      \"services\": {\n" +
                "        \"api_ecom\": {\n" +
                "          \"url\": \"https://teste-shop.example\"\n" +
                "        },\n" +
                "        \"g1\": {\n" +
                "          \"url\": \"https://test2.vendor.example\"\n" +
                "        },\n" +
                "        \"apos\": {\n" +
                "          \"url\": \"https://testapos2.vendor.example\"\n" +
                "        }\n" +
                "      }\n" +
                "    }\n" +
                "  },\n" +
                "  \"tenants\": {\n" +
                "    \"700\": 1,\n" +
                "    \"681\": 2\n" +
                "  },\n" +
                "  \"webshops\": {\n" +
                "    \"dbcopy\": 700,\n" +
                "    \"demo510\": 681\n" +
                "  }\n" +
                "}", Config.class);
        // Prints the parsed copy so it can be checked against the first line of output.
        System.out.println("Json.toJson(config1) = " + Json.toJson(config2));
    }

}

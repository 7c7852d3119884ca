/*
 * Root of the JSON configuration: three maps linking webshop names, tenant ids and environments.
 */
package no.obsavik.mobile.pos.data.cfg;

import java.util.Map;

import lombok.Data;

@Data
public class Config {

    private Map<Long, Environment> environments;
    private Map<Long, Long> tenants;
    private Map<String, Long> webshops;

}

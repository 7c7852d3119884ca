/*
 * A named environment whose services map holds Params keyed by service id string.
 */
package no.obsavik.mobile.pos.data.cfg;

import java.util.Map;

import lombok.Data;

@Data
public class Environment {

    private String name;
    private Map<String, Params> services;

}

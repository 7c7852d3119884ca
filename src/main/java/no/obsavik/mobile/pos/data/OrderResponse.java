/*
 * Serializable order result with two string-keyed string maps and a status code; Lombok's @Data
 * generates its accessors.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class OrderResponse implements Serializable {
    private Map<String, String> ids;
    private Map<String, String> queueNumbers;
    private int statusCode;
}

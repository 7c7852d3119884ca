/*
 * Serializable id-and-name pair whose fields are package-visible; @Data adds accessors.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class ProcessLocation implements Serializable {
    String id;
    String name;
}

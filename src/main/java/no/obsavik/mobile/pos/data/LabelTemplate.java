/*
 * Serializable named label template whose string fields start empty rather than null; toString
 * returns only the name.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class LabelTemplate implements Serializable {

    private int id;
    private String name = "";
    private String value = "";
    private String type = "";

    @Override
    public String toString() {
        return name;
    }
}

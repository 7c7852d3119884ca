/*
 * Serializable placement of a table on an area plan, with shape, size, rotation, position, colors,
 * border and party limits, all given Lombok accessors.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class AreaPlanItem implements Serializable {
    int areaId;
    Table table;
    int shape, width, height, rotation, x, y;
    String fillColor;
    int borderType;
    String borderColor;
    int minParty, maxParty;
}

/*
 * Serializable Lombok record of a quick-launch menu's id, name, linked menu grid id and numeric
 * status.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class QuickLaunchMenuBase implements Serializable {
    private long id;
    private String name;
    private long menuGridId;
    private int status;
}

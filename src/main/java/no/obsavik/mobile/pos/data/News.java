/*
 * Serializable Lombok data holder for a news item with title, image and read flag.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class News implements Serializable
{
    private Integer id;
    private Long datetime;
    private String title;
    private String imageUrl;
    private boolean isReaded;
}

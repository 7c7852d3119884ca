package no.obsavik.mobile.pos.ui.breadcrumbs.model;

import lombok.Data;

/**
 * One step of a breadcrumb path: its title, id and the object it stands for.
 */
@Data
public class PathItem {
    /**
     * Title and id are final, so only the tag can change after construction.
     */
    private final String title;
    private final int id;
    private Object tag;
}

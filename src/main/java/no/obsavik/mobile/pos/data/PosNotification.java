/*
 * Notification record with id, name, content, start and end datetime strings, and active and
 * non-closable flags.
 */
package no.obsavik.mobile.pos.data;

import lombok.Data;

@Data
public class PosNotification {

    private Long id;
    private String name;
    private String content;
    private String startDatetime;
    private String endDatetime;
    private boolean isActive;
    private boolean isNonClosable;
}

/*
 * Serializable lock record with Lombok accessors; every field, including date, is a String and
 * starts null.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrderLock implements Serializable
{
    private String uuid;
    private String deviceId;
    private String salespersonId;
    private String salespersonName;
    private String date;
}

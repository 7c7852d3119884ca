/*
 * Serializable app version record with current and minimum version strings, update date, text and
 * URL; Lombok generates its accessors.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class VersionInfo implements Serializable {
    private String appId;
    private String versionCurrent;
    private String versionMin;
    private Date updateDate;
    private String updateInfo;
    private String updateUrl;
}

/*
 * Per-service settings holding just a url, created through Lombok's builder as TestJson does.
 */
package no.obsavik.mobile.pos.data.cfg;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Params {

    private String url;

}

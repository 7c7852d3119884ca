/*
 * Turnover for one salesperson: an id, a name and a list of TurnoverType entries.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class TurnoverSalesperson implements Serializable {
    String id;
    String name;
    List<TurnoverType> types;
}

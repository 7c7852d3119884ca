/*
 * Holds a discount reason with an id, a name and a whole-number percent. Lombok adds a builder and
 * no-argument and all-argument constructors.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DiscountReason implements Serializable {
    private int id;
    private String name;
    private int percent;
}

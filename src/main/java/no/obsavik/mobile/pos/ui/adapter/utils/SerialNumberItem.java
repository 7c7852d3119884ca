package no.obsavik.mobile.pos.ui.adapter.utils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One serial number being entered for a line, and the error found when it was checked.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SerialNumberItem {
    private String value;
    private String error;

    /**
     * Starts with no error; the error is set only after the value has been checked.
     */
    public SerialNumberItem(String value) {
        this.value = value;
    }
}

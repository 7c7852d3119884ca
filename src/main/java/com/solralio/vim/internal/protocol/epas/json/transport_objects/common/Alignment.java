package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Alignment used either by autoResize or render service.
 * <ul>
 * <li>Left alignment</li>
 * <li>Right alignment</li>
 * <li>Centred alignment, jusitfication to left and right</li>
 * <li>Justified alignment, justification both to left and right, equally dividing separation space</li>
 * </ul>
 */
public enum Alignment {
    /**
     * Left alignment
     */
    Left,
    /**
     * Right alignment
     */
    Right,
    /**
     * Centered alignment. If text has an odd number of characters more missing character is added at the end.
     */
    Centred,
    /**
     * Justified alignment. Text is justified evenly between line start and line (end - 1), except for the very last
     * character of the line which is justified to the line end.
     */
    Justified;
}

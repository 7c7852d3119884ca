package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Generic transaction profile, describing allowed transaction size
 * <ul>
 * <li>Basic - only basic payment services, up to four items.</li>
 * <li>Standard - highly featured i.e. capable of multiple items, price look up (PLU).</li>
 * <li>Extended - highly featured i.e. capable of multiple items, PLU, weighting etc.</li>
 * </ul>
 */
public enum GenericProfile {
    /**
     * Basic payment services only, up to four items are allowed.
     */
    Basic,
    /**
     * High featured, capable of handling PLU (price look up) items
     */
    Standard,
    /**
     * High featured, capably off PLU, weighting and other advanced features.
     */
    Extended;
}

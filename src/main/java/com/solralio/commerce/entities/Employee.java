package com.solralio.commerce.entities;

/**
 * An employee of the merchant.
 */
public class Employee {

    /**
     * Declares no constants, so no Roles value can exist.
     */
    public enum Roles {
    }
}

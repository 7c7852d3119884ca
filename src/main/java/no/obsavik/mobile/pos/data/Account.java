/*
 * Serializable user record whose accessors, equals, hashCode, toString and builder come from
 * Lombok; an explicit no-arg constructor sits beside the all-args one the builder needs.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class Account implements Serializable {

    /**
     * These codes are strings, so compare them with equals rather than ==.
     */
    public static final String MANAGER = "1";
    public static final String ASSISTANT_MANAGER = "2";
    public static final String EMPLOYEE = "3";
    public static final String PARTTIME = "4";
    public static final String HQ = "5";

    private Long chainId;
    private String shopId;
    private String userId;
    private String name;
    private String employeeType;
    private String email;
    private String phone;
    private String mobile;
    private String securityGroup;
    private String securityCode;
    private boolean allowDiscount;
    private Decimal discountMax = Decimal.ZERO;
    private boolean allowReturn;
    private boolean restrictAccess;
    private String baxNumber;
    private String login;
    private String password;
    private String license;
    private String token;
    private boolean active;

    public Account() {
    }

    /**
     * True only for a non-null, non-empty securityCode; an empty string counts as absent.
     */
    public boolean hasSecurityKey() {
        return securityCode != null && securityCode.length()>0;
    }
}

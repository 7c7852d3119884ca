/*
 * Exposes the fixed list of required privileges, which holds only CONFIG.
 */
package app.dispatch;

import io.renbeza.client.Privileges;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class RequiredPrivileges {
    public static final RequiredPrivileges INSTANCE = new RequiredPrivileges();
    /**
     * The same list object is returned on every call.
     */
    private static final List<Privileges> requiredList = CollectionsKt.listOf(Privileges.CONFIG);

    private RequiredPrivileges() {}

    public final List<Privileges> getRequiredPrivileges() {
        return requiredList;
    }
}

/*
 * Gives a short text for the registered client's app info.
 */
package app.dispatch;

import io.renbeza.client.OutputUtil;

public final class ClientInfo {
    public static final String getClientDescription() {
        ClientImpl client = ClientRegistry.INSTANCE.peekClient();
        DefaultClientManager clientManager;
        AppInfo appInfo;
        if (client != null && (clientManager = client.getClientManager()) != null) {
            appInfo = clientManager.getAppInfo();
        } else {
            appInfo = null;
        }
        // appInfo stays null when no client or no manager is registered, and any null result from
        // toShortString is replaced by "N/A".
        String description = OutputUtil.toShortString(appInfo);
        return description == null ? "N/A" : description;
    }
}

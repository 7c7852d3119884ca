/*
 * Describes an SDK and the app that uses it as a REMOTE-tier descriptor, keeping the source
 * version and the identity fields given at construction. The combined SDK label is built once in
 * the constructor and returned by getSdk. Because every field is final, the label always matches
 * the name, version and build number it was made from.
 */
package app.dispatch;

import io.renbeza.client.Tier;

public final class ActionRequest extends AbstractDescriptor {
    private final Version source;
    private final String sdkName;
    private final String sdkVersion;
    private final int sdkBuildNumber;
    private final String appId;
    private final String appName;
    private final String appVersion;
    private final String sdk;

    public ActionRequest(Version source, String sdkName, String sdkVersion, int sdkBuildNumber, String appId, String appName, String appVersion) {
        // Always registered as a REMOTE tier descriptor.
        super(Tier.REMOTE);
        this.source = source;
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.sdkBuildNumber = sdkBuildNumber;
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
        StringBuilder builder;
        // A build number of zero is treated as absent. For example, name "demo" with version "2.1"
        // gives "demo: 2.1", while build 7 gives "demo: 2.1 (7)".
        if (sdkBuildNumber == 0) {
            builder = new StringBuilder();
            // The getters return real values here only because sdkName and sdkVersion are assigned
            // above. Moving those assignments below this point would put "null" into the label.
            builder.append(getSdkName());
            builder.append(": ");
            builder.append(getSdkVersion());
        } else {
            builder = new StringBuilder();
            builder.append(getSdkName());
            builder.append(": ");
            builder.append(getSdkVersion());
            builder.append(" (");
            builder.append(sdkBuildNumber);
            builder.append(')');
        }
        sdk = builder.toString();
    }

    public final Version getVersion() {
        return source;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getSdk() {
        return sdk;
    }

    @Override
    public String getSdkName() {
        return sdkName;
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }
}

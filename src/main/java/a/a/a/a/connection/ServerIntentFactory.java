/*
 * Builds the intent that reaches the server. A string payload produces an implicit action intent
 * carrying a URI, and any other payload, including null, produces an explicit intent that names a
 * service component.
 */
package a.a.a.a.connection;

import app.util.AppContexts;
import app.util.ObjectStrings;
import app.component.query.PackageTarget;
import app.component.query.RequestIntentFactory;
import app.component.query.RequestSpec;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import io.renbeza.client.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates intents for the server service, or transaction intents for string data.
 */
public final class ServerIntentFactory implements RequestIntentFactory {

    /**
     * The constructor is private, so INSTANCE is the only instance.
     */
    private ServerIntentFactory() {}

    public static final @NotNull ServerIntentFactory INSTANCE = new ServerIntentFactory();

    @Override
    public @NotNull Intent createIntent(
            final @NotNull RequestSpec spec, 
            final @Nullable PackageTarget target, 
            final @Nullable Object data) {
        final Intent intent = new Intent();
        if (data instanceof String) {
            final Uri uri = Uri.parse(
                    String.format("%s://%s/*", 
                    AppContexts.getResources(spec).getString(R.string.renbeza__uri_scheme, new Object[0]), 
                    data));
            intent.setAction(AppContexts.getResources(spec).getString(R.string.renbeza__action_transaction, new Object[0]))
                    .setData(uri);
            // Without a target the transaction intent stays implicit, and Android may resolve it
            // to any app that matches.
            if (target != null) intent.setPackage(target.getName());            
        } else {
            // Either field of the target falls back to "io.renbeza" on its own when null.
            final String name = target != null && target.getName() != null ? target.getName() : "io.renbeza";
            final String pkg = target != null && target.getPackageName() != null ? target.getPackageName() : "io.renbeza";
            // getName supplies the ComponentName package, and getPackageName is the prefix of the
            // class name. A package name p gives the class p.ServerService.
            intent.setComponent(new ComponentName(name, pkg + ".ServerService"));            
        }
        return intent;
    }

    @Override
    public String toString() {
        return ObjectStrings.describeDefault(this, new Object[0], false);
    }
    
}

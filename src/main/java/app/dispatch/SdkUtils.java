/*
 * Gathers helpers around a client. They make a client manager from a request table, wrap the
 * client's application and logger as an ApplicationHost, copy an Integrator, and name the language
 * of an environment.
 */
package app.dispatch;

import android.app.Application;

import io.renbeza.client.Action;
import io.renbeza.client.LogOptions;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;

import java.util.Arrays;

import app.log.json.ForwardingLogger;
import app.util.ApplicationHost;

public final class SdkUtils {
    public static final DefaultClientManager createClientManager(RequestTable<Action<?>> dispatcher) {
        return new DefaultClientManager(dispatcher);
    }

    /**
     * Creates an {@link ApplicationHost} based on the client and its log options.
     */
    public static final ApplicationHost logContext(final ClientImpl client) {
        return new ApplicationHost() {
            private final Application application;
            private final Integer logLevel;
            private final ForwardingLogger log;

            {
                // The values are read once, when the host is created, so later changes to the
                // client options do not reach it.
                application = client.getClientOptions().getApplication();
                LogOptions logOptions = client.getClientOptions().getLogOptions();
                // logLevel is null when no log options are set.
                logLevel = logOptions != null ? logOptions.getLogLevel() : null;
                log = new ForwardingLogger(client.getLog2());
            }

            @Override
            public ForwardingLogger getLog() {
                return log;
            }

            @Override
            public Application getApplication() {
                return application;
            }
        };
    }

    public static final Integrator copy(Integrator integrator) {
        return deepCopy(integrator);
    }

    public static final String langjavaString(IntegratorEnvironment environment) {
        // Any environment other than JavaEnvironment, including null, is reported as "kotlin".
        return environment instanceof IntegratorEnvironment.JavaEnvironment ? "java" : "kotlin";
    }

    private static final Integrator deepCopy(Integrator integrator) {
        // The credentials array is copied so changes to the copy do not reach the source.
        return integrator.getDeepCopy();
    }
}

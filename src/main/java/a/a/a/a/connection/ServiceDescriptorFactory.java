/*
 * Builds the component resolver that finds the server Service, listing candidate packages from
 * Environments and creating intents through ServerIntentFactory.
 */
package a.a.a.a.connection;

import app.util.ApplicationHost;
import app.component.query.ComponentResolver;
import app.component.query.PackageTarget;
import app.component.query.RequestSpec;

import android.app.Service;

import java.util.Arrays;

import kotlin.collections.ArraysKt;

import org.jetbrains.annotations.NotNull;

public final class ServiceDescriptorFactory {

    private ServiceDescriptorFactory() {}

    public static final @NotNull ServiceDescriptorFactory INSTANCE = new ServiceDescriptorFactory();

    public final @NotNull ComponentResolver<Service> createServiceDescriptor(
            final @NotNull ApplicationHost host) {
        
        final PackageTarget[] targets;
        if (Environments.isDebug()) {
            // In debug mode one extra target is placed ahead of all the host entries in the array.
            targets = ArraysKt.plus(
                            new PackageTarget[] { 
                                    new PackageTarget("io.renbeza", "softpaysdk") }, 
                                    Environments.getHosts());
        } else {
            targets = Environments.getHosts();
        }

        // The spec receives its own copy of the targets, so it never shares the array that
        // getHosts returns.
        return new ComponentResolver<Service>(RequestSpec.DEFAULT.create(
                host,
                true, 
                false,
                Arrays.copyOf(targets, targets.length)),
                Service.class,
                ServerIntentFactory.INSTANCE);
    }
    
}

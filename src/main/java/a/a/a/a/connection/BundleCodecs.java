/*
 * Reads domain values out of PersistableBundle payloads, builds codec objects for failures and
 * headers, and gives failure codes a sign. Every read helper follows one pattern. A null or empty
 * bundle yields null. Required keys are fetched with the protocol version and optional keys
 * without it. Any Throwable while reading also yields null, so a caller cannot tell a malformed
 * bundle from an absent one. The two factory methods return anonymous implementations that pass
 * themselves as the receiver to the shared helpers nested in ResultCodec and HeaderMarshaller, and
 * they hold only the bound logger and client.
 */
package a.a.a.a.connection;

import app.log.Logger2;
import app.util.ObjectStrings;
import app.util.SkewedTime;
import app.crypto.constants.NetworkKeys;
import app.crypto.constants.Outcome;
import app.ipc.dispatch.BundleUtils;
import app.ipc.dispatch.RequestKey;
import app.ipc.dispatch.MessageId;
import app.ipc.dispatch.ProtocolVersion;
import app.dispatch.ActionRequest;
import app.dispatch.CapabilitiesImpl;
import app.dispatch.ClientImpl;
import app.dispatch.ClientRequest;
import app.dispatch.DetailedFailure;
import app.dispatch.RequestOptionsImpl;
import app.capabilities.output.Acquirer;
import app.capabilities.output.AidImpl;
import app.capabilities.output.StoreImpl;

import android.os.PersistableBundle;

import io.renbeza.client.Failure;
import io.renbeza.client.domain.AcquirerKt;
import io.renbeza.client.domain.Scheme;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A holder of static helpers only; it keeps no state between calls.
 */
public final class BundleCodecs {

    /**
     * Normalized code with local codes always negated.
     */
    public static final int signedCode(final @NotNull Failure failure) {
        // A code is negated only when its origin is local and it is not already negative, so a
        // local result is never positive. Local 5 gives -5, local -3 stays -3, local 0 stays 0,
        // and a remote 5 stays 5.
        return failure.getOrigin().getLocal() && failure.getCode() >= 0 
                ? -failure.getCode() : failure.getCode();
    }

    public static final @Nullable Acquirer 
            readHeader(final @Nullable PersistableBundle bundle, final @NotNull ProtocolVersion protocol) {
        // An empty bundle is treated like a missing one, so no key lookups are tried.
        if (bundle == null || bundle.isEmpty()) return null;
        try {
            final Acquirer.Factory factory = Acquirer.Factory;
            final NetworkKeys.HostKeys keys = NetworkKeys.HostKeys.INSTANCE;
            // Only host key A goes through the protocol-aware required lookup; host key B uses the
            // optional lookup, and both values go to the factory.
            return factory.getOrCreate(
                    BundleUtils.getRequired(bundle, keys.getHostKeyA(), protocol), 
                    BundleUtils.getOptional(bundle, keys.getHostKeyB()));
        } catch (Throwable e) {
            // Any Throwable from the lookups or the factory is swallowed and reported as null, the
            // same result as for an empty bundle.
            return null;
        }
    }

    /**
     * Both operations of the returned codec run through ResultCodec.ResultBundles, which receive
     * this instance as the receiver. The bound logger is the only state it exposes.
     */
    public static final @NotNull ResultCodec
            createFailureMarshaller(final Logger2 log) {
        return new ResultCodec() {
            // Captured once, so getLog returns this same logger on every call.
            private final Logger2 boundLog = log;

            @Override
            public DetailedFailure parseResult(final ActionRequest request, final MessageId size, final PersistableBundle bundle, final ProtocolVersion protocol) {
                return ResultCodec.ResultBundles.parseResult(this, request, size, bundle, protocol);
            }

            @Override
            public PersistableBundle toBundle(final DetailedFailure failure, final ProtocolVersion protocol) {
                return ResultCodec.ResultBundles.toBundle(this, failure, protocol);
            }

            @Override
            public Logger2 getLog() {
                return boundLog;
            }

            @Override
            public String toString() {
                return ObjectStrings.describeDefault(this, new Object[]{"FailureMarshaller"}, false);
            }
        };
    }

    /**
     * The returned marshaller holds a client and a logger and routes all six header operations
     * through HeaderMarshaller.MarshallerHeaders, passing itself as the receiver. getClient and
     * getLog expose the bound values.
     */
    public static final @NotNull HeaderMarshaller
            createHeaderMarshaller(final ClientImpl client, final Logger2 log) {
        return new HeaderMarshaller() {
            private final ClientImpl boundClient = client;
            private final Logger2 boundLog = log;

            @Override
            public CapabilitiesImpl readCapabilities(final PersistableBundle header, final String prefix, final ActionRequest request, final boolean allowed, final ProtocolVersion protocol) {
                return HeaderMarshaller.MarshallerHeaders.readCapabilities(this, header, prefix, request, allowed, protocol);
            }

            @Override
            public SkewedTime readTime(final PersistableBundle header, final ProtocolVersion protocol) {
                return HeaderMarshaller.MarshallerHeaders.readTime(this, header, protocol);
            }

            @Override
            public PersistableBundle writeHeader(final String prefix, final RequestKey key, final ClientRequest request, final RequestOptionsImpl options, final Outcome result, final ProtocolVersion protocol) {
                return HeaderMarshaller.MarshallerHeaders.writeHeader(this, prefix, key, request, options, result, protocol);
            }

            @Override
            public PersistableBundle writeHeaderWithExtras(final String prefix, final RequestKey key, final ClientRequest request, final RequestOptionsImpl options, final Outcome result, final PersistableBundle extras,
                    final ProtocolVersion protocol) {
                // Differs from writeHeader only in the extras bundle, which is handed on to the
                // helper.
                return HeaderMarshaller.MarshallerHeaders.writeHeaderWithExtras(this, prefix, key, request, options, result, extras, protocol);
            }

            @Override
            public ActionRequest readRequest(final PersistableBundle header, final ProtocolVersion protocol) {
                return HeaderMarshaller.MarshallerHeaders.readRequest(this, header, protocol);
            }

            @Override
            public Outcome readOutcome(final PersistableBundle header, final ProtocolVersion protocol) {
                return HeaderMarshaller.MarshallerHeaders.readOutcome(this, header, protocol);
            }

            @Override
            public ClientImpl getClient() {
                return boundClient;
            }

            @Override
            public Logger2 getLog() {
                return boundLog;
            }

            @Override
            public String toString() {
                return ObjectStrings.describeDefault(this, new Object[]{"HeaderMarshaller"}, false);
            }
        };
    }

    public static HeaderMarshaller createHeaderMarshaller$default(
            final ClientImpl client, final Logger2 log, int mask, Object marker) {
        // Bit value 2 in mask selects the client's own logger in place of the log argument. Mask 2
        // uses client.getLog2(), and mask 0 uses log. The client must be non-null when the bit is
        // set.
        return createHeaderMarshaller(client, (mask & 2) != 0 ? client.getLog2() : log);
    }

    public static final @Nullable AidImpl 
            readAid(final @Nullable PersistableBundle bundle, final @NotNull ProtocolVersion protocol) {
        if (bundle == null || bundle.isEmpty()) return null;
        try {
            final NetworkKeys.StringTripleKeys keys = NetworkKeys.StringTripleKeys.INSTANCE;
            // The first two string keys are read as one required pair for this protocol; the third
            // key is optional.
            final Pair pair = BundleUtils.getRequiredPair(bundle, keys.getStringTripleKeyA(), keys.getStringTripleKeyB(), protocol);
            // The casts throw ClassCastException for a non-string value, and the catch below turns
            // that into null.
            final String first = (String) pair.component1();
            final String second = (String) pair.component2();
            return new AidImpl(first, second, BundleUtils.getOptional(bundle, keys.getStringTripleKeyC()));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Detailed code with local codes always negated.
     */
    public static final @Nullable Integer signedDetailedCode(final @NotNull Failure failure) {
        final boolean local = failure.getOrigin().getLocal();
        Integer detailedCode = failure.getDetailedCode();
        // A null detailed code is returned unchanged whatever the origin. Otherwise the rule of
        // signedCode applies: local 12 becomes -12 and a remote 12 stays 12.
        if (local && detailedCode != null) {
            final int value = detailedCode;
            detailedCode = value >= 0 ? -value : value;
        }
        return detailedCode;
    }

    public static final @Nullable Scheme 
            readScheme(final @Nullable PersistableBundle bundle, final @NotNull ProtocolVersion protocol) {
        if (bundle == null || bundle.isEmpty()) return null;
        try {
            final NetworkKeys.TimeoutKeys keys = NetworkKeys.TimeoutKeys.INSTANCE;
            // The required value is read as any Number and narrowed with intValue, so a long value
            // outside int range wraps.
            final int id = ((Number) BundleUtils.getRequired(bundle, keys.getTimeoutKeyA(), protocol)).intValue();
            // An id equal to the NO_SCHEME id is reported as null, like an empty bundle or a read
            // error.
            if (id != Scheme.NO_SCHEME.getId()) {
                return new Scheme(id, BundleUtils.getOptional(bundle, keys.getTimeoutKeyB()));
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    public static final @Nullable StoreImpl 
            readStore(final @Nullable PersistableBundle bundle, final @NotNull ProtocolVersion protocol) {
        if (bundle == null || bundle.isEmpty()) return null;
        try {
            final NetworkKeys.MixedKeys keys = NetworkKeys.MixedKeys.INSTANCE;
            // The id is read as a string and parsed. A non-numeric or out-of-range value throws
            // NumberFormatException, and the whole store then reads as null.
            final long id = Long.parseLong(BundleUtils.getRequired(bundle, keys.getMixedKeyA(), protocol));
            // This field and the four after it are required, and a failure on any one of them
            // discards the store.
            final String name = BundleUtils.getRequired(bundle, keys.getMixedKeyB(), protocol);
            final String address = BundleUtils.getRequired(bundle, keys.getMixedKeyC(), protocol);
            final String zipCode = BundleUtils.getRequired(bundle, keys.getMixedKeyD(), protocol);
            final String city = BundleUtils.getRequired(bundle, keys.getMixedKeyE(), protocol);
            final String country = BundleUtils.getRequired(bundle, keys.getMixedKeyF(), protocol);
            final Boolean flagValue = BundleUtils.getOptional(bundle, keys.getMixedKeyJ());
            // An absent flag reads as false.
            final boolean flag = flagValue != null ? flagValue : false;
            // Optional values marked as not available are read as absent.
            final String acquirerValue = BundleUtils.getOptional(bundle, keys.getMixedKeyG());
            final String acquirer = acquirerValue != null && !AcquirerKt.notAvailable(acquirerValue) ? acquirerValue : null;
            final String phoneValue = BundleUtils.getOptional(bundle, keys.getMixedKeyH());
            final String phone = phoneValue != null && !AcquirerKt.notAvailable(phoneValue) ? phoneValue : null;
            final String brnValue = BundleUtils.getOptional(bundle, keys.getMixedKeyI());
            final String brn = brnValue != null && !AcquirerKt.notAvailable(brnValue) ? brnValue : null;
            // Unlike the three values above, this value is passed on without the not-available
            // check.
            final String extra = BundleUtils.getOptional(bundle, keys.getMixedKeyL());
            // The constructor order differs from the read order: acquirer comes second, right
            // after the id, and the flag comes last.
            return new StoreImpl(id, acquirer, name, address, zipCode, city, country, phone, brn, extra, flag);
        } catch (Throwable e) {
            return null;
        }
    }
}

/*
 * Declares a marshaller that joins header and result handling with request writing and result
 * reading specific to one action type. An implementation writes a request with toBundle and later
 * turns the reply payload, failure and extras back into a result with fromBundle, which may throw.
 * The static forwarders in MarshallerDefaults take the marshaller as their first argument and hand
 * it to the shared helpers of HeaderMarshaller and ResultCodec. An implementing class can
 * therefore route its inherited methods to one common implementation.
 */
package a.a.a.a.connection;

import app.util.SkewedTime;
import app.crypto.constants.Outcome;
import app.ipc.dispatch.RequestKey;
import app.ipc.dispatch.MessageId;
import app.ipc.dispatch.ProtocolVersion;
import app.dispatch.ActionRequest;
import app.dispatch.CapabilitiesImpl;
import app.dispatch.ClientRequest;
import app.dispatch.DetailedFailure;
import app.dispatch.RequestOptionsImpl;
import app.dispatch.RequestValidator;

import android.os.PersistableBundle;

import io.renbeza.client.Action;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marshalls actions and results to and from bundles.
 */
public interface Marshaller<A extends Action<?>> extends HeaderMarshaller, ResultCodec {

    /**
     * Write action to request bundle.
     */
    @NotNull PersistableBundle toBundle(
            final @Nullable MessageId size,
            final @NotNull RequestKey key, 
            final @NotNull RequestValidator<A> validator, 
            final Object action, 
            final @Nullable ProtocolVersion protocol);

    /**
     * Read result for action from bundles.
     */
    Object fromBundle(
            final @NotNull MessageId size,
            final @NotNull RequestKey key,
            final A action,
            final @Nullable PersistableBundle payload,
            final @Nullable DetailedFailure failure, 
            final @Nullable PersistableBundle extras,
            final @NotNull ProtocolVersion protocol) throws Exception;

    /**
     * A stateless holder. Six forwarders go to MarshallerHeaders and two go to ResultBundles, and
     * none of them adds logic beyond passing the marshaller as the receiver.
     */
    final class MarshallerDefaults {

        /**
         * Reads the action request out of a header bundle through the header helper.
         */
        public static <A extends Action<?>> ActionRequest 
                readRequest(Marshaller<A> $this, final PersistableBundle bundle, final @NotNull ProtocolVersion protocol) {
            return MarshallerHeaders.readRequest(($this), bundle, protocol);
        }
        
        /**
         * Turns a result bundle into a DetailedFailure for the given request through the result
         * helper.
         */
        public static <A extends Action<?>> DetailedFailure 
                parseResult(Marshaller<A> $this, final ActionRequest request, final @NotNull MessageId size, final PersistableBundle bundle, final @NotNull ProtocolVersion protocol) {
            return ResultCodec.ResultBundles.parseResult(($this), request, size, bundle, protocol);
        }

        /**
         * The header may be null and the request may be null; both are passed to the helper
         * unchanged, along with the prefix and the allowed flag.
         */
        public static <A extends Action<?>> CapabilitiesImpl 
                readCapabilities(Marshaller<A> $this, final @Nullable PersistableBundle header, final String prefix, final @Nullable ActionRequest request, final boolean allowed, final @NotNull ProtocolVersion protocol) {
            return MarshallerHeaders.readCapabilities(($this), header, prefix, request, allowed, protocol);
        }

        /**
         * Serializes a failure into a bundle for the given protocol through the result helper.
         */
        public static <A extends Action<?>> PersistableBundle
                toBundle(Marshaller<A> $this, final @NotNull DetailedFailure failure, final @NotNull ProtocolVersion protocol) {
            return ResultBundles.toBundle(($this), failure, protocol);
        }

        public static <A extends Action<?>> PersistableBundle
                writeHeader(Marshaller<A> $this, final @NotNull String prefix, final @NotNull RequestKey key, final @NotNull ClientRequest request, final @NotNull RequestOptionsImpl options, final @NotNull Outcome result, final @NotNull ProtocolVersion protocol) {
            return MarshallerHeaders.writeHeader(($this), prefix, key, request, options, result, protocol);
        }
        /**
         * Same as writeHeader, plus an extras bundle passed to the helper unchanged.
         */
        public static <A extends Action<?>> PersistableBundle
                writeHeaderWithExtras(Marshaller<A> $this, final @NotNull String prefix, final @NotNull RequestKey key, final @NotNull ClientRequest request, final @NotNull RequestOptionsImpl options, final @NotNull Outcome result, final PersistableBundle extras, final @NotNull ProtocolVersion protocol) {
            return MarshallerHeaders.writeHeaderWithExtras(($this), prefix, key, request, options, result, extras, protocol);
        }

        public static <A extends Action<?>> Outcome
                readOutcome(Marshaller<A> $this, final @NotNull PersistableBundle header, final @NotNull ProtocolVersion protocol) {
            return MarshallerHeaders.readOutcome(($this), header, protocol);
        }

        /**
         * Reads a SkewedTime from the header through the header helper.
         */
        public static <A extends Action<?>> SkewedTime 
                readTime(Marshaller<A> $this, final @NotNull PersistableBundle header, final @NotNull ProtocolVersion protocol) {
            return MarshallerHeaders.readTime(($this), header, protocol);
        }
    }

}

package a.a.a.a.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.DetailedFailure;
import app.ipc.dispatch.ProtocolVersion;
import io.renbeza.client.Tier;

/**
 * Round-trips failures through the codec to check how codes are remapped when received.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultCodecTest {

    private final ResultCodec codec = BundleCodecs.createFailureMarshaller(null);
    private final ProtocolVersion protocol = Versions.getVersion4();

    private DetailedFailure roundTrip(int code, Integer detailedCode, Tier origin, String message) {
        DetailedFailure sent = new DetailedFailure(null, null, null, null, code, detailedCode, 0, origin, "v", message, null, false, null);
        // The failure is bundled and parsed back with the same protocol version, so only the
        // receiving side's mapping changes it.
        return codec.parseResult(null, null, codec.toBundle(sent, protocol), protocol);
    }

    @Test
    public void receivedFailuresMapOntoLocalCodesWithTheTierFlipped() {
        // a remote 480 with detail 151 is a lost binding: 410, its own code as detail
        DetailedFailure lost = roundTrip(480, 151, Tier.REMOTE, "gone");
        assertEquals(410, lost.getCode());
        assertEquals(Integer.valueOf(480), lost.getDetailedCode());
        assertEquals(Tier.LOCAL, lost.getOrigin());
        // The received message gets the sent code and detail appended: 480 and 151 become
        // "(480-151)".
        assertEquals("gone (480-151)", lost.getMessage());

        // a local code is negated in the detail
        DetailedFailure local = roundTrip(470, null, Tier.LOCAL, "bad");
        assertEquals(470, local.getCode());
        assertEquals(Integer.valueOf(-470), local.getDetailedCode());
        // The origin flips both ways: LOCAL becomes REMOTE, just as REMOTE became LOCAL above.
        assertEquals(Tier.REMOTE, local.getOrigin());

        // 450 with detail 551 is a remote refusal: 500, reason 420
        DetailedFailure refused = roundTrip(450, 551, Tier.REMOTE, "no");
        assertEquals(500, refused.getCode());
        assertEquals(Integer.valueOf(420), refused.getDetailedCode());

        // any message naming an invalid runtime wins over the mapping
        assertEquals(420, roundTrip(600, null, Tier.REMOTE, "Runtime Invalid now").getCode());
    }

    @Test
    public void noFailureWithoutABundleAndNoCodeReadsAs450() {
        // A null bundle and an empty bundle both mean no failure at all.
        assertNull(codec.parseResult(null, null, null, protocol));
        assertNull(codec.parseResult(null, null, new PersistableBundle(), protocol));
        assertNull(codec.toBundle(null, protocol));

        // a bundle with only a message: code 450, status 0 -> 460 with detail 0
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(app.crypto.constants.CoreKeys.INSTANCE.getStringKeyL().getKey(), "m");
        DetailedFailure failure = codec.parseResult(null, null, bundle, protocol);
        assertEquals(460, failure.getCode());
        assertEquals(Integer.valueOf(0), failure.getDetailedCode());
    }
}

package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.PersistableBundle;
import android.os.RemoteException;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ipc.dispatch.ReadOnlyList;
import app.ipc.dispatch.RequestKey;
import app.ipc.dispatch.UnknownRequestException;
import io.renbeza.client.ChunkedList;
import io.renbeza.client.FailureException;
import io.renbeza.client.OutputType;
import io.renbeza.client.OutputTypes;
import io.renbeza.client.Request;
import io.renbeza.client.Tier;
import kotlin.Pair;

/**
 * Robolectric supplies PersistableBundle and a main Looper, which the bundle rendering and handler
 * tests need.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchRulesTest {

    /**
     * Only the code, detailed code and message vary here. Origin is always LOCAL and version "v",
     * and the other fields are null, 0 or false, so the request id renders as null.
     */
    private static DetailedFailure failure(int code, Integer detailedCode, String message) {
        return new DetailedFailure(null, null, null, null, code, detailedCode, 0, Tier.LOCAL, "v", message, null, false, null);
    }

    @Test
    public void failureRendersAsJsonAndBundle() {
        DetailedFailure failure = failure(310, 100, "m");
        // The JSON keeps this field order and writes the null request id as JSON null. The unset
        // request code is not written at all.
        assertEquals("{\"requestId\":null,\"version\":\"v\",\"code\":310,\"detailedCode\":100,\"message\":\"m\",\"origin\":\"LOCAL\"}",
                failure.toOutput(OutputTypes.JSON));
        PersistableBundle bundle = failure.toOutput(OutputTypes.BUNDLE);
        assertEquals(310, bundle.getInt("code"));
        assertEquals("LOCAL", bundle.getString("origin"));
        // In the bundle a null request id is stored as the string "null" rather than left out,
        // while the request code key is absent.
        assertEquals("null", bundle.getString("requestId"));
        assertFalse(bundle.containsKey("requestCode"));
    }

    @Test
    public void exceptionsMapToFailureCodesAndTiers() {
        // The third argument is the request code, and it reads back unchanged (5 here).
        DetailedFailure remote = DetailedFailure.Companion.create(new RemoteException("gone"), null, 5L);
        assertEquals(450, remote.getCode());
        assertEquals(Tier.REMOTE, remote.getOrigin());
        assertEquals(Long.valueOf(5), remote.getRequestCode());

        DetailedFailure unknown = DetailedFailure.Companion.create(new UnknownRequestException("what"), null, null);
        assertEquals(470, unknown.getCode());
        assertEquals(Integer.valueOf(5020), unknown.getDetailedCode());
        assertEquals(Tier.REMOTE, unknown.getOrigin());

        // Any other exception becomes code 1 with LOCAL origin and keeps the exception's own
        // message.
        DetailedFailure plain = DetailedFailure.Companion.create(new IllegalStateException("bad"), null, null);
        assertEquals(1, plain.getCode());
        assertEquals(Tier.LOCAL, plain.getOrigin());
        assertEquals("bad", plain.getMessage());

        // a failure exception gives back its own failure
        DetailedFailure inner = failure(310, 123, "x");
        // The very same instance comes back, not a new failure wrapping it.
        assertSame(inner, DetailedFailure.Companion.create(inner.asFailureException(), null, null));
    }

    @Test
    public void failedConversionRaisesFailure() {
        // This output type always throws. The renderer must turn that into a FailureException
        // carrying 320/2000 rather than let the IllegalStateException escape.
        OutputType<String> broken = (output, level, indent, prefix) -> {
            throw new IllegalStateException("cannot");
        };
        try {
            OutputRenderer.INSTANCE.convert(broken, failure(310, null, "m"), null, null, null, null);
            fail();
        } catch (FailureException e) {
            assertEquals(320, e.getFailure().getCode());
            assertEquals(Integer.valueOf(2000), e.getFailure().getDetailedCode());
        }
    }

    @Test
    public void csvWriterWritesHintHeaderAndQuotedCells() {
        // The two characters must differ; the constructor refuses ',' with ',' (see below).
        CsvWriter writer = new CsvWriter(OutputTypes.CSV, null, ',', '|');
        writer.append("a", 1, null, true).append("b", "x \"y\"\nz", null, true);
        // Expected: a "sep=," hint line, the names, then every value quoted. Inner quotes are
        // doubled and a newline becomes a space, so x "y"\nz is written "x ""y"" z".
        assertEquals("sep=,\na,b\n\"1\",\"x \"\"y\"\" z\"", writer.build());
        try {
            // A writer builds only once; a second build throws.
            writer.build();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            new CsvWriter(OutputTypes.CSV, null, ',', ',');
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void jsonOutputWritesAnEmptyMapAndBundleAsObjects() {
        JsonOutput json = new JsonOutput();
        // An empty map and an empty bundle both render as {}, not as null and not dropped.
        json.append("m", new java.util.HashMap<String, String>(), null, true).append("b", new PersistableBundle(), null, true);
        assertEquals("{\"m\":{},\"b\":{}}", json.build());
    }

    /** Serves one request key; chunk 9 fails in processing. */
    private static class Processor extends ChunkProcessor<String> {
        ReadOnlyList.ChunkRange previous;

        Processor() {
            super(250);
        }

        /**
         * The test sets this field to control which chunk counts as the one before the requested
         * chunk.
         */
        @Override public ReadOnlyList.ChunkRange getPreviousChunk() { return previous; }
        @Override public RequestKey getChunkData() { return new RequestKey(null, "req", "q", null, null, null); }
        @Override public Long getRequestCode() { return 7L; }
        @Override public boolean getDisposed() { return false; }
        @Override public boolean acceptsRequest(Request request) { return true; }
        @Override public boolean processChunk(ChunkedList.Chunk chunk) { return false; }

        @Override
        public String processChunk2(RequestKey key, ReadOnlyChunkedList.ChunkRef chunk) {
            // This exception must come back as failure 310/115 from processRequest, not propagate.
            if (chunk.getChunk() == 9) throw new IllegalStateException("bad chunk");
            return "chunk " + chunk.getChunk();
        }
    }

    private static ReadOnlyChunkedList.ChunkRef chunk(int chunk, int start, int end, boolean last) {
        // The fifth argument is the last flag and the third is the end, as the wrapped-list test
        // reads back.
        return new ReadOnlyChunkedList.ChunkRef(new ReadOnlyList.ChunkRange(chunk, start, end, false, last, null, true));
    }

    private static Request request() {
        // Every call on this Request returns null. processRequest only needs a non-null request
        // here.
        return (Request) Proxy.newProxyInstance(Request.class.getClassLoader(), new Class<?>[]{Request.class}, (proxy, method, args) -> null);
    }

    private static void assertFailure(Pair<String, DetailedFailure> result, int code, int detailedCode) {
        // A failed result carries no value, only the failure.
        assertNull(result.getFirst());
        assertEquals(code, result.getSecond().getCode());
        assertEquals(Integer.valueOf(detailedCode), result.getSecond().getDetailedCode());
    }

    @Test
    public void chunksAreProcessedInOrderUntilOneFails() {
        // A null request is refused with 330/113 before any chunk is processed.
        assertFailure(new Processor().processRequest(null, chunk(0, 0, 5, false)), 330, 113);

        Processor processor = new Processor();
        Pair<String, DetailedFailure> first = processor.processRequest(request(), chunk(0, 0, 5, false));
        assertEquals("chunk 0", first.getFirst());
        assertNull(first.getSecond());
        // without a previous chunk only chunk 0 is taken
        assertFailure(processor.processRequest(request(), chunk(1, 5, 10, false)), 320, 1210);
        // after a refused chunk every further chunk is refused, even one that would fit
        processor.previous = new ReadOnlyList.ChunkRange(1, 5, 10, false, false, null, true);
        assertFailure(processor.processRequest(request(), chunk(1, 5, 10, false)), 320, 1210);

        Processor failing = new Processor();
        failing.previous = new ReadOnlyList.ChunkRange(9, 0, 5, false, false, null, true);
        // Here the previous range matches the requested chunk, so chunk 9 reaches processChunk2,
        // and its exception becomes 310/115.
        assertFailure(failing.processRequest(request(), chunk(9, 0, 5, false)), 310, 115);
    }

    @Test
    public void lastChunkNeedsNoProcessing() {
        // A chunk flagged last yields neither a value nor a failure.
        Pair<String, DetailedFailure> result = new Processor().processRequest(request(), chunk(0, 0, 5, true));
        assertNull(result.getFirst());
        assertNull(result.getSecond());
    }

    @Test
    public void wrappedListKeepsItemsAndChunk() {
        Processor processor = new Processor();
        java.util.List<String> list = ReadOnlyChunkedList.Builder.wrap(processor,
                new ReadOnlyList<>(java.util.Arrays.asList("a", "b"), new ReadOnlyList.ChunkRange(0, 0, 2, false, true, null, true)));
        // wrap returns the chunked subtype, keeps the items and range, and takes the request code
        // (7) from the processor.
        assertTrue(list instanceof ReadOnlyChunkedList);
        ReadOnlyChunkedList<?> chunked = (ReadOnlyChunkedList<?>) list;
        assertEquals(java.util.Arrays.asList("a", "b"), chunked);
        assertEquals(Long.valueOf(7), chunked.getRequestCode());
        assertEquals(0, chunked.getChunk().getChunk());
        assertEquals(2, chunked.getChunk().getEnd());
        assertTrue(chunked.getChunk().getLast());
    }

    @Test
    public void conditionTakesItsVersionFromEitherName() {
        Version v14 = SdkVersions.INSTANCE.getV14();
        // createLevel1 takes the version as its last argument and createLevel2 as its fourth; both
        // read back from getSource.
        ActionRule.Condition byVersion = ActionRule.Condition.ConditionFactory.createLevel1(false, 3, null, null, v14);
        assertEquals(v14, byVersion.getSource());
        ActionRule.Condition bySource = ActionRule.Condition.ConditionFactory.createLevel2(true, null, 32, v14, null);
        assertEquals(v14, bySource.getSource());
        // createLevel2 was given no value, so the value reads back as 0.
        assertEquals(0, bySource.getValue());
        // The text is the "2" of createLevel2 and the value 0, then the flag, the bound 32 as
        // "<=32", and the version.
        assertEquals("2-0:true:<=32:1.4.0", bySource.toString());
    }

    @Test
    public void mainThreadTasksRunWhenDueUnlessRemoved() {
        // A negative delay posts nothing and returns null instead of a Runnable.
        assertNull(MainThreadHandler.INSTANCE.postDelayed(-1L, null, null, () -> kotlin.Unit.INSTANCE));
        AtomicInteger runs = new AtomicInteger();
        MainThreadHandler.INSTANCE.postDelayed(100L, null, "kept", () -> { runs.incrementAndGet(); return kotlin.Unit.INSTANCE; });
        Runnable removed = MainThreadHandler.INSTANCE.postDelayed(100L, null, "removed", () -> { runs.addAndGet(10); return kotlin.Unit.INSTANCE; });
        MainThreadHandler.INSTANCE.removeCallbacks(removed);
        // 50 ms into a 100 ms delay nothing has run. After 110 ms only the kept task has, so runs
        // is 1, not 11.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(1, runs.get());
    }

    @Test
    public void statisticsCountOnlyRecordsOverTheLimitAsWarnings() {
        // The limit is 1000 ms; a record counts as a warning only when its duration exceeds it.
        CallbackStatistics stats = new CallbackStatistics("exec", 1000L, null, null);
        stats.record(new CallbackRecord(1, System.currentTimeMillis(), "quick", null, false, null));
        // Starting 5000 ms in the past makes this duration at least 5000, over the limit. The
        // returned record has its warn override set.
        CallbackRecord slow = stats.record(new CallbackRecord(2, System.currentTimeMillis() - 5000, "slow", null, false, null));
        assertEquals(2, stats.getCount());
        assertEquals(1, stats.getWarn());
        assertTrue(slow.getWarnOverride());
        assertTrue(stats.getMax() >= 5000);
        String json = stats.toOutput(OutputTypes.JSON);
        // The JSON begins with the name and count in this order, and warn is followed directly by
        // limit.
        assertTrue(json, json.startsWith("{\"name\":\"exec\",\"count\":2,"));
        assertTrue(json, json.contains(",\"warn\":1,\"limit\":1000,"));

        // After freeze, record changes neither count nor warn.
        stats.freeze();
        stats.record(new CallbackRecord(3, System.currentTimeMillis() - 5000, "late", null, false, null));
        assertEquals(2, stats.getCount());
        assertEquals(1, stats.getWarn());
    }
}

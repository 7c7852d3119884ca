/*
 * Robolectric tests of log offloading and of logging with a per-value level override. The first
 * test binds an in-process ServerService for the io.renbeza component and creates a client that
 * writes its log files to a temporary folder. It writes one log file and runs LogOffloader, then
 * polls until the server has received the lines and closed the session. Finally it checks the
 * received lines and the saved progress file. The second test builds a logger from stub scope,
 * sink and override objects and checks the texts that reach the sink.
 */
package app.log.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import a.a.a.a.connection.ClientConnector;
import app.dispatch.ClientImpl;
import app.dispatch.ClientRegistry;
import app.json.FileLogger;
import app.json.LogCatOptions;
import app.log.LevelOverrides;
import app.log.LogFormatter;
import app.log.LogRecord;
import app.log.LogScope;
import app.log.LogSink;
import app.log.SinkLookup;
import app.log.SinkOptions;
import app.log2.Loggers;
import io.renbeza.ServerService;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.LogOptions;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogOffloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerService server;
    private ClientImpl client;

    /**
     * The connector factory, the client registry and the service are released after each test so
     * that the next test starts without their state.
     */
    @After
    public void tearDown() {
        ClientConnector.ConnectorFactory.dispose();
        if (client != null) ClientRegistry.INSTANCE.dispose(client);
        if (server != null) server.onDestroy();
    }

    @Test
    public void logFilesAreHandedToTheRenbezaAppWhichIsLeftAfterwards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("io.renbeza", "io.renbeza.ServerService");
        // setupService runs the service's lifecycle; the package manager is then taught the
        // component, and bindService for it is answered with the server's own binder, so the
        // client connects to it in the same process.
        server = Robolectric.setupService(ServerService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app).setComponentNameAndServiceForBindService(component, server.onBind(new Intent()));
        File dir = folder.newFolder("logs");
        LogOptions logOptions = new LogOptions(5, dir, null);
        // The anonymous ClientOptions overrides only getLogOptions(), so the client's logs go to
        // the temporary dir.
        client = (ClientImpl) ClientRegistry.INSTANCE.createClient(new ClientOptions(app, new Integrator("integrator", "merchant",
                "00ff".toCharArray(), new IntegratorEnvironment.JavaEnvironment("java", null), null, null, null)) {
            @Override
            public LogOptions getLogOptions() {
                return logOptions;
            }
        });
        // The test file gets the same prefix as the client's FileLogger files, followed by
        // ~offload-test.log.
        String prefix = SinkLookup.sinkOf(client.getLog2(), FileLogger.class).getFilePrefix();
        File log = new File(dir, prefix + "~offload-test.log");
        Files.write(log.toPath(), Arrays.asList("first", "second", "third"), StandardCharsets.UTF_8);

        LogOffloader offloader = new LogOffloader(client);
        offloader.resumeOffload();
        // The deadline is ten seconds; the loop stops earlier once all three lines have arrived
        // and the session id is null again.
        long end = System.currentTimeMillis() + 10_000;
        // the lines arrive, then the connection opened for them is closed again
        while ((!server.getReceived().containsAll(Arrays.asList("first", "second", "third")) || server.getSessionId() != null) && System.currentTimeMillis() < end) {
            // Idling the main looper runs tasks posted to it, and the short sleep gives other
            // threads time to progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        offloader.dispose(true);

        List<String> received = server.getReceived();
        // Only the last three received lines are compared, so any lines received before them do
        // not affect the result.
        assertEquals(Arrays.asList("first", "second", "third"), received.subList(received.size() - 3, received.size()));
        assertNull(server.getSessionId());
        // progress is remembered, so a restart resumes after the lines sent (the file sorts last)
        File progress = new File(dir, "progress");
        // Passes only when the progress file exists, since null is handed to assertNotNull
        // otherwise.
        assertNotNull(progress.exists() ? progress : null);
        // The first line of the progress file holds the name of the log file that was sent.
        assertEquals(log.getName(), Files.readAllLines(progress.toPath()).get(0));
    }

    @Test
    public void aValueWithItsOwnLevelIsShownAtTheLevelOfTheMessage() {
        List<String> texts = new ArrayList<>();
        // The scope has no appenders and reports itself as not disposed; the sink only records
        // each formatted text.
        LogScope scope = new LogScope() {
            public boolean getDisposed() { return false; }
            public Map<Class<?>, LogFormatter> getAppenders() { return Collections.emptyMap(); }
            public LogScope replaceAppenders(Map<Class<?>, ? extends LogFormatter> appenders) { return this; }
        };
        LogSink sink = new LogSink() {
            public void write(LogScope scope, LogRecord record, String text, Throwable throwable, Object... args) { texts.add(text); }
            public SinkOptions getOptions() { return new LogCatOptions("t", 2, null); }
        };
        LevelOverrides errorsOnly = new LevelOverrides() {
            public Integer getLevelOverride() { return 6; }
            public String toString() { return "shown"; }
        };
        // The same message is logged twice at level 6 with an override value whose level is also
        // 6. Both texts must read "v=shown", which is the override's toString() put into %s.
        Loggers.LoggerFactory2.createLogger(scope, "t", null, 2, sink).atLevel(6, "v=%s", errorsOnly).atLevel(6, "v=%s", errorsOnly);
        assertEquals(Arrays.asList("v=shown", "v=shown"), texts);
    }
}

/*
 * Base for the Robolectric tests. Before each test it starts a local AppServer on a fresh
 * temporary folder, points the HTTP proxy properties at its port and stores its url as both the
 * app's server and ad server urls. After the test it stops the server and clears the proxy. data
 * writes files under that folder, and waitFor drives started services and the main looper until a
 * condition holds.
 */
package com.calvinor.android.afund;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;

/**
 * Runs the app against the stand-in server on this machine, with a data folder of each test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected AppServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new AppServer(folder.getRoot());
        int port = server.start();
        // Java HTTP clients that read these properties send plain-HTTP requests for any host to
        // the local port, so fixed http urls in the app still reach the test server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        app = (Application) RuntimeEnvironment.getApplication();
        // Written before reload so serverConfig picks up the local urls; commit writes at once
        // rather than in the background.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_base_url", server.baseUrl())
                .putString("ad_server_url", server.baseUrl()).commit();
        app.serverConfig.reload();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected void data(String name, String content) throws Exception {
        File file = new File(folder.getRoot(), name);
        // mkdirs lets a name carry subfolders, for example "a/b.json".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Idles the main looper until the condition holds, doing the host's part for started services. */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 500 rounds 20 ms apart, about ten seconds plus the work done, before failing with
        // "timed out".
        for (int i = 0; i < 500; i++) {
            // Services run first, so work they post to the main looper is run by the idle in the
            // same round.
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Robolectric records startService; the host creates the service and hands it the intent. */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() throws Exception {
        Intent intent;
        // Each recorded start is built as its named service class and gets create and then one
        // startCommand with flags 0 and start id 1; the loop also picks up starts made by these
        // services.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}

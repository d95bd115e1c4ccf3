package com.velroto.moa;

import android.app.Application;
import android.view.View;

import com.velroto.moa.util.http.BaseConfig;
import com.velroto.moa.util.http.PersistentCookieStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import moa.stub.StubServer;

/**
 * Base of the tests that talk to the backend: starts the stand-in once per test class, points the
 * app at it (moa.server), and gives every test the seeded rows and no cookies.
 */
public abstract class Backend {

    protected static StubServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(new File("stubs/server/seed")).start();
        System.setProperty("moa.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("moa.server");
    }

    @Before
    public void freshBackend() throws Exception {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        BaseConfig.Config();
        new PersistentCookieStore(app).removeAll();
    }

    private static int taps;

    /**
     * A tap, later than any tap before it: the app drops taps within a second of the last one, and
     * the test clock starts again at every test while the app's last tap time stays.
     */
    public static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(++taps));
        view.performClick();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

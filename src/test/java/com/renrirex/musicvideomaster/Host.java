/*
 * Static helpers the tests share: the application context, creation of every content provider the
 * app's manifest declares, a local HTTP theme server whose URL is stored in the app's settings, a
 * wait that drives the main looper, and paths in external storage.
 */
package com.renrirex.musicvideomaster;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/** What a device does for the app and Robolectric does not: providers, waiting for background work. */
final class Host {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void installProviders() throws Exception {
        for (ProviderInfo provider : app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // Each provider is instantiated from its class name and created with its declared
            // ProviderInfo, which registers its authority; a class that cannot be loaded throws.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** Starts the theme stand-in server on a free port and points the app's setting at it. */
    static int startThemeServer() throws IOException {
        return startThemeServer(new File("stubs/themes")).getAddress().getPort();
    }

    static HttpServer startThemeServer(File folder) throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the server's bound
        // address.
        HttpServer server = ThemeServer.start(folder, 0);
        setThemeServer("http://127.0.0.1:" + server.getAddress().getPort() + "/getvideostatusfortest.php");
        return server;
    }

    static void setThemeServer(String url) {
        // commit writes synchronously, so the URL is in place before any screen reads it.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("theme_server", url).commit();
    }

    /** Runs the main looper, clock included, until the condition holds or 30 s have passed. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        // The condition is tested before each step, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Advances the looper's clock by 100 ms, running any delayed messages, then sleeps 20
            // ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static File external(String path) {
        return new File(android.os.Environment.getExternalStorageDirectory(), path);
    }
}

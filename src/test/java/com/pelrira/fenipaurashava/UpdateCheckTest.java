/*
 * Tests the update check that the activity starts on launch, against a local HTTPS stub that
 * serves a temporary JSON file. Each test writes the reply, launches the activity, and polls while
 * idling the main looper until the dialog or the stored check time appears. The cases are the
 * dialog and where its link opens, replies that show nothing, and the twelve-hour gap measured
 * through the stub's request counter. The last case is a failed request that keeps the stored time
 * and releases its connection.
 */
package com.pelrira.fenipaurashava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.UpdateServer;

/** The update check against stubs/UpdateServer.java, reached as https://updates.example. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Path feed;
    private HttpsServer server;
    /**
     * The same preferences the activity writes, where last_update_check holds the time of the last
     * completed check in milliseconds.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE);

    @Before
    public void startFeed() throws Exception {
        feed = Files.createTempFile("latest", ".json");
        // The stub's counter is static, so it is reset before each test to make request counts per
        // test.
        UpdateServer.requests.set(0);
        server = UpdateServer.start(feed);
    }

    @After
    public void stopFeed() throws Exception {
        server.stop(0);
        Files.deleteIfExists(feed);
    }

    private MainActivity launchWithFeed(String json) throws Exception {
        Files.writeString(feed, json);
        // The reply is written before setup so that the check started during launch reads it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, running posted main-thread work each
        // round, then fails if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private AlertDialog awaitDialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionShowsDialogWhoseLinkOpensInWebView() throws Exception {
        MainActivity activity = launchWithFeed(
                "{\"available\": true, \"version\": \"1.0.2\", \"download\": \"https://portal.example/app.apk\"}");
        AlertDialog dialog = awaitDialog();
        // A completed check stores its time as well as showing the dialog.
        assertTrue(prefs.getLong("last_update_check", 0) > 0);
        TextView message = dialog.findViewById(android.R.id.message);
        // The offered 1.0.2 appears in Bengali digits. Clicking download closes the dialog, and
        // the portal link loads in the web view.
        assertTrue(message.getText().toString().contains("\u09e7.\u09e6.\u09e8"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://portal.example/app.apk", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void linkToAnotherHostOpensOutside() throws Exception {
        // A "page" link on another host opens through a VIEW intent instead of the web view.
        MainActivity activity = launchWithFeed(
                "{\"available\": true, \"version\": \"2.0\", \"page\": \"https://store.example/fpidms\"}");
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://store.example/fpidms"), view.getData());
    }

    @Test
    public void replyWithoutNewerVersionOrLinkStoresTimeOnly() throws Exception {
        // The same version, or a newer one with no link, stores the check time but shows no
        // dialog.
        for (String json : new String[]{
                "{\"available\": true, \"version\": \"1.0.1\", \"download\": \"https://portal.example/app.apk\"}",
                "{\"available\": true, \"version\": \"1.0.2\"}"}) {
            // The stored time is cleared so that each round runs the check.
            prefs.edit().clear().commit();
            launchWithFeed(json);
            await(() -> prefs.getLong("last_update_check", 0) > 0);
            // An extra 300 ms and an idle give a late dialog the chance to appear before asserting
            // that none did.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void checkRunsAtMostEveryTwelveHours() throws Exception {
        // 11 hours since the last check is under twelve, so no request reaches the stub within a
        // second; 13 hours is over, so the next launch makes exactly one.
        prefs.edit().putLong("last_update_check", System.currentTimeMillis() - 11 * 3600_000L).commit();
        launchWithFeed("{\"available\": true, \"version\": \"1.0.2\", \"download\": \"https://portal.example/a\"}");
        Thread.sleep(1000);
        assertEquals(0, UpdateServer.requests.get());

        prefs.edit().putLong("last_update_check", System.currentTimeMillis() - 13 * 3600_000L).commit();
        // Threads alive beforehand are recorded, so the check's worker can be picked out by the
        // "pool-" prefix of the default thread factory's names.
        Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
        launchWithFeed("{\"available\": true, \"version\": \"1.0.2\", \"download\": \"https://portal.example/a\"}");
        awaitDialog();
        assertEquals(1, UpdateServer.requests.get());
        // The check's worker thread ends once it has run.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !threadsBefore.contains(thread) && thread.getName().startsWith("pool-")));
    }

    /** Client connections to 127.0.0.1:443 that are open, from the kernel's TCP tables. */
    private static long openFeedConnections() throws Exception {
        long open = 0;
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            if (Files.exists(Path.of(table))) {
                // skip(1) drops the header row. Field 2 is the remote address and port and field 3
                // is the connection state, where 01 means established.
                open += Files.readAllLines(Path.of(table)).stream().skip(1).map(line -> line.trim().split("\\s+"))
                        .filter(field -> field[2].endsWith("0100007F:01BB") && field[3].equals("01")).count();
            }
        }
        return open;
    }

    @Test
    public void failedRequestKeepsStoredTimeAndReleasesConnection() throws Exception {
        // The stored value 1 lies far in the past, so each launch checks again, and it must
        // survive both failed checks.
        prefs.edit().putLong("last_update_check", 1).commit();
        // Without the reply file every request fails.
        Files.delete(feed);
        for (int launch = 1; launch <= 2; launch++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            // A per-iteration copy for the lambda, so the wait holds until launch n has made
            // request n.
            int requests = launch;
            await(() -> UpdateServer.requests.get() == requests);
            Thread.sleep(300);
            assertEquals(1, prefs.getLong("last_update_check", 0));
        }
        // The 404's connection is released, so the second check does not leave a second one open.
        assertTrue(openFeedConnections() <= 1);
    }
}

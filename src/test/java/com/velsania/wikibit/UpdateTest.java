/*
 * Tests the app update flow behind AppUpdateChannel. In these tests, upAppVersions answers true
 * with no dialog when the update is not newer than the market entry for this app's channel "890",
 * and false with an UpdateDialog otherwise. The update button opens a force URL, the download link
 * or the store, or downloads the APK through DownloadManager and opens it for install when the
 * completion broadcast arrives. With SDK_INT forced to Android 6, UpdateDialog and
 * UpdateVersionDialog2 download from a local HTTP server that sends the APK in two halves. This
 * covers a full download, stopping on back, and failure when nothing answers. update builds the
 * JSON, and upAppVersions passes the prompt texts and runs the main looper.
 */
package com.velsania.wikibit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velsania.wikibit.entity.AppUpdataEntity;
import com.velsania.wikibit.flutter_plugins.AppUpdateChannel;
import com.velsania.wikibit.util.AppVersion.PublicUtile;
import com.velsania.wikibit.view.UpdateDialog;
import com.velsania.wikibit.view.UpdateVersionDialog2;

import io.flutter.plugin.common.BinaryMessenger;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The reserved .invalid domain never resolves, so no test reaches a real host through this
     * URL.
     */
    static final String APK = "https://downloads.invalid/app.apk";

    /** An update to version; its one market entry is for this app's channel ("890"). */
    static String update(String version, boolean compulsory, int compulsoryType, String forceurl, String download) {
        // The JSON is built by concatenation with no escaping, so arguments must not hold quotes
        // or backslashes. compulsory is written both at top level and in the market entry. The
        // entry's build "1.8.4" is what the newer-version tests compare against.
        return "{\"version\":\"" + version + "\",\"releaseNote\":\"Faster charts\",\"download\":\"" + download
                + "\",\"forceurl\":\"" + forceurl + "\",\"compulsoryisenable\":" + compulsory
                + ",\"compulsoryType\":" + compulsoryType + ",\"market\":[{\"channel\":\"890\",\"package\":\"com.android.vending\","
                + "\"version\":\"1.9.0\",\"build\":\"1.8.4\",\"minversion\":\"1.0\",\"download\":\"" + APK
                + "\",\"compulsoryisenable\":" + compulsory + "}]}";
    }

    static BinaryMessenger.Reply upAppVersions(AppHost app, String json) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("json", json);
        arguments.put("version_tip", "A new version is out");
        arguments.put("upgrade_next_time", "Later");
        arguments.put("update_now", "Update now");
        arguments.put("download_progress_text", "Downloading");
        arguments.put("isZh", false);
        BinaryMessenger.Reply reply = app.call(AppUpdateChannel.CHANNEL, "upAppVersions", arguments);
        // Runs main-thread work due within the next 10 ms, so the dialog is showing before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return reply;
    }

    static String text(Dialog dialog, int id) {
        // Throws NullPointerException if the id is not in the dialog's layout, and
        // ClassCastException if the view is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click lets posted results, such as the dismissal message to Dart,
        // arrive before assertions.
        AppHost.idle();
    }

    @Test
    public void updatePromptShowsTheDialogAndReportsItsDismissal() {
        AppHost app = AppHost.launch();
        // Clearing the shadow's record makes getLatestDialog return only dialogs shown in this
        // test.
        ShadowDialog.reset();

        BinaryMessenger.Reply reply = upAppVersions(app, update("1.9.0", false, 0, "", APK));

        // A false reply goes with a shown dialog.
        assertEquals(false, reply.value);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
        assertEquals("A new version is out", text(dialog, R.id.tv_tips));
        assertEquals("Faster charts", text(dialog, R.id.tv_update_content));
        assertEquals("Update now", text(dialog, R.id.btn_update));
        assertEquals("Later", text(dialog, R.id.btn_cancel));

        click(dialog, R.id.btn_cancel);

        assertTrue(!dialog.isShowing());
        // Dismissal reaches Dart as the method "onDismiss" with the value true.
        BinaryMessenger.ToDart last = app.lastToDart();
        assertEquals("onDismiss", last.method);
        assertEquals(true, last.value);

        // Versions compare part by part: 2.0 is newer than 1.8.4.
        assertEquals(false, upAppVersions(app, update("2.0", false, 0, "", APK)).value);
    }

    @Test
    public void noDialogUnlessTheVersionIsNewerAndAnEntryQualifies() {
        AppHost app = AppHost.launch();
        ShadowDialog.reset();

        // "1.8.4" equals the entry's build, so it is not newer and no dialog is shown. The second
        // call renames the only market entry's channel to "100", leaving none for "890", and also
        // answers true.
        assertEquals(true, upAppVersions(app, update("1.8.4", false, 0, "", APK)).value);
        assertEquals(true, upAppVersions(app, update("1.9.0", false, 0, "", APK).replace("\"890\"", "\"100\"")).value);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void channelAnswersItsValuesAndWhetherAnUpdateIsCompulsory() {
        AppHost app = AppHost.launch();

        // Identifiers the channel answers as fixed strings.
        assertEquals("WIKIBIT100", app.call(AppUpdateChannel.CHANNEL, "UpBiaoshi", null).value);
        assertEquals("perfect_googleplay", app.call(AppUpdateChannel.CHANNEL, "appChannel", null).value);
        assertEquals("890", app.call(AppUpdateChannel.CHANNEL, "getAndroidStore", null).value);
        // getVersions answers the compulsoryisenable flag, and input that is not JSON answers
        // false rather than an error.
        assertEquals(true, getVersions(app, update("1.9.0", true, 0, "", APK)));
        assertEquals(false, getVersions(app, update("1.9.0", false, 0, "", APK)));
        assertEquals(false, getVersions(app, "not json"));

        // The next activity, after this one is gone, serves the channel on its own engine.
        AppHost next = app.reopen();
        // The same answer from the new host shows the channel is served again after the first
        // activity is gone.
        assertEquals("perfect_googleplay", next.call(AppUpdateChannel.CHANNEL, "appChannel", null).value);
    }

    static Object getVersions(AppHost app, String json) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("json", json);
        return app.call(AppUpdateChannel.CHANNEL, "getVersions", arguments).value;
    }

    @Test
    public void updateButtonOpensTheForceUrlTheDownloadOrTheStore() {
        AppHost app = AppHost.launch();
        Application context = RuntimeEnvironment.getApplication();

        // Compulsory with compulsoryType 1: the cancel button is hidden, and update opens the
        // forceurl.
        upAppVersions(app, update("1.9.0", true, 1, "https://force.invalid/", APK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        click(dialog, R.id.btn_update);
        assertEquals("https://force.invalid/", shadowOf(context).getNextStartedActivity().getDataString());

        // Compulsory with compulsoryType 0 and no forceurl: update opens the download link.
        upAppVersions(app, update("1.9.0", true, 0, "", APK));
        click(ShadowDialog.getLatestDialog(), R.id.btn_update);
        assertEquals(APK, shadowOf(context).getNextStartedActivity().getDataString());

        // Not compulsory: the forceurl is ignored, update opens the Play Store page for this
        // package, and the dialog closes.
        upAppVersions(app, update("1.9.0", false, 0, "https://force.invalid/", APK));
        dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btn_update);
        assertEquals("market://details?id=com.velsania.wikibit", shadowOf(context).getNextStartedActivity().getDataString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void downloadCompletionOpensTheApkForInstall() {
        AppHost app = AppHost.launch();
        Application context = RuntimeEnvironment.getApplication();
        // Granting install permission lets the dialog go on to download instead of stopping at the
        // permission check.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        upAppVersions(app, update("1.9.0", false, 0, "", APK));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // No store takes the view intent, so the dialog downloads the APK itself.
        shadowOf(context).checkActivities(true);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves. That makes the store intent fail so the dialog falls back to
        // downloading. It is turned off again so later starts are only recorded.
        click(dialog, R.id.btn_update);
        shadowOf(context).checkActivities(false);

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request reaches DownloadManager. The progress bar replaces the button row.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_update).getVisibility());

        // The broadcast stands in for DownloadManager finishing; idle lets the dialog's receiver
        // run and start the installer.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.idle();

        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent uses the app's FileProvider authority rather than a file URI, points
        // at PublicUtile.TestApkName, and grants read access so the installer can open it.
        assertEquals("com.velsania.wikibit.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/" + PublicUtile.TestApkName));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Only the length matters: 8192 bytes, sent as two halves of 4096.
     */
    static final byte[] APK_BYTES = new byte[8192];

    /** A local server for one APK download: it sends the first half, then the rest once let. */
    static final class ApkServer {
        /**
         * halfSent is opened by the server thread after the first half is flushed; rest is opened
         * by the test to let the second half go.
         */
        final CountDownLatch halfSent = new CountDownLatch(1);
        final CountDownLatch rest = new CountDownLatch(1);
        final HttpServer server;
        final String url;

        ApkServer() throws IOException {
            // Port 0 picks a free port on loopback only; a backlog of 0 leaves the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                // The full length is declared up front, so the client can report progress as a
                // share of 8192.
                exchange.sendResponseHeaders(200, APK_BYTES.length);
                OutputStream body = exchange.getResponseBody();
                body.write(APK_BYTES, 0, APK_BYTES.length / 2);
                body.flush();
                halfSent.countDown();
                try {
                    // If rest is not opened within 10 s, the wait times out and the second half is
                    // sent anyway.
                    rest.await(10, TimeUnit.SECONDS);
                    body.write(APK_BYTES, APK_BYTES.length / 2, APK_BYTES.length / 2);
                    body.close();
                } catch (InterruptedException | IOException e) {
                    // A client that has already gone, for example after back, makes the write
                    // throw IOException. The exchange is then just closed.
                    exchange.close();
                }
            });
            server.start();
            // The path's last segment matches the file name the test later expects in external
            // storage.
            url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/wikibit-1.9.0.apk";
        }
    }

    /**
     * Taps update as on Android 6, where the dialogs download the APK themselves, from apk (null:
     * no server answers), pressing back halfway if asked. Then runs the main thread until the
     * download has closed the dialog, for 10 s at most, and stops the server.
     */
    static void downloadAsOnAndroid6(Dialog dialog, ApkServer apk, boolean back) throws InterruptedException {
        Application context = RuntimeEnvironment.getApplication();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is overwritten by reflection to M (API 23) so the dialogs take their own
        // download path. The finally block restores the real level even when an assertion fails,
        // so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            // No store takes the view intent, so UpdateDialog downloads the APK itself.
            shadowOf(context).checkActivities(true);
            click(dialog, R.id.btn_update);
            shadowOf(context).checkActivities(false);
            if (apk != null) {
                // Waiting for the first half makes the back press land in the middle of a
                // download, not before it starts.
                assertTrue(apk.halfSent.await(10, TimeUnit.SECONDS));
                if (back) {
                    dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
                // Opening rest lets the server finish. After back, its write may fail, which the
                // server handler absorbs.
                apk.rest.countDown();
            }
            // At most 500 rounds of 20 ms, about 10 s, idling the main looper so the download
            // thread's posted updates run. The loop leaves as soon as the dialog closes.
            for (int i = 0; i < 500 && dialog.isShowing(); i++) {
                Thread.sleep(20);
                AppHost.idle();
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            if (apk != null) {
                // stop(0) closes the server without waiting for open exchanges.
                apk.server.stop(0);
            }
        }
    }

    @Test
    public void belowAndroid7UpdateDialogDownloadsTheApkItselfAndInstallsIt() throws Exception {
        AppHost app = AppHost.launch();
        Application context = RuntimeEnvironment.getApplication();
        ApkServer apk = new ApkServer();
        upAppVersions(app, update("1.9.0", false, 0, "", apk.url));
        Dialog dialog = ShadowDialog.getLatestDialog();
        downloadAsOnAndroid6(dialog, apk, false);

        File saved = new File(Environment.getExternalStorageDirectory(), "wikibit-1.9.0.apk");
        // All 8192 bytes were saved, and the progress text ends at 100%, written with the
        // full-width parentheses the dialog uses.
        assertEquals(APK_BYTES.length, saved.length());
        assertEquals("Downloading（100%）", text(dialog, R.id.tv_download));
        Intent install = shadowOf(context).getNextStartedActivity();
        // On this path the installer gets a plain file URI for the saved APK, not a FileProvider
        // one.
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Back stops the next download, and nothing is installed.
        apk = new ApkServer();
        upAppVersions(app, update("1.9.0", false, 0, "", apk.url));
        dialog = ShadowDialog.getLatestDialog();
        downloadAsOnAndroid6(dialog, apk, true);
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    static UpdateVersionDialog2 showDialog2(AppHost app, AppUpdataEntity entity) {
        // Passes null where the last test passes the channel's market entry; the download link APK
        // and the texts are the same.
        UpdateVersionDialog2 dialog = new UpdateVersionDialog2(app.activity, R.style.song_option_dialog, entity,
                "1.9.0 is out", "Update now", "Faster charts", "Problems?", APK, null, false);
        dialog.show();
        return dialog;
    }

    @Test
    public void belowAndroid7UpdateVersionDialog2StopsOnBackAndClosesWhenTheDownloadFails() throws Exception {
        AppHost app = AppHost.launch();
        Application context = RuntimeEnvironment.getApplication();
        ApkServer apk = new ApkServer();
        // Gson maps the update JSON onto AppUpdataEntity, so the entity's download field is the
        // local server URL.
        AppUpdataEntity entity = new Gson().fromJson(update("1.9.0", false, 0, "", apk.url), AppUpdataEntity.class);

        UpdateVersionDialog2 dialog = showDialog2(app, entity);
        downloadAsOnAndroid6(dialog, apk, true);
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(context).getNextStartedActivity());

        // The server is gone: the download fails and the dialog closes.
        dialog = showDialog2(app, entity);
        // The earlier server was stopped in the finally block, so its URL no longer answers. The
        // dialog must close on the failed download within the 10 s polling limit.
        downloadAsOnAndroid6(dialog, null, false);
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void updateVersionDialog2ShowsOnTheLayoutAndStartsTheDownload() {
        AppHost app = AppHost.launch();
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // The entity's own download is empty, and its first market entry, channel "890", is passed
        // explicitly.
        AppUpdataEntity entity = new Gson().fromJson(update("1.9.0", false, 0, "", ""), AppUpdataEntity.class);
        UpdateVersionDialog2 dialog = new UpdateVersionDialog2(app.activity, R.style.song_option_dialog, entity,
                "1.9.0 is out", "Update now", "Faster charts", "Problems?", APK, entity.getMarket().get(0), false);

        dialog.show();
        assertEquals("Update now", text(dialog, R.id.btn_update));
        assertEquals("1.9.0 is out", text(dialog, R.id.tv_update_content));
        click(dialog, R.id.btn_update);

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // One DownloadManager request is queued, and the dialog's progress row becomes visible.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_update_progress).getVisibility());
    }
}

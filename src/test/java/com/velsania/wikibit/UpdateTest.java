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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velsania.wikibit.entity.AppUpdataEntity;
import com.velsania.wikibit.flutter_plugins.AppUpdateChannel;
import com.velsania.wikibit.util.AppVersion.PublicUtile;
import com.velsania.wikibit.view.UpdateDialog;
import com.velsania.wikibit.view.UpdateVersionDialog2;

import io.flutter.plugin.common.BinaryMessenger;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    static final String APK = "https://downloads.invalid/app.apk";

    /** An update to version; its one market entry is for this app's channel ("890"). */
    static String update(String version, boolean compulsory, int compulsoryType, String forceurl, String download) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return reply;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppHost.idle();
    }

    @Test
    public void updatePromptShowsTheDialogAndReportsItsDismissal() {
        AppHost app = AppHost.launch();
        ShadowDialog.reset();

        BinaryMessenger.Reply reply = upAppVersions(app, update("1.9.0", false, 0, "", APK));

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
        BinaryMessenger.ToDart last = app.dart.sentToDart().get(app.dart.sentToDart().size() - 1);
        assertEquals("onDismiss", last.method);
        assertEquals(true, last.value);
    }

    @Test
    public void noDialogUnlessTheVersionIsNewerAndAnEntryQualifies() {
        AppHost app = AppHost.launch();
        ShadowDialog.reset();

        assertEquals(true, upAppVersions(app, update("1.8.4", false, 0, "", APK)).value);
        assertEquals(true, upAppVersions(app, update("1.9.0", false, 0, "", APK).replace("\"890\"", "\"100\"")).value);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void channelAnswersItsValuesAndWhetherAnUpdateIsCompulsory() {
        AppHost app = AppHost.launch();

        assertEquals("WIKIBIT100", app.call(AppUpdateChannel.CHANNEL, "UpBiaoshi", null).value);
        assertEquals("perfect_googleplay", app.call(AppUpdateChannel.CHANNEL, "appChannel", null).value);
        assertEquals("890", app.call(AppUpdateChannel.CHANNEL, "getAndroidStore", null).value);
        assertEquals(true, getVersions(app, update("1.9.0", true, 0, "", APK)));
        assertEquals(false, getVersions(app, update("1.9.0", false, 0, "", APK)));
        assertEquals(false, getVersions(app, "not json"));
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

        upAppVersions(app, update("1.9.0", true, 1, "https://force.invalid/", APK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        click(dialog, R.id.btn_update);
        assertEquals("https://force.invalid/", shadowOf(context).getNextStartedActivity().getDataString());

        upAppVersions(app, update("1.9.0", true, 0, "", APK));
        click(ShadowDialog.getLatestDialog(), R.id.btn_update);
        assertEquals(APK, shadowOf(context).getNextStartedActivity().getDataString());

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
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        upAppVersions(app, update("1.9.0", false, 0, "", APK));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // No store takes the view intent, so the dialog downloads the APK itself.
        shadowOf(context).checkActivities(true);
        click(dialog, R.id.btn_update);
        shadowOf(context).checkActivities(false);

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_update).getVisibility());

        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.idle();

        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.velsania.wikibit.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/" + PublicUtile.TestApkName));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void updateVersionDialog2ShowsOnTheLayoutAndStartsTheDownload() {
        AppHost app = AppHost.launch();
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        AppUpdataEntity entity = new Gson().fromJson(update("1.9.0", false, 0, "", ""), AppUpdataEntity.class);
        UpdateVersionDialog2 dialog = new UpdateVersionDialog2(app.activity, R.style.song_option_dialog, entity,
                "1.9.0 is out", "Update now", "Faster charts", "Problems?", APK, entity.getMarket().get(0), false);

        dialog.show();
        assertEquals("Update now", text(dialog, R.id.btn_update));
        assertEquals("1.9.0 is out", text(dialog, R.id.tv_update_content));
        click(dialog, R.id.btn_update);

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_update_progress).getVisibility());
    }
}

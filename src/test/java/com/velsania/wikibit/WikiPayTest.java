package com.velsania.wikibit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.os.RemoteException;
import android.util.Base64;

import com.vallatec.wikipaysdklibrary.service.WifiService;
import com.velsania.wikibit.flutter_plugins.WikiPayChannel;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import velsania.wikibank.IMyAidlInterface;

@RunWith(RobolectricTestRunner.class)
public class WikiPayTest {
    /**
     * The package auth and verify are expected to open.
     */
    static final String PAYMENT_APP = "velsania.wikibank";

    /** The payment app, installed with a launch activity. */
    static void install(String packageName) {
        // Registers the package and a MAIN/LAUNCHER activity, so a launch intent for the package
        // resolves.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        addActivity(new ComponentName(packageName, packageName + ".Launch"), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    static void addActivity(ComponentName activity, String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        try {
            // addIntentFilterForActivity declares a checked exception; it is rethrown as
            // AssertionError so the test fails there.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each call takes one started intent off the shadow's queue and returns null when none is
     * left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void authOpensThePaymentAppAndItsResponseLinkAnswersTheCall() {
        install(PAYMENT_APP);
        AppHost app = AppHost.launch();
        // init_sdk must come first: its argument is sent to the payment app as the appId extra.
        app.call(WikiPayChannel.CHANNEL, "init_sdk", "app-7");

        BinaryMessenger.Reply auth = app.call(WikiPayChannel.CHANNEL, "auth", "user-42");

        Intent opened = nextStarted();
        assertEquals(PAYMENT_APP, opened.getComponent().getPackageName());
        assertEquals("auth", opened.getStringExtra("launchType"));
        assertEquals("app-7", opened.getStringExtra("appId"));
        assertEquals("user-42", opened.getStringExtra("userId"));
        assertEquals("com.velsania.wikibit", opened.getStringExtra("packageName"));
        // auth stays unanswered until the response link arrives.
        assertEquals(BinaryMessenger.Reply.State.NONE, auth.state);

        app.controller.newIntent(link("wikipay://response?data=granted-1"));
        // The link's data query parameter becomes the reply to the pending auth call.
        assertEquals("granted-1", auth.value);

        // Once this activity is gone, the next one's call gets the answer.
        AppHost next = app.reopen();
        // init_sdk is repeated on the new host before auth, as on the first.
        next.call(WikiPayChannel.CHANNEL, "init_sdk", "app-7");
        BinaryMessenger.Reply again = next.call(WikiPayChannel.CHANNEL, "auth", "user-42");
        next.controller.newIntent(link("wikipay://response?data=granted-2"));
        assertEquals("granted-2", again.value);
    }

    @Test
    public void paymentServiceHandsPayResultsToDartAndAuthResultsToANewLaunch() throws Exception {
        install(PAYMENT_APP);
        // The binder is taken from the service before the new process, as the payment app would
        // already hold it.
        WifiService service = Robolectric.setupService(WifiService.class);
        IMyAidlInterface payment = IMyAidlInterface.Stub.asInterface(service.onBind(new Intent()));

        // The payment app calls in on a binder thread, before this app has started.
        AppHost.newProcess();
        // NO_WRAP keeps the Base64 on one line, so it sits inside the JSON string with no
        // escaping; the relaunch carries it decoded.
        String data = Base64.encodeToString("{\"openId\":\"o-9\"}".getBytes(), Base64.NO_WRAP);
        // The call runs on its own thread, as a binder call would. join makes sure it has finished
        // before the started intent is read.
        Thread binder = new Thread(() -> {
            try {
                payment.basicTypes("{\"launchType\":\"auth\",\"data\":\"" + data + "\"}");
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        binder.start();
        binder.join();
        // An auth result with no running app relaunches MainActivity, carrying the decoded data as
        // an extra.
        Intent relaunch = nextStarted();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("{\"openId\":\"o-9\"}", relaunch.getStringExtra("data"));

        AppHost app = AppHost.launch();
        app.call(WikiPayChannel.CHANNEL, "init_sdk", "app-7");
        BinaryMessenger.Reply verify = app.call(WikiPayChannel.CHANNEL, "verify", null);
        assertEquals("verify", nextStarted().getStringExtra("launchType"));

        String paid = "{\"launchType\":\"pay\",\"code\":\"0\",\"transactionNo\":\"T-1\"}";
        // A pay result is called straight from the test thread. Idle lets it reach Dart, where it
        // answers the pending verify call with the raw JSON.
        payment.basicTypes(paid);
        AppHost.idle();
        assertEquals(paid, verify.value);
    }

    @Test
    public void paymentAppMustBeInstalledAndTheAppIdKnown() {
        AppHost app = AppHost.launch();
        // With no payment package installed, the check answers false.
        assertEquals(false, app.call(WikiPayChannel.CHANNEL, "is_app_installed", null).value);
        app.call(WikiPayChannel.CHANNEL, "init_sdk", "app-7");
        app.call(WikiPayChannel.CHANNEL, "verify", null);
        // verify without the payment app shows the not-installed toast instead of launching
        // anything.
        assertTrue(ShadowToast.showedToast("未安装WifiPayApp"));

        install("velsania.wikimessager");
        // A fresh launch with no init_sdk leaves the app id unset.
        app = AppHost.launch();
        // velsania.wikimessager counts as installed for this check.
        assertEquals(true, app.call(WikiPayChannel.CHANNEL, "is_app_installed", null).value);
        app.call(WikiPayChannel.CHANNEL, "auth", "user-42");
        app.call(WikiPayChannel.CHANNEL, "verify", null);
        // auth and verify both stop at the empty app id with a toast, and nothing is started.
        assertTrue(ShadowToast.showedToast("appId不可为空"));
        assertNull(nextStarted());
    }

    @Test
    public void onMiuiTheBackgroundStartPermissionComesFirst() {
        // Setting ro.miui.ui.version.name makes the app treat the device as MIUI.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        install(PAYMENT_APP);
        Application context = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        AppHost app = AppHost.launch();
        app.call(WikiPayChannel.CHANNEL, "init_sdk", "app-7");

        // Not allowed and no permission screen: cancelled.
        shadowOf(ops).setMode(10021, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        app.call(WikiPayChannel.CHANNEL, "auth", "user-42");
        assertNull(nextStarted());

        // The permission screen opens; the user comes back without allowing it: denied.
        addActivity(new ComponentName("com.miui.securitycenter", "PermissionsEditor"),
                "miui.intent.action.APP_PERM_EDITOR", Intent.CATEGORY_DEFAULT);
        app.call(WikiPayChannel.CHANNEL, "auth", "user-42");
        assertEquals("miui.intent.action.APP_PERM_EDITOR", nextStarted().getAction());
        // pause then resume stands for returning from the permission screen. The op is still
        // errored, so nothing is launched.
        app.controller.pause().resume();
        assertNull(nextStarted());

        // Allowed on the permission screen: granted, and the payment app opens.
        app.call(WikiPayChannel.CHANNEL, "auth", "user-42");
        // Discards the permission editor intent so the next check sees only what follows resume.
        nextStarted();
        shadowOf(ops).setMode(10021, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        app.controller.pause().resume();
        // After resume with the op allowed, the payment app is launched.
        assertEquals(PAYMENT_APP, nextStarted().getComponent().getPackageName());
    }
}

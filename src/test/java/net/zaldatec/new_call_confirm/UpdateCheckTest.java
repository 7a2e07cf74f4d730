/*
 * Serves a fixed payload from a local HttpServer on a free port, points update_url at it, and
 * drives the About dialog's update link in ActivitySetting. check(delta) makes Robolectric report
 * the downloaded archive's versionCode as the installed one plus delta, clicks through, waits
 * until the DIALOG_PROGRESS fragment is gone, and confirms the cached file holds the served bytes.
 * A delta of 1 must lead to an install offer; a delta of 0 leads to the "latest" toast.
 */
package net.zaldatec.new_call_confirm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import net.zaldatec.new_call_confirm.ui.ActivitySetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The About dialog's update check, against an apk served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The content does not matter; it is only compared byte for byte with the downloaded file.
     */
    static final byte[] APK = "apk bytes".getBytes();
    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
        // for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The declared length matches the payload, so the body is sent with a fixed length.
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        server.start();
        // Committed before the activity opens, so the update check uses the local server's URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("update_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk").commit();
    }

    @After
    public void stop() {
        // stop(0) closes at once, so the next test binds its own server.
        server.stop(0);
    }

    /** Opens About from the menu, taps the update link with the served apk read as versionCode+delta, waits for the answer. */
    ActivitySetting check(int delta) throws Exception {
        ActivitySetting activity = SettingsTest.open();
        // This is where the download is expected, and the archive info below is registered for
        // this exact path.
        File apk = new File(new File(app.getCacheDir(), "apk"), "net.sample_dev.new_call_confirm.apk");
        // Robolectric reads a downloaded archive's version from its package manager (Android would parse the apk)
        PackageInfo served = new PackageInfo();
        served.packageName = app.getPackageName();
        // A delta of 1 makes the served apk one version newer; a delta of 0 makes it equal to the
        // installed one.
        served.versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + delta;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), served);

        shadowOf(activity).clickMenuItem(R.id.M_ABOUT);
        shadowOf(activity.getMainLooper()).idle();
        Dialog about = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.TV_UPDATE_CHECK).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A different dialog from About means tapping the link started the download.
        assertNotSame(about, progress);
        // Polls up to 250 times at 20 ms each, about five seconds, for the progress fragment to go
        // away.
        for (int i = 0; i < 250 && activity.getSupportFragmentManager().findFragmentByTag("DIALOG_PROGRESS") != null; i++) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idle();
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_PROGRESS"));
        // readAllBytes throws if the file is missing, so this also proves it was written.
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        return activity;
    }

    @Test
    public void offersTheNewerApkForInstall() throws Exception {
        ActivitySetting activity = check(1);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_update_available),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent is a view of the apk MIME type with a content URI whose authority is
        // the package name plus ".fileprovider". After it starts, the activity finishes.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinesAnApkThatIsNotNewer() throws Exception {
        ActivitySetting activity = check(0);
        assertEquals(app.getString(R.string.msg_update_latest), ShadowToast.getTextOfLatestToast());
        // When the apk is not newer, only the toast appears and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

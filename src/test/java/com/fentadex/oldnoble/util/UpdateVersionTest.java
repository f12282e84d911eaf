/*
 * Tests the version check against BackendStub. BackendStub.setVersion sets the newest version and
 * the necessary-below version, and the Login and Setting screens then show the NiftyDialogBuilder
 * update dialog. Its first button starts AppUpgradeService with the download URL. The test then
 * creates that service itself, runs main-looper tasks one at a time while sampling the progress
 * notification, and stops at the install intent. Finally it opens the downloaded file as a zip to
 * check that version.txt is inside.
 */
package com.fentadex.oldnoble.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;
import com.fentadex.oldnoble.ui.Setting;
import com.fentadex.oldnoble.userui.Login;
import com.fentadex.oldnoble.widget.NiftyDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The version check on Login and in Setting, the update dialog and AppUpgradeService's download. */
public class UpdateVersionTest extends StubbedTest {

    /**
     * Waits until the latest dialog is both a NiftyDialogBuilder and showing, then checks its
     * title, so any other dialog fails here.
     */
    private static NiftyDialogBuilder waitForUpdateDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NiftyDialogBuilder
                && ShadowDialog.getLatestDialog().isShowing());
        NiftyDialogBuilder dialog = (NiftyDialogBuilder) ShadowDialog.getLatestDialog();
        assertEquals("有新版本可用", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return dialog;
    }

    /**
     * The first notification's RemoteViews are inflated into a throwaway FrameLayout only to read
     * the progress text; with no notification shown the result is null.
     */
    private static String progressText(NotificationManager nm, Application app) {
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        if (shown.isEmpty()) {
            return null;
        }
        return ((TextView) shown.get(0).contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.app_upgrade_progresstext)).getText().toString();
    }

    @Test
    public void loginOffersOptionalUpdateAndUpdateNowDownloadsAndOffersInstall() throws Exception {
        // Newest is 1.1 and necessary-below is 0.9; the message and button checks below depend on
        // these two values.
        BackendStub.setVersion("1.1", "0.9");
        start(Login.class, new Intent());
        NiftyDialogBuilder dialog = waitForUpdateDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString()
                .startsWith("老来宝1.1版，更新说明:\n首页改版，余额一目了然\n商户搜索更快"));

        dialog.findViewById(R.id.button1).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the started service and does not run it, so the test builds the
        // service from this intent below.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppUpgradeService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://api.app.example/download/oldnoble-1.1.apk", service.getStringExtra("url"));

        // This runs onCreate and then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(AppUpgradeService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> progress = new ArrayList<>();
        // The first sample is taken straight after start, and it must be "0%".
        progress.add(progressText(nm, app));
        Intent install = null;
        // The loop is capped at 20 s of wall-clock time; a timeout leaves install null, and the
        // assertions below then fail.
        long end = System.currentTimeMillis() + 20000;
        while (install == null && System.currentTimeMillis() < end) {
            // The test sleeps only while nothing is queued, giving other threads time to post, and
            // otherwise runs one task and samples the text, so intermediate percentages are
            // captured.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                String text = progressText(nm, app);
                if (text != null) {
                    progress.add(text);
                }
            }
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("0%", progress.get(0));
        // On failure, the assertion message lists every sampled percentage.
        assertTrue(progress.toString(), progress.contains("100%"));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The progress notification must be removed by the time the install intent is started.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The install intent's data path is the downloaded file on disk.
        try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
            assertTrue(apk.getEntry("version.txt") != null);
        }
    }

    @Test
    public void settingVersionRowSaysNewestThenOffersNecessaryUpdate() {
        // Before any setVersion call in this test, the version row reports that the app is up to
        // date.
        Setting setting = start(Setting.class, new Intent());
        setting.findViewById(R.id.setting_version).performClick();
        waitForToast("您已是最新版本了");

        // Newest is 2.0 and necessary-below is 1.5; this message has no colon after the notes
        // label, unlike the Login case, and each test pins its own form.
        BackendStub.setVersion("2.0", "1.5");
        setting.findViewById(R.id.setting_version).performClick();
        NiftyDialogBuilder dialog = waitForUpdateDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString()
                .startsWith("老来宝2.0版，更新说明\n首页改版"));
        // The second button closes the dialog without starting a download.
        dialog.findViewById(R.id.button2).performClick();
        assertTrue(!dialog.isShowing());
    }
}

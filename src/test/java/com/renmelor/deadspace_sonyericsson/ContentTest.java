/*
 * Robolectric tests of first-run content handling: unpacking the shipped data.zip asset onto the
 * card, the done marker that holds the version's hash, update walks on a version change, the card
 * and space alerts, cancel by back key, the low-memory report and the licence checks. Tests start
 * from Launch, which resets process state, and wait on Query.isContentReady or on dialogs posted
 * to the main looper.
 */
package com.renmelor.deadspace_sonyericsson;

import static com.ea.blast.Launch.CONTENT;
import static com.ea.blast.Launch.ROOM;
import static com.ea.blast.Launch.alert;
import static com.ea.blast.Launch.await;
import static com.ea.blast.Launch.told;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.ea.blast.Launch;
import com.renmelor.Query;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Requesting this permission marks the package as a licence-checked build.
     */
    private static final String LICENSE = "com.verizon.vcast.apps.VCAST_APPS_LICENSE_SERVICE";

    /** Every file entry of the shipped data.zip stands under the content folder with its time. */
    private static void assertInstalled(DeadSpaceActivity activity) throws Exception {
        ZipInputStream zip = new ZipInputStream(activity.getAssets().open("data.zip"));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File file = new File(CONTENT, entry.getName());
            assertTrue(file.exists());
            if (!entry.isDirectory()) {
                // readAllBytes on a ZipInputStream stops at the end of the current entry, so each
                // file is compared with its own entry only.
                assertArrayEquals(zip.readAllBytes(), Files.readAllBytes(file.toPath()));
                assertEquals(entry.getTime(), file.lastModified());
            }
        }
    }

    private static int marker() throws Exception {
        // readInt takes the first four bytes of done as a big-endian int.
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(CONTENT, "done")))) {
            return in.readInt();
        }
    }

    private static void setVersion(String version) {
        Context app = RuntimeEnvironment.getApplication();
        // Changing versionName is how the update test gives the next launch a new version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    private static String latestProgressMessage() {
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        return shadowOf(progress).getMessage().toString();
    }

    @Test
    public void installUnpacksEveryEntryAndMarksContentReady() throws Exception {
        DeadSpaceActivity activity = Launch.ready().get();

        assertInstalled(activity);
        // The marker is the String hash code of the version name, 1.0 here.
        assertEquals("1.0".hashCode(), marker());
        assertTrue(ShadowLog.getLogsForTag("DeadSpace").stream()
            .anyMatch(item -> item.msg.startsWith("onResult(/sdcard/ea/deadspace, -1")));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(progress).getTitle().toString());
        assertEquals(R.drawable.deadspace, shadowOf(progress).getIconId());
        assertEquals("Installing...", latestProgressMessage());
        // Dismissed once done, but still the latest dialog, so its title, icon and message stay
        // readable.
        assertFalse(progress.isShowing());
        assertTrue(Query.isContentReady());
    }

    @Test
    public void updateRewritesOnlyChangedEntriesWhenVersionChanges() throws Exception {
        Launch.ready();
        File kept = new File(CONTENT, "readme.txt");
        File stale = new File(CONTENT, "settings.cfg");
        long keptTime = kept.lastModified();
        Files.write(kept.toPath(), "edited".getBytes());
        // readme.txt gets new bytes but its old time back, while settings.cfg gets time 0; an
        // update then rewrites only the file whose time no longer matches its entry.
        kept.setLastModified(keptTime);
        Files.write(stale.toPath(), "edited".getBytes());
        stale.setLastModified(0);

        // Same version: nothing is walked again.
        Launch.start();
        await(Query::isContentReady);
        // The edited settings.cfg surviving shows that no entry was rewritten.
        assertEquals("edited", Files.readString(stale.toPath()));

        setVersion("2.0");
        Launch.start();
        await(Query::isContentReady);
        assertEquals("Checking for updates...", latestProgressMessage());
        // readme.txt keeps its edit because its time matches, settings.cfg is restored from the
        // archive, and the marker moves to the 2.0 hash.
        assertEquals("edited", Files.readString(kept.toPath()));
        assertEquals("quality=low\n", Files.readString(stale.toPath()));
        assertEquals("2.0".hashCode(), marker());
    }

    @Test
    public void contentErrorsShowTheirAlertAndOkEndsTheApp() throws Exception {
        Launch.clear(CONTENT);
        Launch.card(Environment.MEDIA_UNMOUNTED, ROOM);
        Launch.start();
        assertEquals("Storage card is not found. Please insert storage card and restart application.",
            shadowOf(alert()).getMessage().toString());

        ShadowAlertDialog.reset();
        // 30000 free 4 KB blocks are 120000 KB, about 117 MB, under the 150 MB the alert asks for;
        // ROOM's 40000 blocks give about 156 MB.
        Launch.card(Environment.MEDIA_MOUNTED, 30000);
        Launch.start();
        assertEquals("150MB is required for your game. Insert or clear space on your SD memory card.",
            shadowOf(alert()).getMessage().toString());

        // A folder where a file belongs makes the unpack fail.
        ShadowAlertDialog.reset();
        Launch.card(Environment.MEDIA_MOUNTED, ROOM);
        new File(CONTENT, "readme.txt").mkdirs();
        DeadSpaceActivity activity = Launch.start().get();
        AlertDialog alert = alert();
        // The message names the entry that could not be opened.
        assertEquals("Cannot open \"readme.txt\" for writing.", shadowOf(alert).getMessage().toString());

        // Ok finishes the activity and kills the process, and content never became ready.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(Query.isContentReady());
    }

    @Test
    public void backKeyOnProgressCancelsInstall() throws Exception {
        Launch.clear(CONTENT);
        CONTENT.mkdirs();
        // The unpack waits on this pipe until the test has pressed back.
        File pipe = new File(CONTENT, "readme.txt");
        // mkfifo makes a named pipe; opening it for writing blocks until a reader opens it, so the
        // unpack halts on this file.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        Launch.card(Environment.MEDIA_MOUNTED, ROOM);
        Launch.start();
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Back on the progress dialog asks for the cancel while the unpack is still blocked.
        ShadowDialog.getLatestDialog().onBackPressed();
        try (FileInputStream in = new FileInputStream(pipe)) {
            // Reading to the end frees the blocked writer, after which the unpack sees the cancel.
            in.transferTo(java.io.OutputStream.nullOutputStream());
        }

        assertEquals("Installation canceled by user.", shadowOf(alert()).getMessage().toString());
        // A canceled install writes no done marker.
        assertFalse(new File(CONTENT, "done").exists());
    }

    @Test
    public void noContentAssetStartsOnCardContent() throws Exception {
        DeadSpaceActivity activity = Launch.ready().get();
        Query.setContentReady(false);
        ShadowLog.clear();

        // An empty path with state -1 still marks content ready and keeps the activity running.
        activity.onResult("", -1);

        assertTrue(Query.isContentReady());
        assertFalse(activity.isFinishing());
        // Memory is not low in this test, so making content ready again brings no low-memory call.
        assertFalse(told("NativeOnLowMemory()"));
    }

    @Test
    public void lowMemoryAtContentReadyIsToldToEngine() throws Exception {
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadowed activity manager now reports low memory to the check made once content is
        // ready.
        shadowOf(am).setMemoryInfo(low);

        Launch.ready();

        assertTrue(told("NativeOnLowMemory()"));
    }

    @Test
    public void licenceBuildRefusedShowsLicenseAlertAgainOnResume() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
            .requestedPermissions = new String[] {LICENSE};
        Launch.clear(CONTENT);
        Launch.card(Environment.MEDIA_MOUNTED, ROOM);
        org.robolectric.android.controller.ActivityController<DeadSpaceActivity> controller = Launch.start();
        DeadSpaceActivity activity = controller.get();
        // The licence alert is posted, so the test waits until it shows.
        await(() -> activity.drmAlert != null && activity.drmAlert.isShowing());

        assertEquals("License", shadowOf(activity.drmAlert).getTitle().toString());
        assertEquals("You have not purchased this application or purchase period has expired. Launch V CAST Apps client to purchase. Application will now exit.",
            shadowOf(activity.drmAlert).getMessage().toString());
        // Nothing is unpacked while the licence is refused; the cleared folder is not created
        // again.
        assertFalse(CONTENT.exists());

        AlertDialog first = activity.drmAlert;
        first.dismiss();
        await(() -> !first.isShowing());
        // A pause and resume after the alert was dismissed builds a new alert and shows it.
        controller.pause().resume();
        assertNotSame(first, activity.drmAlert);
        assertTrue(activity.drmAlert.isShowing());
    }

    @Test
    public void onlyLicenceCodesZeroAndOneLoad() throws Exception {
        DeadSpaceActivity activity = Launch.ready().get();

        assertTrue(activity.isDRMDone(0));
        assertTrue(activity.isDRMDone(1));
        // Codes 0 and 1 load and raise no alert.
        assertFalse(activity.isOnAlert);
        assertFalse(activity.isDRMDone(100));
        // 100 fails with the message about the licence client, 7 with the generic validation
        // error, and a failure sets isOnAlert.
        assertEquals("V CAST Apps is not installed on your device or there is a problem connecting to it", activity.msg);
        assertFalse(activity.isDRMDone(7));
        assertEquals("Error occurred while validating license.", activity.msg);
        assertTrue(activity.isOnAlert);
    }
}

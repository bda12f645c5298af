/*
 * Tests the download path end to end, with no GL host. Before each test, a temporary folder is
 * served over loopback HTTP on port 18471 and the external ea/deadspace folder is emptied. Each
 * test launches the activity, then starts the download by hand. One test serves a level file and
 * checks that the files arrive and the game view comes back. The other leaves that file out and
 * checks the 404 alert, the finish and the process kill.
 */
package com.renmelor.download;

import static com.ea.blast.Launch.alert;
import static com.ea.blast.Launch.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.ViewGroup;

import com.ea.blast.Launch;
import com.renmelor.Query;
import com.renmelor.deadspace_sonyericsson.DeadSpaceActivity;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * Runs against the download build's resources: its assets hold a downloadcontent/config.properties
 * that points at the content server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private File served;
    private ContentServer server;
    private File content;

    @Before
    public void serve() throws Exception {
        // Each test gets its own folder. The readme is always served, so the missing-file test
        // fails only on levels/level1.dat.
        served = Files.createTempDirectory("served").toFile();
        Files.write(new File(served, "readme.txt").toPath(), "served readme".getBytes());
        // The constructor already starts listening, so the server is up before any launch.
        server = new ContentServer(served, 18471);
        content = new File(Environment.getExternalStorageDirectory(), "ea/deadspace");
        // Emptied first so files left by an earlier test cannot make the content look ready.
        Launch.clear(content);
    }

    @After
    public void stop() {
        server.stop();
        Launch.clear(served);
    }

    private DeadSpaceActivity launchAndDownload() throws Exception {
        DeadSpaceActivity activity = Launch.start().get();
        // The GL host's part: the surface is created, which starts the download.
        activity.startDownloadActivity(null);
        return activity;
    }

    @Test
    public void downloadFetchesListedContentAndRestoresGameView() throws Exception {
        new File(served, "levels").mkdirs();
        Files.write(new File(served, "levels/level1.dat").toPath(), new byte[100000]);

        DeadSpaceActivity activity = launchAndDownload();
        await(Query::isContentReady);

        assertEquals("served readme", Files.readString(new File(content, "readme.txt").toPath()));
        // Comparing the full 100000-byte length shows the whole body was written, not just part of
        // it.
        assertEquals(100000, new File(content, "levels/level1.dat").length());
        ViewGroup view = activity.findViewById(android.R.id.content);
        // The game's frame layout must again be the first child of the content view.
        assertSame(activity.mFrameLayout, view.getChildAt(0));
    }

    @Test
    public void fileMissingOnServerShowsAlertAndEndsTheApp() throws Exception {
        DeadSpaceActivity activity = launchAndDownload();
        AlertDialog alert = alert();

        assertEquals("Cannot download \"levels/level1.dat\" (404)", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Wait for the finish before checking that the process was killed.
        await(activity::isFinishing);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(Query.isContentReady());
    }
}

package com.ea.blast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import com.renmelor.deadspace_sonyericsson.ContentUnzip;
import com.renmelor.deadspace_sonyericsson.DeadSpaceActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the device and the process for a launch of the game under Robolectric.
 */
public final class Launch {
    public static final File CONTENT = new File("/sdcard/ea/deadspace");
    public static final int ROOM = 40000;

    /** Static state as a new process has it, and a fresh log. */
    public static void newProcess() throws Exception {
        MainActivity.activityExists = false;
        for (String name : new String[] {"userCancel", "checkingForUpdates"}) {
            Field field = ContentUnzip.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        ShadowLog.clear();
    }

    /** A storage card in the given state with the given free 4 KB blocks. */
    public static void card(String state, int freeBlocks) {
        ShadowEnvironment.setExternalStorageState(state);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
    }

    public static void clear(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                clear(child);
        file.delete();
    }

    /** A launch in a new process. */
    public static ActivityController<DeadSpaceActivity> start() throws Exception {
        newProcess();
        return Robolectric.buildActivity(DeadSpaceActivity.class).setup();
    }

    /** A launch on a mounted card with room and no content yet, until the content is ready. */
    public static ActivityController<DeadSpaceActivity> ready() throws Exception {
        clear(CONTENT);
        card(Environment.MEDIA_MOUNTED, ROOM);
        ActivityController<DeadSpaceActivity> controller = start();
        await(() -> com.renmelor.Query.isContentReady());
        return controller;
    }

    /**
     * Runs the main looper until the condition holds, and once more for what was posted before it
     * held; fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest alert that is not a progress dialog, once one shows. */
    public static AlertDialog alert() throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static boolean told(String call) {
        return ShadowLog.getLogsForTag("EAMGameDeadSpace").stream().anyMatch(item -> item.msg.equals(call));
    }
}

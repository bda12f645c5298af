package com.renmelor.deadspace_sonyericsson;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.renmelor.Query;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the game the way Android starts it, from its launcher activity, with the host's part
 * played here: a mounted storage card with room. Not part of the test suite; the README names the
 * command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 40000, 40000, 40000);

        Robolectric.buildActivity(DeadSpaceActivity.class).setup();
        for (int i = 0; i < 1000 && !Query.isContentReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        try (Stream<Path> files = Files.walk(Paths.get("/sdcard/ea/deadspace"))) {
            files.forEach(System.out::println);
        } catch (IOException e) {
            System.out.println("no content folder: " + e);
        }
        System.out.println("Query.isContentReady() = " + Query.isContentReady());
    }
}

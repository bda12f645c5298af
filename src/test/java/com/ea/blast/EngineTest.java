/*
 * Robolectric tests that launch the activity through Launch and read which engine calls happened
 * from log messages under one tag, matched by Launch.told. They cover startup, lifecycle and
 * configuration changes, keys, touch, device queries, the wake lock and the Query helpers. Most
 * tests wait for content to be ready first, so the engine has started before anything is checked.
 */
package com.ea.blast;

import static com.ea.blast.Launch.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renmelor.Query;
import com.renmelor.deadspace_sonyericsson.DeadSpaceActivity;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

/**
 * Each launch resets static process state and the log through Launch, so the tests do not rely on
 * one another's order.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    @Test
    public void launchShowsFocusedGameViewAndStartsEngine() throws Exception {
        DeadSpaceActivity activity = Launch.ready().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mFrameLayout, content.getChildAt(0));
        assertSame(activity.mGLView, activity.mFrameLayout.getChildAt(0));
        assertTrue(activity.mGLView.isFocused());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Tested by mask, since other window flags may be set too.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // told only asks whether a matching message was logged since the last clear; it does not
        // check the order of these startup calls.
        assertTrue(told("NativeOnCreate()"));
        assertTrue(told("EAIO.Startup(assets)"));
        assertTrue(told("AndroidEAAudioCore.Startup()"));
        assertTrue(told("NativeOnResume()"));
    }

    @Test
    public void lifecycleReachesEngine() throws Exception {
        ActivityController<DeadSpaceActivity> controller = Launch.ready();
        DeadSpaceActivity activity = controller.get();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Robolectric reports the focused view only as the test sets it.
        shadowOf(activity).setCurrentFocus(activity.mGLView);
        // Showing the soft input first lets the pause step show that pausing hides it.
        imm.showSoftInput(activity.mGLView, 0);

        controller.pause();
        // Idling runs the work that pause posted to the main looper before the keyboard state is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(told("NativeOnPause()"));
        controller.stop();
        assertTrue(told("NativeOnStop()"));
        // Clearing here makes the next NativeOnResume check see only the resume after restart, not
        // the one from launch.
        ShadowLog.clear();
        controller.restart().resume();
        assertTrue(told("NativeOnResume()"));
        activity.onLowMemory();
        assertTrue(told("NativeOnLowMemory()"));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast arrives through the looper, so the test waits for the call
        // instead of asserting at once.
        Launch.await(() -> told("NativeOnScreenOff()"));
        activity.onWindowFocusChanged(false);
        // The focus flag reaches the engine as an int: false becomes 0.
        assertTrue(told("NativeOnWindowFocusChanged(0)"));

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        // The first switch to portrait may notify the engine, so the log is cleared; the same
        // orientation again must not notify, and only the change back to landscape must.
        ShadowLog.clear();
        controller.configurationChange(config);
        assertFalse(told("NativeOnOrientationChanged()"));
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertTrue(told("NativeOnOrientationChanged()"));

        // The back key reaches the engine as a key and never finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.onBackPressed();
        // 4 is KEYCODE_BACK and the trailing 0 is the alt state.
        assertTrue(told("NativeOnKeyUp(4, 0)"));
        assertFalse(activity.isFinishing());

        // A second instance in the same process shuts the engine down and kills the process.
        Robolectric.buildActivity(DeadSpaceActivity.class).create();
        // ShadowProcess records the kill instead of ending the test run, so both the engine
        // shutdown and the kill can be asserted.
        Launch.await(Query::isContentReady);
        assertTrue(told("NativeOsExit()"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void keysReachEngineWithAltStateAndCharacters() throws Exception {
        DeadSpaceActivity activity = Launch.ready().get();
        ShadowLog.clear();

        // META_ALT_ON sets the alt state, so KEYCODE_A, which is 29, reaches the engine as
        // NativeOnKeyDown(29, 1); the true return means the event was consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A,
            new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_ALT_ON)));
        assertTrue(told("NativeOnKeyDown(29, 1)"));
        ShadowLog.clear();
        // The fifth argument is a repeat count of 1, an auto-repeat, which the test expects not to
        // be forwarded.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 1));
        assertFalse(told("NativeOnKeyDown(29, 0)"));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // Exactly two messages in this order: the key, then its character 97, Unicode for 'a' with
        // no meta state.
        assertEquals(Arrays.asList("NativeOnKeyUp(29, 0)", "NativeOnCharacter(97)"),
            ShadowLog.getLogsForTag("EAMGameDeadSpace").stream().map(item -> item.msg).collect(java.util.stream.Collectors.toList()));

        ShadowLog.clear();
        // Volume up is a system key, so onKeyDown returns false and leaves it to the platform; 24
        // is KEYCODE_VOLUME_UP.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(told("NativeOnKeyDown(24, 0)"));

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // A hardKeyboardHidden of NO means a physical keyboard is exposed, reported as visible, 1.
        activity.onConfigurationChanged(config);
        assertTrue(told("NativeOnVisibilityChanged(1)"));
        ShadowLog.clear();
        // Only changes are reported: the same state again logs nothing after the clear.
        activity.onConfigurationChanged(config);
        assertFalse(told("NativeOnVisibilityChanged(1)"));
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        activity.onConfigurationChanged(config);
        assertTrue(told("NativeOnVisibilityChanged(0)"));
    }

    @Test
    public void touchForwardsEveryPointerAndIsConsumed() throws Exception {
        DeadSpaceActivity activity = Launch.ready().get();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[0].id = 0;
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = 30;
        coords[1].y = 40;
        // Two pointers, ids 0 and 1, in one ACTION_MOVE event, whose masked action is 2; each
        // pointer should get its own native call with its own coordinates.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);

        assertTrue(activity.dispatchTouchEvent(event));
        assertTrue(told("NativeOnPointerEvent(2, 0, 10.0, 20.0)"));
        assertTrue(told("NativeOnPointerEvent(2, 1, 30.0, 40.0)"));
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        DeadSpaceActivity activity = Launch.ready().get();
        Application app = RuntimeEnvironment.getApplication();
        // Both camera features present and no gyroscope: the counts come back as the decimal
        // strings 2 and 0.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, false);
        SystemAndroidDelegate delegate = new SystemAndroidDelegate();

        assertEquals("2", delegate.GetCameraCount());
        assertEquals("0", delegate.GetGyroscopeCount());
        assertEquals("35", delegate.GetApiLevel());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        // Without the phone-state permission the id query answers -1, not the device id.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("-1", delegate.GetDeviceUniqueId());
        shadowOf(telephony).setReadPhoneStatePermission(true);
        assertEquals("356938035643809", delegate.GetDeviceUniqueId());

        assertTrue(delegate.IntentView("http://example.com/"));
        assertEquals(Uri.parse("http://example.com/"), shadowOf(activity).getNextStartedActivity().getData());
        // With checkActivities on, Robolectric makes starting an intent that no activity resolves
        // fail, and the delegate is expected to report that as false.
        shadowOf(app).checkActivities(true);
        assertFalse(delegate.IntentView("http://example.com/"));
    }

    @Test
    public void keepAwakeHoldsAndReleasesScreenLock() throws Exception {
        Launch.ready();
        PowerManagerAndroid power = new PowerManagerAndroid();
        // The latest wake lock right after launch is the one this test expects PowerManagerAndroid
        // to hold and release.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

        power.ApplyKeepAwake(true);
        assertTrue(lock.isHeld());
        power.ApplyKeepAwake(false);
        assertFalse(lock.isHeld());
        // Releasing a lock that is not held must not throw and leaves it released.
        power.ApplyKeepAwake(false);
        assertFalse(lock.isHeld());
    }

    @Test
    public void queryAnswersVersionDrmAndSavesImage() throws Exception {
        DeadSpaceActivity activity = Launch.ready().get();
        assertEquals("1.0", Query.getVersion());
        assertFalse(Query.isVerisonDrmBuild());
        // Adding the licence permission to the requested permissions flips the build check from
        // false to true.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
            .requestedPermissions = new String[] {"com.verizon.vcast.apps.VCAST_APPS_LICENSE_SERVICE"};
        assertTrue(Query.isVerisonDrmBuild());

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The first insert into the images table is expected to get id 1, so the JPEG written to
        // that row lands in this stream.
        resolver.registerOutputStream(row, jpeg);
        // 4 by 3 pixels make 12 ints, each opaque red in ARGB.
        int[] pixels = new int[4 * 3];
        Arrays.fill(pixels, Color.RED);

        Query.saveImage("shot1", pixels, 4, 3);

        assertEquals("shot1", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.TITLE));
        byte[] bytes = jpeg.toByteArray();
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        // The scanner takes the row's file path, not its content URI.
        Cursor data = activity.getContentResolver().query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(data.moveToFirst());
        // Exactly one path went to the media scanner, the DATA path recorded for the inserted row.
        assertEquals(Arrays.asList(data.getString(0)), new java.util.ArrayList<>(ShadowMediaScannerConnection.getSavedPaths()));
    }
}

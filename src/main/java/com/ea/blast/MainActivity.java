/*
 * Hosts the game as one fullscreen activity that builds a focusable rendering view in a frame
 * layout. It forwards lifecycle, configuration, screen-off, key and touch events to native code
 * and to the keyboard and touch helpers. The static instance field lets other classes reach the
 * live activity. activityExists makes any second creation in the same process shut down native
 * code and kill the process. Destruction ends the process with the exit code that native code
 * supplies.
 */
package com.ea.blast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class MainActivity extends Activity {
    private static final boolean DEBUG_LOG_ENABLED = false;
    private static final String DEBUG_LOG_TAG = "Avbryt";

    /**
     * Assigned in onCreate before NativeOnCreate runs. PowerManagerAndroid and
     * SystemAndroidDelegate read it in their constructors to reach system services, so they need
     * it set first.
     */
    public static MainActivity instance = null;
    /**
     * Static, so it lasts for the life of the process rather than one activity object; once true,
     * any later onCreate takes the exit path.
     */
    protected static boolean activityExists = false;

    private PhysicalKeyboardAndroid mPhysicalKeyboard;
    private TouchSurfaceAndroid mTouchSurface;
    /**
     * Starts undefined, so the first defined orientation delivered to onConfigurationChanged
     * counts as a change.
     */
    private int mConfigurationOrientation = Configuration.ORIENTATION_UNDEFINED;

    public FrameLayout mFrameLayout;
    public AndroidView mGLView;

    private void Log(String log) {
    }

    /**
     * Hides the soft keyboard only when some view holds focus, since that view's window token is
     * needed. It then also sets the window's soft input mode to always hidden.
     */
    private void ForceHideVirtualKeyboard() {
        // Hide the virtual keyboard if it is visible.
        final View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            final InputMethodManager inputMethodManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static MainActivity GetInstance() {
        return instance;
    }

    private void SetCommonPreferences() {
        // The rendering view is displayed fullscreen without any title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Registered for ACTION_SCREEN_OFF in onCreate and unregistered in onDestroy; each screen-off
     * broadcast is passed straight to native code.
     */
    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NativeOnScreenOff();
        }
    };

    /**
     * The empty body replaces the default handling, so pressing back does not finish the activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log("onConfigurationChanged");

        // Orientation, Hidden Keyboard
        mPhysicalKeyboard.onConfigurationChanged(newConfig);

        // A configuration change that keeps the same orientation, for example portrait to
        // portrait, makes no native call.
        if (mConfigurationOrientation != newConfig.orientation) {
            mConfigurationOrientation = newConfig.orientation;
            NativeOnOrientationChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log("onCreate");

        // A second creation in one process, such as when the system recreates the activity, is
        // handled by shutting down native code and then killing the process instead of building a
        // second view.
        if (activityExists) {
            // An instance was already created: shut down native code and kill the process
            NativeOsExit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else {
            SetCommonPreferences();

            // Set before NativeOnCreate so that GetInstance already returns this activity during
            // that call.
            instance = this;
            NativeOnCreate();

            //Create graphics view and make sure it's in focus
            mGLView = new AndroidView(this, false, 24, 0);
            mGLView.setFocusable(true);
            mGLView.setFocusableInTouchMode(true);

            mFrameLayout = new FrameLayout(this);
            mFrameLayout.addView(mGLView);
            setContentView(mFrameLayout);

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenOffReceiver, intentFilter);
            mPhysicalKeyboard = new PhysicalKeyboardAndroid();

            mTouchSurface = new TouchSurfaceAndroid();
            activityExists = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log("onDestroy");

        // The receiver is removed before System.exit ends the process with the code native code
        // returns, so nothing after this runs.
        unregisterReceiver(mScreenOffReceiver);

        // Exiting game loop, close game
        System.exit(NativeGetExitCode());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // The keyboard helper's result decides whether the key counts as handled; system keys come
        // back false so the framework can still act on them.
        return mPhysicalKeyboard.OnKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        return mPhysicalKeyboard.OnKeyUp(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        Log("onLowMemory");
        NativeOnLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log("onPause");

        ForceHideVirtualKeyboard();
        NativeOnPause();

        mGLView.onPause();//call after native code

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log("onResume");

        NativeOnResume();

        mGLView.onResume();//call after native code
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Log("onSaveInstanceState");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log("onStop");

        NativeOnStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchSurface.onTouchEvent(event);
        // Returning true consumes every touch event after the touch helper has seen it.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log("onWindowFocusChanged");

        NativeOnWindowFocusChanged(hasFocus);
    }

    public native void NativeOnCreate();
    public native void NativeOnOrientationChanged();
    public native void NativeOnLowMemory();
    public native void NativeOnPause();
    public native void NativeOnResume();
    public native void NativeOnScreenOff();
    public native void NativeOnStop();
    public native void NativeOnWindowFocusChanged(boolean hasFocus);
    public native void NativeOsExit();
    public native int NativeGetExitCode();
}

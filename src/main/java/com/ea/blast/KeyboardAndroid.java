package com.ea.blast;

import android.view.KeyEvent;

/**
 * Base of the keyboard modules: tells the keys the device handles itself and declares the native
 * calls that keys, characters and visibility changes go to.
 */
abstract class KeyboardAndroid {
    abstract int GetModuleId();

    boolean IsSystemKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
                return true;
        }
        return false;
    }

    native void NativeOnKeyDown(int keyCode, boolean altPressed);
    native void NativeOnKeyUp(int keyCode, boolean altPressed);
    native void NativeOnCharacter(int character);
    native void NativeOnVisibilityChanged(boolean visible);
}

/*
 * Turns hardware key events into native key-down, key-up and character calls. System keys are
 * skipped so the activity hands them back to the framework. Physical keyboard visibility changes
 * taken from configuration updates are also reported.
 */
package com.ea.blast;

import android.content.res.Configuration;
import android.view.KeyEvent;

class PhysicalKeyboardAndroid extends KeyboardAndroid {
    private static final boolean DEBUG_LOG_ENABLED = false;
    private static final String DEBUG_LOG_TAG = "Aya kasalahan. Aplikasi bakal pareum";

    private int mPhysicalKeyboardVisibility = Configuration.HARDKEYBOARDHIDDEN_UNDEFINED;

    private static void Log(String log) {
    }

    @Override
    int GetModuleId() {
        return ModuleCatalog.kModuleTypeIdPhysicalKeyboard;
    }

    protected boolean OnKeyDown(int keyCode, KeyEvent event) {
        Log("physical keyboard OnKeyDown: " + keyCode);

        if (IsSystemKey(keyCode))
            return false;

        // Only the first press reaches native code; auto-repeat events with repeat count 1, 2 and
        // so on are swallowed but still reported as handled.
        if (event.getRepeatCount() == 0)
            NativeOnKeyDown(keyCode, event.isAltPressed());
        return true;
    }

    protected boolean OnKeyUp(int keyCode, KeyEvent event) {
        Log("physical keyboard OnKeyUp: " + keyCode);

        if (IsSystemKey(keyCode))
            return false;

        NativeOnKeyUp(keyCode, event.isAltPressed());

        // Characters are sent on key release; a zero code point, as for keys with no printable
        // character, sends nothing.
        final int c = event.getUnicodeChar();
        if (c != 0)
            NativeOnCharacter(c);
        return true;
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        // Only transitions are reported: going from NO to YES sends false, NO to NO sends nothing,
        // and a change to UNDEFINED is stored without a native call.
        if (mPhysicalKeyboardVisibility != newConfig.hardKeyboardHidden) {
            switch (newConfig.hardKeyboardHidden) {
                case Configuration.HARDKEYBOARDHIDDEN_UNDEFINED:
                    break;

                case Configuration.HARDKEYBOARDHIDDEN_NO:
                    NativeOnVisibilityChanged(true);
                    break;

                case Configuration.HARDKEYBOARDHIDDEN_YES:
                    NativeOnVisibilityChanged(false);
                    break;
            }

            mPhysicalKeyboardVisibility = newConfig.hardKeyboardHidden;
        }
    }
}

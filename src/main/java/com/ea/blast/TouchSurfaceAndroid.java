package com.ea.blast;

import android.view.MotionEvent;

/**
 * Forwards every pointer of a touch event to native code.
 */
class TouchSurfaceAndroid {
    void onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        for (int i = 0; i < event.getPointerCount(); i++)
            NativeOnPointerEvent(action, event.getPointerId(i), event.getX(i), event.getY(i));
    }

    native void NativeOnPointerEvent(int action, int pointerId, float x, float y);
}

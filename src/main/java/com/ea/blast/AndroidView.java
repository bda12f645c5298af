/*
 * Sets up a GL surface whose EGL config follows the translucent flag, and a renderer that passes
 * each callback, run on the GL thread, straight to a native method; the view keeps no state of its
 * own.
 */
package com.ea.blast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. Its renderer hands surface creation, size changes and every frame to native
 * code.
 */
public class AndroidView extends GLSurfaceView {
    public AndroidView(Context context, boolean translucent, int depth, int stencil) {
        super(context);

        // Alpha is requested only for a translucent surface.
        if (translucent) {
            // Eight bits per channel with alpha; depth and stencil pass through as given.
            setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        } else {
            // RGB565 with no alpha bits.
            setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
        }

        // The config chooser has to be set before setRenderer, which starts the GL thread.
        setRenderer(new Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                NativeOnSurfaceCreated();
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                NativeOnSurfaceChanged(width, height);
            }

            public void onDrawFrame(GL10 gl) {
                NativeOnDrawFrame();
            }
        });
    }

    public native void NativeOnSurfaceCreated();
    public native void NativeOnSurfaceChanged(int width, int height);
    public native void NativeOnDrawFrame();
}

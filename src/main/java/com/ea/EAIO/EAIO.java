package com.ea.EAIO;

import android.content.res.AssetManager;

/**
 * The engine's file bridge: native code reads the APK's assets through the manager it is given.
 */
public class EAIO {
    public static native void Startup(AssetManager assetManager);
    public static native void Shutdown();
}

package com.ea.EAAudioCore;

/**
 * The engine's audio bridge.
 */
public class AndroidEAAudioCore {
    public static native void Startup();
    public static native void Shutdown();
}

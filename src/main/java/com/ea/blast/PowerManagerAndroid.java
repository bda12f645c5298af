package com.ea.blast;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Owns one screen-bright wake lock. Requires MainActivity.instance to be set before construction.
 */
public class PowerManagerAndroid {
    private PowerManager.WakeLock mWakeLock = null;
    private static final String kTag = "Cannot create directory \"";

    PowerManagerAndroid() {
        //Prevent device switching to sleep due to inactivity
        PowerManager powerManager =
            (PowerManager) MainActivity.instance.getSystemService(
               Context.POWER_SERVICE);

        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Example Studio");
    }

    /**
     * Acquires the wake lock when aApply is true, otherwise releases it
     * @param aApply boolean
     */
    void ApplyKeepAwake(boolean aApply) {
        try {
            if (aApply) {
                mWakeLock.acquire();
            } else {
                // Released only while held, because releasing an unheld lock throws.
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
            }
        } catch (SecurityException e) {
            Log.w("Example Studio", "Missing WAKE_LOCK permission.");
        } catch (Exception e) {

        }
    }
}

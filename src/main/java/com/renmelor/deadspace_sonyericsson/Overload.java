package com.renmelor.deadspace_sonyericsson;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

/**
 * Checks the device's memory once the content is ready and tells the engine, through the
 * activity's onLowMemory, when the system reports it low.
 */
public class Overload
{
	public static void check(Activity activity)
	{
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		if (info.lowMemory) activity.onLowMemory();
	}
}

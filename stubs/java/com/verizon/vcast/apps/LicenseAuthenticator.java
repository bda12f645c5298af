/*
 * Stand-in for the licence-service client, which can't be had here. It grants no licence: every
 * check answers 50 (not purchased), whatever it is asked.
 */
package com.verizon.vcast.apps;

import android.content.Context;

public class LicenseAuthenticator
{
	public static final int NOT_PURCHASED = 50;

	public LicenseAuthenticator(Context context)
	{
	}

	public int checkLicense(String keyword)
	{
		return NOT_PURCHASED;
	}
}

package com.renmelor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.OutputStream;

public class Query{

    /**
     * Every static method reads this, so a Query must be constructed before any of them is called;
     * a later construction replaces it for all callers.
     */
    private static Activity activity;
    private static boolean contentReady;

    public Query(Activity activity){
        // Store a reference to the Java Activity
        Query.activity = activity;
        // Constructing again resets the ready flag to false.
        contentReady = false;
    }

	/**
	 * Gets the version number from the androidmanifest.xml file.
	 * @return The version number (x.y.z) or the default (1.0.1).
	 */
	public static String getVersion() {

		String version;
		try
		{
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			version = "1.0.1";
		}
		return version;
    }

	/**
	 * Determines if bootloader Download+Verification Phase has completed.
	 * @return True if completed, false otherwise.
	 */
    public static boolean isContentReady() {

    	return contentReady;
    }

    /**
     * Determines if the game is a DRM build or not.
     * @return True if yes, false if no.
     */
    public static boolean isVerisonDrmBuild()
    {
		Log.i("Query", "isVerisonDrmBuild()");
    	boolean drm = false;
		try
		{
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] permArray = pInfo.requestedPermissions;
			Log.i("Query", "packageInfo.requestedPermissions=" + permArray);
			// requestedPermissions is null when the manifest requests no permissions.
			if(permArray != null)
			{
				for(String p : permArray)
				{
					Log.i("Query", p.toString());
					if(p.indexOf("VCAST_APPS_LICENSE_SERVICE") > 0)
					{
						drm = true;
						break;
					}
				}
			}
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return drm;    	
    }
	
    public static void saveImage(String number, int []rgb, int w, int h)
    {
        Log.i("Query", "saveImage("+ number +", " + rgb + "," + w + "," + h + ")");
    	ContentValues values = new ContentValues(3);
    	values.put(MediaStore.Images.Media.DISPLAY_NAME, number);
    	values.put(MediaStore.Images.Media.TITLE, number);
    	values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    	Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    	// rgb must hold at least w*h ARGB pixels, so 320x240 needs 76800 ints.
    	Bitmap bmp = Bitmap.createBitmap(rgb, w, h, Bitmap.Config.ARGB_8888);

        try (OutputStream outstream = activity.getContentResolver().openOutputStream(uri)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, outstream);
        } catch (Exception e) {
            Log.e("DeadSpaceActivity", "exception while writing image", e);
            // The media scan is skipped when writing fails, but the row inserted above stays in
            // the store.
            return;
        }

    	// Runs only after the stream is closed, so the scanner sees the finished JPEG. The scanner
    	// takes file paths, so the row's file path is looked up.
    	Cursor cursor = activity.getContentResolver().query(uri, new String[]{ MediaStore.Images.Media.DATA }, null, null, null);
    	if (cursor != null && cursor.moveToFirst())
    		MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{ cursor.getString(0) }, null, null);
    	if (cursor != null) cursor.close();
    }
    
    /**
     * Sets the Downlod+Verification Phase completed state.
     * @param v
     */
    public static void setContentReady(boolean v) {

    	contentReady = v;
    }	
}

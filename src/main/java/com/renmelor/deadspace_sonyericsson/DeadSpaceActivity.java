/*
 * Starts the game activity: onCreate sets fullscreen landscape at full brightness, starts the
 * native IO and audio layers, and then either runs a license check on a background thread or calls
 * loadContent directly. loadContent chooses a content source: when the assets contain
 * downloadcontent/config.properties it shows a GLSurfaceView whose renderer starts the
 * DownloadActivity once a GL context exists; otherwise it unpacks data.zip through ContentUnzip
 * or, with no archive, reports success at once. Content loading reports through onResult, where -1
 * tears down the download view, restores mFrameLayout and marks content ready, and any other state
 * ends the process.
 */
package com.renmelor.deadspace_sonyericsson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.ea.EAAudioCore.AndroidEAAudioCore;
import com.ea.EAIO.EAIO;
import com.ea.blast.MainActivity;
import com.renmelor.Query;
import com.renmelor.download.DownloadActivity;
import com.renmelor.download.IDownloadActivity;
import com.verizon.vcast.apps.LicenseAuthenticator;

import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeadSpaceActivity extends MainActivity implements IDownloadActivity
{
	public static final String INNER_DATA_ZIP = "Trial Period";
	/**
	 * Free space in megabytes that ContentUnzip requires before it unpacks.
	 */
	public static final int UNPACK_DATA_SIZE = 150;
	public static final String DOWNLOAD_PROPERTIES = "VLII";
	public static final String SDCARD_DATA_FOLDER = ",Exception:";

	private static String TAG = "DeadSpace";

	static { System.loadLibrary("EAMGameDeadSpace"); }
	
	LicenseAuthenticator licenseAuthenticator = null;
	public String verizonAppKeyword = "deadspacedrm";
	public boolean isOnAlert = false;
	public String msg = "";
	public  AlertDialog drmAlert;
	
	private Query query = null;
	
    private GLSurfaceView glSurfaceView;
    private GameRenderer renderer;
    
    DownloadActivity downloadActivity = null;

    private void loadContent()
    {
    	InputStream is = null;
    	
    	try
    	{
    		is = getAssets().open("downloadcontent/config.properties");
    		// The stream is opened only to test that the asset exists; is stays non-null after
    		// close, so the check below works.
    		is.close();
    	}
    	catch(Exception e){}

    	// normal DOWNLOAD CONTENT
    	if (is!=null)
    	{
	    	downloadActivity = new DownloadActivity(this);
	    	downloadActivity.setAssetPath("/ea/deadspace", true);

    		glSurfaceView = new GLSurfaceView(this);
    		// The download only starts when the renderer's surface is created, because init needs
    		// the GL context.
    		renderer = new GameRenderer(this);
    		glSurfaceView.setRenderer(renderer);
    		setContentView(glSurfaceView);
    	}
    	else
    	{
    		Log.d(TAG, "'downloadcontent/config.properties' file not found.");

    		is = null;
    		try
    		{
    			is = getAssets().open("data.zip");
    			is.close();
    		}
    		catch(Exception e){}
    		
    		if (is==null)
    		{
    			Log.d(TAG, "'" + "data.zip" + "' resource archive don't exists in apk file.");
    			// A missing archive is treated as success (-1), so the game proceeds as if content
    			// were ready.
    			onResult("", -1);
    		}
    		else
    		{
    			// The constructor starts the unpack thread itself; its Handler binds to the Looper
    			// of whichever thread calls loadContent.
    			new ContentUnzip(this, this);
    		}
    	}
    }

	/**
	 * Returns true only for codes 0 and 1; every other code sets msg and shows an alert whose OK
	 * and back actions exit the app.
	 */
	public boolean isDRMDone(int value) 
	{
		boolean result = false;
		
		switch (value) {

		case 0:
		case 1:
			result = true;
			break;

		case 50:
			msg = "You have not purchased this application or purchase period has expired. Launch V CAST Apps client to purchase. Application will now exit.";
			showAlert();
			break;
		case 51:
			msg = "This item is not available for your device or is no longer available in the V CAST Apps catalog. Application will now exit.";
			showAlert();
			break;
		case 52:
			msg = "You have not purchased this application or purchase period has expired. Launch V CAST Apps client to purchase. Application will now exit.";
			showAlert();
			break;
		case 100:
			msg = "V CAST Apps is not installed on your device or there is a problem connecting to it";
			showAlert();
			break;
		case 101:
			msg = "Error occurred while validating license.";
			showAlert();
			break;
		case 102:
			msg = "Error occurred while validating license. If error persists launch V Cast Apps client to redownload application.";
			showAlert();
			break;
		case 106:
			msg = "Error occurred while validating license.";
			showAlert();
			break;
		case 107:
			msg = "Error occurred while validating license. Please try again later.";
			showAlert();
			break;

		default:
			msg = "Error occurred while validating license.";
			showAlert();
		}

		return result;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        Log.i(TAG, "Build.VERSION.RELEASE=" + Build.VERSION.RELEASE);
        Log.i(TAG, "Build.VERSION.SDK=" + Build.VERSION.SDK);
        Log.i(TAG, "Build.DEVICE=" + Build.DEVICE);
        
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	
    	WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layout);

        // Window flags, orientation and brightness are set before the superclass creates its
        // views.
        super.onCreate(savedInstanceState);

        EAIO.Startup(getAssets());
		AndroidEAAudioCore.Startup();
		instance = this;
		
		query = new Query(this);
		
		if (Query.isVerisonDrmBuild())
		{
			licenseAuthenticator = new LicenseAuthenticator(this);
			
			Thread t = new Thread() 
			{
				@Override
				public void run() 
				{
					// Prepares a Looper so this thread can build dialogs and so ContentUnzip,
					// created by loadContent here, gets a Handler bound to it.
					Looper.prepare();
				
					try
					{
						int value = licenseAuthenticator.checkLicense(verizonAppKeyword);
	
						if (isDRMDone(value)) loadContent();
	
					} 
					catch (Throwable t) { t.printStackTrace(); }

					// Keeps the thread alive to process the events of dialogs and handlers created
					// on it.
					Looper.loop();
				}
			};
			t.start();
		}
		else
		{
			loadContent();
		}
    }

    @Override
    protected void onDestroy()
	{
    	EAIO.Shutdown();
    	AndroidEAAudioCore.Shutdown();
    	super.onDestroy();
    }
    
	/**
	 * -1 means content is ready; any other state, such as 0 from a ContentUnzip alert, finishes
	 * the activity and kills the process.
	 */
	public void onResult(String path, int state)
	{
		Log.d(TAG, "onResult(" + path + ", " + state + ", ...");
		if (state==-1)
		{
			if (downloadActivity!=null)
			{
	    		downloadActivity.destroyDownloadActvity();
	    		downloadActivity = null;
	    		glSurfaceView = null;
	    		// Only the download path replaced the content view, so only it restores the
	    		// superclass layout.
	    		setContentView(mFrameLayout);
	    	}

			Overload.check(this);
	    	
	    	Query.setContentReady(true);
		}
		else
		{
			finish(); 
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
    
	@Override
    protected void onResume() 
	{
		super.onResume();
		// Re-delivers focus on resume when the window already has it.
		if (hasWindowFocus())
		{
			onWindowFocusChanged(true);
		}
		
		if(drmAlert != null)
		{
			// Rebuilds the license alert with the same msg if it was flagged as shown but is no
			// longer visible after resuming.
			if(isOnAlert && !drmAlert.isShowing())
			{
				showAlert();
			}
		}
		
		if (downloadActivity!=null)
		{
			downloadActivity.onResume();
		}
    }
	
	public void showAlert()
	{
		isOnAlert = true;
		
		drmAlert = new AlertDialog.Builder(this).create();
		drmAlert.setCancelable(true);
		drmAlert.setTitle("License");
		drmAlert.setMessage(msg);

		/*
		 * this is called when dialog is cancelled by using BACK key.
		 */
		drmAlert.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
		    public void onCancel(DialogInterface dialog) 
		    {
		    	dialog.dismiss();
		    	finish();
				System.exit(0);
				isOnAlert = false;
		    }
		});
		
		drmAlert.setButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				finish();
				System.exit(0);
				isOnAlert = false;
			}
		});

		drmAlert.show();
	}

	/**
	 * Does its work only in onSurfaceCreated, which runs on the GL thread, handing the new GL
	 * context to the DownloadActivity.
	 */
	class GameRenderer implements GLSurfaceView.Renderer
	{
		GL10 glContext;
		DeadSpaceActivity mMainActivity;
	
		public GameRenderer(Context context)
		{
			mMainActivity = (DeadSpaceActivity)context;
		}
	
		public void onDrawFrame(GL10 gl)
		{
	
		}
	
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{

		}
	
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			mMainActivity.startDownloadActivity(gl);
			glContext = gl;
		}
	}

	public void startDownloadActivity(GL10 gl)
	{
		// Needs downloadActivity, which is set only on the config.properties path of loadContent,
		// the one that creates this renderer.
		downloadActivity.init(this, this, this, gl);
	}
}

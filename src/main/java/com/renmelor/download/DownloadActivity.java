package com.renmelor.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL10;

/**
 * Fetches the files that the downloadcontent/config.properties asset lists (url: the content
 * server's base URL, files: comma-separated paths under it) into the content folder on its own
 * thread. A file counts only when every byte the server announced arrived. On success it calls
 * onResult(folder, -1) on the UI thread; after a failure's alert is dismissed, onResult("", 0).
 */
public class DownloadActivity implements Runnable
{
	private static final String TAG = "DownloadActivity";

	private Activity activity = null;
	private IDownloadActivity downloadActivity = null;
	private Handler handler = null;
	private Thread thr = null;
	private ProgressDialog progress = null;
	private volatile boolean stopped = false;

	private File folder = null;
	private String url = null;
	private String[] files = null;

	private final Runnable step = new Runnable()
	{
		public void run()
		{
			if (progress!=null) progress.incrementProgressBy(1);
		}
	};

	public DownloadActivity(Activity act)
	{
		activity = act;
		handler = new Handler();
	}

	public void setAssetPath(String path, boolean onExternalStorage)
	{
		File root = onExternalStorage ? Environment.getExternalStorageDirectory() : activity.getFilesDir();
		folder = new File(root, path);
	}

	/**
	 * Called on the GL thread, which only supplies the context, so the dialogs are built through
	 * the handler.
	 */
	public void init(Activity act, Context context, IDownloadActivity downloadAct, GL10 gl)
	{
		activity = act;
		downloadActivity = downloadAct;

		Properties config = new Properties();
		try
		{
			InputStream is = context.getAssets().open("downloadcontent/config.properties");
			config.load(is);
			is.close();
		}
		catch (Exception e)
		{
			showAlert("Cannot read \"downloadcontent/config.properties\"");
			return;
		}
		url = config.getProperty("url", "");
		files = config.getProperty("files", "").split(",");

		handler.post(new Runnable()
		{
			public void run()
			{
				progress = new ProgressDialog(activity);
				progress.setCancelable(false);
				progress.setMessage("Downloading...");
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setMax(files.length);
				progress.show();
			}
		});

		if (thr==null)
		{
			thr = new Thread(this);
			thr.start();
		}
	}

	private String download()
	{
		byte[] buffer = new byte[8192];
		for (String name : files)
		{
			name = name.trim();
			File outFile = new File(folder, name);
			if (!outFile.exists())
			{
				outFile.getParentFile().mkdirs();
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(new URL(url), name).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					{
						return "Cannot download \"" + name + "\" (" + conn.getResponseCode() + ")";
					}
					long expected = conn.getContentLengthLong();
					long received = 0;
					try (InputStream is = conn.getInputStream(); OutputStream fos = new FileOutputStream(outFile))
					{
						int count;
						while (!stopped && (count = is.read(buffer)) > 0)
						{
							fos.write(buffer, 0, count);
							received += count;
						}
					}
					// Verification: a short file is removed, so the next launch fetches it again.
					if (expected >= 0 && received != expected)
					{
						outFile.delete();
						return "Download of \"" + name + "\" is incomplete.";
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, "download(" + name + ")", e);
					outFile.delete();
					return "Cannot download \"" + name + "\"";
				}
			}
			handler.post(step);
		}
		return null;
	}

	public void run()
	{
		final String result = download();
		handler.post(new Runnable()
		{
			public void run()
			{
				if (progress!=null) progress.dismiss();
				if (stopped) return;
				if (result==null) downloadActivity.onResult(folder.getPath(), -1);
				else showAlert(result);
			}
		});
	}

	private void showAlert(final String msg)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				Log.e(TAG, msg);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								downloadActivity.onResult("", 0);
							}
						});
				builder.create().show();
			}
		});
	}

	/**
	 * Shows the progress dialog again if it was dismissed while the activity was away and the
	 * download still runs.
	 */
	public void onResume()
	{
		if (progress!=null && !stopped && thr.isAlive() && !progress.isShowing()) progress.show();
	}

	/**
	 * Stops the download and dismisses its dialog; nothing is reported after this.
	 */
	public void destroyDownloadActvity()
	{
		stopped = true;
		if (progress!=null) progress.dismiss();
		progress = null;
	}
}

/*
 * Unpacks the data.zip archive bundled in the app's assets into a fixed folder on external storage
 * on a background thread, then reports the outcome to an IDownloadActivity. The constructor checks
 * that storage is mounted and has enough free megabytes before it starts the thread. run calls
 * unpack, posts dismissal of the progress dialog, and then either reports success with state -1 or
 * shows an alert whose Ok button reports state 0. unpack compares an int stored in a "done" marker
 * file with the hash of Query.getVersion() to decide whether to extract, and rewrites the marker
 * after a complete pass. All UI work goes through a Handler created in the constructor, so it runs
 * on the constructing thread's Looper.
 */
package com.renmelor.deadspace_sonyericsson;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import com.renmelor.Query;
import com.renmelor.download.IDownloadActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ContentUnzip implements Runnable
{
	private static final String TAG = "604";

	private static final int PACK_SIZE = 0;
		
	private Thread thr = null;
	
	private ProgressDialog progress = null;
	
	/**
	 * Static, so every instance shares it; showAlert stores the message here and the posted
	 * runnable reads it later, so a second showAlert before the first runs shows the newer text
	 * twice.
	 */
	private static String errorMessage = null;
	/**
	 * Set by the progress dialog's back handler on the UI thread; read by the extraction loop
	 * before each entry and by run to choose the cancel alert.
	 */
	private static boolean userCancel = false;

	/**
	 * Counts extracted files not yet added to the progress bar, so files finished before the
	 * dialog exists are added in one step.
	 */
	private int increment;
	
	/**
	 * True when the marker exists but holds a different version hash; it switches the dialog text
	 * and skips creating the base folder.
	 */
	private static boolean checkingForUpdates = false;
	private static final String FLAG_UNPACK_DONE = "VIII";
	
	private Handler handler = null;
	private Activity activity = null;
	private IDownloadActivity downloadActivity = null;

	public ContentUnzip(Activity act, IDownloadActivity downloadAct)
	{
		activity = act;
		downloadActivity = downloadAct;
		handler = new Handler();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			showAlert("Storage card is not found. Please insert storage card and restart application.");
		}
		else
		{
			File f = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(f.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Truncating conversion to whole megabytes, e.g. 40000 free blocks of 4096 bytes is
			// 163840000 bytes, which becomes 156 MB and passes a 150 MB requirement.
			long availableSize = (availableBlocks* blockSize)/1024/1024;
			
			Log.d("ContentUnzip", "availableSize = " + availableSize);
			Log.d("ContentUnzip", "path=" + f.toString());
			Log.d("ContentUnzip", "available blocks=" + stat.getAvailableBlocks() + " total blocks=" + stat.getBlockCount() + " size=" + stat.getBlockSize());
			if (availableSize<DeadSpaceActivity.UNPACK_DATA_SIZE)
			{
				showAlert("" + DeadSpaceActivity.UNPACK_DATA_SIZE + "MB is required for your game. Insert or clear space on your SD memory card.");
			}
			else if (this.thr==null)
			{
				// run clears thr when it finishes, so thr is non-null only while an unpack is in
				// progress.
				this.thr = new Thread(this);
				this.thr.start();
			}
		}
	}
	
	private String getOutFilePath(String name)
	{
		// Entry names, including any subfolders, are appended as given under a fixed /sdcard path
		// rather than the directory measured in the constructor.
		return "/sdcard/" + "ea/deadspace" + "/" + name;
	}
	
	private void showAlert(String msg)
	{
		errorMessage = msg;
		// Posted so the dialog is built on the handler's thread even when showAlert is called from
		// the worker.
		handler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					Log.e("ContentUnzip", errorMessage);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(errorMessage)
							.setCancelable(false)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.cancel();
									// State 0 reports failure; DeadSpaceActivity finishes and
									// kills the process for any state other than -1.
									downloadActivity.onResult("", 0);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();

				}
				catch (Exception e)
				{
					Log.e("ContentUnzip", "showAlert(" + errorMessage + ")", e);
				}
			}
		});
	}

	private String unpack()
	{
		File versionCode = new File(getOutFilePath("done"));
		String errMsg = "Cannot open file \"" + "data.zip" + "\"";

		InputStream is = null;
		try 
		{
			// The archive is opened before the marker check, so a missing archive is reported even
			// when content is already unpacked.
			AssetManager am = activity.getAssets();
			is = am.open("data.zip");
		}
		catch (IOException e)
		{
			return errMsg;
		}
		
		if (versionCode.exists())
		{
			int versionHash = 0;
			try
			{
				InputStream fis=new FileInputStream(versionCode);
				DataInputStream dis = new DataInputStream(fis);
				// Reads the 4-byte int that the final step of a successful pass writes.
				versionHash = dis.readInt();
				try {dis.close(); fis.close();} catch (Exception ex){}
			}
			catch (Exception e)
			{
				return "Cannot read version \"" + versionCode.getName() + "\"";
			}
			// A matching hash leaves this false and skips extraction; a different hash starts an
			// update pass over the existing files.
			checkingForUpdates = (versionHash != Query.getVersion().hashCode());
		}

		if (!versionCode.exists() || checkingForUpdates )
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					// Built asynchronously on the handler thread, so progress can still be null
					// during the first loop iterations.
					progress = new ProgressDialog(activity) 
					{
						@Override
					    public void onBackPressed ()
						{
							super.onBackPressed();
							// The loop notices this only at the start of the next entry, so the
							// file being written is finished first.
							userCancel = true;
					    }
						@Override
						public boolean onKeyUp (int keyCode, KeyEvent event)
						{
							if (keyCode == KeyEvent.KEYCODE_SEARCH) {return true;}
							return super.onKeyUp(keyCode, event);
						}
					};
					progress.setCancelable(false);
					progress.setIcon(R.drawable.deadspace);
					progress.setTitle(R.string.app_name);
					
					if (!checkingForUpdates) progress.setMessage("Installing...");
					else progress.setMessage("Checking for updates...");
					
					progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progress.setMax(PACK_SIZE);
					progress.show();
				}
			});

			if (!checkingForUpdates)
			{
				File folder = new File("/sdcard/" + "ea/deadspace");
				try
				{
					folder.mkdirs();
				}
				catch (Exception e)
				{
					return "Cannot create directory \"" + folder.getName() + "\"";
				}
			}

			ZipInputStream zip = new ZipInputStream(is);
			byte[] buffer = new byte[1024];
			increment = 1;
			while (!userCancel)
			{
				try
				{
					Thread.yield();
				}
				catch(Exception e){}
				
				ZipEntry entry = null;
				errMsg = "Error reading entry from zip";
				try
				{
					entry = zip.getNextEntry();
				}
				catch(IOException e)
				{
					return errMsg;
				}

				if (entry == null) break;
				
				File outFile = new File(getOutFilePath(entry.getName()));

				// Each written file is stamped with its entry time below, so on an update pass an
				// entry is rewritten only when its time differs from the file's.
				if (!outFile.exists() || entry.getTime()!=outFile.lastModified())
				{
					if (outFile.exists())
					{
						Log.i("ContentUnzip", "Fetching updates \"" + outFile.getName() + "\"  entry.time=" + entry.getTime() + " file.lastModified()=" + outFile.lastModified());
					}
					if (entry.isDirectory())
					{
						try
						{
							outFile.mkdirs();
						}
						catch(Exception e)
						{
							return "Cannot create directory \"" + outFile.getName() + "\"";
						}
					}
					else
					{
						File folder = outFile.getParentFile();
						if (!folder.exists())
						{
							try
							{
								folder.mkdirs();
							}
							catch(Exception e)
							{
								return "Cannot create directory \"" + folder.getName() + "\"";
							}
						}
						OutputStream fos = null;
						try
						{
							fos = new FileOutputStream(outFile);
						}
						catch(Exception e)
						{
							return "Cannot open \"" + outFile.getName() + "\" for writing.";
						}
						try
						{
							int count;
							// Reads the current entry until it returns 0 or -1 at the entry's end.
							while ( (count = zip.read(buffer)) > 0 )
							{
								fos.write(buffer, 0, count);
							}
							fos.flush();
						}
						catch(Exception e)
						{
							e.printStackTrace();
							try{fos.close(); zip.close();}catch(Exception ex){}
							return "Error writing file \"" + outFile.getName() + "\"";
						}
						try{fos.close();}catch(Exception e){}
					}
					
					outFile.setLastModified(entry.getTime());
				}

				// Skipped files also count toward progress. Example: if the dialog appears during
				// the fourth file, increment grows from 1 to 4 over the first three and the fourth
				// adds 4 at once.
				if (!entry.isDirectory())
				{
					// progress dialog may not exist yet; accumulate steps until it does
					if (progress!=null)
					{
						progress.incrementProgressBy(increment);
						increment = 1;
					}
					else
					{
						increment++;
					}
				}
			} 
			
			try
			{
				if (zip!=null) zip.close();
				if (is!=null) is.close();
			}
			catch(Exception e){};
			
			// The marker is written only after a pass that was not canceled, so an interrupted
			// install runs again on the next start.
			if (!userCancel)
			{
				OutputStream fos = null;
				DataOutputStream dos = null;
				try
				{
					fos = new FileOutputStream(versionCode);
					dos = new DataOutputStream(fos);
					dos.writeInt(Query.getVersion().hashCode());
					dos.flush();
				}
				catch(Exception e)
				{
					return "Error writing file \"" + versionCode.getName() + "\"";
				}

				try
				{
					if (dos!=null) dos.close();
					if (fos!=null) fos.close();
				}
				catch(Exception e) {}
			}
		}
		else
		{
			// The marker matches the current version, so only the archive stream needs closing.
			try{is.close();}catch(Exception e){}
		}

		// null means success to run; any other value is the message to show.
		return null;
	}

	public void run()
	{
		String result = unpack();

		// The dialog is built through the handler, so it is dismissed through it too, after it
		// exists even when the unpack finished first.
		handler.post(new Runnable()
		{
			public void run()
			{
				if (progress!=null) progress.dismiss();
			}
		});

		// Cancellation is checked before the result, so a canceled pass always shows the cancel
		// alert.
		if (userCancel)
		{
			showAlert("Installation canceled by user.");
		}
		else if (result==null)
		{
			downloadActivity.onResult("/sdcard/" + "ea/deadspace", -1);
		}
		else
		{
			// A storage card removed during extraction replaces the low-level error text with the
			// missing-card message.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				result = "Storage card is not found. Please insert storage card and restart application.";
			}
			showAlert(result);
		}
		thr = null;
	}
}

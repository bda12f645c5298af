package com.renmelor.download;

/**
 * Told where the game's content ended up. A state of -1 means the content at path is ready; any
 * other state means it could not be had.
 */
public interface IDownloadActivity
{
	void onResult(String path, int state);
}

/*
 * Copies an image already held in the FileCache under the result's tbnid into a download
 * directory, naming it from the decoded imgurl, and registers the copy with the media scanner. It
 * returns the new file's absolute path, or null when the directory, the cached file or the output
 * file cannot be made or found.
 */
package com.fenrivik.picfinder.tasks;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.lazy.FileCache;
import com.fenrivik.picfinder.lazy.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SaveImageTask extends AbstractAsyncTask<Void, Object, String> {
	private Context mContext = null;
	private ImageData mData = null;
	private FileCache mCache = null;
	private String mPath = null;
	public SaveImageTask(Context context, ImageData data, FileCache cache, 
			String path, Callback<Object, String> callback) {
		super(callback);
		mContext = context;
		mData = data;
		mCache = cache;
		mPath = path;
	}
	@Override
	protected String doInBackground(Void... params) {
		String path = null;
		File downDir = Utils.createDownloadDirectory(mPath);
		if (downDir != null) {
			File f = mCache.getFile(mData.tbnid);
			// Only a file that is already cached is saved; nothing is downloaded here.
			if (f.exists()) {
				String fix = Utils.decode(mData.imgurl);
				File newFile = Utils.createOutFile(fix, mData.tbnid, downDir);
				if (newFile != null) {
					try {
					    FileInputStream in = new FileInputStream(f);
					    FileOutputStream out = new FileOutputStream(newFile);
					    Utils.CopyStream(in, out);
					    // checkExt may return a different File or null; a null result skips
					    // scanning and leaves the returned path null.
					    newFile = Utils.checkExt(newFile);
					    if (newFile != null) {
					    	MediaScannerConnection.scanFile(mContext, 
									new String[]{ newFile.getAbsolutePath() }, 
									new String[1], 
									null);
					    	path = newFile.getAbsolutePath();
					    }
					} catch (Exception e) {
						// Copy failures are rethrown unchecked rather than returned as a null
						// path.
						throw new IllegalArgumentException(e);
					}
				}
			}
		}
		return path;
	}
	
}

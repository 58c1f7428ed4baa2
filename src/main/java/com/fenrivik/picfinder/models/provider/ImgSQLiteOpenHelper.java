/*
 * Creates and upgrades the provider's SQLite database by executing SQL strings supplied by Tables.
 * onCreate creates the search history table, then runs the same statements in the same order as
 * the full upgrade chain. onUpgrade applies each step whose version is above oldVersion inside one
 * transaction. For example, an upgrade from version 8 clears the disk cache, then adds ads_data,
 * the download uri column, the download status table with its index, and the hash column.
 */
package com.fenrivik.picfinder.models.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.picasso.PicassoUtils;

public class ImgSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 12;
	private static final String DATABASE_NAME = "picfinder.db";
	
	/**
	 * Kept for onUpgrade, which hands it to PicassoUtils.clearDiskCache.
	 */
	private Context mContext = null;
	
	public ImgSQLiteOpenHelper(Context context) {
		super(context, "img.db", null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try{
			db.execSQL(Tables.SearchHistory.getCreateSql());
			db.execSQL(Tables.DownloadTask.getCreateSql());
			db.execSQL(Tables.DownloadInfo.getCreateSql());
			db.execSQL(Tables.SearchResult.getCreateSql());
			db.execSQL(Tables.SiteHistory.getCreateSql());
			db.execSQL(Tables.SearchResult.addSimgSql());
			db.execSQL(Tables.SearchResult.addFileSize());
			db.execSQL(Tables.SearchResult.addFileExtent());
			db.execSQL(Tables.DownloadInfo.addFileExtent());
			db.execSQL(Tables.AdsData.getCreateSql());
			db.execSQL(Tables.DownloadInfo.addUri());
			db.execSQL(Tables.DownloadStatus.getCreateSql());
			db.execSQL(Tables.DownloadStatus.getCreateIndexSql());
			db.execSQL(Tables.SearchResult.addHash());
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A failing statement skips setTransactionSuccessful, so every schema change of this
		// upgrade rolls back together.
		db.beginTransaction();
		try{
			if(oldVersion < 2){
				db.execSQL(Tables.DownloadTask.getCreateSql());
				db.execSQL(Tables.DownloadInfo.getCreateSql());
			}
			if(oldVersion < 3){
				db.execSQL(Tables.SearchResult.getCreateSql());
			}
			if(oldVersion < 4){
				db.execSQL(Tables.SiteHistory.getCreateSql());
			}
			if(oldVersion < 5){
				db.execSQL(Tables.SearchResult.addSimgSql());
			}
			if(oldVersion < 6){
				db.execSQL(Tables.SearchResult.addFileSize());
				db.execSQL(Tables.SearchResult.addFileExtent());
				db.execSQL(Tables.DownloadInfo.addFileExtent());
			}
			// No schema step exists for versions 7 and 8. Any database older than 9 calls
			// PicassoUtils.clearDiskCache, which is not part of the SQL transaction and is not
			// undone if a later step fails.
			if(oldVersion < 9){
				PicassoUtils.clearDiskCache(mContext);
			}
			if(oldVersion < 10){
				db.execSQL(Tables.AdsData.getCreateSql());
			}
			if(oldVersion < 11){
				db.execSQL(Tables.DownloadInfo.addUri());
			}
			if(oldVersion < 12){
				db.execSQL(Tables.DownloadStatus.getCreateSql());
				db.execSQL(Tables.DownloadStatus.getCreateIndexSql());
				db.execSQL(Tables.SearchResult.addHash());
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

}

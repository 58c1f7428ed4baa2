/*
 * Opens the img.db SQLite database at schema version 5 in a directory from Context.getDir, and
 * builds its tables from the SQL strings in Tables. A new database gets the full schema in
 * onCreate; an older one gets only the steps its version lacks in onUpgrade, each path inside one
 * transaction.
 */
package com.fenrivik.picfinder.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;

public class OpenHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "img.db";
	/**
	 * Raising this needs a matching step in onUpgrade and the same statement in onCreate, or new
	 * and upgraded databases will differ.
	 */
	private static final int DATABASE_VERSION = 5;

	/**
	 * Constructor
	 * @param context context used to locate the database directory
	 */
	public OpenHelper(final Context context) {
		// A full path is passed as the name so the file is placed in that directory.
		super(context,
				context.getDir("databases", Context.MODE_PRIVATE).getPath() +
					File.separator + DATABASE_NAME, null, DATABASE_VERSION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			//Enable write-ahead logging where supported
			this.setWriteAheadLoggingEnabled(true);
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL(Tables.SearchHistory.getCreateSql());
			db.execSQL(Tables.DownloadTask.getCreateSql());
			db.execSQL(Tables.DownloadInfo.getCreateSql());
			db.execSQL(Tables.SearchResult.getCreateSql());
			db.execSQL(Tables.SiteHistory.getCreateSql());
			// search_result's CREATE statement lacks simg, so the column is added here to match a
			// database upgraded through version 5.
			db.execSQL(Tables.SearchResult.addSimgSql());
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		/* Apply each schema step the old version is missing */
		db.beginTransaction();
		try {
			// Steps are cumulative: from version 3, only steps 4 and 5 run, creating site_history
			// and adding simg. If a statement throws, endTransaction runs without
			// setTransactionSuccessful and every step is rolled back.
			if (oldVersion < 2) {
				db.execSQL(Tables.DownloadTask.getCreateSql());
				db.execSQL(Tables.DownloadInfo.getCreateSql());
			}
			
			if (oldVersion < 3) {
				db.execSQL(Tables.SearchResult.getCreateSql());
			}
			
			if (oldVersion < 4) {
				db.execSQL(Tables.SiteHistory.getCreateSql());
			}
			
			if (oldVersion < 5) {
				db.execSQL(Tables.SearchResult.addSimgSql());
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}

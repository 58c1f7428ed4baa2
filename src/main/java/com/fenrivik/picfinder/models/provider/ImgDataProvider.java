/*
 * Content provider over the app's SQLite tables. Each public URI is the authority plus an
 * ImgUriEnum path, and every operation gets the enum value from ImgUriMatcher.matchUri and
 * switches on it to pick the table. Projections, selections and sort orders go straight to
 * SQLiteDatabase. Search result inserts and bulk inserts notify observers of the URI, as do
 * download status inserts. The suggestion insert and both bulk insert paths run inside a
 * transaction. The helper and matcher are built in onCreate, which the platform calls before any
 * other operation.
 */
package com.fenrivik.picfinder.models.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ImgDataProvider extends ContentProvider {
	
	public static final String CONTENT_AUTHORITY = "com.fenrivik.picfinder";
	public static final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	
	public static final Uri CONTENT_SUGGESTION_URI = Uri
			.withAppendedPath(CONTENT_URI, ImgUriEnum.Suggestion.path);
	public static final Uri CONTENT_SEARCH_RESULT_URI = Uri
			.withAppendedPath(CONTENT_URI, ImgUriEnum.SearchResult.path);
	public static final Uri CONTENT_DOWNLOAD_TASK_URI = Uri
			.withAppendedPath(CONTENT_URI, ImgUriEnum.DownloadTask.path);
	public static final Uri CONTENT_DOWNLOAD_INFO_URI = Uri
			.withAppendedPath(CONTENT_URI, ImgUriEnum.DownloadInfo.path);
	public static final Uri CONTENT_ADS_DATA_URI = Uri
			.withAppendedPath(CONTENT_URI, ImgUriEnum.AdsData.path);
	public static final Uri CONTENT_DOWNLOAD_STATUS = Uri
			.withAppendedPath(CONTENT_URI, ImgUriEnum.DownloadStatus.path);
	
	/**
	 * Both are set in onCreate and shared by all operations.
	 */
	private ImgSQLiteOpenHelper mOpenHelper = null;
	private ImgUriMatcher mMatcher = null;

	@Override
	public boolean onCreate() {
		mOpenHelper = new ImgSQLiteOpenHelper(getContext());
		mMatcher = new ImgUriMatcher();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Reports the matched enum's path as the type, for example "ads_data" for the ads data
		// URI.
		return mMatcher.matchUri(uri).path;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		ImgUriEnum uriEnum = mMatcher.matchUri(uri);
		// A URI with no case here, such as the download task URI, falls to default and yields a
		// null cursor.
		switch(uriEnum){
		case Suggestion:{
			cursor = db.query("search_history"
					, projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		case SearchResult:{
			cursor = db.query("search_result"
					, projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		case DownloadInfo:{
			cursor = db.query("download_info"
					, projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		case AdsData:{
			cursor = db.query("ads_data"
					, projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		case DownloadStatus:{
			cursor = db.query("download_status"
					, projection, selection, selectionArgs, null, null, sortOrder);
			}
			break;
		default:
			break;
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Uri ret = null;
		ImgUriEnum uriEnum = mMatcher.matchUri(uri);
		switch(uriEnum){
		case Suggestion:{
			db.beginTransaction();
			try{
				String query = values.getAsString("query");
				// getAsLong returns null when date_time is absent, so longValue throws before
				// anything is deleted; a suggestion is stored only with a date.
				values.getAsLong("date_time").longValue();

				// drop any earlier entry for the same query before inserting
				db.delete("search_history", "query=?", new String[]{query});
				db.insertOrThrow("search_history", null, values);
				
				ret = uri;

				// Marks success so endTransaction commits the delete and the insert together; an
				// exception from insertOrThrow skips this line and rolls both back.
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
			break;
			}
		case SearchResult:{
			db.insertOrThrow("search_result", null, values);
			ret = uri;
			getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case DownloadTask:{
			long id = db.insertOrThrow("download_task", null, values);
			// Returns the task URI with the new row id appended;
			// ImageDataProviderUtil.insertDownloadTask parses it back into the task id.
			ret = Uri.withAppendedPath(uri, String.valueOf(id));
			}
			break;
		case AdsData:{
			db.insertOrThrow("ads_data", null, values);
			ret = uri;
			}
			break;
		case DownloadStatus:{
			// CONFLICT_REPLACE makes a conflicting row get replaced instead of failing the insert.
			db.insertWithOnConflict("download_status", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		int count = 0;
		ImgUriEnum uriEnum = mMatcher.matchUri(uri);
		// Only the suggestion and search result URIs delete anything; any other URI returns 0.
		switch(uriEnum){
		case Suggestion:{
			count = db.delete("search_history", selection, selectionArgs);
			}
			break;
		case SearchResult:{
			count = db.delete("search_result", selection, selectionArgs);
			}
			break;
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		int count = 0;
		ImgUriEnum uriEnum = mMatcher.matchUri(uri);
		// Updates reach only search_result, download_info and download_status; any other URI
		// returns 0.
		switch(uriEnum){
		case SearchResult:{
			count = db.update("search_result", values, selection, selectionArgs);
			}
			break;
		case DownloadInfo:{
			count = db.update("download_info", values, selection, selectionArgs);
			}
			break;
		case DownloadStatus:{
			count = db.update("download_status", values, selection, selectionArgs);
			}
			break;
		}
		return count;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		ImgUriEnum uriEnum = mMatcher.matchUri(uri);
		switch(uriEnum){
		case SearchResult:{
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			db.beginTransaction();
			try{
				// An exception from insertOrThrow skips setTransactionSuccessful, so
				// endTransaction rolls back every row already inserted in the batch.
				for(int i = 0; i < values.length; i++){
					db.insertOrThrow("search_result", null, values[i]);
					count++;
				}
				getContext().getContentResolver().notifyChange(uri, null);
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
			}
			break;
		case DownloadInfo:{
			// Download info rows go through insertDownloadTask, which returns the array length
			// only after every insert succeeds.
			count = insertDownloadTask(values);
			}
		}
		return count;
	}
	
	/**
	 * Inserts all download_info rows in one transaction. On any failure the exception propagates,
	 * the transaction rolls back and no count is returned.
	 */
	private int insertDownloadTask(ContentValues[] values){
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		db.beginTransaction();
		try{
			for(int i = 0, len = values.length; i < len; i++){
				db.insertOrThrow("download_info", null, values[i]);
			}
			db.setTransactionSuccessful();
			count = values.length;
		}finally{
			db.endTransaction();
		}
		return count;
	}
	
}

/*
 * Wraps the app's SQLite database in a process-wide singleton that reads and writes search
 * history, site history, saved search results, and download tasks with their per-image rows.
 * initialize must be called with a Context before getInstance returns anything but null. Each
 * method asks the shared helper for a readable or writable database on every call. Query methods
 * map each cursor row into a plain holder object and close the cursor before returning. The
 * history add methods and the batch inserts run inside one transaction, so a failing insert rolls
 * back every row that call wrote.
 */
package com.fenrivik.picfinder.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrivik.picfinder.ImageData;
import com.fenrivik.picfinder.data.OpenHelper;
import com.fenrivik.picfinder.data.Tables.DownloadInfo;
import com.fenrivik.picfinder.data.Tables.SearchHistory;
import com.fenrivik.picfinder.data.Tables.SiteHistory;

import java.util.ArrayList;
import java.util.Iterator;

public class DatabaseUtil {
	/**
	 * Created once per initialize call; every method gets its database through this helper.
	 */
	private OpenHelper mHelper = null;

	/**
	 * Null until initialize runs; calling initialize again replaces it with a new instance and
	 * helper.
	 */
	private static DatabaseUtil sInstance = null;

	private DatabaseUtil(Context context) {
		mHelper = new OpenHelper(context);
	}

	public static void initialize(Context context) {
		sInstance = new DatabaseUtil(context);
	}

	public static DatabaseUtil getInstance() {
		return sInstance;
	}

	/**
	 * Returns every search history row newest first by date_time; an empty table gives an empty
	 * list.
	 */
	public ArrayList<SearchHistory> getSearchHistory() {
		SQLiteDatabase db = mHelper.getReadableDatabase();

		ArrayList<SearchHistory> ret = new ArrayList<SearchHistory>();

		Cursor cursor = db.query("search_history", null, null, null, null,
				null, "date_time desc");
		// Column indexes are looked up once so the loop only reads by position.
		int idColumn = cursor.getColumnIndex("_id");
		int timeColumn = cursor.getColumnIndex("date_time");
		int queryColumn = cursor.getColumnIndex("query");

		while (cursor.moveToNext()) {
			SearchHistory item = new SearchHistory();

			item.id = cursor.getLong(idColumn);
			item.dateTime = cursor.getLong(timeColumn);
			item.query = cursor.getString(queryColumn);

			ret.add(item);
		}

		cursor.close();

		return ret;
	}

	/**
	 * Deletes any earlier row with the same query before inserting, so each query is stored once
	 * and searching it again moves it to the top under its new time. If insertOrThrow throws, the
	 * transaction is never marked successful, so endTransaction rolls back the delete as well and
	 * the exception propagates. Returns the new row id.
	 */
	public long addSearchHistory(String query, long dateTime) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		long ret = 0;

		db.beginTransaction();
		try {
			db.delete("search_history", "query=?", new String[] { query });

			ContentValues values = new ContentValues();

			values.put("date_time", dateTime);
			values.put("query", query);

			ret = db.insertOrThrow("search_history", null, values);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return ret;
	}

	/**
	 * Removes all search history rows and returns how many were deleted.
	 */
	public int deleteSearchHistory() {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		int ret = db.delete("search_history", null, null);

		return ret;
	}

	/**
	 * Clears every saved search result; returns 0 without deleting anything if no writable
	 * database is returned.
	 */
	public int deleteSearchResult() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (db == null) {
			return 0;
		}

		int ret = db.delete("search_result", null, null);

		return ret;
	}

	/**
	 * Deletes the one history row with this _id; returns 0 if none matches.
	 */
	public int deleteSearchHistory(long id) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		int ret = db.delete("search_history", "_id=?",
				new String[] { String.valueOf(id) });

		return ret;
	}

	/**
	 * Writes a task row with status 0, then one download_info row per image linked to it by
	 * task_id, all in one transaction. If any insert fails, neither the task nor its rows remain.
	 * Returns the task row id; an empty list writes only the task row.
	 */
	public long createDownloadTask(ArrayList<ImageData> imageList) {
		long ret = 0;

		SQLiteDatabase db = mHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();

			values.put("status", 0);

			ret = db.insertOrThrow("download_task", null, values);

			for (ImageData data : imageList) {
				// The same ContentValues object is reused, so it is cleared of the previous row's
				// values, including the task's own status.
				values.clear();

				values.put("task_id", ret);
				values.put("url", data.imgurl);
				values.put("base_url", data.imgrefurl);
				values.put("image_id", data.tbnid);
				values.put("status", 0);

				db.insertOrThrow("download_info", null, values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return ret;
	}

	/**
	 * Lists the download rows that belong to one task, in the table's default order.
	 */
	public ArrayList<DownloadInfo> getDownloadInfo(long taskId) {
		ArrayList<DownloadInfo> ret = new ArrayList<DownloadInfo>();

		SQLiteDatabase db = mHelper.getReadableDatabase();

		Cursor cursor = db.query("download_info", null, "task_id=?",
				new String[] { String.valueOf(taskId) }, null, null, null);
		int idColumn = cursor.getColumnIndex("_id");
		int urlColumn = cursor.getColumnIndex("url");
		int baseUrlColumn = cursor.getColumnIndex("base_url");
		int imageIdColumn = cursor.getColumnIndex("image_id");
		int statusColumn = cursor.getColumnIndex("status");

		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();

			info.id = cursor.getLong(idColumn);
			info.url = cursor.getString(urlColumn);
			info.baseUrl = cursor.getString(baseUrlColumn);
			info.imageId = cursor.getString(imageIdColumn);
			info.status = cursor.getInt(statusColumn);

			ret.add(info);
		}

		cursor.close();

		return ret;
	}

	/**
	 * Sets the status of one download row by _id and returns the number of rows changed, 0 if the
	 * id is unknown.
	 */
	public int updateDownloadStatus(long id, int status) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("status", status);

		int ret = db.update("download_info", values, "_id=?",
				new String[] { String.valueOf(id) });

		return ret;
	}

	/**
	 * Rebuilds every saved result ordered by its start column; an empty table gives an empty list.
	 */
	public ArrayList<ImageData> getSearchResult() {
		ArrayList<ImageData> ret = new ArrayList<ImageData>();

		SQLiteDatabase db = mHelper.getReadableDatabase();

		Cursor cursor = db.query("search_result", null, null, null, null, null,
				"start");
		int idColumn = cursor.getColumnIndex("_id");
		int imgurlColumn = cursor.getColumnIndex("imgurl");
		int imgrefurlColumn = cursor.getColumnIndex("imgrefurl");
		int usgColumn = cursor.getColumnIndex("usg");
		int hColumn = cursor.getColumnIndex("h");
		int wColumn = cursor.getColumnIndex("w");
		int szColumn = cursor.getColumnIndex("sz");
		int hlColumn = cursor.getColumnIndex("hl");
		int startColumn = cursor.getColumnIndex("start");
		int zoomColumn = cursor.getColumnIndex("zoom");
		int tbnidColumn = cursor.getColumnIndex("tbnid");
		int tbnhColumn = cursor.getColumnIndex("tbnh");
		int tbnwColumn = cursor.getColumnIndex("tbnw");
		int eiColumn = cursor.getColumnIndex("ei");
		int srcColumn = cursor.getColumnIndex("src");
		int titleColumn = cursor.getColumnIndex("title");
		int infoColumn = cursor.getColumnIndex("info");
		int citeColumn = cursor.getColumnIndex("cite");
		int selectedColumn = cursor.getColumnIndex("selected");
		int visibleColumn = cursor.getColumnIndex("visible");
		int simgColumn = cursor.getColumnIndex("simg");

		while (cursor.moveToNext()) {
			ImageData item = new ImageData();

			item.id = cursor.getLong(idColumn);
			item.imgurl = cursor.getString(imgurlColumn);
			item.imgrefurl = cursor.getString(imgrefurlColumn);
			item.usg = cursor.getString(usgColumn);
			item.h = cursor.getInt(hColumn);
			item.w = cursor.getInt(wColumn);
			item.sz = cursor.getInt(szColumn);
			item.hl = cursor.getString(hlColumn);
			item.start = cursor.getInt(startColumn);
			item.zoom = cursor.getInt(zoomColumn);
			item.tbnid = cursor.getString(tbnidColumn);
			item.tbnh = cursor.getInt(tbnhColumn);
			item.tbnw = cursor.getInt(tbnwColumn);
			item.ei = cursor.getString(eiColumn);
			item.src = cursor.getString(srcColumn);
			item.title = cursor.getString(titleColumn);
			item.info = cursor.getString(infoColumn);
			item.cite = cursor.getString(citeColumn);

			// The insert methods store these flags as 1 or 0; only 1 reads back as true.
			item.checked = cursor.getInt(selectedColumn) == 1;
			item.fullImageVisible = cursor.getInt(visibleColumn) == 1;

			item.simg = cursor.getString(simgColumn);

			ret.add(item);
		}

		cursor.close();

		return ret;
	}

	/**
	 * Inserts one result unless a row with the same tbnid already exists, returning the new row
	 * id, or -1 when a matching row is found.
	 */
	public long insertSearchResult(ImageData data) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		long ret = 0;

		// The query only checks whether a row exists; moveToNext is false when nothing matches.
		Cursor cursor = db.query("search_result", null, "tbnid=?",
				new String[] { data.tbnid }, null, null, null);
		if (!cursor.moveToNext()) {
			ContentValues values = new ContentValues();

			values.put("imgurl", data.imgurl);
			values.put("imgrefurl", data.imgrefurl);
			values.put("usg", data.usg);
			values.put("h", data.h);
			values.put("w", data.w);
			values.put("sz", data.sz);
			values.put("hl", data.hl);
			values.put("start", data.start);
			values.put("zoom", data.zoom);
			values.put("tbnid", data.tbnid);
			values.put("tbnh", data.tbnh);
			values.put("tbnw", data.tbnw);
			values.put("ei", data.ei);
			values.put("src", data.src);
			values.put("title", data.title);
			values.put("info", data.info);
			values.put("cite", data.cite);
			values.put("selected", data.checked ? 1 : 0);
			values.put("visible", data.fullImageVisible ? 1 : 0);
			values.put("simg", data.simg);

			ret = db.insertOrThrow("search_result", null, values);
		} else {
			ret = -1;
		}

		cursor.close();

		return ret;
	}

	/**
	 * Inserts every item in one transaction, without the tbnid lookup that insertSearchResult
	 * performs. Any failing insert throws and rolls back the whole batch. On success the count
	 * returned equals the list size.
	 */
	public int insertSearchResults(ArrayList<ImageData> list) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		int count = 0;

		db.beginTransaction();
		try {
			ImageData data = null;

			for (Iterator<ImageData> it = list.iterator(); it.hasNext();) {
				data = it.next();

				ContentValues values = new ContentValues();

				values.put("imgurl", data.imgurl);
				values.put("imgrefurl", data.imgrefurl);
				values.put("usg", data.usg);
				values.put("h", data.h);
				values.put("w", data.w);
				values.put("sz", data.sz);
				values.put("hl", data.hl);
				values.put("start", data.start);
				values.put("zoom", data.zoom);
				values.put("tbnid", data.tbnid);
				values.put("tbnh", data.tbnh);
				values.put("tbnw", data.tbnw);
				values.put("ei", data.ei);
				values.put("src", data.src);
				values.put("title", data.title);
				values.put("info", data.info);
				values.put("cite", data.cite);
				values.put("selected", data.checked ? 1 : 0);
				values.put("visible", data.fullImageVisible ? 1 : 0);
				values.put("simg", data.simg);

				db.insertOrThrow("search_result", null, values);

				count++;
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return count;
	}

	/**
	 * Writes back only the visible flag, for the row whose _id equals data.id.
	 */
	public int updateLoaded(ImageData data) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("visible", data.fullImageVisible ? 1 : 0);

		int ret = db.update("search_result", values, "_id=?",
				new String[] { String.valueOf(data.id) });

		return ret;
	}

	/**
	 * Writes back only the info text for the row with this id; other columns keep their stored
	 * values.
	 */
	public int updateLength(ImageData data) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("info", data.info);

		int ret = db.update("search_result", values, "_id=?",
				new String[] { String.valueOf(data.id) });

		return ret;
	}

	/**
	 * Persists only the item's checked state, as selected 1 or 0.
	 */
	public int updateSelected(ImageData item) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("selected", item.checked ? 1 : 0);

		int ret = db.update("search_result", values, "_id=?",
				new String[] { String.valueOf(item.id) });

		return ret;
	}

	/**
	 * Clears the selected flag on every result row and returns how many rows were updated.
	 */
	public int clearSelection() {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("selected", 0);

		int ret = db.update("search_result", values, null, null);

		return ret;
	}

	/**
	 * Returns every visited site row newest first by date_time, reading the url column into each
	 * item's url field.
	 */
	public ArrayList<SiteHistory> getSiteHistory() {
		SQLiteDatabase db = mHelper.getReadableDatabase();

		ArrayList<SiteHistory> ret = new ArrayList<SiteHistory>();

		Cursor cursor = db.query("site_history", null, null, null, null, null,
				"date_time desc");
		int idColumn = cursor.getColumnIndex("_id");
		int timeColumn = cursor.getColumnIndex("date_time");
		int queryColumn = cursor.getColumnIndex("url");

		while (cursor.moveToNext()) {
			SiteHistory item = new SiteHistory();

			item.id = cursor.getLong(idColumn);
			item.dateTime = cursor.getLong(timeColumn);
			item.url = cursor.getString(queryColumn);

			ret.add(item);
		}

		cursor.close();

		return ret;
	}

	/**
	 * Follows the same delete-then-insert pattern as addSearchHistory, keyed on the url column.
	 * The query parameter holds the URL, so each URL is stored once with its latest time. Returns
	 * the new row id.
	 */
	public long addSiteHistory(String query, long dateTime) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		long ret = 0;

		db.beginTransaction();
		try {
			db.delete("site_history", "url=?", new String[] { query });

			ContentValues values = new ContentValues();

			values.put("date_time", dateTime);
			values.put("url", query);

			ret = db.insertOrThrow("site_history", null, values);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return ret;
	}

	/**
	 * Deletes all site history rows and returns the count removed.
	 */
	public int deleteSiteHistory() {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		int ret = db.delete("site_history", null, null);

		return ret;
	}

	/**
	 * Deletes the single site history row with this _id; returns 0 if none matches.
	 */
	public int deleteSiteHistory(long id) {
		SQLiteDatabase db = mHelper.getWritableDatabase();

		int ret = db.delete("site_history", "_id=?",
				new String[] { String.valueOf(id) });

		return ret;
	}
}

/*
 * Wraps ContentResolver calls against ImgDataProvider's URIs for search results, search history,
 * download tasks and rows, ad data and download status. Cursors become ImageData or
 * Tables.DownloadInfo objects, and updates return the number of rows changed. All the search
 * result reads share convertCursorToImageDataList, which looks up column indexes once and then
 * walks every row. A download job starts with insertDownloadTask, because createDownloadTask uses
 * the id it returns as the task_id of each download_info row; selectFirstDownloadInfo,
 * updateDownloadInfo and selectDownloadCount then work per task. Every cursor opened here is
 * closed in a finally block.
 */
package com.fenrivik.picfinder.models.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fenrivik.picfinder.models.data.ImageData;

import java.util.ArrayList;
import java.util.List;

public class ImageDataProviderUtil {

	/**
	 * Queries search_result for the row whose _id matches and returns the first converted item.
	 * Returns null when the cursor is null or no row matches, and the id is passed as a bound
	 * argument.
	 */
	public static ImageData getImageDataById(Context context, long id){
		String[] selectionArgs = new String[]{String.valueOf(id)};
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_SEARCH_RESULT_URI, null, "_id=?", selectionArgs, null);
		try{
			if(cursor != null){
				List<ImageData> list = convertCursorToImageDataList(cursor);
				return list.size() > 0 ? list.get(0) : null;
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Same lookup as getImageDataById but keyed on the src column; if several rows share a src,
	 * only the first in the cursor's unsorted order is returned.
	 */
	public static ImageData getImageDataBySrc(Context context, String src){
		String[] selectionArgs = new String[]{String.valueOf(src)};
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_SEARCH_RESULT_URI, null, "src=?", selectionArgs, null);
		try{
			if(cursor != null){
				List<ImageData> list = convertCursorToImageDataList(cursor);
				return list.size() > 0 ? list.get(0) : null;
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Returns only the _id of every search result, sorted by start ascending, so list positions
	 * line up with the order getSearchResult yields.
	 */
	public static List<Long> getSearchResultIdList(Context context) {
		List<Long> idList = new ArrayList<Long>();
		
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_SEARCH_RESULT_URI
				, new String[]{"_id"}, null, null, "start");
		try{
			int idColumnIndex = cursor.getColumnIndex("_id");
			while(cursor.moveToNext()){
				idList.add(cursor.getLong(idColumnIndex));
			}
		}finally{
			cursor.close();
		}

		return idList;
	}

	/**
	 * Loads all search results ordered by start; the initial empty list is replaced by the
	 * converter's list, which is itself empty when there are no rows.
	 */
	public static List<ImageData> getSearchResult(Context context){
		List<ImageData> list = new ArrayList<ImageData>();
		
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_SEARCH_RESULT_URI
				, null, null, null, "start");
		try{
			list = convertCursorToImageDataList(cursor);
		}finally{
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Sets the title of one search_result row matched by _id; returns 0 when no row has that id.
	 */
	public static int updateTitle(Context context, long id, String title){
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", title);
		String[] selectionArgs = new String[]{String.valueOf(id)};
		return context.getContentResolver().update(ImgDataProvider.CONTENT_SEARCH_RESULT_URI
				, contentValues, "_id=?", selectionArgs);
	}
	
	/**
	 * Stores the size string in the os column, the same column convertCursorToImageDataList reads
	 * back into ImageData.os.
	 */
	public static int updateFileSize(Context context, long id, String size){
		ContentValues contentValues = new ContentValues();
		contentValues.put("os", size);
		String[] selectionArgs = new String[]{String.valueOf(id)};
		return context.getContentResolver().update(ImgDataProvider.CONTENT_SEARCH_RESULT_URI
				, contentValues, "_id=?", selectionArgs);		
	}

	/**
	 * The suggestion URI maps to the search_history table in the provider; a null selection
	 * deletes every row, and the deleted count is returned.
	 */
	public static int clearSearchHistory(Context context){
		return context.getContentResolver().delete(ImgDataProvider.CONTENT_SUGGESTION_URI, null, null);
	}

	/**
	 * Marks or unmarks every search result with this src, storing 1 or 0 so that
	 * selectCheckedItemList's selected=? with "1" finds the marked ones.
	 */
	public static int updateSelected(Context context, String src, boolean selected){
		ContentValues contentValues = new ContentValues();
		contentValues.put("selected", selected ? 1 : 0);
		String[] selectionArgs = new String[]{src};
		return context.getContentResolver().update(ImgDataProvider.CONTENT_SEARCH_RESULT_URI
				, contentValues, "src=?", selectionArgs);
	}

	/**
	 * No selection is passed, so the selected column is reset on every search_result row; returns
	 * how many rows were updated.
	 */
	public static int clearSelected(Context context){
		ContentValues contentValues = new ContentValues();
		contentValues.put("selected", false);
		return context.getContentResolver().update(ImgDataProvider.CONTENT_SEARCH_RESULT_URI
				, contentValues, null, null);
	}

	/**
	 * Returns the search results whose selected column equals 1, the value updateSelected writes
	 * for true.
	 */
	public static List<ImageData> selectCheckedItemList(Context context){
		String[] selectionArgs = new String[]{"1"};
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_SEARCH_RESULT_URI
				, null, "selected=?", selectionArgs, null);
		try{
			return convertCursorToImageDataList(cursor);
		}finally{
			cursor.close();
		}
	}

	/**
	 * Creates one download_task row, then builds one download_info row per checked image carrying
	 * the new task id, and inserts them with a single bulkInsert, which the provider runs in one
	 * transaction. An empty list still creates the task but inserts no info rows.
	 */
	public static long createDownloadTask(Context context, List<ImageData> checkedList){
		long taskId = insertDownloadTask(context);
		int size = checkedList.size();
		ContentValues[] contentValues = new ContentValues[size];
		for(int i = 0; i < size; i++){
			ImageData  data = checkedList.get(i);
			contentValues[i] = new ContentValues();
			contentValues[i].put("task_id", taskId);
			contentValues[i].put("url", data.imgurl);
			contentValues[i].put("base_url", data.imgrefurl);
			contentValues[i].put("image_id", data.tbnid);
			// Status 0 is the value selectFirstDownloadInfo filters on when it picks the next row
			// of a task.
			contentValues[i].put("status", 0);
			contentValues[i].put("ity", data.ity);
			contentValues[i].put("uri", (String)null);
		}
		
		context.getContentResolver().bulkInsert(ImgDataProvider.CONTENT_DOWNLOAD_INFO_URI, contentValues);

		return taskId;
	}

	/**
	 * Inserts a task with status 0 and parses the new row id from the last segment of the returned
	 * URI; for example, .../download_task/7 yields 7.
	 */
	public static long insertDownloadTask(Context context){
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", 0);
		Uri uri = context.getContentResolver().insert(ImgDataProvider.CONTENT_DOWNLOAD_TASK_URI, contentValues);
		return Long.valueOf(uri.getLastPathSegment());
	}

	public static int updateDownloadInfo(Context context, long id, String state){
		// Passes a null uri, so this overload also clears any uri stored for the row.
		return updateDownloadInfo(context, id, state, null);
	}

	/**
	 * Updates status and uri of one download_info row matched by its _id, returning the number of
	 * rows changed.
	 */
	public static int updateDownloadInfo(Context context, long id, String state, String uri){
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", state);
		contentValues.put("uri", uri);
		String[] selectionArgs = new String[]{String.valueOf(id)};
		return context.getContentResolver().update(ImgDataProvider.CONTENT_DOWNLOAD_INFO_URI
				, contentValues, "_id=?", selectionArgs);
	}
	
	/**
	 * The result is the cursor's row count, meaning the number of this task's download_info rows
	 * whose status is '1'.
	 */
	public static int selectDownloadCount(Context context, long taskId){
		String[] selectionArgs = new String[]{String.valueOf(taskId)};
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_DOWNLOAD_INFO_URI
				, null, "task_id=? AND status='1'", selectionArgs, null);
		try{
			return cursor.getCount();
		}finally{
			cursor.close();
		}
	}

	/**
	 * Returns the task's lowest-_id row still at status '0', or null when none is left. Calling it
	 * again after updating each returned row's status walks the task's rows in _id order.
	 */
	public static Tables.DownloadInfo selectFirstDownloadInfo(Context context, long taskId){
		String[] selectionArgs = new String[]{String.valueOf(taskId)};
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_DOWNLOAD_INFO_URI
				, null, "task_id=? AND status='0'", selectionArgs, "_id");
		try{
			int idIndex = cursor.getColumnIndex("_id");
			int urlIndex = cursor.getColumnIndex("url");
			int baseIndex = cursor.getColumnIndex("base_url");
			int imageIdIndex = cursor.getColumnIndex("image_id");
			int statusIndex = cursor.getColumnIndex("status");
			int ityIndex = cursor.getColumnIndex("ity");
			int uriIndex = cursor.getColumnIndex("uri");
			// Only one row is read; moveToNext on a fresh cursor moves to the first row.
			if(cursor.moveToNext()){
				Tables.DownloadInfo info = new Tables.DownloadInfo();
				info.id = cursor.getLong(idIndex);
				info.url = cursor.getString(urlIndex);
				info.baseUrl = cursor.getString(baseIndex);
				info.imageId = cursor.getString(imageIdIndex);
				info.status = cursor.getInt(statusIndex);
				info.ity = cursor.getString(ityIndex);
				info.uri = cursor.getString(uriIndex);
				return info;
			}
		}finally{
			cursor.close();
		}
		return null;
	}
	
	/**
	 * Returns every download_info row of the task whatever its status, in the order the database
	 * returns them because no sort is given. The list is empty when the task has none.
	 */
	public static List<Tables.DownloadInfo> selectDownloadInfo(Context context, long taskId){
		List<Tables.DownloadInfo> list = new ArrayList<Tables.DownloadInfo>();
		
		String[] selectionArgs = new String[]{String.valueOf(taskId)};
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_DOWNLOAD_INFO_URI
				, null, "task_id=?", selectionArgs, null);
		try{
			int idIndex = cursor.getColumnIndex("_id");
			int urlIndex = cursor.getColumnIndex("url");
			int baseIndex = cursor.getColumnIndex("base_url");
			int imageIdIndex = cursor.getColumnIndex("image_id");
			int statusIndex = cursor.getColumnIndex("status");
			int ityIndex = cursor.getColumnIndex("ity");
			int uriIndex = cursor.getColumnIndex("uri");
			while(cursor.moveToNext()){
				Tables.DownloadInfo info = new Tables.DownloadInfo();
				info.id = cursor.getLong(idIndex);
				info.url = cursor.getString(urlIndex);
				info.baseUrl = cursor.getString(baseIndex);
				info.imageId = cursor.getString(imageIdIndex);
				info.status = cursor.getInt(statusIndex);
				info.ity = cursor.getString(ityIndex);
				info.uri = cursor.getString(uriIndex);
				list.add(info);
			}
		}finally{
			cursor.close();
		}
		return list;
	}
	
	
	/**
	 * Maps each row to an ImageData. Column indexes are looked up once; the callers here pass null
	 * projections, so every search_result column is present.
	 */
	private static List<ImageData> convertCursorToImageDataList(Cursor cursor){
		int idIndex = cursor.getColumnIndex("_id");
		int urlIndex = cursor.getColumnIndex("imgurl");
		int refurlIndex = cursor.getColumnIndex("imgrefurl");
		int usgIndex = cursor.getColumnIndex("usg");
		
		int hIndex = cursor.getColumnIndex("h");
		int wIndex = cursor.getColumnIndex("w");
		int szIndex = cursor.getColumnIndex("sz");
		int hlIndex = cursor.getColumnIndex("hl");
		
		int startIndex = cursor.getColumnIndex("start");
		int zoomIndex = cursor.getColumnIndex("zoom");
		int tbnidIndex = cursor.getColumnIndex("tbnid");
		int tbnhIndex = cursor.getColumnIndex("tbnh");
		int tbnwIndex = cursor.getColumnIndex("tbnw");
		int eiIndex = cursor.getColumnIndex("ei");

		int srcIndex = cursor.getColumnIndex("src");
		int titleIndex = cursor.getColumnIndex("title");
		int infoIndex = cursor.getColumnIndex("info");
		int citeIndex = cursor.getColumnIndex("cite");
		int selectedIndex = cursor.getColumnIndex("selected");
		int visibleIndex = cursor.getColumnIndex("visible");
		int simgIndex = cursor.getColumnIndex("simg");
		int osIndex = cursor.getColumnIndex("os");
		int extent = cursor.getColumnIndex("ity");
		int hash = cursor.getColumnIndex("hash");
		
		List<ImageData> list = new ArrayList<ImageData>();
		// Rows are read from the cursor's current position, so the cursor must not have been
		// advanced before it is passed in.
		while(cursor.moveToNext()){
			ImageData data = new ImageData();
			data.id = cursor.getLong(idIndex);
			data.imgurl = cursor.getString(urlIndex);
			data.imgrefurl = cursor.getString(refurlIndex);
			data.usg = cursor.getString(usgIndex);
			data.h = cursor.getInt(hIndex);
			data.w = cursor.getInt(wIndex);
			data.sz = cursor.getInt(szIndex);
			data.hl = cursor.getString(hlIndex);
			data.start = cursor.getInt(startIndex);
			data.zoom = cursor.getInt(zoomIndex);
			data.tbnid = cursor.getString(tbnidIndex);
			data.tbnh = cursor.getInt(tbnhIndex);
			data.tbnw = cursor.getInt(tbnwIndex);
			data.ei = cursor.getString(eiIndex);
			data.src = cursor.getString(srcIndex);
			data.title = cursor.getString(titleIndex);
			data.info = cursor.getString(infoIndex);
			data.cite = cursor.getString(citeIndex);
			// Only the stored value 1 gives true; 0 or any other value gives false, and the same
			// holds for visible.
			data.checked = cursor.getInt(selectedIndex) == 1 ? true : false;
			data.fullImageVisible = cursor.getInt(visibleIndex) == 1 ? true : false;
			data.simg = cursor.getString(simgIndex);
			data.os = cursor.getString(osIndex);
			data.ity = cursor.getString(extent);
			data.hash = cursor.getString(hash);
			list.add(data);
		}
		return list;
	}
	
	/**
	 * Returns the data string stored for url in ads_data, taking the first row when several exist,
	 * or null when none does.
	 */
	public static String getAdsData(Context context, String url){
		String[] selectionArgs = new String[]{url};
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_ADS_DATA_URI
				, null, "url=?", selectionArgs, null);
		try{
			if(cursor.moveToNext()){
				return cursor.getString(cursor.getColumnIndex("data"));
			}
		}finally{
			cursor.close();
		}
		return null;
	}
	
	/**
	 * Adds url and data as a new ads_data row; getAdsData reads data back by url.
	 */
	public static void addAdsData(Context context, String url, String data){
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("data", data);
		context.getContentResolver().insert(ImgDataProvider.CONTENT_ADS_DATA_URI, values);
	}
	
	/**
	 * Writes a status per hash by trying an update first, so an existing row keeps its identity
	 * and only a missing hash adds a row.
	 */
	public static void addDownloadStatus(Context context, String hash, int status){
		ContentValues values = new ContentValues();
		values.put("status", status);
		String[] selectionArgs = new String[]{hash};
		int ret = context.getContentResolver().update(ImgDataProvider.CONTENT_DOWNLOAD_STATUS
				, values, "hash=?" , selectionArgs);
		// no existing row for this hash: insert a new one
		if(ret == 0){
			// Clearing the status-only values and refilling them lets the insert carry both hash
			// and status.
			values.clear();
			values.put("hash", hash);
			values.put("status", status);
			context.getContentResolver().insert(ImgDataProvider.CONTENT_DOWNLOAD_STATUS, values);
		}
	}
	
	/**
	 * Returns the stored status for hash, or -1 when no row exists.
	 */
	public static int getDownloadStatus(Context context, String hash){
		String[] selectionArgs = new String[]{hash};
		Cursor cursor = context.getContentResolver().query(ImgDataProvider.CONTENT_DOWNLOAD_STATUS, null
				, "hash=?", selectionArgs, null);
		try{
			if(cursor.moveToNext()){
				return cursor.getInt(cursor.getColumnIndex("status"));
			}
		}finally{
			cursor.close();
		}
		return -1;
	}

}

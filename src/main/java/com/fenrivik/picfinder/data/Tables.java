/*
 * Holds, for each of five SQLite tables, the table name, column-name constants, public fields for
 * one row and a static method returning its CREATE TABLE statement. OpenHelper runs these
 * statements, while the row classes are plain holders with no database access of their own. _ID in
 * each Columns class comes from BaseColumns.
 */
package com.fenrivik.picfinder.data;

import android.provider.BaseColumns;

public class Tables {
	
	public static class SearchHistory {
		
		public static final String TABLE_NAME = "search_history";

		/**
		 * Columns is an inner class, but its members are compile-time constants and are read
		 * without an instance.
		 */
		public class Columns implements BaseColumns {
			
			public static final String DATE_TIME = "date_time";
			public static final String QUERY = "query";
		}

		public long id = 0;
		public long dateTime = 0;
		public String query = null;
		
		/**
		 * @return the CREATE TABLE statement
		 */
		public static String getCreateSql() {
			
			StringBuilder buff = new StringBuilder();
			
			// Builds, for example, "CREATE TABLE search_history (_id INTEGER PRIMARY KEY,date_time
			// INTEGER,query TEXT);". An INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert
			// without _id gets a new id.
			buff.append("CREATE TABLE " + SearchHistory.TABLE_NAME + " (");
			buff.append(SearchHistory.Columns._ID + " INTEGER PRIMARY KEY,");
			buff.append(SearchHistory.Columns.DATE_TIME + " INTEGER,");
			buff.append(SearchHistory.Columns.QUERY + " TEXT);");
			return buff.toString();
		}
	}
	
	public static class DownloadTask {
		
		public static final String TABLE_NAME = "download_task";
		
		public class Columns implements BaseColumns {
			
			public static final String STATUS = "status";
		}
		
		public long id = 0;
		public int status = 0;
		
		/**
		 * @return the CREATE TABLE statement
		 */
		public static String getCreateSql() {
			
			StringBuilder buff = new StringBuilder();
			
			buff.append("CREATE TABLE " + DownloadTask.TABLE_NAME + " (");
			buff.append(DownloadTask.Columns._ID + " INTEGER PRIMARY KEY,");
			// Only the id and status are stored for a task.
			buff.append(DownloadTask.Columns.STATUS + " INTEGER);");
			return buff.toString();
		}
	}
	
	public static class DownloadInfo {
		
		public static final String TABLE_NAME = "download_info";
		
		public class Columns implements BaseColumns {
			
			/**
			 * task_id is a plain INTEGER; no foreign key ties it to download_task.
			 */
			public static final String TASK_ID = "task_id";
			public static final String URL = "url";
			public static final String BASE_URL = "base_url";
			public static final String IMAGE_ID = "image_id";
			/**
			 * STAUS names the "status" column and is used as such in getCreateSql.
			 */
			public static final String STAUS = "status";
		}
		
		public long id = 0;
		public long taskId = 0;
		public String url = null;
		public String baseUrl = null;
		public String imageId = null;
		public int status = 0;
		
		/**
		 * @return the CREATE TABLE statement
		 */
		public static String getCreateSql() {
			
			StringBuilder buff = new StringBuilder();
			
			buff.append("CREATE TABLE " + DownloadInfo.TABLE_NAME + " (");
			buff.append(DownloadInfo.Columns._ID + " INTEGER PRIMARY KEY,");
			buff.append(DownloadInfo.Columns.TASK_ID + " INTEGER,");
			buff.append(DownloadInfo.Columns.URL + " TEXT,");
			buff.append(DownloadInfo.Columns.BASE_URL + " TEXT,");
			buff.append(DownloadInfo.Columns.IMAGE_ID + " TEXT,");
			buff.append(DownloadInfo.Columns.STAUS + " INTEGER);");
			return buff.toString();
		}
	}
	
	public static class SearchResult {
		
		public static final String TABLE_NAME = "search_result";
		
		public class Columns implements BaseColumns {
			
			public static final String IMG_URL = "imgurl";
			public static final String IMG_REF_URL = "imgrefurl";
			public static final String USG = "usg";
			public static final String H = "h";
			public static final String W = "w";
			public static final String SZ = "sz";
			public static final String HL = "hl";
			public static final String START = "start";
			public static final String ZOOM = "zoom";
			public static final String TBN_ID = "tbnid";
			public static final String TBN_H = "tbnh";
			public static final String TBN_W = "tbnw";
			public static final String EI = "ei";
			public static final String SRC = "src";
			public static final String TITLE = "title";
			public static final String INFO = "info";
			public static final String CITE = "cite";
			/**
			 * SIMG is not part of getCreateSql; the column comes only from addSimgSql.
			 */
			public static final String SIMG = "simg";
			public static final String SELECTED = "selected";
			public static final String VISIBLE = "visible";
		}
		
		public long id = 0;
		public String imgurl = null;
		public String imgrefurl = null;
		public String usg = null;
		public int h = 0;
		public int w = 0;
		public int sz = 0;
		public String hl = null;
		public int start = 0;
		public int zoom = 0;
		public String tbnid = null;
		public int tbnh = 0;
		public int tbnw = 0;
		public String ei = null;
		public String src = null;
		public String title = null;
		public String info = null;
		public String cite = null;
		/**
		 * Stored in the INTEGER selected column, since SQLite has no boolean type.
		 */
		public boolean selected = false;
		
		/**
		 * @return the CREATE TABLE statement
		 */
		public static String getCreateSql() {
			
			StringBuilder buff = new StringBuilder();
			
			buff.append("CREATE TABLE " + SearchResult.TABLE_NAME + " (");
			// Columns are written in the order of the Columns constants, grouped by the marker
			// comments; the last one closes the statement with ");".
			buff.append(SearchResult.Columns._ID + " INTEGER PRIMARY KEY,");
			//IMG
			buff.append(SearchResult.Columns.IMG_URL + " TEXT,");
			buff.append(SearchResult.Columns.IMG_REF_URL + " TEXT,");
			buff.append(SearchResult.Columns.USG + " TEXT,");
			buff.append(SearchResult.Columns.H + " INTEGER,");
			buff.append(SearchResult.Columns.W + " INTEGER,");
			buff.append(SearchResult.Columns.SZ + " INTEGER,");
			//PARAM
			buff.append(SearchResult.Columns.HL + " TEXT,");
			buff.append(SearchResult.Columns.START + " INTEGER,");
			buff.append(SearchResult.Columns.ZOOM + " INTEGER,");
			//THUMB
			buff.append(SearchResult.Columns.TBN_ID + " TEXT,");
			buff.append(SearchResult.Columns.TBN_H + " INTEGER,");
			buff.append(SearchResult.Columns.TBN_W + " INTEGER,");
			buff.append(SearchResult.Columns.EI + " TEXT,");
			buff.append(SearchResult.Columns.SRC + " TEXT,");
			//TEXT
			buff.append(SearchResult.Columns.TITLE + " TEXT,");
			buff.append(SearchResult.Columns.INFO + " TEXT,");
			buff.append(SearchResult.Columns.CITE + " TEXT,");
			//FLAG
			buff.append(SearchResult.Columns.SELECTED + " INTEGER,");
			buff.append(SearchResult.Columns.VISIBLE + " INTEGER);");
			return buff.toString();
		}
		
		/**
		 * @return the statement adding the simg column
		 */
		public static String addSimgSql() {
			
			StringBuilder buff = new StringBuilder();
			
			buff.append("ALTER TABLE " + SearchResult.TABLE_NAME + " ");
			// Yields "ALTER TABLE search_result ADD COLUMN simg TEXT;". SQLite rejects it if the
			// column already exists, so it must run exactly once per database, after the table is
			// created.
			buff.append("ADD COLUMN " + SearchResult.Columns.SIMG + " TEXT" + ";");
			return buff.toString();
		}
	}
	
	public static class SiteHistory {
		
		/**
		 * Rows of this table back SiteActivity's list: url is shown and copied into the editor,
		 * and id is used to delete the entry.
		 */
		public static final String TABLE_NAME = "site_history";
		
		public class Columns implements BaseColumns {
			
			public static final String DATE_TIME = "date_time";
			public static final String URL = "url";
		}
		
		/**
		 * id holds the _id column value, dateTime the date_time column and url the url column.
		 */
		public long id = 0;
		public long dateTime = 0;
		public String url = null;
		
		/**
		 * @return the CREATE TABLE statement
		 */
		public static String getCreateSql() {
			
			StringBuilder buff = new StringBuilder();
			
			buff.append("CREATE TABLE " + SiteHistory.TABLE_NAME + " (");
			buff.append(SiteHistory.Columns._ID + " INTEGER PRIMARY KEY,");
			buff.append(SiteHistory.Columns.DATE_TIME + " INTEGER,");
			buff.append(SiteHistory.Columns.URL + " TEXT);");
			return buff.toString();
		}
	}
}

/*
 * Describes the app's SQLite schema. Each nested class holds a table name, a Columns class of
 * column-name constants, public fields mirroring one row, and static methods returning SQL text.
 * The create statements give the first layout, and the ALTER TABLE methods add columns the create
 * statements leave out. A fresh database therefore needs the create SQL followed by each ALTER,
 * run once. Nothing here executes SQL; callers pass these strings to the database.
 */
package com.fenrivik.picfinder.models.provider;

import android.provider.BaseColumns;

public class Tables {

    public static class SearchHistory {
        public static final String TABLE_NAME = "search_history";

        /**
         * Columns inherits _ID ("_id") and _COUNT from BaseColumns; only its static constants are
         * used, so no instance of this inner class is ever needed.
         */
        public class Columns implements BaseColumns {
            public static final String DATE_TIME = "date_time";
            public static final String QUERY = "query";
        }

        /**
         * Row fields start at 0 or null until a caller fills them.
         */
        public long id = 0L;
        public long dateTime = 0L;
        public String query = null;

        /**
         * An INTEGER PRIMARY KEY column is SQLite's rowid alias, so a row inserted without an _id
         * gets the next free id. There is no unique constraint on query, so a repeated search adds
         * another row each time.
         */
        public static String getCreateSql() {
            return ("CREATE TABLE " + TABLE_NAME + " (")
                   + SearchHistory.Columns._ID + " INTEGER PRIMARY KEY,"
                   + SearchHistory.Columns.DATE_TIME + " INTEGER,"
                   + SearchHistory.Columns.QUERY + " TEXT"
                   + ");";
        }
    }

    public static class SiteHistory {
        public static final String TABLE_NAME = "site_history";

        public class Columns implements BaseColumns {
            public static final String DATE_TIME = "date_time";
            public static final String URL = "url";
        }

        public long id = 0L;
        public long dateTime = 0L;
        public String url = null;

        /**
         * Same layout as search_history, with url in place of query.
         */
        public static String getCreateSql() {
            return ("CREATE TABLE " + TABLE_NAME + " (")
                   + SiteHistory.Columns._ID + " INTEGER PRIMARY KEY,"
                   + SiteHistory.Columns.DATE_TIME + " INTEGER,"
                   + SiteHistory.Columns.URL + " TEXT"
                   + ");";
        }
    }

    public static class AdsData {
        public static final String TABLE_NAME = "ads_data";

        public class Columns implements BaseColumns {
            public static final String URL = "url";
            public static final String DATA = "data";
        }

        public long id = 0L;
        public String url = null;
        public String data = null;

        /**
         * Neither url nor data is unique, so one url can appear in several rows.
         */
        public static String getCreateSql() {
            return ("CREATE TABLE " + TABLE_NAME + " (")
                   + AdsData.Columns._ID + " INTEGER PRIMARY KEY,"
                   + AdsData.Columns.URL + " TEXT,"
                   + AdsData.Columns.DATA + " TEXT"
                   + ");";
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
            public static final String SELECTED = "selected";
            public static final String OS = "os";
            public static final String HASH = "hash";
            public static final String ITY = "ity";
            public static final String VISIBLE = "visible";
            public static final String SIMG = "simg";
        }

        /**
         * The fields cover the create-time columns except visible. Of the columns added later,
         * only hash has a field here; os, ity and simg do not.
         */
        public long id = 0L;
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
        public boolean selected = false;
        public String hash = null;

        /**
         * SQLite has no boolean type, so selected and visible are stored as INTEGER. The columns
         * os, ity, simg and hash are not in this statement; the ALTER methods below add them.
         */
        public static String getCreateSql() {
            return ("CREATE TABLE " + TABLE_NAME + " (")
                   + SearchResult.Columns._ID + " INTEGER PRIMARY KEY,"
                   + SearchResult.Columns.IMG_URL + " TEXT,"
                   + SearchResult.Columns.IMG_REF_URL + " TEXT,"
                   + SearchResult.Columns.USG + " TEXT,"
                   + SearchResult.Columns.H + " INTEGER,"
                   + SearchResult.Columns.W + " INTEGER,"
                   + SearchResult.Columns.SZ + " INTEGER,"
                   + SearchResult.Columns.HL + " TEXT,"
                   + SearchResult.Columns.START + " INTEGER,"
                   + SearchResult.Columns.ZOOM + " INTEGER,"
                   + SearchResult.Columns.TBN_ID + " TEXT,"
                   + SearchResult.Columns.TBN_H + " INTEGER,"
                   + SearchResult.Columns.TBN_W + " INTEGER,"
                   + SearchResult.Columns.EI + " TEXT,"
                   + SearchResult.Columns.SRC + " TEXT,"
                   + SearchResult.Columns.TITLE + " TEXT,"
                   + SearchResult.Columns.INFO + " TEXT,"
                   + SearchResult.Columns.CITE + " TEXT,"
                   + SearchResult.Columns.SELECTED + " INTEGER,"
                   + SearchResult.Columns.VISIBLE + " INTEGER"
                   + ");";
        }

        /**
         * Each ALTER method adds one column to search_result, and rows already present get NULL
         * there. SQLite rejects ADD COLUMN for a column that already exists, so each of these must
         * run only once per database.
         */
        public static String addSimgSql() {
            return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    SearchResult.Columns.SIMG + " TEXT;";
        }

        /**
         * Adds the os column (SearchResult.Columns.OS).
         */
        public static String addFileSize() {
            return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    SearchResult.Columns.OS + " TEXT;";
        }

        /**
         * Adds the ity column; DownloadInfo.addFileExtent adds a column of the same name to
         * download_info.
         */
        public static String addFileExtent() {
            return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    SearchResult.Columns.ITY + " TEXT;";
        }

        public static String addHash() {
            return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    SearchResult.Columns.HASH + " TEXT;";
        }
    }

    public static class DownloadTask {
        public static final String TABLE_NAME = "download_task";

        public class Columns implements BaseColumns {
            public static final String STATUS = "status";
        }

        public long id = 0L;
        public int status = 0;

        public static String getCreateSql() {
            return ("CREATE TABLE " + TABLE_NAME + " (")
                   + DownloadTask.Columns._ID + " INTEGER PRIMARY KEY,"
                   + DownloadTask.Columns.STATUS + " INTEGER"
                   + ");";
        }
    }

    public static class DownloadStatus {
        public static final String TABLE_NAME = "download_status";

        public class Columns implements BaseColumns {
            public static final String HASH = "hash";
            public static final String STATUS = "status";
        }

        public long id = 0L;
        public String hash = null;
        /**
         * status starts at -1, unlike the 0 default of the other row classes.
         */
        public int status = -1;

        public static String getCreateSql() {
            return ("CREATE TABLE " + TABLE_NAME + " (")
                   + DownloadStatus.Columns._ID + " INTEGER PRIMARY KEY,"
                   + DownloadStatus.Columns.HASH + " TEXT,"
                   + DownloadStatus.Columns.STATUS + " INTEGER"
                   + ");";
        }

        /**
         * The unique index allows each hash in at most one row, so inserting a second row with the
         * same hash fails unless a conflict strategy is given. The index name is fixed, so running
         * this twice on one database fails.
         */
        public static String getCreateIndexSql() {
            return ("CREATE UNIQUE INDEX INDEX_DOWNLOAD_STATUS ON " + TABLE_NAME)
                   + "(" + DownloadStatus.Columns.HASH + ")";
        }
    }

    public static class DownloadInfo {
        public static final String TABLE_NAME = "download_info";

        public class Columns implements BaseColumns {
            public static final String TASK_ID = "task_id";
            public static final String URI = "uri";
            public static final String URL = "url";
            public static final String BASE_URL = "base_url";
            public static final String IMAGE_ID = "image_id";
            public static final String STATUS = "status";
            public static final String ITY = "ity";
        }

        /**
         * The row fields include ity and uri, which the create statement lacks and the ALTER
         * methods add.
         */
        public long id = 0L;
        public long taskId = 0L;
        public String url = null;
        public String baseUrl = null;
        public String imageId = null;
        public int status = 0;
        public String ity = null;
        public String uri = null;

        /**
         * task_id is a plain INTEGER with no foreign key, so nothing in the schema ties it to
         * download_task rows.
         */
        public static String getCreateSql() {
            return ("CREATE TABLE " + TABLE_NAME + " (")
                   + DownloadInfo.Columns._ID + " INTEGER PRIMARY KEY,"
                   + DownloadInfo.Columns.TASK_ID + " INTEGER,"
                   + DownloadInfo.Columns.URL + " TEXT,"
                   + DownloadInfo.Columns.BASE_URL + " TEXT,"
                   + DownloadInfo.Columns.IMAGE_ID + " TEXT,"
                   + DownloadInfo.Columns.STATUS + " INTEGER"
                   + ");";
        }

        /**
         * Together with addUri, this brings download_info to the full set of columns named in
         * Columns.
         */
        public static String addFileExtent() {
            return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    DownloadInfo.Columns.ITY + " TEXT;";
        }

        /**
         * Adds the uri column; like every ALTER here, it must run only once per database.
         */
        public static String addUri() {
            return "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                    DownloadInfo.Columns.URI + " TEXT;";
        }
    }
}

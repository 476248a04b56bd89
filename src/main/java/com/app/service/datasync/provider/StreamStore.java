/*
 * Names the URIs and columns of the stream table for the provider and its callers. AUTHORITY and
 * CONTENT_AUTHORITY_SLASH are mutable statics that start from a built-in value;
 * StreamProvider.onCreate overwrites both from resources, so any URI built before that uses the
 * built-in authority.
 */
package com.app.service.datasync.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class StreamStore {
    private static final String TAG = "StreamStore";
    public static String AUTHORITY = "com.fs.app.provider";
    public static String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    public static final class Media implements BaseColumns {

        public static final String TABLE_NAME = "stream";
        /**
         * Computed once, when Media is first loaded, so it keeps whatever authority was set at
         * that moment; getContentUri() reads the current value on every call.
         */
        public static final Uri CONTENT_URI = getContentUri();

        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_FILE_PATH = "path";
        public static final String COLUMN_NAME_FROM = "user_id";
        public static final String COLUMN_NAME_BUCKET = "bucket";
        public static final String COLUMN_NAME_CREATED_TIME = "created_time";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_PRIMARY_THUMBNAIL = "primary_thumbnail";
        public static final String COLUMN_NAME_SECONDARY_THUMBNAIL = "secondary_thumbnail";
        public static final String COLUMN_NAME_FILE_NAME = "name";
        public static final String COLUMN_NAME_UPDATED_DATE = "updated_date";
        public static final String COLUMN_NAME_SOURCE = "source";
        public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_IS_FAVORITE = "is_favourite";
        public static final String COLUMN_NAME_LABEL = "label";
        public static final String COLUMN_NAME_SINCE = "since";
        public static final String COLUMN_NAME_FILTER_TYPE = "filter_type";

        /**
         * Same column name as COLUMN_NAME_FROM, so both constants refer to one user_id column.
         */
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_JSON = "json";

        public static final String SRC_ID = "src_id";

        /**
         * The default sort order for this table.
         */
        public static final String DEFAULT_SORT_ORDER = "";

        public static Uri getContentUri() {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "stream");
        }

        public static Uri getContentUri(String id) {
            return Uri.parse(CONTENT_AUTHORITY_SLASH + "stream/" + id);
        }

    }

}

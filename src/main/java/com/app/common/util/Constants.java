/*
 * Shared constants for the app: preference keys, intent extra names, activity request codes,
 * analytics labels, database column names, and file-type and playback-state codes. Most are static
 * final, but several are plain static fields (for example isPremiumVersion, NO_OF_CELLS and the
 * storage permission flag). Those act as process-wide state that any code can reassign at runtime,
 * and they return to these values when the process restarts.
 */
package com.app.common.util;

public class Constants {

    /**
     * 0.05 has no exact binary double value, so values built by repeatedly adding it carry small
     * rounding error.
     */
    public static final double VOLUME_INCREMENT = 0.05;

    public static int NO_OF_CELLS = 2;

    public static String SYNC_NOW = "sync_now";
    public static String SYNC_BROADCAST = "sync_broadcast";
    public static String SYNC_BROADCAST_MESSAGE = "message";

    public static int FETCH_LATEST_DATA = 1;
    public static int FETCH_OLDEST_DATA = 2;

    /**
     * Starts false; any code may set it, and the value lasts only for the life of the process.
     */
    public static boolean isPremiumVersion = false;

    /**
     * Computed in int arithmetic as 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which fits in
     * an int before widening to long.
     */
    public static final long CONFIG_REFRESH_TIME = (1000 * 60 * 60 * 24); // ONE
    // DAY
    public static final String LAST_CONFIG_TIME = "lastConfigTime";

    public static final String CAST_ON_SWIPE = "castOnSwipe";
    /**
     * The key text differs from the field name; Message.showToast reads this boolean preference
     * with a default of true, so short toasts show until it is stored as false.
     */
    public static final String SHOW_INFO_MESSAGES = "showToastOnHideAndUnhide";
    public static final String WIND_EXPLORER_SP = "WIND_EXPLORER_SHARED_PREFERNCES";
    public static final String IS_DATABASE_COPIED = "isDatabaseCopied";
    public static String APP_HAS_ITS_CORRECT_DATABASE = "app_has_correct_db";
    public static final String IS_OLD_FAV_IMPORTED = "is_old_fav_imported";
    public static String IS_LIST_VIEW = "is_list_view";
    public static final String IS_FAVOURITE_ITEMS_UPDATED = "isFavItemsUpdated";

    public static final boolean TEST_MODE_ENABLE = false;

    /**
     * Not final: starts false and holds whatever value code last assigned during this process.
     */
    public static boolean HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE = false;

    public static final String STORAGE_TYPE = "storageType";

    public static final String STORAGE_EXTERNAL = "external";

    public static final String STORAGE_INTERNAL = "internal";

    public static final String STORAGE_FB = "facebook";

    public static final String SOURCE = "source";

    public static final int SOURCE_GALLERY = 1;

    public static final int SOURCE_LABELS = 2;

    public static final int SOURCE_FOLDER = 3;

    public static final int SOURCE_FACEBOOK = 4;

    public static String SHOW_FB_FIRST_TIME = "show_fb_first_time";

    public static String IS_USER_LOGIN_ALREADY_ON_FB = "is_user_login";

    public static String IS_USER_TRIED_DEVICE_VIDEO = "is_user_tried_device_video";

    public static String SHOW_FB_PROMOTION_COUNTER = "show_fb_promotion_counter";

    public static int SHOW_FB_PROMOTION_AFTER = 5;

    public static final String FB_SYNC_INTERVAL = "fb_sync_interval";

    public static final String FB_SYNC_MEDIUM = "fb_sync_medium";

    public static final String IS_FACEBOOK_FRAGMENT_CONTENT_SHOWN_FROM_GALLERY_ACTIVITY = "isFacebookFragmentContentShownFromGalleryActivity";

    /**
     * A non-static inner class, but its fields are compile-time constants, so they are read as
     * Constants.Analytics.NAME without any instance. FROM_MENU, FROM_BUTTON and FROM_TAP are 0, 1
     * and 2.
     */
    public class Analytics {

        public static final int FROM_MENU = 0;
        public static final int FROM_BUTTON = 1;
        public static final int FROM_TAP = 2;

        public static final String SET_LABEL = "SetLabel";
        public static final String PLAY = "Play";
        public static final String CAST = "Cast";
        public static final String FAV = "Favourite";
        public static final String UN_FAV = "UnFavourite";
        public static final String IMAGE = "Photo";
        public static final String VIDEO = "Video";
        public static final String AUDIO = "Audio";
        public static final String SYNC_MEDIUM = "Sync-Medium-";
        public static final String SYNC_DURATOIN = "Sync-Duratoin-";

        public static final String ADD_LABEL = "Add Label";
        public static final String EDIT_LABEL = "Edit Label";
        public static final String LABEL_DELETE = "Label Delete";
        public static final String LABEL_OPEN = "Label Open";
        public static final String LABEL_PLAY_ALL = "Label Play All";
        public static final String SETTING = "Setting";
        public static final String LABEL = "Label";

        public static final String GA_ACTION = "Action";
        public static final String GA_ACTION_IMAGE_VIEW = "ImageView";
        public static final String GA_ACTION_VIDEO_PLAY = "VideoPlay";
        public static final String GA_ACTION_MARKFAV = "MarkFav";
        public static final String GA_ACTION_MARK_UNFAV = "MarkUnFav";
        public static final String GA_SCREEN_Collection = "CollectionsScreen";
        public static final String GA_SCREEN_COLLECTIONS_ADD_REMOVE = "CollectionsAddRemoveScreen";

        public static final String GA_SCREEN_GALLERY = "Gallery";
        public static final String GA_SCREEN_FB = "FBScreen";
        public static final String GA_ACTION_FB_IMAGE_VIEW = "FB_ImageView";
        public static final String GA_ACTION_FB_VIDEO_PLAY = "FB_VideoPlay";

    }

    // Directly Cast
    public static final int START_SHARE_ACTIVITY = 200;

    public static final String CAST_VIEWER_ACTIVITY_DIRECT_CAST = "directCast";
    /**
     * Same string as STORAGE_TYPE, so the two names are interchangeable as keys; likewise
     * CAST_VIEWER_ACTIVITY_DURTAION and DURATION are both "duration", and LABEL_ID equals
     * LABEL_CAST_VIEWER_ACTIVITY_LABEL_ID.
     */
    public static final String CAST_VIEWER_ACTIVITY_STORAGE_TYPE = "storageType";
    public static final String CAST_VIEWER_ACTIVITY_FILE_PATH = "filePath";
    public static final String CAST_VIEWER_ACTIVITY_STUDIO_ID = "source_id";
    public static final String ALREADY_CASTING = "Casting";

    public static final int CAPTURE_CAST_ACTIVITY_REQUEST_CODE = 1000;
    public static final String CAST_VIEWER_ACTIVITY_SOURCE_TYPE = "sourceType";
    public static final String CAST_VIEWER_ACTIVITY_STUDIO = "studio";
    public static final String CAST_VIEWER_ACTIVITY_PRIMARY_THUMBNAIL = "primary_thumbnail";
    public static final String CAST_VIEWER_ACTIVITY_DESCRIPTION = "description";
    public static final String CAST_VIEWER_ACTIVITY_FILE_TITLE = "fileTitle";
    public static final String CAST_VIEWER_ACTIVITY_DURTAION = "duration";

    public static final String CAST_VIEWER_ACTIVITY_CONTENT_TYPE = "contentType";

    /**
     * Display strings for playback; the numeric STATE_ codes further down are separate values and
     * are not derived from these.
     */
    public static final String PLAYING = "Playing";

    public static final String BUFFERING = "Buffering";

    public static final String PAUSE = "Pause";

    // Start image selection activity constants

    public static final String FRAGMENT_TYPE = "fragmentType";

    public static final int PICK_FOLDER_OLNY = 1;

    public static final int PICK_FILE_AND_FOLDER = 2;

    public static final int PICK_FILE_OLNY = 3;

    public static final String LABEL_CAST_VIEWER_ACTIVITY_LABEL_ID = "labelId";

    public static final String LABEL_CAST_VIEWER_ACTIVITY_ACTION_BAR_TITLE = "actionBarTitle";

    public static final int PICK_FROM_GALLERY_REQUEST_CODE = 2000;

    public static final String LABEL_ID = "labelId";

    public static final String LABEL_NAME = "labelName";

    public static final int LABEL_FAVORITE = 1;
    // Db Data
    public static final String DB_TABLE_PRIVATE_FILE = "TABLE_PRIVATE_FILE";

    public static final String DB_TABLE_PRIVATE_FILE_PRIMARY_KEY = "KEY";

    public static final String DB_SRC_FILE_PATH = "SRC_FILE_PATH";

    public static final String DB_PARENT_FILE_PATH = "PARENT_FILE_PATH";

    public static final String DB_CURRENT_FILE_PATH = "CURRENT_FILE_PATH";

    public static final String DB_THUMBNAIL_PATH = "DB_THUMBNAIL_PATH";

    public static final String DB_EXTENSION = "EXTENSION";

    public static final String DB_CONTENT_TYPE = "CONTENT_TYPE";

    // File types
    public static final String FILE_EXTENSION_PNG = "png";

    public static final String FILE_EXTENSION_JPG = "jpg";

    public static final String FILE_EXTENSION_JPEG = "jpeg";

    public static final String FILE_EXTENSION_3GP = "3gp";

    public static final String FILE_EXTENSION_MP4 = "mp4";

    public static final String FILE_EXTENSION_FLV = "flv";

    public static final String FILE_EXTENSION_WEBM = "webm";

    public static final String FILE_EXTENSION_GIF = "gif";

    public static final String FILE_EXTENSION_MP3 = "mp3";

    /**
     * Codes 0 to 6. FILE_TYPE_IMAGE, FILE_TYPE_VIDEO and FILE_TYPE_AUDIO below reuse 0 to 2, so a
     * bare int from the two groups cannot be told apart; for example, 1 is both FILE_TYPE_MEDIA
     * and FILE_TYPE_VIDEO.
     */
    public static final int FILE_TYPE_SIMPLE = 0;
    public static final int FILE_TYPE_MEDIA = 1;
    public static final int FILE_TYPE_FOLDER = 2;
    public static final int FILE_TYPE_FBVIDEO = 3;
    public static final int FILE_TYPE_FBAUDIO = 4;
    public static final int FILE_TYPE_FBIMAGE = 5;
    public static final int FILE_TYPE_LABELS = 6;

    // Direct Cast
    public static final String IS_PROBLEM_IN_CAPTURE = "IS_PROBLEM_IN_CAPTURE";

    // State
    public static final int STATE_PLAYING = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_INTERRUPTED = 4;
    public static final int STATE_FINISHED = 5;
    public static final int STATE_SCROLLED = 10;

    // EULA
    public static final String EULA_ACCEPTED = "EULA_ACCEPTED";

    public static final boolean AD_TEST_MODE_ENABLE = false;
    /**
     * Not final: starts at 2 and can be reassigned at runtime, as can SHOW_FB_PROMOTION_AFTER (5).
     */
    public static int SHOW_AD_AT = 2;

    public static String SHOW_AD_COUNTER_VALUE = "show_ad_counter_value";
    // Category
    public static final int FILE_TYPE_IMAGE = 0;
    public static final int FILE_TYPE_VIDEO = 1;
    public static final int FILE_TYPE_AUDIO = 2;

    public static final String TAP_TO_CAST = "Tap to Cast";
    public static final String TAP_TO_PLAY = "Tap to Play";
    public static final String DURATION = "duration";

    /**
     * Plain static Strings rather than constants, so they are not inlined at compile time, and an
     * assignment elsewhere changes what every reader sees.
     */
    public static String LABEL_NAME_UPDATED = "label_renamed";
    public static String LABEL_REMOVED = "label_removed";

    // image ids
    public static String LABEL_ADD_REMOVE_ACTIVITY_IMG_ID = "6df82a899d367085-1468643368782-0";
    public static String MAIN_SCREEN_IMG_ID = "6df82a899d367085-1468643368782-0";
    public static String COLLECTION_IMG_ID = "6df82a899d367085-1468643368782-0";
    public static String FB_IMG_ID = "6df82a899d367085-1468643368782-0";

    public static String HOME_SCREEN_INTRO = "home_screen_intro";
}

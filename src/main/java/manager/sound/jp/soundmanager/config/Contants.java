/*
 * Holds app-wide values: audio numbers, key strings, date patterns and the web API endpoints.
 * Every endpoint is built from one base address when the class initialises.
 */
package manager.sound.jp.soundmanager.config;

public class Contants {
    public static final int BITRATE = 16;
    public static final int CHANNEL = 2;
    public static final int SAMPLE_RATE = 44100;
    public static final String TAB_HOME = "TAB_HOME";
    public static final String KEY_TOKEN = "KEY_TOKEN_SOUND_MANAGER";
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    public static final int HIDE_KEY_BOARD_TIME = 100;
    public static final String KEY_LAST_COUPON = "KEY_LAST_COUPON";
    public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    public static final String EXTRA_COURSE = "EXTRA_COURSE";
    public static final String EXTRA_DEMO_MODE = "EXTRA_DEMO_MODE";
    /**
     * Read as a date pattern, HH is the 24-hour hour and mm the minute; this field is not final,
     * so any code may reassign it.
     */
    public static String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Keeps the same fields but puts Japanese year and month characters in as literal text and
     * drops the separator after the day.
     */
    public static String CLIENT_DATE_FORMAT = "yyyy年MM月dd HH:mm";
    public static final String EXTRA_CATEGORY_COLOR = "EXTRA_CATEGORY_COLOR";
    public static String NAME_IMAGE_CAPTURE = "tempPhoto";
    /**
     * Not final, so any code may reassign it.
     */
    public static int DEFAULT_SONG_DURATION = 1;
    public static int SECONDS_PER_MINUTE = 60;
    public static final String EXTRA_CODE = "EXTRA_CODE";
    public static String DURATION_ONE_DAY = "DURATION_ONE_DAY";
    public static String DURATION_ONE_WEEK = "DURATION_ONE_WEEK";
    public static String DURATION_ONE_MONTH = "DURATION_ONE_MONTH";

    public static String ADMIN_EMAIL              = "admin@soundapp.example";
    /**
     * Read from a JVM system property, with a placeholder string used when the property is absent.
     */
    public static String ADMIN_PASS             = System.getProperty("soundmanager.smtp.password", "YOUR_ADMIN_PASSWORD");
    /**
     * Taken from the soundmanager.url system property when set, otherwise the built-in default. It
     * must end with a slash because each endpoint below appends a path without one.
     */
    public static String URL_DOMAIN           = System.getProperty("soundmanager.url", "http://203.0.113.12:80/api/");
    /**
     * Each URL is concatenated once at class initialisation, so assigning a new URL_DOMAIN later
     * leaves all derived URLs on the old base.
     */
    public static String URL_SEARCH_FILE = URL_DOMAIN + "file/search";
    public static String URL_PLAY_FILE = URL_DOMAIN + "file/play";
    /**
     * Ends with the query key, so callers append the file id directly; an id of 42 gives
     * trial/play-file?file_id=42.
     */
    public static String URL_PLAY_FILE_DEMO = URL_DOMAIN + "trial/play-file?file_id=";
    public static String URL_GET_INFO = URL_DOMAIN + "auth/info";

    public static String URL_LOGIN          = URL_DOMAIN+"auth/login";
    public static String URL_SIGN_UP        = URL_DOMAIN+"auth/sign-up";
    public static String URL_LOGOUT        = URL_DOMAIN+"auth/logout";
    public static String URL_GET_PROFILE        = URL_DOMAIN+"customer/profile";
    public static String URL_CATEGORY_CREATE        = URL_DOMAIN+"category/create";
    public static String URL_CATEGORY_UPDATE        = URL_DOMAIN+"category/update";
    public static String URL_CATEGORY_DELETE        = URL_DOMAIN+"category/delete";
    public static String URL_CATEGORY_SEARCH        = URL_DOMAIN+"category/search";
    public static String URL_CATEGORY_DETAIL        = URL_DOMAIN+"category/get";

    public static String URL_COURSE_CREATE        = URL_DOMAIN+"course/create";
    /**
     * Same path as URL_COURSE_ADD_FILE below, so both resolve to one endpoint.
     */
    public static String URL_COURSE_ADD_SONG        = URL_DOMAIN+"course/add-file";
    public static String URL_COURSE_UPDATE        = URL_DOMAIN+"course/update";
    public static String URL_COURSE_DELETE        = URL_DOMAIN+"course/delete";
    public static String URL_COURSE_ADD_FILE        = URL_DOMAIN+"course/add-file";
    public static String URL_COURSE_REMOVE_FILE        = URL_DOMAIN+"course/remove-file";
    public static String URL_COURSE_SAVE_ORDER        = URL_DOMAIN+"course/save-order";

    public static String URL_COURSE_SAVE_HISTORY        = URL_DOMAIN+"history/add";
    public static String URL_GET_HISTORY_PATIENT        = URL_DOMAIN+"history/search";

    /**
     * URL_GET_DETAIL_PATIENT below builds the identical patient/get address.
     */
    public static String URL_GET_PATIENT_DETAIL        = URL_DOMAIN+"patient/get";
    public static String URL_SEARCH_PATIENT_DETAIL        = URL_DOMAIN+"patient/search";
    public static String URL_DELETE_PATIENT             = URL_DOMAIN+"patient/delete";
    public static String URL_UPDATE_PATIENT             = URL_DOMAIN+"patient/update";
    public static String URL_ADD_PATIENT             = URL_DOMAIN+"patient/create";
    public static String URL_GET_DETAIL_PATIENT        = URL_DOMAIN+"patient/get";

    public static String URL_GET_GROUP_DETAIL        = URL_DOMAIN+"group/get";
    public static String URL_SEARCH_GROUP        = URL_DOMAIN+"group/search";
    /**
     * These trial paths mirror the group search and detail calls under a separate trial prefix.
     */
    public static String URL_SEARCH_GROUP_TRIAL        = URL_DOMAIN+"trial/group-search";
    public static String URL_GET_GROUP_DETAIL_TRIAL        = URL_DOMAIN+"trial/group-detail";
    public static String URL_GET_LIST_PRICE        = URL_DOMAIN+"coupon/price";
    public static String URL_PAYMENT_REQUEST        = URL_DOMAIN+"coupon/create";
    public static String URL_UPDATE_PROFILE        = URL_DOMAIN+"customer/update-profile";



}

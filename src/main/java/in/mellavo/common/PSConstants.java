/*
 * Holds the shared constant values of the common package: server endpoints, names and keys for
 * stored data, negative status codes with matching strings, update-flow codes, experiment keys and
 * a long set of tracking key strings. All members are public static final, and the int and String
 * ones are compile-time constants. The compiler therefore copies their values into the classes
 * that use them, so after changing one, every class that reads it must be rebuilt or it keeps the
 * old value.
 */
package in.mellavo.common;

/**
 * Has only static members and no behavior, and nothing here changes a value at runtime.
 */
public class PSConstants {
    public static final String TAG = "GameStudio";

    public static final String AD_INTEL_SERVER = "https://ad-intel.example:2096/";

    /**
     * The production and staging login endpoints share the same path and differ only in host, so a
     * path change belongs in both.
     */
    public static final String LOGIN_SERVER = "https://prod.game-studio.example/login/rest";
    public static final String LOGIN_SERVER_STAGING = "https://staging.game-studio.example/login/rest";
    public static final String TRACKING_SERVER = "https://track.game-studio.example/tracking/rest";
    public static final String GRAPH_API_BASE = "https://graph.facebook.com";


    public static final String PS_CORE_MISC_URL = "https://studio-web.example/ps_core_web/";
    public static final String AD_INTELLIGENCE_FILE = "ad_intelligence.json";

    /**
     * These strings are names and keys for stored data, so changing one means data saved under the
     * old string is no longer found under the new one.
     */
    public static final String PREFS_MISC = "prefs_misc";
    public static final String PREFS_MISC_INSTALL_REFERRER_KEY = "install_referrer";
    public static final String PREFS_NAME = "GamePrefs";
    public static final String PREFS_SMAATO_CONSENT= "IABConsent_CMP";
    public static final String PREFS_SMAATO_CONSENT_PRESENT_KEY= "IABConsent_CMPPresent";
    public static final String PREFS_SMAATO_GDPR_APPLICABLE_KEY= "IABConsent_SubjectToGDPR";

    public static final String PACKAGE_NAME = "in.mellavo.common";

    public static final String BIG_IMAGE = "image_big";
    public static final String SMALL_IMAGE = "image_small";

    /**
     * Each status code is negative and distinct, and each has a string partner below in the same
     * order: -1 with not_defined, -2 with no_fbconnect, -3 with no_invitable and -4 with no_image.
     */
    public static final int NOT_FOUND = -1;
    public static final int NO_FB_CONNECT = -2;
    public static final int NO_INVITABLE_FRIENDS= -3;
    public static final int NO_INVITE_IMAGE = -4;

    public static final int FRIENDS_FETCH_INTERVAL = 86400;
    public static final int NETWORK_CHECK_INTERVAL = 5;

    /**
     * String forms of the status codes above; a new code needs its partner added here to keep the
     * pairs aligned.
     */
    public static final String NOT_FOUND_STR = "not_defined";
    public static final String NO_FB_CONNECT_STR = "no_fbconnect";
    public static final String NO_INVITABLE_FRIENDS_STR= "no_invitable";
    public static final String NO_INVITE_IMAGE_STR = "no_image";

    /**
     * Update-flow codes are digit strings, not ints, so they must be compared with equals. For
     * example, "2".equals(value) matches the hard-update flow, while a comparison against the int
     * 2 never matches.
     */
    public static final String NO_UPDATE_FLOW = "0";
    public static final String SOFT_UPDATE_FLOW = "1";
    public static final String HARD_UPDATE_FLOW = "2";

    public static final int REQ_CODE_SPEECH_INPUT= 100;

    /**
     * Experiment and runtime keys share the psci prefix; the strings themselves are the lookup
     * keys, so only the Java names can be renamed freely.
     */
    public static final String EXP_BID_MACHINE = "psciBidMachine";
    public static final String EXP_RENDER_RATE_INTERSTITIALS = "psciRenderRateInterstitials";


    public static final String RUNTIME_RENDER_RATE_THRESHOLD = "psciMinRRT";


    //Tracking entities
    public static final int TRACK_MOD_VAL = 10000;
    /**
     * Tracking keys are short lowercase strings and must keep distinct values, because two
     * constants with one value cannot be told apart by any code that compares the strings.
     */
    public static final String TRACK_ONLINE = "online";
    public static final String TRACK_REQUEST = "request";
    public static final String TRACK_RESPONSE = "response";
    public static final String TRACK_RID = "rid";
    public static final String TRACK_TRACKING_ID = "tracking_id";
    public static final String TRACK_FB_AMM_DATA= "fb_amm";
    public static final String TRACK_COUNTRY = "country";
    public static final String TRACK_DEVICE_ID = "device_id";
    public static final String TRACK_SUCCESS = "success";
    public static final String TRACK_FAIL = "fail";
    public static final String TRACK_LOAD_FAIL = "load_fail";
    public static final String TRACK_REQUEST_FAIL = "request_fail";
    public static final String TRACK_VIEW_FAIL = "view_fail";
    public static final String TRACK_LOAD_SUCCESS_FAIL = "load_s_fail";
    public static final String TRACK_VIEW = "view";
    public static final String TRACK_VIEW_ERROR = "view_error";
    public static final String TRACK_CLICK = "click";
    public static final String TRACK_LOAD = "load";
    public static final String TRACK_REACT = "react";
    public static final String TRACK_EXCEPTION= "exception";

    public static final String TRACK_SCREEN_LOADED = "screen_loaded";
    public static final String TRACK_CLOSE = "close";
    public static final String TRACK_EXPIRED = "expired";
    public static final String TRACK_HIDDEN = "hidden";
    public static final String TRACK_MINIMIZE = "minimize";
    public static final String TRACK_NOT_READY = "not_ready";
    public static final String TRACK_NOT_AVAILABLE = "not_available";
    public static final String TRACK_VIDEO_COMPLETE= "video_completed";
    public static final String TRACK_ERROR= "error";
    public static final String TRACK_UPDATE_CLICK= "update_click";


    //ADS
    public static final String TRACK_BANNER = "banner";
    /**
     * Ad-related keys; the _ilrd entries share a suffix and differ only in their first word.
     */
    public static final String TRACK_INTERSTITIAL = "interstitial";
    public static final String TRACK_MAX_ILRD= "max_ilrd";
    public static final String TRACK_MOPUB_ILRD= "mopub_ilrd";
    public static final String TRACK_ADMOB_ILRD= "admob_ilrd";
    public static final String TRACK_IRONSOURCE_ILRD= "ironsource_ilrd";
    public static final String TRACK_W2E = "w2e";
    public static final String TRACK_FORCE_UPDATE = "force_update";

    public static final String TRACK_INSTALL = "install";
    public static final String TRACK_LEVEL_START = "level_start";
    public static final String TRACK_LEVEL_HIGH = "level_high";
    public static final String TRACK_LEVEL_END = "level_end";
    public static final String TRACK_HARD = "hard";
    public static final String TRACK_SOFT = "soft";

    public static final String TRACK_SCREEN = "screen";
    public static final String TRACK_GRANT_APPROVED = "grant_approved";

    //Server data
    public static final String TRACK_AD_TRACKING= "ad_tracking";
    /**
     * Three keys start with ad_tracking, so a prefix match on ad_tracking catches all three.
     */
    public static final String TRACK_AD_TRACKING_MAX= "ad_tracking_max";
    public static final String TRACK_AD_TRACKING_IS= "ad_tracking_is";

    public static final String TRACK_ANY = "any";


    //Cpu arch dbg
    public static final String TRACK_CPU_ARCH="cpu_arch";

    /**
     * Device width, height and model keys, grouped with the CPU architecture key above.
     */
    public static final String TRACK_DEVICE_WIDTH="device_width";
    public static final String TRACK_DEVICE_HEIGHT="device_height";
    public static final String TRACK_DEVICE_MODEL="device_model";

    public static final String TRACK_OFFERWALL = "offerwall";

    public static final String TRACK_DIALOG = "dialog";

    /**
     * Writing final static instead of static final has the same meaning in Java.
     */
    public final static String TRACK_BIDMACHINE = "bidmachine";

    public static final String TRACK_INSTALL_SUCCESS="install_success";
    public static final String TRACK_INSTALL_GROWTH="install_growth";

    public static final String TRACK_CRASH = "crash";
    public static final String TRACK_FIRST_LAUNCH = "first_launch";

    public static final String TRACK_CANCEL = "cancel";
    public static final String TRACK_DEBUG = "debug";

    public static final String TRACK_SESSION_SUCCESS= "session_success";

    public static final String TRACK_ALARM = "alarm";
    public static final String TRACK_START = "start";

    public static final String TRACK_PLAY_STORE_DL="playstore_dl";
    public static final String TRACK_GOOGLE_INSTALL="google_install";
    public static final String TRACK_UNKNOWN_DL="unknown_dl";
    public static final String TRACK_FIREBASE="firebase";

    public static final String TRACK_ADJUST_DEBUG="pii_debug_adjust";
    /**
     * Unlike its neighbors, this is an int, not a string key.
     */
    public static final int TRACK_ORIGIN_MAX=100000;

    public static final String TRACK_ROUNDED="rounded";

}

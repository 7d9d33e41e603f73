/*
 * Shared string keys, names and limits for the ads layer: network names, privacy stage labels,
 * event and config keys, ad types, placement statuses, banner positions and custom data size
 * bounds. The Anzu and BidStack classes use the network names both as keys into the disabled
 * section of the config and as names when broadcasting privacy stages. The BidStack native ad
 * listener uses MEDIATION_NETWORK and ADVERTISEMENT_TYPE_NATIVE_AD to stamp its events. Because
 * these are compile time constants, their values are inlined into callers, so renaming a value
 * changes what is matched or stored at runtime.
 */
package csdk.gluads;

public class Consts {
    public static final int SDK_MIN_API = 21;
    public static final String IS_CROSS_PROMO = "isCrossPromo";
    public static final String SUPPRESSION_RULES = "suppressionRules";
    public static final String CROSSPROMO_CUSTOMDATAP_KEY_NAME = "customDataCrossPromo";

    public static final String SDK_GLU_ADS = "gluAds";

    // Mediation SDKS
    //TODO: Enum candidate
    public static final String SDK_ADMOB = "adMob";
    public static final String SDK_APPLOVIN = "appLovin";
    public static final String SDK_BIDMACHINE = "bidMachine";
    public static final String SDK_FYBER = "fyber";
    public static final String SDK_FACEBOOK_AUDIENCE_NETWORK = "facebookAudienceNetwork";
    public static final String SDK_IRONSOURCE = "ironSource";
    public static final String SDK_MINTEGRAL = "mintegral";
    public static final String SDK_MOPUB = "moPub";
    public static final String SDK_TAPJOY = "tapjoy";
    public static final String SDK_UNITY_ADS = "unityAds";
    public static final String SDK_VUNGLE = "vungle";
    /**
     * Used by EAAnzu as the key checked in the disabled config section and as the network name in
     * privacy broadcasts.
     */
    public static final String SDK_ANZU = "anzu";
    public static final String SDK_MAX = "max";
    /**
     * Used by EABidStack as the disabled config key, the privacy broadcast name and the key for
     * its init handler, and by the native ad listener as the mediation network value.
     */
    public static final String SDK_BIDSTACK = "bidStack";
    /**
     * Holds eleven names; moPub, max and bidStack are declared above but are not in this array.
     */
    public static final String[] SDK_ARRAY_AD_NETWORKS = new String[] { SDK_ADMOB,
            SDK_APPLOVIN, SDK_BIDMACHINE, SDK_FYBER,
            SDK_FACEBOOK_AUDIENCE_NETWORK, SDK_IRONSOURCE, SDK_MINTEGRAL, SDK_TAPJOY, SDK_UNITY_ADS, SDK_VUNGLE, SDK_ANZU};

    /**
     * Has the same value as SDK_PRIVACY_STAGE_DISABLED, so code comparing strings cannot tell the
     * two apart.
     */
    public static final String SDK_DISABLED = "disabled";

    public static final String SDK_PRIVACY_STAGE_UNINITIALIZED = "uninitialzed";
    public static final String SDK_PRIVACY_STAGE_DISABLED = "disabled";
    public static final String SDK_PRIVACY_STAGE_UNSUPPORTED = "unsupported";
    public static final String SDK_PRIVACY_STAGE_STARTED = "started";
    public static final String SDK_PRIVACY_STAGE_ADDED = "added";
    /**
     * Ends in a period, so appending a network name such as anzu gives privacy.stage.anzu with no
     * extra separator.
     */
    public static final String SDK_PRIVACY_STAGE_PREFIX = "privacy.stage.";

    //TODO: Look for ways to reduce the amount of keys
    public static final String KEY_NAME_ERROR_CODE = "errorCode";
    public static final String KEY_NAME_AD_UNIT_ID = "adUnit";
    public static final String KEY_NAME_ADTYPE = "adType";
    public static final String KEY_NAME_PLAYERID = "playerId";
    public static final String KEY_NAME_SESSION_ID = "sessionId";
    public static final String KEY_NAME_FREQUENCY_REFRESH = "frequencyRefreshRequired";
    public static final String KEY_NAME_GAMEDATA = "gameData";
    public static final String KEY_NAME_GEMSDATA = "gemsData";
    public static final String KEY_NAME_PUB_REVENUE = "publisher_revenue";
    public static final String KEY_NAME_PUB_REVEUNE_PRECISION = "precision";
    public static final String KEY_NAME_IMPRESSION_DATA = "impressionData";
    public static final String GLOBAL_FREQUENCY_CAPPING = "globalFrequencyCapping";

    //TODO: Enum candidate
    public static final String ADVERTISEMENT_TYPE_INTERSTITIAL = "interstitial";
    public static final String ADVERTISEMENT_TYPE_BANNER = "banner";
    public static final String ADVERTISEMENT_TYPE_OFFER_WALL = "offerWall";
    public static final String ADVERTISEMENT_TYPE_REWARDED_INTERSTITIAL = "rewardedInterstitial";
    /**
     * The BidStack native ad listener sets this as the ad type of every placement event it
     * forwards, whatever type the incoming event had.
     */
    public static final String ADVERTISEMENT_TYPE_NATIVE_AD = "nativeAd";

    /**
     * Lifecycle status strings carried by placement events; the BidStack listener passes the
     * incoming status through unchanged.
     */
    public static final String PLACEMENT_STATUS_LOAD_STARTED = "loadStarted";
    public static final String PLACEMENT_STATUS_LOAD_FINISHED = "loadFinished";
    public static final String PLACEMENT_STATUS_SHOW_ATTEMPT = "showAttempt";
    public static final String PLACEMENT_STATUS_SHOW_STARTED = "showStarted";
    public static final String PLACEMENT_STATUS_SHOW_FINISHED = "showFinished";
    public static final String PLACEMENT_STATUS_CLICKED = "clicked";
    public static final String PLACEMENT_STATUS_SHOW_BLOCKED = "showBlocked";
    public static final String PLACEMENT_STATUS_CONTENT_UPDATED = "contentUpdated";
    public static final String SINGULAR_AD_REVENUE_REPORT = "singularAdRevenueReport";

    public static final String NETWORK = "network";
    public static final String AD_NETWORK = "adNetwork";
    /**
     * Key added to a placement event's extra map to name the network that produced it, for example
     * bidStack.
     */
    public static final String MEDIATION_NETWORK = "mediationNetwork";
    public static final String MEDIATION_CUSTOM_DATA = "customData";
    public static final String MEDIATION_SDK_DATA = "sdkData";
    public static final String MEDIATION_ENV_DATA = "gemsEnv";
    public static final String CREATIVE_ID = "creativeId";
    public static final String SERVED_BY_NETWORK = "servedByAdNetwork";
    public static final String IS_LOADED_IGNORE_FREQUENCYCAPPING = "isLoadedIgnoreFrequencyCapping";

    public static final String ENABLE_GOOGLE_TEST_ADS = "enableGoogleTestAds";

    public static final String SDK_BANNER_SLOT = "bannerSlot";
    public static final String SDK_BANNER_POSITION_TOP = "top";
    public static final String SDK_BANNER_POSITION_CENTER = "center";
    public static final String SDK_BANNER_POSITION_BOTTOM = "bottom";

    public static final String EXTRA_KEYWORDS = "keywords";
    public static final String EXTRA_KEYWORDS_AGE = "keyword_age";
    // 1 KB upper limit in bytes
    public static final int SDK_CUSTOM_DATA_LIMIT = 1024;
    // 5 KB upper limit in bytes
    public static final int APP_CUSTOM_DATA_LIMIT = 5120;
    // 6 KB upper limit in bytes
    public static final int GEMS_CUSTOM_DATA_LIMIT = 6144;
    /**
     * Message text for custom data that cannot be parsed as JSON.
     */
    public static final String LOGGING_EXCEPTION_APP_CUSTOM_DATA_FORMAT = "Custom data is not a valid json";
    /**
     * Quotes 6K, matching GEMS_CUSTOM_DATA_LIMIT of 6144 bytes, which equals the SDK limit 1024
     * plus the app limit 5120.
     */
    public static final String LOGGING_EXCEPTION_GEMS_CUSTOM_DATA_LIMIT = "Overall custom data exceeds 6K size limit";
    /**
     * Quotes 1K, matching SDK_CUSTOM_DATA_LIMIT of 1024 bytes.
     */
    public static final String LOGGING_EXCEPTION_SDK_CUSTOM_DATA_LIMIT = "SDK custom data exceeds 1K size limit";
    public static final String MAX_TEST_MODE_NETWORK = "test_mode_network";

    public static final String STRING_PERIOD = ".";

    public static final String DEBUG_PLACEMENT = "max_debugger";

    public static final int IRONSOURCE_DYNAMIC_USER_ID_MAX_LENGTH = 128;

    public static final String FREQUENCY_GLOBAL="*";
}

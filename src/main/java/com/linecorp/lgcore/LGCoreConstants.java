/*
 * Gathers settings shared by the core and its callers: version numbers, board and log options,
 * billing field names and path pieces, HTTP header names, activity result codes, and locale and
 * push settings. Nested classes group cache keys, error messages and error codes. The static final
 * primitives and strings are compile-time constants, which Java copies into each class that uses
 * them, so changing one needs those classes rebuilt. The public static fields without final are
 * read at run time and can be reassigned by any code; their initializers run once, when the class
 * is initialized. Error replies pair an ErrorCode with an ErrorMsg, as LGAPIFactoryImpl does with
 * LGCORE_ERROR_INIT and LGCORE_ERROR_MSG_INIT_1.
 */
package com.linecorp.lgcore;

import jp.naver.common.android.notice.util.LanguageUtil;

/**
 * Nothing here is instance state: every member is static and reached through the class name, e.g.
 * LGCoreConstants.ErrorCode.LGCORE_ERROR_INIT.
 */
public class LGCoreConstants {
    
    // LG Core build version
    public static final int BUILD_VERSION       = 150;
    
    // Board
    public static final boolean BOARD_PC_VIEW = false;
    public static final boolean BOARD_INCLUDE_BODY = false;
    /**
     * BOARD_LIST_SIZE and BOARD_CACHE_INTERVAL are long while BOARD_NEW_MARK_TERM is int, so
     * putting either long one into an int needs an explicit cast.
     */
    public static final long BOARD_LIST_SIZE = 20;
    public static final long BOARD_CACHE_INTERVAL = 30;
    public static final int BOARD_NEW_MARK_TERM = 3;
    
    // Litmus define
    public static final long LITMUS_FUNCTION_LOG_OPTION = 127;
    public static final long LITMUS_LOG_OPTION = 244L;
    
    
    // For Nelo exceptions (crashes included)
    public static final String NELO_SERVER_URL_BETA    = "log-collector.example";                                   
    public static final int NELO_SERVER_PORT_BETA   = 10006;
    public static final String NELO_CUSTOM_FIELD_KEY       = "StabilityCode";
    
    //HTTP_REQUEST_KEY
    public static final String BILLING_GW_URL_KEY = "billingGWUrl";
    /**
     * Each billing path piece begins with a slash and ends without one. Appending a piece to a
     * base without a trailing slash therefore gives a single separator, e.g. base + "/purchase".
     */
    public static final String BILLING_GW_CONFIRM_HEAD = "/purchase";
    public static final String BILLING_GW_CONFIRM_TAIL = "/confirm";
    public static final String BILLING_GW_SET_FAIL_LOG_TAIL = "/register/log";
    public static final String BILLING_CPID_TAIL = "_GG";
    public static final String BILLING_GW_SERVICEURL = "http://127.0.0.1/shopMock/ok";
    public static final String BILLING_GW_SERVICEURL_PASS = "Y";

    /**
     * The *_KEY names are request field names, and several *_VALUE names fix their values:
     * BILLING_CURRENCY_KEY goes with "JPY", an ISO 4217 currency code, and BILLING_STORE_CODE_KEY
     * with "GOOGLE". These are case-sensitive strings, so each spelling has to match what the
     * receiving side reads.
     */
    public static final String BILLING_CPID_KEY = "cpId";
    public static final String BILLING_CURRENCY_KEY = "currency";
    public static final String BILLING_CURRENCY_VALUE = "JPY";
    public static final String BILLING_PRICE_KEY = "price";
    public static final String BILLING_PRODUCT_ID_KEY = "productId";
    public static final String BILLING_RESERVATION_ORDER_ID_KEY = "reservationOrderId";
    public static final String BILLING_SHOP_ORDER_ID_KEY = "shopOrderId";
    public static final String BILLING_RESERVATION_STATUS_KEY = "reservationStatus";
    public static final String BILLING_STORE_CODE_KEY = "appStoreCode";
    public static final String BILLING_STORE_CODE_VALUE = "GOOGLE";
    public static final String BILLING_SHOP_NAME = "SHOP_GOOGLE";
    /**
     * Names an HTTP request header. The X- prefix marks it as non-standard, and HTTP matches
     * header names without regard to case.
     */
    public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";
    
    public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
    /**
     * Pairs with HTTP_CONTENT_TYPE_KEY and declares a form-encoded body, where fields are written
     * as name=value joined by "&", for example price=100&currency=JPY built from the keys above.
     */
    public static final String HTTP_CONTENT_TYPE_BILLING_VALUE = "application/x-www-form-urlencoded";
    
    // Activity result codes
    public final static int WELCOME_VIEW_RET = 65536;
    /**
     * The three result codes are consecutive, 65536 through 65538, so each is distinct; a new code
     * needs a value none of them uses, such as 65539.
     */
    public final static int TERMS_RETURN_RET = 65537;
    public final static int LEAD_LINE_LOGIN_VIEW_RET = 65538;

    // Version define( Major, Minor, Patch, Build )
    public static final int MAJOR_VERSION       = 0;
    public static final int MINOR_VERSION       = 5;
    public static final int PATCH_VERSION       = 2;

    public static final String getVersion(){
    	   return MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION + "." + BUILD_VERSION;
    }
    
    // Lead linesdk config
    public static String countryCode               = LanguageUtil.getCountryCode();
    /**
     * Both locale codes are computed once, when the class is initialized, and keep those values
     * afterwards unless some code reassigns them.
     */
    public static String languageCode              = LanguageUtil.getLanguageCode();
    /**
     * Also computed during class initialization, so an exception from this lookup surfaces as
     * ExceptionInInitializerError at the first use that initializes the class. Reading a
     * compile-time constant alone doesn't trigger it.
     */
    public static String toChannelId               = com.linecorp.lgcore.util.LGResourceUtil.getMetaDataWithKey("jp.line.sdk.ChannelId");
    public static String eventType                 = "137299299800026303";
    public static String defaultLanguageCode       = "en";
    public static String defaultMarketCode         = "googleplay";
    /**
     * LGAPIFactoryImpl's constructor reads GCM_PROJECT_NUMBER and LGCORE_CONNECTION_TIMEOUT when
     * it creates the core, so reassigning either affects only instances created after the change.
     */
    public static String GCM_PROJECT_NUMBER        = "YOUR_GCM_PROJECT_NUMBER"; // GCM project number
    public static String PUSH_TYPE                 = "gcm";      // google cloud messaging
    public static int LGCORE_CONNECTION_TIMEOUT    = 10000;

    /**
     * Thirteen keys grouped by feature, all with different values; a new key must keep that, so no
     * two constants here hold the same string.
     */
    public static class CacheKeys {
        // login
        public static final String LOGIN_DATA = "LoginInfo";

        // present
        public static final String PRESENT_LIST = "PresentList";
        public static final String PRESENT_COUNT = "PresentCount";
        public static final String PRESENT_ACCEPT = "PresentAccept";
        public static final String PRESENT_METADATA = "PresentMetadata";
        public static final String PRESENT_SEND = "PresentSend";
        public static final String PRESENT_EXCLUSION_WINDOW = "PresentExclusionWindow";

        // friend
        public static final String GET_MY_FRIENDS = "MyFriends";
        public static final String GET_MY_GAME_FRIENDS = "MyGameFriends";

        // profile
        public static final String GET_MY_PROFILE = "MyProfile";
        public static final String LAZY_PROFILE_LOADING_DATA = "LazyProfile";

        public static final String RANKING_GETSCORES = "RankingGetScores";
        public static final String RANKING_MYSCORE = "RankingMyscore";
    }

    /**
     * Each message's trailing comment names its error category. INIT has four alternative texts,
     * and the factory sends INIT_1 with LGCORE_ERROR_INIT when no core exists.
     */
    public static class ErrorMsg {
        public static final String LGCORE_ERROR_MSG_INTERNAL = "Internal error."; //INTERNAL error.
        public static final String LGCORE_ERROR_MSG_LOGIN_CANCEL = "Login was canceled"; //LOGIN error.
        public static final String LGCORE_ERROR_MSG_INVALID_LOGIN_STATE = "Invalid login state for lead line login."; //LEAD_LINE_LOGIN error.
        public static final String LGCORE_ERROR_MSG_INIT_1 = "Initialization fail.";                                                                                                                                          //INIT error.
        public static final String LGCORE_ERROR_MSG_INIT_2 = "Check your properties files and AndroidMenifest.xml.";                                                                              //INIT error.
        public static final String LGCORE_ERROR_MSG_INIT_3 = "Litmus pattern update fail.";                                                                                                                          //INIT error.
        public static final String LGCORE_ERROR_MSG_INIT_4 = "Check your properties file.";                                                                                                                          //INIT error.
        public static final String LGCORE_ERROR_MSG_EMPTY_DATA = "Input data is empty.";                                                                                                                          //EMPTY_DATA error.
        public static final String LGCORE_ERROR_MSG_INVALID_PARAM = "Invalid Parameters.";                                                                                                                         //INVALID_PARAM error.
        public static final String LGCORE_ERROR_MSG_DUPLICATED_CMD_ID = "Duplicated input commandId.";                                                                                             //DUPLICATED_COMMAND_ID error.
        public static final String LGCORE_ERROR_MSG_INVALID_CMD_ID = "Invalid commandId.";                                                                                                                   //INVALID_COMMAND_ID error.
        public static final String LGCORE_ERROR_MSG_MAINTENANCE = "maintenance";                                                                                                             //MAINTENANCE error.
        public static final String LGCORE_ERROR_MSG_LITMUS_CHEAT = "Detected Cheat.";                                                                                                                               //LITMUS error.
        public static final String LGCORE_ERROR_MSG_LITMUS_ROOT = "Detected Root.";                                                                                                                                 //LITMUS error.
        public static final String LGCORE_ERROR_MSG_LITMUS_BLUESTACKS = "Detected BlueStacks.";
        public static final String LGCORE_ERROR_MSG_LITMUS_MODIFICATION = "Detected App modification.";                                                                             //LITMUS error.
        public static final String LGCORE_ERROR_MSG_LITMUS_DISAGREE_GETTING_LOG = "Disgree getting log.";                                                    //LITMUS error.
        /**
         * ErrorMsg has four LAN texts while ErrorCode has three LAN values, so messages and codes
         * do not map one to one and each caller picks the pair.
         */
        public static final String LGCORE_ERROR_MSG_LAN_WHITELIST = "lan white list.";                                                                                                                             //LAN error.
        public static final String LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL = "lan received fail.";                                                                                                               //LAN error.
        public static final String LGCORE_ERROR_MSG_LAN_NETWORK_ERROR = "lan network error.";                                                                                                               //LAN error.
        public static final String LGCORE_ERROR_MSG_LAN_UNSUPPORTED_APPID = "lan unsupported appId.";                                                            //LAN error.
        public static final String LGCORE_ERROR_MSG_FORCE_UPDATE        = "force update";
        public static final String LGCORE_ERROR_MSG_REFRESH_APP_INFO = "refresh app info.";                                                                                                                         //REFRESH_APP error.
        public static final String LGCORE_ERROR_MSG_PURCHASE_RESERVATION_FAIL = "Purchase reservation fail.";                           //PURCHASE_RESERVATION error.
        public static final String LGCORE_ERROR_MSG_PURCHASE_INVALID_INPUT_PARAM = "Invalid input parameter.";                           //PURCHASE_INVALID_INPUT_PARAM error.
        /**
         * The embedded \n splits the message into two lines when shown, and the second line begins
         * with a space.
         */
        public static final String LGCORE_ERROR_MSG_EXPIRED_ACCESS_TOKEN = "The access token was already expired.\n You should logout and remove the access token.";
    }

    /**
     * Codes of one category share the second-to-last hex digit, e.g. LAN at 0x00020060 to
     * 0x00020062 and login at 0x00020080 to 0x00020083, each of these led by its general code.
     */
    public static class ErrorCode {
        public static final int LGCORE_ERROR_INTERNAL = 0x00020000;                                   //INTERNAL error.
        /**
         * The values 0x00020010 to 0x00020014 are declared out of numeric order (EMPTY_DATA is
         * 0x12, INVALID_PARAM 0x11), so check all five before choosing a value for a new code.
         */
        public static final int LGCORE_ERROR_INIT = 0x00020010;                                         //INIT error.
        public static final int LGCORE_ERROR_EMPTY_DATA = 0x00020012;                                                         //EMPTY_DATA error.
        public static final int LGCORE_ERROR_INVALID_PARAM = 0x00020011;                                        //INVALID_PARAM error.
        public static final int LGCORE_ERROR_DUPLICATED_CMD_ID = 0x00020014;                             //DUPLICATED_COMMAND_ID error.
        public static final int LGCORE_ERROR_INVALID_CMD_ID = 0x00020013;                                                    //INVALID_COMMAND_ID error.
        public static final int LGCORE_ERROR_LITMUS = 0x00020070;                                                 //LITMUS error.
        /**
         * LITMUS errors use 0x70 and 0x71 in the low byte. The login form of the same log case,
         * LGCORE_ERROR_LOGIN_LITMUS_DISAGREE_GETTING_LOG, sits in the login group at 0x00020082.
         */
        public static final int LGCORE_ERROR_LITMUS_DISAGREE_GETTING_LOG = 0x00020071;                                                 //LITMUS LOG error.
        public static final int LGCORE_ERROR_LAN = 0x00020060;                                                 //LAN error.
        public static final int LGCORE_ERROR_LAN_WHITELIST = 0x00020062;                                                 //LAN whitelist error.
        public static final int LGCORE_ERROR_LAN_NETWORK_ERROR = 0x00020061;                                                 //LAN network error.
        public static final int LGCORE_ERROR_PURCHASE = 0x00020050;                                     //PURCHASE error.
        /**
         * Purchase codes run from 0x00020050 to 0x00020052 under LGCORE_ERROR_PURCHASE, while the
         * prepare-purchase case has its own group at 0x00020040.
         */
        public static final int LGCORE_ERROR_PURCHASE_RESERVATION_FAIL = 0x00020051;                    //PURCHASE_RESERVATION error.
        public static final int LGCORE_ERROR_PURCHASE_INVALID_INPUT_PARAM = 0x00020052;            //PURCHASE_INVALID_INPUT_PARAM error.
        public static final int LGCORE_ERROR_PREPAREPURCHASE_LITMUS = 0x00020040;                          //PREPAREPURCHASE_LITMUS error.
        /**
         * Stands apart at 0x00020200, outside the low-byte groups above, and pairs with the
         * two-line expired token message.
         */
        public static final int LGCORE_ERROR_EXPIRED_ACCESS_TOKEN = 0x00020200;

        // login exception
        public static final int LGCORE_ERROR_LOGIN = 0x00020080;                                        //LOGIN error.
        public static final int LGCORE_ERROR_LOGIN_LITMUS = 0x00020081;                                                 //LOGIN LITMUS error.
        public static final int LGCORE_ERROR_LOGIN_LITMUS_DISAGREE_GETTING_LOG = 0x00020082;           //LOGIN LITMUS LOG error.
        public static final int LGCORE_ERROR_LEAD_LINE_LOGIN = 0x00020083;                                      //LEAD LINE LOGIN error.
    }


}

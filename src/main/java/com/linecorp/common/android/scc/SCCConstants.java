/*
 * Holds constants shared across the package: the version parts that getVersion joins, error codes,
 * HTTP header names, shared preference file names and keys, launch tracking keys and millisecond
 * durations.
 */
package com.linecorp.common.android.scc;

public class SCCConstants {
    
    // SCC API Version
    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 2;
    public static final int PATCH_VERSION = 6;
    public static final int BUILD_VERSION = 16;
    
    
    // Common Error Code Value (From 6000)
    public static final int  ERROR_NETWORK_UNREACHABLE = 6000;
    /**
     * Error codes count upward from 6000, which is ERROR_NETWORK_UNREACHABLE.
     */
    public static final int ERROR_CLIENT_INTERNAL = 6001;

    
    public static final int HTTP_OK = 200;
    /**
     * Header names for requests; the X-LGSCC ones carry the channel, terminal and device values.
     */
    public static final String HEADER_USER_AGENT            = "User-Agent";
    public static final String HEADER_FIELD_CHANNEL_ID      = "X-LGSCC-ChannelId";
    public static final String HEADER_FIELD_ID              = "X-LGSCC-TerminalId";
    public static final String HEADER_FIELD_DEVICE_NAME     = "X-LGSCC-Device";
    
    
    public static final String OS_TYPE                      = "2";
    
    /**
     * Value of two underscores for a SIM country ISO code that is unknown.
     */
    public static final String UnknownSimCountryIso  = "__";
    
    
    // Preference (shared preference)
    public static final String PREF_NAME = "SCC_PrefName";
    public static final String PREF_NAME_PLAY = "SCC_Play";
    public static final String PREF_NAME_NEW_ACCOUNT = "SCC_New_Account";
    
    public static final String PREF_KEY_LAUNCH_URI = "LaunchURI";
    public static final String PREF_KEY_INSTALL_REFERRER = "InstallReferrer";
    public static final String PREF_KEY_SAVED_ACCOUNT = "SCC_Account";
    public static final String PREF_KEY_FINISH_TIME = "SCC_FinishTime";
    public static final String PREF_KEY_PLAYTIME = "SCC_PlayTime";
        
    
    public static final String HASH_KEY = "LG";
    
    public static final String LAUNCH_TRACK_ID_KEY = "trid";
    public static final String LAUNCH_TRACK_TYPE_KEY = "trtype";
    
    public static final String getVersion()
    {
         String version = MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION + "." + BUILD_VERSION;
         return version;
    }
    
    /**
     * The product is computed in int arithmetic, 1000 * 60 * 60 = 3,600,000, which fits in int
     * range before it is widened to long.
     */
    public static final long OneHourMilles = 1000 * 60 * 60;
    public static final long OneMinuteMilles = 1000 * 60;
    public static final long OneSecMilles = 1000;
}

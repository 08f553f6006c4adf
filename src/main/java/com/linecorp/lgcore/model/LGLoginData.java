/*
 * create builds the starting login state for a phase. Each update method copies every field
 * through copy() and changes only its own, and the object returned by asImpl is what gets stored.
 * The accessors and toString only read the fields. The nested LazyProfileLoadHelper keeps a
 * second, static profile slot behind its own lock, apart from any LGLoginData instance.
 */
package com.linecorp.lgcore.model;

import com.google.common.base.Function;

import jp.line.android.sdk.model.Profile;

/**
 * The login state kept in the cache under "LoginInfo" (stored with Gson): server addresses,
 * profile, app info and the auth result. Instances are not changed in place; each update method
 * returns a changed copy, which the caller saves.
 */
public class LGLoginData {

    /**
     * The class the cache reads "LoginInfo" back as.
     */
    public static final Class<LGLoginData> klass = LGLoginData.class;

    /**
     * Set only by create and carried over by copy; no accessor returns it.
     */
    private String phase;
    private ServerAddress serverAddress;
    private Profile profile;
    /** Null until the notice server has sent app info. */
    private AppInfo appInfo;
    /**
     * isLine and accessToken have no accessors. Only updateAuth sets them, and toString reports
     * just whether accessToken is non-empty.
     */
    private boolean isLine;
    private String accessToken;
    /** The encrypted verify info from the login, compared with the game's verify token. */
    private String verifyToken;
    /** An LGLoginType code. */
    private int authType;

    /**
     * Outside code cannot call this constructor. New instances come from create, or from the
     * update methods through copy.
     */
    private LGLoginData() {
    }

    /**
     * Fresh data for the phase: addresses from the settings, an empty profile, no auth.
     */
    public static LGLoginData create(String phase) {
        LGLoginData d = new LGLoginData();
        d.phase = phase;
        d.serverAddress = new ServerAddress(phase);
        // Starts as an empty-string profile rather than null, so a freshly created instance
        // returns a non-null profile().
        d.profile = new Profile("", "", "", "");
        // With both tokens empty, a fresh instance prints hasAccessToken=false and
        // hasVerifyToken=false. After updateAuth with a non-empty token, the matching flag prints
        // true and the token text still never appears.
        d.accessToken = "";
        d.verifyToken = "";
        return d;
    }

    /**
     * Shallow copy: serverAddress, profile and appInfo are shared with the original. Because
     * ServerAddress has public fields, writing one of them through either instance changes it for
     * both.
     */
    private LGLoginData copy() {
        LGLoginData d = new LGLoginData();
        d.phase = phase;
        d.serverAddress = serverAddress;
        d.profile = profile;
        d.appInfo = appInfo;
        d.isLine = isLine;
        d.accessToken = accessToken;
        d.verifyToken = verifyToken;
        d.authType = authType;
        return d;
    }

    /**
     * The object to store; this class is its own stored form.
     */
    public LGLoginData asImpl() {
        return this;
    }

    public ServerAddress serverAddress() { return serverAddress; }

    public Profile profile() { return profile; }

    public AppInfo appInfo() { return appInfo; }

    public String verifyToken() { return verifyToken; }

    public int authType() { return authType; }

    /**
     * Sets all four auth fields on one copy, so the returned instance never pairs a new token with
     * an old auth type.
     */
    public LGLoginData updateAuth(boolean isLine, String accessToken, String encryptedInfo, int loginType) {
        LGLoginData d = copy();
        d.isLine = isLine;
        d.accessToken = accessToken;
        d.verifyToken = encryptedInfo;
        d.authType = loginType;
        return d;
    }

    public LGLoginData updateProfile(Profile profile) {
        LGLoginData d = copy();
        d.profile = profile;
        return d;
    }

    public LGLoginData updateAppInfo(AppInfo appInfo) {
        LGLoginData d = copy();
        d.appInfo = appInfo;
        return d;
    }

    public LGLoginData updateServerAddress(ServerAddress serverAddress) {
        LGLoginData d = copy();
        d.serverAddress = serverAddress;
        return d;
    }

    /**
     * Tokens are left out; only whether they are set is shown.
     */
    @Override
    public String toString() {
        return "LGLoginData{phase=" + phase
                + ", serverAddress=" + serverAddress
                + ", profile=" + profile
                + ", appInfo=" + appInfo
                + ", isLine=" + isLine
                + ", authType=" + authType
                + ", hasAccessToken=" + (accessToken != null && accessToken.length() > 0)
                + ", hasVerifyToken=" + (verifyToken != null && verifyToken.length() > 0)
                + "}";
    }

    /**
     * Holds the profile that is fetched after a LINE login (or set for a guest) apart from the
     * login data, under its own lock, so a fetch never waits for the login data lock.
     */
    public static class LazyProfileLoadHelper {

        /**
         * Static, so every caller in the process shares one lock and one profile slot, independent
         * of any LGLoginData instance.
         */
        private static final Object lock = new Object();
        private static Profile profile;

        private LazyProfileLoadHelper() {
        }

        /**
         * Replaces the stored profile; passing null clears it, so loadProfile returns null again.
         */
        public static void saveProfile(Profile p) {
            synchronized (lock) {
                profile = p;
            }
        }

        /**
         * Stores what f returns for the current profile (null when none was stored), as one step.
         */
        public static void withProfile(Function<Profile, Profile> f) {
            synchronized (lock) {
                // Reading and writing happen under the same lock, so a concurrent saveProfile
                // cannot land between f's read and the store. f runs while the lock is held, so a
                // slow f holds up saveProfile and loadProfile.
                profile = f.apply(profile);
            }
        }

        /**
         * Null until a profile has been stored.
         */
        public static Profile loadProfile() {
            synchronized (lock) {
                return profile;
            }
        }
    }
}

/*
 * Stand-in for the login SDK (jp.line.android.sdk): holds the one SDK context. initialize
 * reads the local LINE account (settings keys line.sdk.mid and line.sdk.displayName) from the
 * app's assets/LGCore.properties.
 */
package jp.line.android.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.line.android.sdk.model.Profile;

public class LineSdkContextManager {
    private static LineSdkContext sdkContext;

    /** Called once by the application. Without the settings file there is no account to sign in. */
    public static synchronized void initialize(Context context) {
        Properties settings = new Properties();
        try {
            InputStream in = context.getAssets().open("LGCore.properties");
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            System.err.println("LineSdkContextManager: no LGCore.properties, so no LINE account: " + e);
        }
        Profile account = new Profile(settings.getProperty("line.sdk.mid", ""),
                settings.getProperty("line.sdk.displayName", ""), "", "");
        sdkContext = new LineSdkContext(account);
    }

    /** @throws IllegalStateException when initialize has not been called */
    public static synchronized LineSdkContext getSdkContext() {
        if (sdkContext == null) {
            throw new IllegalStateException("LineSdkContextManager.initialize(Context) was not called");
        }
        return sdkContext;
    }
}

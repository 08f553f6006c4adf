/*
 * Stand-in for the push library (com.nhn.npush): registration with the push service. There is
 * no push server: requestRegister makes a registration id at once and delivers it, through
 * startService, to the app's NPushBaseIntentService subclass declared in the manifest. A test
 * delivers a message by starting that service with ACTION_MESSAGE and EXTRA_PAYLOAD.
 */
package com.nhn.npush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public class NPushMessaging {
    public static final String ACTION_REGISTRATION = "com.nhn.npush.action.REGISTRATION";
    public static final String ACTION_UNREGISTRATION = "com.nhn.npush.action.UNREGISTRATION";
    public static final String ACTION_MESSAGE = "com.nhn.npush.action.MESSAGE";
    public static final String ACTION_ERROR = "com.nhn.npush.action.ERROR";
    public static final String EXTRA_REGISTRATION_ID = "registrationId";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_ERROR_ID = "errorId";
    public static final String EXTRA_PUSH_TYPE = "pushType";
    /** The push type this stand-in reports when an intent carries none. */
    public static final int PUSH_TYPE = 0;

    /** One id per process, the same for every sender. */
    private static final String REGISTRATION_ID = "npush-" + UUID.randomUUID();

    /**
     * Delivers ACTION_REGISTRATION with the registration id to the app's push service; when the
     * manifest declares none, it only logs. senderId is not checked.
     */
    public static void requestRegister(Context context, String senderId) {
        String serviceClass = findPushService(context);
        if (serviceClass == null) {
            System.err.println("NPushMessaging: no NPushBaseIntentService subclass declared in the manifest");
            return;
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClassName(context, serviceClass);
        intent.putExtra(EXTRA_REGISTRATION_ID, REGISTRATION_ID);
        intent.putExtra(EXTRA_PUSH_TYPE, PUSH_TYPE);
        context.startService(intent);
    }

    private static String findPushService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo service : info.services) {
                try {
                    if (NPushBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                        return service.name;
                    }
                } catch (ClassNotFoundException e) {
                    // not a class of this app; look on
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        return null;
    }
}

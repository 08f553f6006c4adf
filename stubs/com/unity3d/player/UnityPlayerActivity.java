/*
 * Stand-in for the Unity engine's host Activity (com.unity3d.player.UnityPlayerActivity): a plain
 * Activity that makes itself UnityPlayer.currentActivity when created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's activity, no UnityPlayer view is created or set as the content.
        UnityPlayer.currentActivity = this;
    }
}

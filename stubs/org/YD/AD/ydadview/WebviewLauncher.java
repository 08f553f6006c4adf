/*
 * Stand-in for the YD ad banner service's Activity (org.YD.AD.ydadview): a plain Activity that
 * reads the extras it is started with (gameid, type and, for type2 banners, market). There is no
 * banner server, so it shows nothing.
 */
package org.YD.AD.ydadview;

import android.app.Activity;
import android.os.Bundle;

public class WebviewLauncher extends Activity {
    private String gameId;
    private String type;
    private String market;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getIntent().getStringExtra("gameid");
        type = getIntent().getStringExtra("type");
        market = getIntent().getStringExtra("market");
    }
}

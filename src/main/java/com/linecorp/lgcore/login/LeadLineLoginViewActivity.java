/*
 * Shows the prompt that asks a guest to connect a LINE account, with a layout that follows the
 * screen orientation. The connect button starts a LINE login through LGCore and closes the screen.
 * The back key flags a cancel and sets an isBackKeyPressed result; onDestroy then reports that
 * cancel to LGCore, so leaving through the button reports nothing.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.util.LGResourceUtil;

public class LeadLineLoginViewActivity extends Activity {
	public static final String TAG = "LeadLineLoginViewActivity";
    private String phase = "";

    private boolean isCanceledFromLeadLineLoginView = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "[onCreate] start");
		super.onCreate(savedInstanceState);

        Log.i(TAG, "this:" + this + ", checkContext:" + LGResourceUtil.getContext());
        Log.i(TAG, "LeadLineLoginViewActivity.this:" + this + ", checkContext:" + LGResourceUtil.getContext());

		LayoutInflater layoutInflater = LayoutInflater.from(LGResourceUtil.getContext());

        View mainView = null;
        // Reset on each creation, so a cancel reported earlier does not carry over into this
        // instance.
        isCanceledFromLeadLineLoginView = false;

        // Requires the "phase" extra that LGLogin puts on the launching intent.
        this.phase = getIntent().getExtras().getString("phase");
        Log.d(TAG, "Check phase:" + this.phase);

        // Layouts are looked up by name in the context's package. Only landscape and portrait are
        // matched, and any other orientation leaves mainView null.
        final Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainView = layoutInflater.inflate(LGResourceUtil.getContext().getResources().getIdentifier("line_game_leadlinelogin_view_land", "layout", LGResourceUtil.getContext().getPackageName()), null);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainView = layoutInflater.inflate(LGResourceUtil.getContext().getResources().getIdentifier("line_game_leadlinelogin_view_port", "layout", LGResourceUtil.getContext().getPackageName()), null);
        }

		setContentView(mainView);

        // The button is located by its view tag, not by a resource id.
        View lineConnectButtonView = LGEnsure.assertNotNull(mainView).findViewWithTag("line.game.welcome.line.connect.button");

        lineConnectButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[lineConnectButtonView.setOnClickListener] onClick");

                LGCore.getInstance().login(true, true);
                LeadLineLoginViewActivity.this.finish();
            }
        });

		Log.d(TAG, "[onCreate] end");
	}

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "start. isCanceledFromLeadLineLoginView:"+isCanceledFromLeadLineLoginView);

        // Only the back key sets this flag, so finishing through the connect button does not
        // report a cancel.
        if( isCanceledFromLeadLineLoginView ) {
        	Log.i(TAG, "User push back key. login is canceled.");
            LGCore.getInstance().canceledFromLeadLineLoginView();
        }

        Log.d(TAG,"end");
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back key pressed
        	isCanceledFromLeadLineLoginView = true;
            Log.d(TAG,"pressed(keyDown) back key. isCanceledFromWelcomeView:" + isCanceledFromLeadLineLoginView);

            Bundle bundle = new Bundle();
            bundle.putBoolean("isBackKeyPressed", true);

            Intent mIntent = new Intent();
            mIntent.putExtras(bundle);
            setResult(RESULT_OK, mIntent);
            break;
        }

        // The key still goes to super, so the default back handling runs after the result has been
        // set.
        return super.onKeyDown(keyCode, event);
    }
}

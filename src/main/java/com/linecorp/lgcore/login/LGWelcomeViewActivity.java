/*
 * Inflates its layout and finds both buttons by resource name and view tag, not by generated ids,
 * so the host app must ship that layout and those tags. Each button starts LineGameTermsActivity
 * for a result and passes isline plus the phase this view received. The flags in the returned
 * intent decide the call into LGCore.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;

/**
 * Welcome view for a first-time user (named by welcome.view.class). A guest or a LINE button opens
 * the terms; the terms result goes to LGCore.login(termAgreement, isline) and this view closes. The
 * back key cancels the login through LGCore.canceledFromWelcomeView().
 */
public class LGWelcomeViewActivity extends Activity {
    private static final String TAG = "LGWelcomeViewActivity";

    /**
     * Stays empty when the starting intent has no phase extra, and is forwarded unchanged to the
     * terms view.
     */
    private String phase = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIdentifier returns 0 when no line_game_welcome_view layout exists, and inflating id 0
        // throws, so the host package must contain this layout.
        View mainView = LayoutInflater.from(this).inflate(getResources().getIdentifier("line_game_welcome_view", "layout", getPackageName()), null);
        setContentView(mainView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.phase = extras.getString("phase", "");
        }

        // findViewWithTag returns null when no view carries the tag, so onCreate fails here unless
        // the layout tags both buttons.
        mainView.findViewWithTag("line.game.welcome.guest.button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTerms(false);
            }
        });
        mainView.findViewWithTag("line.game.welcome.line.button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTerms(true);
            }
        });
    }

    private void showTerms(boolean isLine) {
        Log.d(TAG, "showTerms. isLine:" + isLine);
        Intent intent = new Intent(this, LineGameTermsActivity.class);
        intent.putExtra("isline", isLine);
        intent.putExtra("phase", this.phase);
        // The same request code is checked in onActivityResult; results arriving with any other
        // code are ignored there.
        startActivityForResult(intent, LGCoreConstants.TERMS_RETURN_RET);
    }

    /**
     * A terms view left by the back key returns no data; the welcome view then stays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LGCoreConstants.TERMS_RETURN_RET && data != null) {
            // Missing extras default to false, so a result without termAgreement counts as not
            // agreed, and one without isline counts as a guest login.
            boolean termAgreement = data.getBooleanExtra("termAgreement", false);
            boolean isLine = data.getBooleanExtra("isline", false);
            Log.d(TAG, "terms result. termAgreement:" + termAgreement + ", isline:" + isLine);
            // finish() only schedules the close; the login call below still runs at once on this
            // thread.
            finish();
            LGCore.getInstance().login(termAgreement, isLine);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "back key. login is canceled.");
        // Back cancels the login whenever this view is in front, whether or not a button was
        // pressed first.
        finish();
        LGCore.getInstance().canceledFromWelcomeView();
    }
}

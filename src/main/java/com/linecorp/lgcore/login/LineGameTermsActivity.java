/*
 * Shows a terms page in a WebView and reports the user's choice back to the launching activity.
 * onCreate inflates the layout by resource name, finds its views by tag, and loads the terms URL
 * taken from the stored login data, with the current language code appended. The two inner clients
 * mirror page loading in the progress bar and the page title in the top bar. Either button sets
 * RESULT_OK with a "termAgreement" boolean and the incoming "isline" flag, then finishes, and the
 * clickButtonDone field lets only the first tap produce a result.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.util.LGResourceUtil;

import javax.annotation.Nullable;

/**
 * Activity showing the game terms in a web view and returning whether they were accepted.
 *
 * @exclude
 */
public class LineGameTermsActivity extends Activity {
    private static final String TAG = "LineGameTermsActivity";

    /**
     * The three view fields are assigned in onCreate by looking up view tags, and the inner web
     * clients use them from page callbacks.
     */
    @Nullable
    private WebView mWebView;
    @Nullable
    private ProgressBar mProgressHorizontal;
    @Nullable
    private TextView mTopBarView;
    /**
     * Copied from the "isline" extra and passed back unchanged in the result, so the caller gets
     * its own flag with the answer.
     */
    private boolean isLineClick = false;
    /**
     * Read from the "phase" extra and only logged here.
     */
    private String phase = "";
    /**
     * Set by whichever button is tapped first, so a second tap before the activity closes cannot
     * call setResult again.
     */
    private boolean clickButtonDone = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate] start");
        super.onCreate(savedInstanceState);

        // The layout is looked up by the name "line_game_terms" in the package of LGResourceUtil's
        // context rather than through a generated id, so it must exist under that exact name in
        // that package.
        LayoutInflater layoutInflater = LayoutInflater.from(LGResourceUtil.getContext());
        View mainView = layoutInflater.inflate(LGResourceUtil.getContext().getResources().getIdentifier("line_game_terms", "layout", LGResourceUtil.getContext().getPackageName()), null);
        setContentView(mainView);

        // The launcher must supply extras, since getExtras is used directly; getBoolean gives
        // false when "isline" is absent.
        Bundle extras = getIntent().getExtras();
        this.isLineClick = extras.getBoolean("isline");
        this.phase = extras.getString("phase");
        Log.d(TAG, "Check isLineClick:" + this.isLineClick + ", phase:" + this.phase);

        // Views are found by tag strings, so these tags must match the ones set in the
        // line_game_terms layout.
        this.mWebView = (WebView) mainView.findViewWithTag("auth.line.game.terms.webview");
        // Both clients are set before loadUrl, so the first page load already drives the progress
        // bar and title.
        this.mWebView.setWebViewClient(new CustomWebClient());
        this.mWebView.setWebChromeClient(new CustomWebChromeClient());

        this.mProgressHorizontal = (ProgressBar) mainView.findViewWithTag("auth.line.game.terms.progressbar");

        this.mTopBarView = (TextView) mainView.findViewWithTag("auth.line.game.terms.topbar");




        LGLoginData loginData = LGCore.loadLoginData();
        String term_addr = loginData.serverAddress().LGTermsUrl;

        Log.d(TAG, "term_addr:" + term_addr + "?lang=" + LGCoreConstants.languageCode);
        // The query is appended as is; for example a terms address "<terms>" with language code
        // "ja" loads "<terms>?lang=ja".
        this.mWebView.loadUrl(term_addr + "?lang=" + LGCoreConstants.languageCode);

        // Reset on every create so a recreated activity accepts one new tap.
        this.clickButtonDone = false;
        Button agreeButtonView = (Button) mainView.findViewWithTag("auth.line.game.terms.button.allow");
        agreeButtonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Term Agree");

                // The guard makes repeated taps only log until finish takes effect.
                if (clickButtonDone == false)
                {
                    clickButtonDone = true;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("termAgreement", true);
                    bundle.putBoolean("isline", isLineClick);

                    Intent mIntent = new Intent();
                    mIntent.putExtras(bundle);
                    // Both buttons return RESULT_OK; the caller tells agree from disagree only by
                    // the "termAgreement" extra.
                    setResult(RESULT_OK, mIntent);

                    finish();
                }
                else
                {
                    Log.d(TAG, "already clicked.");
                }
            }
        });

        Button disagreeButtonView = (Button) mainView.findViewWithTag("auth.line.game.terms.button.cancel");
        disagreeButtonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Term Disagree");

                if (clickButtonDone == false)
                {
                    clickButtonDone = true;

                    Bundle bundle = new Bundle();
                    // Same result shape as the agree button, with termAgreement false.
                    bundle.putBoolean("termAgreement", false);
                    bundle.putBoolean("isline", isLineClick);

                    Intent mIntent = new Intent();
                    mIntent.putExtras(bundle);
                    setResult(RESULT_OK, mIntent);

                    finish();
                }
                else
                {
                    Log.d(TAG, "already clicked.");
                }
            }
        });

        Log.d(TAG, "[onCreate] end");
    }

    /**
     * Shows the progress bar when a page starts and hides it when the page finishes; the other
     * callbacks only log.
     */
    private class CustomWebClient extends WebViewClient {
        /*
         * (non-Javadoc)
         *
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
         * java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Log.d(TAG, "shouldOverrideUrlLoading. url:" + url);
            // Defers to the default, which lets the WebView itself load the navigated URL.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /*
         * (非 Javadoc)
         *
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished. url:" + url);
            // INVISIBLE keeps the bar's space in the layout, so the page does not shift when
            // loading ends.
            mProgressHorizontal.setVisibility(View.INVISIBLE);
        }

        /*
         * (非 Javadoc)
         *
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
         * java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted. url:" + url);
            mProgressHorizontal.setVisibility(View.VISIBLE);
        }

        /*
         * (非 Javadoc)
         *
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int,
         * java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.d(TAG, "onReceivedError. errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
        }

    }

    /**
     * Feeds load progress into the progress bar and shows each page title in the top bar.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        /*
         * (非 Javadoc)
         *
         * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
         */
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            super.onProgressChanged(view, newProgress);
            Log.i(TAG, "[onProgressChanged] newProgress:" + newProgress);
            // newProgress runs from 0 to 100 and is passed on unscaled, so the bar's maximum in
            // the layout decides how full it looks.
            mProgressHorizontal.setProgress(newProgress);
        }

        /*
         * (非 Javadoc)
         *
         * @see android.webkit.WebChromeClient#onReceivedTitle(android.webkit.WebView,
         * java.lang.String)
         */
        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);
            Log.i(TAG, "[onReceivedTitle] title:" + title);
            // The top bar shows whatever title the loaded page declares.
            mTopBarView.setText(title);
        }

    }

}

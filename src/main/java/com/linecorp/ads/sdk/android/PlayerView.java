/*
 * Full-screen landscape video player started by Offerwall.openPlayerView. It plays the url extra
 * and starts automatically once prepared. A tap pauses the video and shows a play image and a
 * Close bar; another tap resumes it. The outcome returns through setResult with extras operation
 * "playerview", result, and the two callback names passed in. Completion gives "true", while Close
 * or a playback error gives "false". The back key is swallowed, so only those three paths leave
 * the screen.
 */
package com.linecorp.ads.sdk.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

public class PlayerView extends Activity {

	/**
	 * The true default never takes effect, because onCreate replaces it with the intent extra,
	 * which defaults to false.
	 */
	public boolean SDK_DEBUG = true;
	public boolean debug = false;

	private Context mContext;

	private VideoView videoview;
	private ImageView imgPlay;
	private TextView btnCloseView;

	private ProgressDialog pd;

	private FrameLayout layout;

	/**
	 * Tracks whether the video is playing; onPrepared, onCompletion and the tap toggle read and
	 * flip it.
	 */
	private boolean isPlay = false;

	private String url;
	private String successCallback;
	private String errorCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Requested before setContentView and the video load, so playback starts in landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(
				metrics);

		Intent intent = getIntent();

		url = intent.getStringExtra("url");
		successCallback = intent.getStringExtra("successCallback");
		errorCallback = intent.getStringExtra("errorCallback");
		debug = intent.getBooleanExtra("debug", false);
		SDK_DEBUG = intent.getBooleanExtra("SDK_DEBUG", false);

		layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		videoview = new VideoView(this);
		FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		par.gravity = Gravity.CENTER;

		videoview.setLayoutParams(par);

		layout.addView(videoview);

		imgPlay = new ImageView(this);
		imgPlay.setScaleType(ImageView.ScaleType.CENTER);

		BitmapWorkerTask task = new BitmapWorkerTask(imgPlay);
		// Loads the play button image in the background into imgPlay, which is only added to the
		// layout once the video pauses or completes.
		task.execute("https://rewards.example/img/btn_play_android.png");

		FrameLayout.LayoutParams btnCloseLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) (32 * metrics.density));
		btnCloseLayoutParams.gravity = Gravity.BOTTOM;

		btnCloseView = new TextView(this);
		btnCloseView.setBackgroundColor(0xEEFFFFFF);
		btnCloseView.setTextColor(0xEE222222);
		btnCloseView.setTextSize(16);
		btnCloseView.setText("Close");
		btnCloseView.setGravity(Gravity.CENTER);
		btnCloseView.setLayoutParams(btnCloseLayoutParams);

		setContentView(layout);

		try
		{
			// isPlay is still false here, so the video is always loaded and the spinner is shown
			// until onPrepared.
			if (!isPlay) {
				videoview.setVideoURI(Uri.parse(url));

				pd = new ProgressDialog(mContext);
				pd.setMessage("Loading...");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				pd.show();
			}
		} catch (Exception e) {
			Util.debug(debug, "Video Exception");
		}

		btnCloseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.debug(SDK_DEBUG, "onClick");

				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("operation", "playerview");
				// Closing early reports "false", so Offerwall routes it to errorCallback.
				extras.putString("result", "false");
				extras.putString("successCallback", successCallback);
				extras.putString("errorCallback", errorCallback);
				intent.putExtras(extras);

				// Offerwall ignores the result code and reads only the request code and these
				// extras.
				setResult(1, intent);
				finish();
			}
		});

		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Util.debug(SDK_DEBUG, "onPrepared");

				if (!isPlay) {
					videoview.start();
					isPlay = true;
				}

				// The spinner is dismissed even if playback had already started.
				pd.dismiss();
			}
		});

		// A video that fails to load or play is reported as not watched, as the close button does.
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Util.debug(SDK_DEBUG, "onError what=" + what + " extra=" + extra);

				btnCloseView.callOnClick();
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion and report success.
				return true;
			}
		});

		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Util.debug(SDK_DEBUG, "onCompletion");

				videoview.pause();
				isPlay = false;

				layout.addView(imgPlay);
				layout.addView(btnCloseView);

				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("operation", "playerview");
				// Reaching the end of the video reports "true", which Offerwall sends to
				// successCallback.
				extras.putString("result", "true");
				extras.putString("successCallback", successCallback);
				extras.putString("errorCallback", errorCallback);
				intent.putExtras(extras);

				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (pd != null) {
			// pd is null only if setup threw before it was created. Dismissing it here keeps its
			// window from outliving the activity.
			pd.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Util.debug(SDK_DEBUG, "onTouchEvent");

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Util.debug(SDK_DEBUG, "onTouchEvent DOWN");

			break;

		case MotionEvent.ACTION_UP:
			Util.debug(SDK_DEBUG, "onTouchEvent UP");

			// A tap after the finger lifts toggles playback. Resuming fades out and removes the
			// overlay, and pausing adds it back with a fade-in to 0.8 alpha.
			if (!isPlay) {
				Util.debug(SDK_DEBUG, "onTouchEvent UP start");

				videoview.start();
				isPlay = true;

				AlphaAnimation alphaPlay = new AlphaAnimation(0.8f, 0.0f);
				alphaPlay.setDuration(100);
				alphaPlay.setFillAfter(true);
				alphaPlay.setFillEnabled(true);

				imgPlay.startAnimation(alphaPlay);
				layout.removeView(imgPlay);

				AlphaAnimation alphaClose = new AlphaAnimation(0.8f, 0.0f);
				alphaClose.setDuration(100);
				alphaClose.setFillAfter(true);
				alphaClose.setFillEnabled(true);

				btnCloseView.startAnimation(alphaClose);
				layout.removeView(btnCloseView);
			} else {
				Util.debug(SDK_DEBUG, "onTouchEvent UP pause");

				videoview.pause();
				isPlay = false;

				AlphaAnimation alphaPlay = new AlphaAnimation(0.0f, 0.8f);
				alphaPlay.setDuration(100);
				alphaPlay.setFillAfter(true);
				alphaPlay.setFillEnabled(true);

				imgPlay.startAnimation(alphaPlay);
				layout.addView(imgPlay);

				AlphaAnimation alphaClose = new AlphaAnimation(0.0f, 0.8f);
				alphaClose.setDuration(100);
				alphaClose.setFillAfter(true);
				alphaClose.setFillEnabled(true);

				btnCloseView.startAnimation(alphaClose);
				layout.addView(btnCloseView);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			Util.debug(SDK_DEBUG, "onTouchEvent MOVE");

			break;

		case MotionEvent.ACTION_CANCEL:
			Util.debug(SDK_DEBUG, "onTouchEvent CANCEL");

			break;
		}

		// Consumes every touch event, including down, move and cancel, which are only logged.
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:

				// Consuming the back key down event keeps the user from leaving without a result.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}

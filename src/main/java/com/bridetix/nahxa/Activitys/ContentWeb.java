/*
 * Shows the page whose URL arrives in the intent's "url" extra, in a WebView with JavaScript and
 * zoom and a toolbar for back, forward, refresh and close. The WebViewClient drives the loading
 * animation and the error panel. onReceivedError records the failing URL in err_url, and
 * onPageFinished reads and clears it to swap the page for the error panel. Touching the page
 * collapses the toolbar into the show button, and tapping show expands it again.
 */
package com.bridetix.nahxa.Activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetix.nahxa.R;

public class ContentWeb extends Activity {
	private WebView webView = null;

	/**
	 * Non-null only between a load error and the next onPageFinished, which hides the page and
	 * resets this field.
	 */
	private String err_url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);

		webView = (WebView) findViewById(R.id.webview);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Returning true consumes long presses, so the WebView's own long-press handling does not
		// run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Collapses the toolbar on any touch, then passes the event on so scrolling and
				// taps still reach the page.
				hideWidget();
				return webView.onTouchEvent(event);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				err_url = failingUrl;
				// Stops the failed load; the error panel itself is shown later, in onPageFinished.
				view.stopLoading();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.setClickable(true);
				// A page that failed earlier was hidden, so each new load makes the WebView
				// visible again and hides the error panel.
				view.setVisibility(View.VISIBLE);
				ImageView img = (ImageView) findViewById(R.id.img_loading);
				AnimationDrawable Frame = (AnimationDrawable) img.getDrawable();
				Frame.start();
				img.setVisibility(View.VISIBLE);
				findViewById(R.id.error).setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ImageView img = (ImageView) findViewById(R.id.img_loading);
				AnimationDrawable Frame = (AnimationDrawable) img.getDrawable();
				Frame.stop();
				img.setVisibility(View.GONE);

				if (view.getTitle() != null) {
					TextView title = (TextView) findViewById(R.id.title_bar_title);
					title.setText(view.getTitle());
				}

				// Example: a failed load sets err_url, then this check hides the WebView, shows
				// the error panel and clears err_url so the next load starts clean.
				if (err_url != null) {
					view.setVisibility(View.GONE);
					findViewById(R.id.error).setVisibility(View.VISIBLE);

					err_url = null;
				}

				// The back and forward buttons are updated from the history after every finished
				// load.
				if (!webView.canGoBack()) {
					findViewById(R.id.backward).setEnabled(false);
				} else {
					findViewById(R.id.backward).setEnabled(true);
				}

				if (!webView.canGoForward()) {
					findViewById(R.id.forward).setEnabled(false);
				} else {
					findViewById(R.id.forward).setEnabled(true);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urls) {
				// Loading every link in this same WebView and returning true keeps navigation
				// inside the activity.
				view.loadUrl(urls);
				return true;
			}
		});

		webView.loadUrl(getIntent().getStringExtra("url"));

		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		findViewById(R.id.btn_reload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refresh();
					}
				});

		findViewById(R.id.title_bar_left).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.show).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWidget();
			}
		});

		webView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideWidget();
			}
		});

		findViewById(R.id.backward).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						webView.goBack();
					}
				});

		findViewById(R.id.forward).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						webView.goForward();
					}
				});

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The system back key first steps back through the page history and leaves the activity
		// only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public void hideWidget() {
		// Runs only while the toolbar is expanded (show hidden), so repeated touches do not
		// restart the animations.
		if (findViewById(R.id.show).getVisibility() == View.GONE) {
			findViewById(R.id.show).setAnimation(
					AnimationUtils.loadAnimation(this, R.anim.popup_enter));
			findViewById(R.id.widget).setAnimation(
					AnimationUtils.loadAnimation(this, R.anim.popup_exit));
			findViewById(R.id.show).setVisibility(View.VISIBLE);
			findViewById(R.id.widget).setVisibility(View.GONE);
		}
	}

	public void showWidget() {
		// Acts only when the toolbar is collapsed, mirroring hideWidget, and refreshes the history
		// buttons because pages may have changed since.
		if (findViewById(R.id.show).getVisibility() == View.VISIBLE) {

			findViewById(R.id.show).setAnimation(
					AnimationUtils.loadAnimation(this, R.anim.popup_exit));
			findViewById(R.id.widget).setAnimation(
					AnimationUtils.loadAnimation(this, R.anim.popup_enter));
			findViewById(R.id.show).setVisibility(View.GONE);
			findViewById(R.id.widget).setVisibility(View.VISIBLE);

			if (!webView.canGoBack()) {
				findViewById(R.id.backward).setEnabled(false);
			} else {
				findViewById(R.id.backward).setEnabled(true);
			}

			if (!webView.canGoForward()) {
				findViewById(R.id.forward).setEnabled(false);
			} else {
				findViewById(R.id.forward).setEnabled(true);
			}
		}
	}

	public void refresh() {
		webView.reload();
		// Clears the error state at once, so the WebView is visible again while the reload runs.
		webView.setVisibility(View.VISIBLE);
		findViewById(R.id.error).setVisibility(View.GONE);
	}
}

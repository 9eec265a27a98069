/*
 * Shows an about screen with the app title, version name and an optional powered-by link, either
 * as a 450 dp floating dialog or as a full-screen page, chosen by the portrait_only boolean
 * resource. onCreate picks the theme before the layout is inflated. init then fills the texts,
 * sets which controls are visible, wires clicks that open the powered-by URL or finish the
 * activity, and schedules a delayed accessibility focus on the title. dipToPixels converts the
 * dialog size from dp to pixels.
 */
package com.telraria.magicbox.home.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Display details of App like version and developed by.
 */
public class AboutActivity extends BaseActivity {

	private TextView titleTextview, versionTextview, poweredByTextview;
	private ImageView backImageView, closeButton;
	private LinearLayout mPoweredByLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature must be applied before super.onCreate and
		// setContentView, because a window feature cannot be requested once content has been set.
		if ((MagicBoxApp.appContext.getResources()
				.getBoolean(R.bool.portrait_only)) == false) {
			setTheme(R.style.DialogActivityTheme);
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		init();
	}

	public void init() {
		titleTextview = (TextView) findViewById(R.id.textviewTitle);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		closeButton = (ImageView) findViewById(R.id.closeButton);
		versionTextview = (TextView) findViewById(R.id.textView_version);
		poweredByTextview = (TextView) findViewById(R.id.textView_poweredBy);
		mPoweredByLayout = (LinearLayout) findViewById(R.id.ll_powered_by);
		titleTextview.setText(getResources().getString(R.string.about) + " "
				+ getResources().getString(R.string.app_name));
		versionTextview.setText(getResources().getString(R.string.text_version)
				+ " " + AppUtil.getAppVersionName());
		// Looks up the title again and sends a focus event so screen readers announce it; view
		// calls must happen on the UI thread, hence the runOnUiThread wrapper below.
		Runnable mTask=new Runnable() {
			@Override
			public void run() {
				TextView title=(TextView) findViewById(R.id.textviewTitle);
			    title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}
		};

		ScheduledExecutorService worker =
		  Executors.newSingleThreadScheduledExecutor();

		// The one-second delay lets the window appear first; calling shutdown right after schedule
		// still lets the pending delayed task run by default, and then ends the worker thread.
		worker.schedule(() -> runOnUiThread(mTask), 1, TimeUnit.SECONDS);
		worker.shutdown();
		// The powered-by row is hidden only for these two tenant names, compared ignoring case;
		// every other tenant sees it.
		if(!PersistenceManager.getLoginDetails("tenantName").equalsIgnoreCase("myconnect") && !PersistenceManager.getLoginDetails("tenantName").equalsIgnoreCase("puertoestradadigita")) {
			mPoweredByLayout.setVisibility(View.VISIBLE);
		}else {
			mPoweredByLayout.setVisibility(View.GONE);
		}

		poweredByTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebConstant webConstant = MagicBoxApp.getAppInstance()
						.getWebConstantInstance();
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(webConstant.URL_POWERED_BY));

				startActivity(i);
			}
		});

		// Repeats the resource check from onCreate so window size and controls match the chosen
		// theme: dialog mode gets the close button and a black title, full-screen mode gets the
		// back arrow and a white title.
		if ((MagicBoxApp.appContext.getResources()
				.getBoolean(R.bool.portrait_only)) == false) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.height = (int) dipToPixels(450);
			params.width = (int) dipToPixels(450);
			getWindow().setAttributes(params);
			closeButton.setVisibility(View.VISIBLE);
			titleTextview.setTextColor(getResources().getColor(R.color.black));
		} else {
			backImageView.setVisibility(View.VISIBLE);
			titleTextview.setTextColor(getResources().getColor(R.color.white));
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Scales by screen density, e.g. 450 dp at density 2.0 gives 900 px, which the caller
	 * truncates to an int.
	 */
	public float dipToPixels(float pDipValue) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				pDipValue, metrics);
	}

}

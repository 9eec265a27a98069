/*
 * Runs the screen where a user types a username or email and asks for a password reset. The submit
 * button turns on only while the field holds text. A tap or the Enter key passes the trimmed text
 * to ForgotPasswordPresenter.reset, and results come back through the ForgotPasswordContract.View
 * methods at the end of the class. A reply with status 200 shows a dialog whose OK button returns
 * to LoginActivity; cancel also goes there. The background image is picked by screen orientation,
 * both at creation and on each configuration change.
 */
package com.telraria.magicbox.authentication.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.contract.ForgotPasswordContract;
import com.telraria.magicbox.authentication.model.ForgotPasswordResponse;
import com.telraria.magicbox.authentication.presenter.ForgotPasswordPresenter;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener,ForgotPasswordContract.View {

	private EditText userNameEditText;
	private Button submitButton;
	private Button cancelButton;
	private ImageView imageViewBg;
	private FrameLayout rootLayout;
	private TextView textViewPoweredByName,textviewPoweredBy;

	/**
	 * Null means no loader is on screen; showProgress and hideProgress use this to keep at most
	 * one loader at a time.
	 */
	private LoaderAnimation dialog=null;
	ForgotPasswordPresenter forgotPasswordPresenter;
	private WebConstant webConstant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		// Keeps the keyboard closed when the screen opens, so it only appears once the user taps
		// the field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}

	private void init() {
		// A resource flag can lock the screen to portrait, so on such devices only the portrait
		// background branch is reached.
		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		cancelButton = (Button)findViewById(R.id.forgotPassword_button_cancel);
		userNameEditText = (EditText)findViewById(R.id.forgotPassword_editText_userEmail);
		textViewPoweredByName = (TextView)findViewById(R.id.forgotPassword_textView_appName);
		textviewPoweredBy=(TextView)findViewById(R.id.forgotPassword_textView_poweredBy);
        // Hides both powered-by labels when the stored tenant name matches this tenant, ignoring
        // case; every other tenant sees them.
        if(PersistenceManager.getLoginDetails("tenantName").equalsIgnoreCase("exampletenant")){
			textViewPoweredByName.setVisibility(View.GONE);
			textviewPoweredBy.setVisibility(View.GONE);
		}else{
			textViewPoweredByName.setVisibility(View.VISIBLE);
			textviewPoweredBy.setVisibility(View.VISIBLE);
		}
		UIUtil.hideSoftKeyboard(this);
		rootLayout = (FrameLayout) findViewById(R.id.rootlayout);
		imageViewBg = (ImageView)findViewById(R.id.activity_imageView_bg);
		submitButton = (Button) findViewById(R.id.forgotPassword_button_submit);
		// Submit starts disabled, and the text watcher below turns it on once the field has text.
		disableLoginButton();
		cancelButton.setOnClickListener(this);

		// Returning false lets the touch carry on to the views, so the keyboard closes without
		// blocking taps.
		findViewById(R.id.rootlayout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtil.hideSoftKeyboard(ForgotPasswordActivity.this);
				return false;
			}
		});

		forgotPasswordPresenter=new ForgotPasswordPresenter(this);

		textViewPoweredByName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				WebConstant webConstant= MagicBoxApp.getAppInstance().getWebConstantInstance();

				// ACTION_VIEW hands the powered-by URL to whatever app handles it, usually a
				// browser, outside this activity.
				Intent broswer = new Intent(Intent.ACTION_VIEW, Uri.parse(webConstant.URL_POWERED_BY));
				startActivity(broswer);
			}
		});

		// Shows the cursor and enables touch focus on first touch; returning false keeps the
		// normal tap handling, so the field still takes focus.
		userNameEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userNameEditText.setCursorVisible(true);
				userNameEditText.setFocusableInTouchMode(true);
				return false;
			}
		});

		userNameEditText.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-down is always consumed (returns true), so no newline goes in; it
				// submits only if the raw text is non-empty. For example, "  " submits and is
				// trimmed to "" in onClickSubmit.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (userNameEditText.getText().length() > 0) {
						onClickSubmit();
					}
					return true;
				}

				return false;
			}
		});

		userNameEditText.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Runs on every edit, so deleting the last character disables submit and typing
				// one enables it again.
				if(s.length() == 0 || userNameEditText.getText().length() <= 0) {
					disableLoginButton();
				}
				else {
					enableLoginButton();
				}
			}
		});
		// rootLayout is the same view as R.id.rootlayout above, and a view holds one touch
		// listener, so this one replaces the earlier one with the same behaviour.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtil.hideSoftKeyboard(ForgotPasswordActivity.this);
				return false;
			}
		});
		setInitialScreenDesign();
	}



	/**
	 * This method is used to enable the submit button when user enters the data in the text field.
	 */

	public void enableLoginButton(){

		submitButton.requestFocus();
		submitButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		submitButton.setContentDescription(getString(R.string.ACCESSIBILITY_FORGOT_SUBMIT_BUTTON_DISABLED_HINT));
		// Full opacity against the 0.5 set in disableLoginButton shows the button's state. The
		// click listener is only attached here, so the button has none until text first appears.
		submitButton.setAlpha(1.0F);
		submitButton.setClickable(true);
		submitButton.setOnClickListener(this);

	}

	/**
	 * This method is used to disable the submit button when the text field is empty.
	 */
	public void disableLoginButton(){

		// A blank description and IMPORTANT_FOR_ACCESSIBILITY_NO keep screen readers from
		// announcing a button that cannot be used.
		submitButton.setContentDescription(" ");
		submitButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		submitButton.setAlpha(0.5F);
		submitButton.setClickable(false);
	}

	public void setInitialScreenDesign() {
		// Orientations other than landscape or portrait, such as undefined, leave the background
		// unchanged.
		if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			Bitmap imageBitmap = ImageCache.getImage(R.drawable.bg_login_landscape,
					MagicBoxApp.appContext.getResources());
			imageViewBg.setImageBitmap(imageBitmap);

		} else if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			Bitmap imageBitmap = ImageCache.getImage(R.drawable.bg_login_portrait,
					MagicBoxApp.appContext.getResources());
			imageViewBg.setImageBitmap(imageBitmap);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Called when the activity receives the change instead of being recreated; it swaps the
		// background for the new orientation, just as setInitialScreenDesign does at start.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {

			Bitmap imageBitmap = ImageCache.getImage(R.drawable.bg_login_landscape,
					MagicBoxApp.appContext.getResources());
			imageViewBg.setImageBitmap(imageBitmap);

		} else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {

			Bitmap imageBitmap = ImageCache.getImage(R.drawable.bg_login_portrait,
					MagicBoxApp.appContext.getResources());
			imageViewBg.setImageBitmap(imageBitmap);
		}

	}


	@Override
	public void onClick(View v) {
		// Both buttons share this listener; ids other than these two are ignored.
		switch (v.getId()){
			case R.id.forgotPassword_button_cancel:
				onClickCancel();
				break;
			case R.id.forgotPassword_button_submit:
				onClickSubmit();
				break;
		}
	}

	/**
	 * This method is called when user click on submit button
	 *
	 */
	private void onClickSubmit() {

		UIUtil.hideSoftKeyboard(this);
		String userName=userNameEditText.getText().toString().trim();
		forgotPasswordPresenter.reset(userName);
	}

	/**
	 * This method is called when user click on cancel button
	 * It will navigate till login activity
	 *
	 */
	private void onClickCancel() {
		UIUtil.hideSoftKeyboard(this);
		// Starts LoginActivity, then finishes this one so Back does not return to the reset
		// screen.
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		super.finish();
	}




	public void showProgress() {

		// A new, non-cancelable loader is created only when none exists, so repeated calls do not
		// stack dialogs.
		if(AppUtil.isObjectEmpty(dialog)){
			dialog = new LoaderAnimation(this, "");
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	public void hideProgress() {

		// Dismisses only if still showing, then clears the field so the next showProgress builds a
		// fresh loader.
		if(!AppUtil.isObjectEmpty(dialog)){
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}

	}

	@Override
	public void showError(String errorMsg) {
		// The loader is closed first so the snackbar is not hidden behind it; an empty message
		// falls back to the generic technical-error text.
		hideProgress();
		if (AppUtil.isStringEmpty(errorMsg)) {
			errorMsg = getString(R.string.error_tech);
		}
		UIUtil.showSnackbar(rootLayout, errorMsg, false);
	}



	@Override
	public void showDialogMessage(int dialogType, int errorCode) {
		// Type 1 is the network check, types 2 and 3 both map errorCode through
		// AppUtil.getErrorMessage, and type 4 is the browser-login message. Any other type shows
		// nothing.
		if (1 == dialogType) {
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);

		} else if (2 == dialogType) {
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getErrorMessage(errorCode), null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
		}else if (3 == dialogType) {
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getErrorMessage(errorCode), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
		}
		else if (4 == dialogType) {
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.login_from_browser_message), null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
		}
	}

	@Override
	public void onForgotPasswordSuccess(MasterResponse response) {
		// A null response is ignored; otherwise it must be a ForgotPasswordResponse, or the cast
		// below throws.
		if(response!=null){

			ForgotPasswordResponse forgotPasswordResponse= (ForgotPasswordResponse) response;
			int statusCode=forgotPasswordResponse.userAccSrvRes.code;

			// Only 200 navigates: its OK button opens LoginActivity and finishes this screen. 2020
			// reports an invalid user and 705 a failed request. Any other code shows the
			// check-email text with no listener, so the user stays here.
			if(200==statusCode) {
				UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.message_check_email), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent loginIntent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
								startActivity(loginIntent);
								finish();
							}
						}, AppUtil.getStringResourceByName(R.string.text_ok), null, AppUtil.getStringResourceByName(R.string.text_cancel), null, null, false);
			}else if(2020==statusCode){
				UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.message_invalid_user), null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok), false);
			}else if(705==statusCode) {
				UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.message_request_fail), null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok), false);
			}else{
				UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.message_check_email), null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok), false);

			}
		}
	}
}

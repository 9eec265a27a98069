/*
 * Collects a company name and asks the server for that company's tenant configuration before
 * login. The Next button is enabled only while the field holds text. Submitting shows one loader
 * dialog and calls WebManager with this activity as WebServiceListener. A code 200 answer stores
 * the configuration, flags login by company name and opens LoginActivity; a service error other
 * than code 10 shows an alert and empties the field. The activity also acts as the forgot-password
 * view, turning that presenter's status codes and dialog types into alerts, and keeps its
 * background image matched to the screen orientation.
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
import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.authentication.presenter.ForgotPasswordPresenter;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;

/**
 * CompanyNameActivity class implements view to get company name to retrieve tenant configuration to login.
 */
public class CompanyNameActivity extends BaseActivity implements View.OnClickListener, ForgotPasswordContract.View, WebServiceListener, ResponseCodes {

    private Button nextButton; // nextButton to initiate get tenant configuration for the entered company name
    private TextView textviewPoweredByName; // textviewPoweredByName to show web url for more details about application
    private EditText companyNameEditText; // companyNameEditText to allow user to enter company name
    private ImageView imageViewBg; // imageViewBg to show background image for the screen
    private FrameLayout rootLayout; //rootLayout used as main layout
    ForgotPasswordPresenter forgotPasswordPresenter; // forgotPasswordPresenter used to implement forgot password functionality.
    /**
     * Null means no loader is shown. showProgress and hideProgress use this to keep at most one
     * dialog alive.
     */
    private LoaderAnimation dialog = null;
    private WebConstant webConstant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_name);
        // Keeps the keyboard closed when the screen opens; it only appears after the user taps the
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
    }

    /**
     * method for initializing UI elements
     */
    private void init() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        textviewPoweredByName = (TextView) findViewById(R.id.forgotPassword_textView_appName);
        companyNameEditText = (EditText) findViewById(R.id.editText_companyName);
        UIUtil.hideSoftKeyboard(CompanyNameActivity.this);
        rootLayout = (FrameLayout) findViewById(R.id.rootlayout);
        imageViewBg = (ImageView) findViewById(R.id.activity_imageView_bg);
        nextButton = (Button) findViewById(R.id.companyname_button_next);
        // Starts disabled because the field is empty. No click listener exists until
        // enableLoginButton attaches one.
        disableLoginButton();
        forgotPasswordPresenter = new ForgotPasswordPresenter(this);


        // Touching the field turns the cursor and touch focus back on. Returning false lets the
        // EditText still handle the touch normally.
        companyNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                companyNameEditText.setCursorVisible(true);
                companyNameEditText.setFocusableInTouchMode(true);
                return false;
            }
        });

        textviewPoweredByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The powered-by address is read from the app's WebConstant at tap time and opened
                // in an external browser.
                WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webConstant.URL_POWERED_BY));
                startActivity(browserIntent);
            }
        });


        // Listener for keyboard next button
        companyNameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter submits only when the field has text, but it is consumed either way. With
                // an empty field, Enter does nothing else.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (companyNameEditText.getText().length() > 0) {
                        onClickSubmit();
                    }
                    return true;
                }
                return false;
            }
        });

        //Text change listener to take company name from keyboard input
        companyNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                // The button follows the current text. For example, deleting the last character
                // gives length 0 and disables Next; typing one character enables it again.
                if (arg0.length() != 0) {
                    if (companyNameEditText.getText().length() > 0) {
                        enableLoginButton();
                    } else {
                        disableLoginButton();
                    }

                } else {
                    disableLoginButton();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // Tapping anywhere on the root layout hides the keyboard. Returning false lets the touch
        // carry on to other handlers.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtil.hideSoftKeyboard(CompanyNameActivity.this);
                return false;
            }
        });
        setInitialScreenDesign();
    }
    public void enableLoginButton() {
        // Focus moves to Next as soon as text appears, and the button becomes visible to
        // accessibility services with a spoken description.
        nextButton.requestFocus();
        nextButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        nextButton.setContentDescription(getString(R.string.ACCESSIBILITY_COMPANY_NAME_NEXT_BUTTON_DISABLED_HINT));
        nextButton.setAlpha(1.0F);
        nextButton.setClickable(true);
        nextButton.setOnClickListener(this);

    }

    public void disableLoginButton() {
        // A blank description plus IMPORTANT_FOR_ACCESSIBILITY_NO hides the disabled button from
        // screen readers. Clickable false blocks taps even after a listener has been attached.
        nextButton.setContentDescription(" ");
        nextButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        nextButton.setAlpha(0.5F);
        nextButton.setClickable(false);

    }

    public void setInitialScreenDesign() {
        // Landscape and portrait each get their own background. Any other orientation value leaves
        // the current image unchanged.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            Bitmap bgImg = ImageCache.getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bgImg);
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            Bitmap bgImg = ImageCache.getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bgImg);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Bitmap bgImg = ImageCache.getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bgImg);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            Bitmap bgImg = ImageCache.getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bgImg);
        }
    }
    @Override
    public void onClick(View view) {
        // Dispatches by view id; clicks from any other view are ignored.
        int viewID = view.getId();
        switch (viewID) {
            case R.id.companyname_button_next:
                onClickSubmit();
                break;
            case R.id.forgotPassword_button_cancel:
                onClickCancel();
                break;
            default:
                break;
        }
    }
    /**
     * Requests the tenant configuration for the entered company name
     */
    private void onClickSubmit() {
        // The keyboard is hidden and the loader shown before the request. The request is sent only
        // when the app's WebConstant instance exists, and the text goes exactly as typed, spaces
        // included.
        UIUtil.hideSoftKeyboard(CompanyNameActivity.this);
        showProgress();
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_TENANT_COMPANY_NAME_CONFIGURATION, CompanyNameActivity.this)
                    .getData(companyNameEditText.getText().toString());
        }
    }

    /**
     * Returns to the login screen
     */
    private void onClickCancel() {
        UIUtil.hideSoftKeyboard(CompanyNameActivity.this);
        // LoginActivity is started and this screen finished, so Back from the login screen does
        // not return here.
        Intent loginscreenIntent = new Intent(CompanyNameActivity.this, LoginActivity.class);
        startActivity(loginscreenIntent);
        finish();
    }


    /**
     * Shows the progress dialog
     */
    @Override
    public void showProgress() {
        // A new dialog is made only when none exists, so repeated calls never stack loaders. It
        // cannot be cancelled, so it stays until hideProgress runs.
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(this, "");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Dismiss progress dialog after success or failure call
     */
    @Override
    public void hideProgress() {
        // Dismisses only a showing dialog, then always clears the field so the next showProgress
        // makes a fresh one.
        if (!AppUtil.isObjectEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void showError(String error) {
        hideProgress();
        // An empty or null message falls back to the generic technical error text before the
        // snackbar is shown.
        if (AppUtil.isStringEmpty(error)) {
            error = getString(R.string.error_tech);
        }
        UIUtil.showSnackbar(rootLayout, error, false);
    }

    @Override
    public void showDialogMessage(int type, int errorCode) {
        // Type 1 is a network alert, types 2 and 3 both show the message looked up for errorCode,
        // and type 4 asks the user to log in from a browser. Any other type shows nothing.
        int CHECK_NETWORK = 1;
        int API_ERROR = 2;
        int VALIDATION_ERROR = 3;
        if (CHECK_NETWORK == type) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null
                    , null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        } else if (API_ERROR == type) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorCode),
                    null, null
                    , null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        } else if (VALIDATION_ERROR == type) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorCode),
                    null, null
                    , null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        } else if (4 == type) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.login_from_browser_message), null, null
                    , null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        }
    }

    /**
     * Method called after successfully getting response of sending an email
     * to user's requested email address.
     *
     * @param response response model class.
     */
    @Override
    public void onForgotPasswordSuccess(MasterResponse response) {
        // A null response is ignored. Status 200 shows the check-email alert, whose OK opens
        // LoginActivity and finishes this screen. Status 2020 and 705 get their own messages. Any
        // other code shows the same check-email text but with only an OK button and no navigation.
        if (response != null) {
            int statusCode = ((ForgotPasswordResponse) response).userAccSrvRes.code;
            if (statusCode == 200) {
                UIUtil.showAlertDialog(this
                        , -1
                        , AppUtil.getStringResourceByName(R.string.app_name)
                        , AppUtil.getStringResourceByName(R.string.message_check_email),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent loginIntent = new Intent(CompanyNameActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                finish();
                            }
                        }
                        , AppUtil.getStringResourceByName(R.string.text_ok),
                        null, AppUtil.getStringResourceByName(R.string.text_cancel),
                        null, null, false);
            } else if (statusCode == 2020) {
                UIUtil.showAlertDialog(this
                        , -1
                        , AppUtil.getStringResourceByName(R.string.app_name)
                        , AppUtil.getStringResourceByName(R.string.message_invalid_user),
                        null
                        , null, null,
                        null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            } else if (statusCode == 705) {
                UIUtil.showAlertDialog(this
                        , -1
                        , AppUtil.getStringResourceByName(R.string.app_name)
                        , AppUtil.getStringResourceByName(R.string.message_request_fail),
                        null
                        , null, null,
                        null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            } else {
                UIUtil.showAlertDialog(this
                        , -1
                        , AppUtil.getStringResourceByName(R.string.app_name)
                        , AppUtil.getStringResourceByName(R.string.message_check_email),
                        null
                        , null, null, null
                        , null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        }
    }

    @Override
    public void onServiceBegin(int taskCode) {

    }

    /**
     * Called when the tenant configuration request succeeds
     */
    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        // The response is cast to TenantConfigurationResponse whatever the task code, since tenant
        // configuration is the only request this screen sends. A code other than 200 just hides
        // the loader and leaves the user on this screen.
        hideProgress();
        TenantConfigurationResponse tenantConfiguration = (TenantConfigurationResponse) response;
        if (tenantConfiguration.innerObjects.code == 200) {
            // Store tenant configuration here
            PersistenceManager.setLoginWithCompanyName(true);
            PersistenceManager.persistTenantConfiguration(tenantConfiguration);
            Intent loginActivity = new Intent(CompanyNameActivity.this, LoginActivity.class);
            startActivity(loginActivity);
            finish();
        }
    }

    @Override
    public void onValidationError(ValidationError[] error, int taskCode) {

    }

    /**
     * Show Error message after web service call fails
     *
     * @param errorMessage of validation
     * @param errorCode    error code of the failure (10 means a redirect answer)
     */

    @Override
    public void onServiceError(String errorMessage, int taskCode, int errorCode) {
        hideProgress();
        // For any other code the server's message is shown and the field is emptied. Emptying it
        // fires onTextChanged with length 0, which disables Next again.
        if (errorCode != 10) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    errorMessage, null,
                    null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
            companyNameEditText.setText("");
        }
    }
}

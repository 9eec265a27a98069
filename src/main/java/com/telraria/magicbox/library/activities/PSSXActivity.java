/*
 * Collects a provider user name and password for a tool and saves them through a web service.
 * onCreate picks a dialog or full-screen theme from the portrait_only flag, reads the intent
 * extras, chooses a layout by toolType and calls init, which binds the views, sets labels and
 * sizes the window. The Save button validates the fields, builds a SaveUserProviderInfoRequest
 * carrying the stored login token and passes it to WebManager with this activity as listener.
 * Begin and success callbacks are forwarded to HomeActivity.homePresenter, and success closes the
 * screen, while errors show an alert.
 */
package com.telraria.magicbox.library.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.model.SaveUserProviderInfoRequest;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PSSXActivity extends BaseActivity implements WebServiceListener {

    private EditText userNameEditText, passwordEditText;
    private ImageView productImageView, backImageView, closeButton;
    private Button saveButton;
    private WebView pssxWebView;
    private LinearLayout linearLayout;
    private Bitmap bmp;
    /**
     * Null when no loader is shown; MyTask creates a loader only while this is null, and
     * hideProgress resets it to null.
     */
    private LoaderAnimation dialog = null;
    /**
     * Copied from the intent extras; toolType decides the layout, labels, validation rules and
     * HTML template used below.
     */
    private String bookID, providerUserName, providerUserPassword, toolID, toolType, toolName;
    private TextView titleTextview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, and the window feature before
        // setContentView, for them to take effect. When portrait_only is false the screen appears
        // as an untitled dialog.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {

            setTheme(R.style.DialogActivityTheme);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        bookID = getIntent().getExtras().getString("bookID");
        providerUserName = getIntent().getExtras().getString("providerUserName");
        providerUserPassword = getIntent().getExtras().getString("providerUserPassword");
        toolID = getIntent().getExtras().getString("toolId");
        toolType = getIntent().getExtras().getString("toolType");
        toolName = getIntent().getExtras().getString("toolName");

        // toolType must be present, since a null extra makes equals throw here. "PSSX" always uses
        // activity_pssx, "PSS" uses activity_pss only when portrait_only is true, and any other
        // type falls back to activity_pssx.
        if (toolType.equals("PSSX")) {
            setContentView(R.layout.activity_pssx);
        } else if (toolType.equals("PSS")) {
            if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                setContentView(R.layout.activity_pssx);
            } else {
                setContentView(R.layout.activity_pss);

            }
        } else {
            setContentView(R.layout.activity_pssx);
        }

        // Every layout chosen above must contain a view with the id toolbar.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // init runs after setContentView, because its view lookups need the inflated layout.
        init();


        // The thumbnail path joins the library path, the bookID and the png extension; for bookID
        // "42" it becomes productThumbnailLibraryPath + "42" + pngExtension. The image is only set
        // in dialog mode.
        bmp = ImageCache.getImageBitmap(
                AppConstants.productThumbnailLibraryPath + bookID
                        + AppConstants.pngExtension);
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
        {
            productImageView.setImageBitmap(bmp);
        }

        // For PSSX the user name stays editable and the button reads Save. Every other type
        // pre-fills the name but greys it out at half opacity and disables it, so only the
        // password can change, and the button reads as an update.
        if (toolType.equals("PSSX")) {
            titleTextview.setText(getResources().getString(R.string.text_id_password_setup));
            // The header label and the title are joined with a blank line, so a screen reader
            // announces them as separate phrases.
            titleTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PSS_HEADER_TEXT_LABEL) + "\n" + "\n" + getResources().getString(R.string.text_id_password_setup));
            userNameEditText.setText(providerUserName);
            saveButton.setText(AppUtil.getStringResourceByName(R.string.text_save));
            saveButton.setContentDescription(AppUtil.getStringResourceByName(R.string.text_save) + "\n" + "\n" + getResources().getString(R.string.ACCESSIBILITY_SAVE_BTN_HINT));
        } else {
            titleTextview.setText(getResources().getString(R.string.text_password_setup));
            titleTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PSS_HEADER_TEXT_LABEL) + "\n" + "\n" + getResources().getString(R.string.text_password_setup));
            userNameEditText.setText(providerUserName);
            userNameEditText.setBackgroundResource(R.color.light_grey);
            userNameEditText.setAlpha(0.5f);
            userNameEditText.setEnabled(false);
            saveButton.setText(AppUtil.getStringResourceByName(R.string.text_update_pss));
            saveButton.setContentDescription(AppUtil.getStringResourceByName(R.string.text_update_pss) + "\n" + "\n" + getResources().getString(R.string.ACCESSIBILITY_UPDATE_BTN_HINT));
        }
        passwordEditText.setText(providerUserPassword);
        if (toolType.equals("PSSX")) {
            // replace swaps each literal "toolName" in the HTML template for the HTML-escaped tool
            // name, so a name such as "A&B" is inserted as "A&amp;B" and cannot break the markup.
            // PSSX uses the pssx template; all other types use pss.
            pssxWebView.loadData(AppConstants.pssx.replace("toolName", TextUtils.htmlEncode(toolName)), "text/html; charset=utf-8", "UTF-8");
        } else {
            pssxWebView.loadData(AppConstants.pss.replace("toolName", TextUtils.htmlEncode(toolName)), "text/html; charset=utf-8", "UTF-8");
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first and the connectivity check second; a request is built only
                // when both pass.
                if (validateTextFields()) {
                    if (AppUtil.isInternetAvailableOnDevice()) {
                        SaveUserProviderInfoRequest saveUserProviderInfoRequest = new SaveUserProviderInfoRequest();
                        // Validation looked at the raw text, and trimming is applied only to the
                        // values placed in the request.
                        saveUserProviderInfoRequest.data.providerUserName = userNameEditText.getText().toString().trim();
                        saveUserProviderInfoRequest.data.providerUserPassword = passwordEditText.getText().toString().trim();
                        saveUserProviderInfoRequest.data.toolID = toolID;
                        // The session token comes from the persisted login details under the key
                        // "token".
                        saveUserProviderInfoRequest.data.token = PersistenceManager.getLoginDetails("token");
                        // Passing this activity as the listener routes the outcome to
                        // onServiceBegin, onServiceSuccess, onServiceError or onValidationError
                        // below.
                        WebManager.getService(StaticWebConstants.WS_CODE_SAVE_USER_PROVIDER_INFO,
                                PSSXActivity.this).getData(saveUserProviderInfoRequest);

                    } else {
                        UIUtil.showAlertDialog(PSSXActivity.this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null,
                                AppUtil.getStringResourceByName(R.string.text_ok), true);
                    }
                }
            }
        });
    }


    /**
     * A user name is required for PSSX and PSS only; other types check just the password. The
     * first empty field shows one alert and returns false, so with both fields empty under PSSX
     * only the email alert appears.
     */
    public boolean validateTextFields() {
        if (toolType.equals("PSSX")) {
            if (userNameEditText.getText().toString().equals("")) {
                UIUtil.showAlertDialog(PSSXActivity.this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.error_email_empty), null, null, null, null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), true);
                return false;
            }
        } else {
            if (toolType.equals("PSS")) {
                if (userNameEditText.getText().toString().equals("")) {
                    UIUtil.showAlertDialog(PSSXActivity.this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                            AppUtil.getStringResourceByName(R.string.error_email_empty), null, null, null, null, null,
                            AppUtil.getStringResourceByName(R.string.text_ok), true);
                    return false;
                }
            }
        }
        if (passwordEditText.getText().toString().equals("")) {
            UIUtil.showAlertDialog(PSSXActivity.this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.error_password_empty), null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), true);
            return false;

        }
        return true;
    }

    /**
     * Reads the same extras again, then binds the views. The password field gets a
     * PasswordTransformationMethod so its characters are masked.
     */
    public void init() {
        bookID = getIntent().getExtras().getString("bookID");
        providerUserName = getIntent().getExtras().getString("providerUserName");
        providerUserPassword = getIntent().getExtras().getString("providerUserPassword");
        toolID = getIntent().getExtras().getString("toolId");
        toolType = getIntent().getExtras().getString("toolType");
        toolName = getIntent().getExtras().getString("toolName");
        titleTextview = (TextView) findViewById(R.id.textviewPSSXTitle);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        closeButton = (ImageView) findViewById(R.id.closeButton);
        productImageView=(ImageView)findViewById(R.id.imageView_product_thumbnail_pssx);
        linearLayout = (LinearLayout) findViewById(R.id.content_about);
        saveButton = (Button) findViewById(R.id.activity_pss_button_save);
        pssxWebView = (WebView) findViewById(R.id.pssxWebView);
        userNameEditText = (EditText) findViewById(R.id.activity_pss_editText_UserName);
        passwordEditText = (EditText) findViewById(R.id.activity_pss_editText_Password);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        // Sets a shared static flag in AppConstants that outlives this screen.
        AppConstants.accessibilityFlag = true;
        // Move accessibility focus to the title after one second
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                titleTextview.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

            }
        };
        // The one-second delay is converted to 1000 ms by TimeUnit, which gives the layout time to
        // appear before focus moves.
        titleTextview.postDelayed(runnable, TimeUnit.SECONDS.toMillis(1));

        // Returning false leaves the normal touch handling (focus and cursor placement) in place
        // after the cursor is made visible.
        userNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userNameEditText.setCursorVisible(true);
                userNameEditText.setFocusableInTouchMode(true);

                return false;
            }
        });

        //***Clickable layout over dialog for hide keyboard***
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtil.hideSoftKeyboard(PSSXActivity.this);
                return false;
            }
        });


        // In dialog mode the window is sized to 650 by 550 dp converted to pixels; both toolType
        // branches give the same size. The back arrow is hidden, the close button shown and the
        // title turned black. In full-screen mode the back arrow is shown, the title is white, and
        // the close button keeps the visibility set by its layout.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (toolType.equals("PSSX")) {
                lp.height = UIUtil.dpToPx(650, this);
                lp.width = UIUtil.dpToPx(550, this);
            } else {
                lp.height = UIUtil.dpToPx(650, this);
                lp.width = UIUtil.dpToPx(550, this);
            }
            getWindow().setAttributes(lp);
            backImageView.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.black));
        }
        else
        {
            backImageView.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.white));

        }
        UIUtil.hideSoftKeyboard(this);


        // The close and back buttons both just finish the screen without saving.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PSSXActivity.this.finish();

            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PSSXActivity.this.finish();

            }
        });

    }

    @Override
    public void onServiceBegin(int serviceID) {
        // Relies on HomeActivity.homePresenter being set, since the call goes through that static
        // field.
        HomeActivity.homePresenter.onServiceBegin(serviceID);

    }

    @Override
    public void onServiceSuccess(MasterResponse response, int serviceID) {
        HomeActivity.homePresenter.onServiceSuccess(response, serviceID);
        // The response is handed to the home presenter before finish, so the home screen handles
        // the saved result after this screen closes.
        finish();
    }

    @Override
    public void onServiceError(String message, int serviceID, int errorCode) {
        // The screen stays open, so the user can try the save again.
        UIUtil.showAlertDialog(PSSXActivity.this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                message, null, null, null, null, null,
                AppUtil.getStringResourceByName(R.string.text_ok), true);
    }


    @Override
    public void onValidationError(ValidationError[] errors, int serviceID) {
        // The individual validation errors are not shown; they are reduced to the generic
        // technical error message and passed on with error code 1.
        onServiceError(AppUtil.getStringResourceByName(R.string.error_tech), serviceID, 1);
    }

    /**
     * Synchronized on the activity together with hideProgress, so a show and a hide never run at
     * the same moment on two threads.
     */
    public synchronized void showProgress() {
        new MyTask().execute();
    }

    public synchronized void hideProgress() {
        // Dismisses the loader only if it is still showing, then clears the reference so the next
        // showProgress can create a new one.
        if (!(AppUtil.isObjectEmpty(dialog))) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    // Shows the loader dialog on the UI thread if none is shown yet.
    public class MyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread and doInBackground does nothing, so the task only
            // shows the loader. This null check keeps repeated showProgress calls from stacking
            // loaders.
            if (AppUtil.isObjectEmpty(dialog)) {
                dialog = new LoaderAnimation(PSSXActivity.this, "");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
        }
    }


}

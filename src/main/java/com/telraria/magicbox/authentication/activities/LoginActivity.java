/*
 * Runs the login screen: username and password sign-in plus several single sign-on routes (an SSO
 * code in the launch URI, LTI-style callback URIs, Clever, ClassLink, SAML and Google Classroom),
 * each ending in a LoginPresenter call that leads to HomeActivity on success. onCreate calls init
 * first, which builds the views, presenters and Google credential that every later step uses, then
 * reads the launch URI, asks for storage and camera permissions and loads the tenant XML to set
 * the server paths. External flows come back through onActivityResult (in-app web views, account
 * picker, Google authorization) or through onNewIntent when a browser redirect reopens the
 * activity. Clever, ClassLink and SAML token requests go through WebManager with this activity as
 * listener, and their responses become a presenter login with the credentials stored by
 * PersistenceManager.
 */
package com.telraria.magicbox.authentication.activities;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.constants.AuthenticationConstants;
import com.telraria.magicbox.authentication.contract.LoginContract;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ClassLinkLoginRequest;
import com.telraria.magicbox.authentication.model.CleverLoginRequest;
import com.telraria.magicbox.authentication.model.CleverLoginTokenRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.GoogleClassroomLoginRequest;
import com.telraria.magicbox.authentication.model.SamlLoginRequest;
import com.telraria.magicbox.authentication.parsers.TenantConfigurationXMLParser;
import com.telraria.magicbox.authentication.presenter.LoginPresenter;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.notification.contract.NotificationContract;
import com.telraria.magicbox.notification.presenter.NotificationPresenter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the view for both presenters and also as the WebManager listener, so the token-service
 * responses for Clever, ClassLink and SAML arrive in onServiceSuccess here rather than in the
 * presenter.
 */
public class LoginActivity extends BaseActivity implements OnClickListener, LoginContract.View,
		NotificationContract.View, EasyPermissions.PermissionCallbacks, WebServiceListener {
	/**
	 * Loader shown by showProgress; null means no loader is on screen, and hideProgress resets it
	 * to null so the next showProgress builds a fresh one.
	 */
	private LoaderAnimation dialog = null;
	private Button btnLogin;
	private Button btnLoginClever;
	private Button btnLoginGoogleClassRoom;
	private Button btnLoginClassLink;
	private Button btnLoginSaml;
	private EditText editTextUsername, editTextPassword;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; the browser deep-link
	 * variants carry them only as intent extras and never return through onActivityResult.
	 */
	static final int CLEVER_CODE = 1;
	static final int GOOGLE_CLASS_ROOM_CODE = 2;
	static final int CLASS_LINK_CODE = 4;
	static final int SAML_CODE = 5;
	/**
	 * Shares the value 1 with CLEVER_CODE, but it only travels through onRequestPermissionsResult,
	 * never through onActivityResult, so the two do not collide.
	 */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	private LoginPresenter loginPresenter;
	private NotificationPresenter notificationPresenter;
	private FrameLayout rootLayout;
	private TextView textViewForgotPassword;
	private TextView textviewPoweredByName, textviewPoweredBy;
	private WebConstant webConstant;
	private LinearLayout cleverLinearLayout, googleClassRoomLinearLayout, classLinkLinearLayout, samlLinearLayout;
	private ImageView imageViewBg;
	/**
	 * Pending LTI-style callback URI: stored before the permission check so
	 * onRequestPermissionsResult can replay it, forwarded to HomeActivity by navigateToHomeScreen,
	 * and set to null by onClickLogin so a manual login does not carry it along.
	 */
	Uri incomingUri;
	/**
	 * Request codes of the Google Classroom flow; each result lands in onActivityResult and, on
	 * success, re-enters getResultsFromApi. REQUEST_PERMISSION_GET_ACCOUNTS goes through
	 * EasyPermissions instead.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 1000;
	static final int REQUEST_AUTHORIZATION = 1001;
	static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
	static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
	@SuppressLint("InlinedApi")
	private ProgressDialog mProgress;
	/**
	 * Value written into tenantID by the GoogleClassroomLoginRequest and CleverLoginRequest
	 * overloads of encryptCredentials, in place of whatever the caller had set.
	 */
	private String tenant = "videeya";
	private static final String BUTTON_TEXT = "Call Classroom API";
	@SuppressLint("InlinedApi")
	private static final String[] SCOPES = {"https://www.googleapis.com/auth/classroom.courses.readonly",
			"https://www.googleapis.com/auth/classroom.coursework.students",
			"https://www.googleapis.com/auth/classroom.courses",
			"https://www.googleapis.com/auth/classroom.coursework.students.readonly",
			"https://www.googleapis.com/auth/classroom.profile.emails",
			"https://www.googleapis.com/auth/classroom.rosters"
	};
	/**
	 * Built at the end of init; its selected account name is cleared by the Classroom button, set
	 * from saved preferences or the account picker, and must be non-null before getToken is tried.
	 */
	private GoogleAccountCredential mCredential = null;
	/**
	 * Written on the AsyncTask background thread in getResultsFromApi; onPostExecute uses its own
	 * parameter rather than reading this field.
	 */
	private String token = "";
	/**
	 * Key under which the chosen Google account name is kept in this activity's private
	 * preferences (getPreferences), read by chooseAccount.
	 */
	private static final String PREF_ACCOUNT_NAME = "accountName";

	/**
	 * init must run before anything else here, because the SSO and LTI branches below call
	 * loginPresenter, which init creates. The first try block handles an SSO code in the launch
	 * URI; when the intent has no data, getData() is null and the resulting exception is caught,
	 * so a plain launch continues. Then permissions are requested, the tenant XML sets the server
	 * path, and an LTI callback URI (if any) is either logged in with its code or used for an
	 * automatic username/password login.
	 */
	@SuppressLint("SourceLockedOrientationActivity")

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		init();
		try {
			if (getIntent().getData().toString().contains("com.8w3y81z7b4.magicsso")) {
				if (getIntent().getData().toString().contains("code")) {
					String[] uriParts = getIntent().getData().toString().split("//?");
					String lastCode = uriParts[uriParts.length - 1];
					String myToken = lastCode.substring(lastCode.indexOf('=') + 1, lastCode.length());
					String removeState = "&state=";
					myToken = myToken.split(removeState)[0];
					AppLogs.e("SSO Token received");
					// The flag and the stored SSO key are set before the presenter call, so
					// whatever the presenter does next can already read them.
					AppConstants.isCampionSSOUser = true;
					PersistenceManager.setSsoKey(LoginActivity.this, myToken);
					loginPresenter.startLoginWithSso(myToken);
				} else {
					// A marked URI with no code falls back to pre-filling the username stored by
					// PersistenceManager.
					editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		runTimePermissions();
		isFromLogout();
		parseTenantConfiguration();

		// On Android M and later the LTI login runs here only when all permissions are already
		// granted; otherwise checkAndRequestPermissions shows the request and
		// onRequestPermissionsResult replays incomingUri after the grant. A non-empty "code" wins;
		// without it, a non-empty "password" query parameter triggers doAutoLoginFromUri.
		if (getIntent().getData() != null && getIntent().getData().toString().contains("com.magiccallbacks.connect")) {
			incomingUri = getIntent().getData();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkAndRequestPermissions()) {
					String codeStr = incomingUri.getQueryParameter("code");
					String username = incomingUri.getQueryParameter("username");
					if (codeStr != null && !codeStr.isEmpty()) {

						// Database paths are set up before every presenter login call in this
						// class, taking into account whether the screen was opened from logout.
						DBUtils.setUpInitialDatabasePaths(isFromLogout(), LoginActivity.this);
						loginPresenter.startLoginWithLTI(codeStr, username);
					} else {
						if (incomingUri.getQueryParameter("password") != null && !incomingUri.getQueryParameter("password").isEmpty()) {
							doAutoLoginFromUri(incomingUri);
						}
					}
				}

			} else {

				// Below Android M permissions are granted at install, so the same code-or-password
				// choice runs at once.
				String codeStr = incomingUri.getQueryParameter("code");
				String username = incomingUri.getQueryParameter("username");
				if (codeStr != null && !codeStr.isEmpty()) {

					DBUtils.setUpInitialDatabasePaths(isFromLogout(), LoginActivity.this);
					loginPresenter.startLoginWithLTI(codeStr, username);
				} else {
					if (incomingUri.getQueryParameter("password") != null && !incomingUri.getQueryParameter("password").isEmpty()) {
						doAutoLoginFromUri(incomingUri);
					}
				}

			}
		}
	}

	/**
	 * True only when the launch intent carries a FROM_LOGOUT extra set to true; a missing bundle
	 * or extra yields false. Reads getIntent(), so after onNewIntent it reflects the newest
	 * intent.
	 */
	private boolean isFromLogout() {
		try {
			Bundle bundle = getIntent().getExtras();
			if (null != bundle && bundle.getBoolean("FROM_LOGOUT")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Logs in with the username and password query parameters of a callback URI, showing the
	 * loader first; unlike onClickLogin it leaves incomingUri set, so navigateToHomeScreen still
	 * forwards it.
	 */
	private void doAutoLoginFromUri(Uri uri){
		UIUtil.hideSoftKeyboard(LoginActivity.this);
		DBUtils.setUpInitialDatabasePaths(isFromLogout(), LoginActivity.this);
		String username = uri.getQueryParameter("username");
		String password = uri.getQueryParameter("password");
		showProgress();
		loginPresenter.login(username, password);
	}

	/**
	 * Parses the tenant configuration XML from the app assets with a SAX parser and
	 * TenantConfigurationXMLParser as handler, then calls setServerPath. Any parse, IO or
	 * configuration exception is printed and setServerPath is skipped.
	 */
	private void parseTenantConfiguration() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			InputStream stream = getAssets().open(AuthenticationConstants.tenantConfigurationXML);
			saxParser.parse(stream, new TenantConfigurationXMLParser());
			setServerPath();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps the current WebConstant when the user is not logging in with a company name and it
	 * already has both a base URL and an assignment URL. Otherwise it picks the TenantManager
	 * server path, falling back to the persisted "tenantPrimaryDomain" when
	 * WebConstant.getInstance returns null for that path, registers the result on the application
	 * and sets its assignment URL to the tenant's content server path. init must have run first,
	 * as it loads webConstant for the early-return check.
	 */
	private void setServerPath() {
		if (!PersistenceManager.getLoginWithCompanyName(LoginActivity.this) && webConstant != null
				&& webConstant.getBASE_URL() != null && webConstant.getURL_ASSIGNMENT() != null) {
			return;
		}
		TenantManager tenantManager = TenantManager.getInstance();
		webConstant = WebConstant
				.getInstance(WebConstant.getInstance(tenantManager.getServerPath()) == null
						? PersistenceManager
								.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain")
						: tenantManager.getServerPath());

		MagicBoxApp.getAppInstance().setWebConstantInstance(webConstant);
		webConstant.setURL_ASSIGNMENT(tenantManager.getContentServerPath());
	}

	/**
	 * Wires every view and listener, sets the visibility of each SSO button from the tenant
	 * settings, creates both presenters and the Google credential. Its order matters: the login
	 * button starts disabled with no click listener, and the presenters must exist before onCreate
	 * handles the launch URI.
	 */
	private void init() {
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		rootLayout = (FrameLayout) findViewById(R.id.rootlayout);
		textviewPoweredByName = (TextView) findViewById(R.id.forgotPassword_textView_appName);
		textviewPoweredBy = (TextView) findViewById(R.id.forgotPassword_textView_poweredBy);
		// The "powered by" texts are hidden for one specific stored tenant name and shown for
		// every other tenant.
		if (PersistenceManager.getLoginDetails("tenantName").equalsIgnoreCase("puertoestradadigita")) {
			textviewPoweredByName.setVisibility(View.GONE);
			textviewPoweredBy.setVisibility(View.GONE);
		} else {
			textviewPoweredByName.setVisibility(View.VISIBLE);
			textviewPoweredBy.setVisibility(View.VISIBLE);
		}
		editTextUsername = (EditText) findViewById(R.id.activity_login_editText_UserName);
		editTextPassword = (EditText) findViewById(R.id.activity_login_editText_Password);
		editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
		try {
			// A missing "userName" extra makes toString throw; the catch leaves the field empty.
			String userName = getIntent().getStringExtra("userName").toString();
			editTextUsername.setText(userName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		editTextUsername.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				editTextUsername.setCursorVisible(true);
				editTextUsername.setFocusableInTouchMode(true);
				return false;
			}
		});

		// Enter on the password field submits only when both fields are non-empty, and returns
		// true in either case so the key is consumed. Other keys and key-up events fall through.
		editTextPassword.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							if (editTextUsername.getText().length() > 0 && editTextPassword.getText().length() > 0) {
								onClickLogin();
							}
							return true;
					}
				}
				return false;
			}
		});

		// Both watchers apply the same rule: the login button is enabled only while the username
		// and the password are both non-empty, checked on every text change in either field.
		editTextUsername.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ((s.length() != 0) && (editTextUsername.getText().length() > 0)
						&& (editTextPassword.getText().length() > 0)) {
					enableLoginButton();
				} else {
					disableLoginButton();
				}
			}
		});

		editTextPassword.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ((s.length() != 0) && (editTextUsername.getText().length() > 0)
						&& (editTextPassword.getText().length() > 0)) {
					enableLoginButton();
				} else {
					disableLoginButton();
				}
			}
		});

		textviewPoweredByName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webConstant.URL_POWERED_BY));
				startActivity(browserIntent);
			}
		});

		btnLogin = (Button) findViewById(R.id.activity_login_button_login);
		// Starts disabled; enableLoginButton is the only place that attaches the click listener,
		// so the button does nothing until both fields have text.
		disableLoginButton();
		googleClassRoomLinearLayout = (LinearLayout) findViewById(
				R.id.activity_login_linearLayout_login_google_class_room);
		btnLoginGoogleClassRoom = (Button) findViewById(R.id.activity_login_button_login_google_class_room);
		btnLoginGoogleClassRoom.setOnClickListener(this);

		classLinkLinearLayout = (LinearLayout) findViewById(R.id.activity_login_linearLayout_login_class_link);
		btnLoginClassLink = (Button) findViewById(R.id.activity_login_button_login_class_link);
		btnLoginClassLink.setOnClickListener(this);

		samlLinearLayout = (LinearLayout) findViewById(R.id.activity_login_linearLayout_login_saml);
		btnLoginSaml = (Button) findViewById(R.id.activity_login_button_login_saml);
		btnLoginSaml.setOnClickListener(this);

		cleverLinearLayout = (LinearLayout) findViewById(R.id.activity_login_linearLayout_login_clever);
		btnLoginClever = (Button) findViewById(R.id.activity_login_button_login_clever);
		btnLoginClever.setOnClickListener(this);

		// Tenant module settings are loaded before the TenantSettingsManager visibility checks
		// below read them.
		PersistenceManager.setTenantModuleConfigurationDetails();
		if (TenantSettingsManager.getInstance().isCleverLogInVisible()) {
			cleverLinearLayout.setVisibility(View.VISIBLE);
		} else {
			cleverLinearLayout.setVisibility(View.GONE);
		}
		if (TenantSettingsManager.getInstance().isGoogleClassRoomLogInVisible()) {
			googleClassRoomLinearLayout.setVisibility(View.VISIBLE);
		} else {
			googleClassRoomLinearLayout.setVisibility(View.GONE);
		}
		if (TenantSettingsManager.getInstance().isClassLinkLogInVisible()) {
			classLinkLinearLayout.setVisibility(View.VISIBLE);
		} else {
			classLinkLinearLayout.setVisibility(View.GONE);
		}
		if (TenantSettingsManager.getInstance().isSamlLogInVisible()) {
			samlLinearLayout.setVisibility(View.VISIBLE);
		} else {
			samlLinearLayout.setVisibility(View.GONE);
		}

		textViewForgotPassword = (TextView) findViewById(R.id.activity_login_textView_forgotPassword);
		imageViewBg = (ImageView) findViewById(R.id.activity_imageView_bg);

		webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		textViewForgotPassword.setOnClickListener(this);
		loginPresenter = new LoginPresenter(this);
		notificationPresenter = new NotificationPresenter(this);

		// Any touch on the root layout hides the keyboard; returning false lets the touch still
		// reach other handlers.
		rootLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtil.hideSoftKeyboard(LoginActivity.this);
				return false;
			}
		});

		// Picks the background image for the current orientation; onConfigurationChanged repeats
		// this on later rotations.
		setInitialScreenDesign();

		// Initialize credentials and service object.
		mCredential = GoogleAccountCredential
			.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
			.setBackOff(new ExponentialBackOff());
	}

	@Override
	public void onClick(View v) {

		// Dispatches clicks from the SSO buttons, the login button and the forgot-password link;
		// other ids are ignored.
		switch (v.getId()) {

			case R.id.activity_login_button_login_clever:
				navigateToCleverLogin();
				break;
			case R.id.activity_login_button_login_google_class_room:
				// Clearing both the credential's account and the saved preference makes
				// chooseAccount open the account picker on every tap instead of reusing the last
				// account. commit writes synchronously, so the cleared value is in place before
				// chooseAccount reads it.
				mCredential.setSelectedAccountName(null);
				SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(PREF_ACCOUNT_NAME, null);
				editor.commit();
				navigateToGoogleClassRoomLogin();
				break;
			case R.id.activity_login_button_login_class_link:
				navigateToClassLinkLogin();
				break;
			case R.id.activity_login_button_login_saml:
				navigateToSamlLogin();
				break;

			case R.id.activity_login_button_login:
				onClickLogin();
				break;

			case R.id.activity_login_textView_forgotPassword:
				navigateToForgotPasswordScreen();
				break;

			default:
				break;
		}
	}

	/**
	 * With deep linking on, the authorize URL opens in a browser and the result comes back as a
	 * new intent through onNewIntent and handleIntent. Otherwise CleverWebView runs for a result,
	 * handled under CLEVER_CODE in onActivityResult.
	 */
	private void navigateToCleverLogin() {
		UIUtil.hideSoftKeyboard(LoginActivity.this);
		DBUtils.setUpInitialDatabasePaths(isFromLogout(), LoginActivity.this);
		if (AppConstants.isLaunchCleverWithDeepLinking) {
			Uri data = Uri
					.parse("https://clever.com/oauth/authorize?response_type=code&client_id=YOUR_CLEVER_CLIENT_ID&redirect_uri=https://portal.example/secure_clever/deeplinking/devicelogin.htm&district_id=YOUR_CLEVER_DISTRICT_ID");
			Intent intent = new Intent(Intent.ACTION_VIEW, data);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("Clever", CLEVER_CODE);
			startActivity(intent);
			return;
		} else {
			Intent intent = new Intent(this, CleverWebView.class);
			startActivityForResult(intent, CLEVER_CODE);

		}
	}

	/**
	 * Submits the typed credentials with surrounding whitespace trimmed; clearing incomingUri
	 * keeps an earlier callback URI from being forwarded to HomeActivity or replayed after a
	 * permission grant.
	 */
	private void onClickLogin() {
		UIUtil.hideSoftKeyboard(this);
		DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
		String userName = editTextUsername.getText().toString().trim();
		String password = editTextPassword.getText().toString().trim();
		incomingUri = null;

		loginPresenter.login(userName, password);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String[] urlParts;
		try {
			urlParts = intent.getData().toString().split("redirectUrl=");
			String[] loginType = urlParts[0].split("loginType=");
			if (loginType[1].contains("Clever")) {
				if (urlParts.length > 1) {
					AppLogs.e("Clever @@@ " + urlParts[0] + ", " + urlParts[1]);
					startLoginWithClever(urlParts[1]);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			} else if (loginType[1].contains("ClassLink")) {
				if (urlParts.length > 1) {
					AppLogs.e("ClassLink @@@ " + urlParts[0] + ", " + urlParts[1]);
					startLoginWithClassLink(urlParts[1]);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			} else if (loginType[1].contains("saml")) {
				if (urlParts.length > 1) {
					AppLogs.e("Saml @@@ " + urlParts[0] + ", " + urlParts[1]);
					startLoginWithSaml(urlParts[1]);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}

			// Repeats the LTI handling of onCreate for a callback that reopens the activity: log
			// in with a non-empty "code", else auto-login with the password query parameter,
			// waiting for the permission result on Android M and later.
			if (getIntent().getData() != null && getIntent().getData().toString().contains("com.magiccallbacks.connect")) {
				incomingUri = getIntent().getData();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkAndRequestPermissions()) {
						String codeStr = incomingUri.getQueryParameter("code");
						String username = incomingUri.getQueryParameter("username");
						if (codeStr != null && !codeStr.isEmpty()) {

							DBUtils.setUpInitialDatabasePaths(isFromLogout(), LoginActivity.this);
							loginPresenter.startLoginWithLTI(codeStr, username);
						} else {
							if (!incomingUri.getQueryParameter("password").isEmpty()) {
								doAutoLoginFromUri(incomingUri);
							}
						}
					}

				} else {

					String codeStr = incomingUri.getQueryParameter("code");
					String username = incomingUri.getQueryParameter("username");
					if (codeStr != null && !codeStr.isEmpty()) {

						DBUtils.setUpInitialDatabasePaths(isFromLogout(), LoginActivity.this);
						loginPresenter.startLoginWithLTI(codeStr, username);
					} else {
						if (!incomingUri.getQueryParameter("password").isEmpty()) {
							doAutoLoginFromUri(incomingUri);
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the Google Classroom chain; getResultsFromApi checks Play Services, account and
	 * network in turn before fetching a token.
	 */
	private void navigateToGoogleClassRoomLogin() {
		UIUtil.hideSoftKeyboard(LoginActivity.this);
		DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
		getResultsFromApi();

	}

	/**
	 * Same split as navigateToCleverLogin: a browser deep link whose redirect comes back through
	 * handleIntent, or ClassLinkWebView for a result under CLASS_LINK_CODE.
	 */
	private void navigateToClassLinkLogin() {
		UIUtil.hideSoftKeyboard(LoginActivity.this);
		DBUtils.setUpInitialDatabasePaths(isFromLogout(), LoginActivity.this);
		if (AppConstants.isLaunchClassLinkWithDeepLinking) {
			Uri data = Uri.parse("https://launchpad.classlink.com/oauth2/v2/auth?scope=full&redirect_uri=http://staging.portal.example/classLink/deeplinking/deviceLogin.htm&client_id=YOUR_CLASSLINK_CLIENT_ID&response_type=code");
			Intent intent = new Intent(Intent.ACTION_VIEW, data);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("ClassLink", CLASS_LINK_CODE);
			startActivity(intent);
			return;
		} else {
			Intent intent = new Intent(this, ClassLinkWebView.class);
			startActivityForResult(intent, CLASS_LINK_CODE);

		}

	}

	/**
	 * Has only the browser deep-link route; when that flag is off, the tap only hides the keyboard
	 * and sets up database paths.
	 */
	private void navigateToSamlLogin() {
		UIUtil.hideSoftKeyboard(LoginActivity.this);
		DBUtils.setUpInitialDatabasePaths(isFromLogout(), LoginActivity.this);
		if (AppConstants.isLaunchSamlWithDeepLinking) {
			Uri data = Uri.parse("https://school.example/school/idpSchool.htm?samlSourceType=device");
			Intent intent = new Intent(Intent.ACTION_VIEW, data);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("Saml", SAML_CODE);
			startActivity(intent);
		}

	}

	@Override
	public synchronized void showProgress() {
		new MyTask().execute();
	}

	@Override
	public void hideProgress() {
		try {

			// Dismisses only a loader that exists and is showing, then drops the reference; any
			// exception from dismissing is printed and ignored.
			if (!AppUtil.isObjectEmpty(dialog) && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearFields() {
		editTextUsername.setText("");
		editTextPassword.setText("");

	}

	@Override
	public void clearUserName() {
		editTextUsername.setText("");
	}

	@Override
	public void clearPassword() {
		editTextPassword.setText("");

	}

	@Override
	public void showErrorInUsername(int errorCode) {
	}

	@Override
	public void showDialogMessage(int type, int errorCode) {

		if (1 == type) {
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);

		} else if (type == 2) {
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getErrorMessage(errorCode), null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
		} else if (type == 3) {
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getErrorMessage(errorCode), null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
		} else if (type == 4) {
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.login_from_browser_message), null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
		} else if (6 == type) {
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getErrorMessage(errorCode), new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								UIUtil.dismissDialog();
								editTextUsername.setText("");
								editTextPassword.setText("");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

		} else if (7 == type) {
			AppLogs.e("@@@CODE 10000" + errorCode);
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getErrorMessage(errorCode), new OnClickListener() {

						@Override
						public void onClick(View v) {
							UIUtil.dismissDialog();

						}
					}, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);

		} else if (9 == type) {
			AppLogs.e("@@@CODE: " + errorCode);
			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getErrorMessage(errorCode), new OnClickListener() {

						@Override
						public void onClick(View v) {
							UIUtil.dismissDialog();

						}
					}, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);

		}
	}

	@Override
	public void showError(String errorMsg) {
		hideProgress();
		String errorMessage = errorMsg;
		if (AppUtil.isStringEmpty(errorMsg)) {
			errorMessage = getString(R.string.error_tech);
		}
		UIUtil.showSnackbar(rootLayout, errorMessage, false);
	}

	@Override
	public void onBackPressed() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAndRemoveTask();
		} else {
			System.exit(0);

		}
	}

	/**
	 * Gives focus to the button, makes it visible to accessibility services and attaches this
	 * activity as click listener; setOnClickListener also makes the view clickable.
	 */
	public void enableLoginButton() {
		btnLogin.requestFocus();
		btnLogin.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

		btnLogin.setContentDescription(getString(R.string.ACCESSIBILITY_LOGIN_BUTTON_DISABLED_HINT));
		btnLogin.setAlpha(1f);
		btnLogin.setClickable(true);
		btnLogin.setOnClickListener(this);
	}

	/**
	 * The click listener stays attached; only clickability is turned off and the button dimmed to
	 * half opacity, with accessibility importance removed so screen readers skip it.
	 */
	public void disableLoginButton() {
		btnLogin.setContentDescription(" ");
		btnLogin.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		btnLogin.setAlpha(0.5f);
		btnLogin.setClickable(false);
	}

	@Override
	public void startPublisherView(boolean isKioskMode) {
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webConstant.URL_PUBLISHER_VIEW));
		startActivity(browserIntent);

	}

	@Override
	public void onLoginSuccess() {
		navigateToHomeScreen();

	}

	@Override
	public void setSSOuserName(String mUserName) {
		if (!mUserName.isEmpty()) {
			this.editTextUsername.setText(mUserName);
		} else {
			this.editTextUsername.setText("");
		}

	}

	@Override
	public void setSSOPassword(String mPassword) {
		if (!mPassword.isEmpty()) {
			this.editTextPassword.setText(mPassword);
		} else {
			this.editTextPassword.setText("");
		}

	}

	/**
	 * Forwards incomingUri (possibly null) to HomeActivity. For an LTI callback URI the flags are
	 * replaced by CLEAR_TASK; otherwise the presenter's Show781ErrorAtHomePage value goes along as
	 * an extra. This activity then finishes.
	 */
	private void navigateToHomeScreen() {
		Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
		intent.setData(incomingUri);
		if (incomingUri != null && incomingUri.toString().contains("com.magiccallbacks.connect")) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}else {
			intent.putExtra("Show781ErrorAtHomePage", loginPresenter.Show781ErrorAtHomePage);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the forgot-password screen and finishes this one.
	 */
	private void navigateToForgotPasswordScreen() {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Only on Android M and later, and only when storage read, storage write or camera is not yet
	 * granted, does it ask for the missing ones.
	 */
	public void runTimePermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				checkAndRequestPermissions();
			}
		}
	}

	/**
	 * Returns true only when storage read, storage write and camera are all granted. Otherwise it
	 * requests just the missing ones under REQUEST_ID_MULTIPLE_PERMISSIONS and returns false, and
	 * the caller must wait for onRequestPermissionsResult. Example: with only camera denied, the
	 * request holds one permission.
	 */
	private boolean checkAndRequestPermissions() {
		int readExternalPermission = ContextCompat.checkSelfPermission(this,
			Manifest.permission.READ_EXTERNAL_STORAGE);
		int writeExternalPermission = ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (writeExternalPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (readExternalPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded
				.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_ID_MULTIPLE_PERMISSIONS: {

				// Both storage entries are pre-filled as granted, so a permission that was already
				// granted and therefore not in this request still counts as granted. Camera is not
				// part of the decision.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

				if (grantResults.length > 0) {
					for (int i = 0; i < permissions.length; i++) {
						perms.put(permissions[i], grantResults[i]);
					}
					if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						if (incomingUri != null) {
							String codeStr = incomingUri.getQueryParameter("code");
							String username = incomingUri.getQueryParameter("username");
							if (codeStr != null && !codeStr.isEmpty()) {
								DBUtils.setUpInitialDatabasePaths(isFromLogout(), LoginActivity.this);
								loginPresenter.startLoginWithLTI(codeStr, username);
							} else {
								if (incomingUri.getQueryParameter("password") != null && !incomingUri.getQueryParameter("password").isEmpty()) {
									doAutoLoginFromUri(incomingUri);
								}
							}
						}
					} else {
						// Both branches show the same dialog, whose OK button opens this app's
						// system details page so the user can grant storage access there.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.READ_EXTERNAL_STORAGE)
							|| ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							showDialogOK(
								"It seems you have forcefully denied some of the required permissions for this action. Please enable the permission for data storage.",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												final Intent intent = new Intent();
												intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

												Uri uri = Uri.fromParts("package", getPackageName(), null);
												intent.setData(uri);

												startActivity(intent);
												break;
										}
									}
								});
						} else {
							showDialogOK(
								"It seems you have forcefully denied some of the required permissions for this action. Please enable the permission for data storage.",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												final Intent intent = new Intent();
												intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

												Uri uri = Uri.fromParts("package", getPackageName(), null);
												intent.setData(uri);

												startActivity(intent);
												break;
										}
									}
								});
						}
					}
				}

			}

		}

		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

	}

	/**
	 * Non-cancelable, so the user has to tap OK to close it.
	 */
	private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener)
				.setCancelable(false).create().show();
	}

	/**
	 * Loads the landscape or portrait background through ImageCache; an undefined orientation
	 * leaves the image unset.
	 */
	public void setInitialScreenDesign() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Bitmap bitmap = ImageCache.getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
			imageViewBg.setImageBitmap(bitmap);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Bitmap bitmap = ImageCache.getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
			imageViewBg.setImageBitmap(bitmap);
		}
	}

	// ***************Responding to Screen Orientation Starts****************

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Same choice as setInitialScreenDesign but driven by the new configuration, for rotations
		// the activity handles itself.
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Bitmap bitmap = ImageCache.getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
			imageViewBg.setImageBitmap(bitmap);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Bitmap bitmap = ImageCache.getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
			imageViewBg.setImageBitmap(bitmap);
		}
	}

	// ***************Responding to Screen Orientation Ends****************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CLEVER_CODE and GOOGLE_CLASS_ROOM_CODE show the stored credentials in the fields and log
		// in with them; CLASS_LINK_CODE and SAML_CODE clear the fields and log in with the same
		// stored values. A cancelled result with a non-zero "code" extra shows dialog type 3 for
		// that code, and a zero or missing code shows nothing. The Google request codes re-enter
		// getResultsFromApi after success.
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		switch (requestCode) {

			case CLEVER_CODE:
				bundle = data == null ? null : data.getExtras();
				if (resultCode == RESULT_OK) {
					editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
					editTextPassword.setText(PersistenceManager.getUserLoginDetails("password"));
					loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"),
							PersistenceManager.getUserLoginDetails("password"));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					if (bundle != null && bundle.getInt("code") != 0) {
						showDialogMessage(3, bundle.getInt("code"));
					}
				}
				break;

			case GOOGLE_CLASS_ROOM_CODE:
				bundle = data == null ? null : data.getExtras();
				if (resultCode == RESULT_OK) {
					editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
					editTextPassword.setText(PersistenceManager.getUserLoginDetails("password"));
					loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"),
							PersistenceManager.getUserLoginDetails("password"));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					if (bundle != null && bundle.getInt("code") != 0) {
						showDialogMessage(3, bundle.getInt("code"));
					}
				}
				break;
			case CLASS_LINK_CODE:
				bundle = data == null ? null : data.getExtras();
				if (resultCode == RESULT_OK) {
					editTextUsername.setText("");
					editTextPassword.setText("");
					loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"),
							PersistenceManager.getUserLoginDetails("password"));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					if (bundle != null && bundle.getInt("code") != 0) {
						showDialogMessage(3, bundle.getInt("code"));
					}
				}
				break;

			case SAML_CODE:
				bundle = data == null ? null : data.getExtras();
				if (resultCode == RESULT_OK) {
					editTextUsername.setText("");
					editTextPassword.setText("");
					loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"),
							PersistenceManager.getUserLoginDetails("password"));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					if (bundle != null && bundle.getInt("code") != 0) {
						showDialogMessage(3, bundle.getInt("code"));
					}
				}
				break;

			case REQUEST_ACCOUNT_PICKER:
				// The chosen account is saved with apply (asynchronously) and set on the
				// credential before the retry, so getResultsFromApi passes its account check this
				// time.
				if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
					String accountName = data.getStringExtra(
						AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(PREF_ACCOUNT_NAME, accountName);
						editor.apply();
						mCredential.setSelectedAccountName(accountName);
						getResultsFromApi();
					}
				}
				break;
			case REQUEST_AUTHORIZATION:
				if (resultCode == RESULT_OK) {
					getResultsFromApi();
				}
				break;
			case REQUEST_GOOGLE_PLAY_SERVICES:
				if (resultCode == RESULT_OK) {
					getResultsFromApi();
				}
				break;

		}

	}

	/**
	 * Fetches a Google Classroom token once Google Play Services are available,
	 * an account is selected and the device is online; otherwise prompts the
	 * user as appropriate.
	 */
	private void getResultsFromApi() {
		// Each failed precondition starts a step whose callback (Play Services dialog, account
		// picker, EasyPermissions) calls this method again, so the chain keeps running until a
		// token is fetched or the user stops. No internet only shows an alert.
		if (!isGooglePlayServicesAvailable()) {

			acquireGooglePlayServices();
		} else if (mCredential.getSelectedAccountName() == null) {

			chooseAccount();
		} else if (!AppUtil.isInternetAvailableOnDevice()) {

			UIUtil.showAlertDialog(LoginActivity.this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);

		} else {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// Reset before each attempt so a failed fetch returns null and onPostExecute
					// stops.
					token = null;
					try {
						token = mCredential.getToken();
						if (token == null) {
							getResultsFromApi();
						}
					} catch (UserRecoverableAuthException e) {
						// Google needs user consent; its intent is launched and a RESULT_OK under
						// REQUEST_AUTHORIZATION retries the whole chain.
						startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
					} catch (Exception ex) {

						// Any other failure shows the alert for error 3001 on the main thread,
						// because doInBackground runs on a worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UIUtil.showAlertDialog(LoginActivity.this, -1,
										AppUtil.getStringResourceByName(R.string.app_name),
										AppUtil.getErrorMessage(3001),
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												UIUtil.dismissDialog();

											}
										}, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null,
										false);

							}
						});

					}
					return token;
				}

				@Override
				protected void onPostExecute(String token) {
					// A null or empty token ends the flow without a message; a real token is
					// stored as the SSO key and then used for the Classroom login.
					if (token == null || token.isEmpty()) {
						return;
					}
					try {
						AppLogs.e("Google Classroom Token received");
						PersistenceManager.setSsoKey(LoginActivity.this, token);
						doLoginWithGoogleClassroom(token);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
	}

	/**
	 * Reads the SSO key stored just before in onPostExecute and passes it as both key and value,
	 * together with the token, to the presenter's Classroom login.
	 */
	private void doLoginWithGoogleClassroom(String token) {
		System.out.println("sso webview do Login>>>>>>>>>" + Environment.getExternalStorageState());
		String ssoKey = PersistenceManager.getSsoKey(this);
		String ssoKeyValue = PersistenceManager.getSsoKey(this);
		loginPresenter.googleClassroomLogin(ssoKey, ssoKeyValue, token);
	}

	private GoogleClassroomLoginRequest encryptCredentials(GoogleClassroomLoginRequest request) {
		try {
			EncryptPassword encryptPassword = new EncryptPassword();
			String key = encryptPassword.generateRandomIV(32);
			String _256AES_secure_key = encryptPassword.SHA256(key, 32);
			request.object.userName = encryptPassword.encrypt(request.object.userName, _256AES_secure_key, key);
			request.object.password = encryptPassword.encrypt(request.object.password, _256AES_secure_key, key);
			request.object.tenant = tenant;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return request;
	}

	@SuppressLint("RestrictedApi")
	@AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
	private void chooseAccount() {
		if (EasyPermissions.hasPermissions(
			this, Manifest.permission.GET_ACCOUNTS)) {
			// Start a dialog from which the user can choose an account
			// Get the result from this activity.
			String accountName = getPreferences(Context.MODE_PRIVATE)
				.getString(PREF_ACCOUNT_NAME, null);
			if (accountName != null) {
				mCredential.setSelectedAccountName(accountName);
				getResultsFromApi();
			} else {
				startActivityForResult(
					mCredential.newChooseAccountIntent(),
					REQUEST_ACCOUNT_PICKER);
			}
		} else {

			EasyPermissions.requestPermissions(
				LoginActivity.this,
				"This app needs to access your Google account (via Contacts).",
				REQUEST_PERMISSION_GET_ACCOUNTS,
				Manifest.permission.GET_ACCOUNTS);
		}
	}

	/**
	 * Only ConnectionResult.SUCCESS counts as available; any other status, fixable or not, returns
	 * false.
	 */
	private boolean isGooglePlayServicesAvailable() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
		return connectionStatusCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Shows the Google dialog only for errors the user can resolve; any other status leaves the
	 * user with no prompt.
	 */
	private void acquireGooglePlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
		}
	}

	/**
	 * The dialog's outcome returns to onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES, which
	 * retries on RESULT_OK.
	 */
	void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		Dialog dialog = apiAvailability.getErrorDialog(this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
		dialog.show();
	}

	/**
	 * Used only by showProgress: onPreExecute creates and shows a non-cancelable loader when none
	 * exists, and the background and post steps do nothing.
	 */
	public class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (AppUtil.isObjectEmpty(dialog)) {
				dialog = new LoaderAnimation(LoginActivity.this, "");
				dialog.setCancelable(false);
				dialog.show();

			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}


	}

	/**
	 * The three startLoginWith methods store the redirect URL under their own key, then the
	 * matching doLoginWith method reads it back as JSON through PersistenceManager.
	 */
	public void startLoginWithClever(String loginFetchUrl) {
		PersistenceManager.setCleverKey(LoginActivity.this, loginFetchUrl);
		doLoginWithClever();
	}

	void startLoginWithClassLink(String loginFetchUrl) {
		PersistenceManager.setClassLinkKey(LoginActivity.this, loginFetchUrl);
		doLoginWithClassLink();
	}

	void startLoginWithSaml(String loginFetchUrl) {
		PersistenceManager.setSamlKey(LoginActivity.this, loginFetchUrl);
		doLoginWithSaml();
	}

	/**
	 * Sends a Clever token request only when Clever login is visible and the stored JSON has the
	 * needed fields; otherwise nothing is sent and no error is shown. For one specific tenant name
	 * it needs "scope" and "code" and sends a code-based request with isDeepLinking set; for every
	 * other tenant it needs "scope" and "access_token". The same field value fills both email and
	 * password before encryption.
	 */
	public void doLoginWithClever() {
		System.out.println("LoginActivity.onCreate()>>>>>>>>>" + Environment.getExternalStorageState());
		JSONObject params = PersistenceManager.getCleverJSON(this);
		if (TenantManager.getInstance().getTenant().equalsIgnoreCase("BigIdea")) {
			if (params != null && TenantSettingsManager.getInstance().isCleverLogInVisible() && !params.optString(
				"scope", "").equalsIgnoreCase("") && !params.optString("code", "").equalsIgnoreCase("")) {
				String email = params.optString("code", "");
				String pwd = params.optString("code", "");
				CleverLoginRequest cleverRequest = new CleverLoginRequest();
				cleverRequest.object.email = email;
				cleverRequest.object.password = pwd;
				cleverRequest.object.tenantID = TenantManager.getInstance().getTenant();
				try {
					cleverRequest.object.cleverInstantLogin.code = params.getString("code");
					cleverRequest.object.cleverInstantLogin.scope = params.getString("scope");
					cleverRequest.object.cleverInstantLogin.isDeepLinking = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Overload resolution picks the CleverLoginRequest version of encryptCredentials,
				// which also replaces tenantID with the tenant field.
				cleverRequest = encryptCredentials(cleverRequest);
				WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER, LoginActivity.this).getData(cleverRequest);
			}
		} else {
			if (params != null && TenantSettingsManager.getInstance().isCleverLogInVisible() && !params.optString(
				"scope", "").equalsIgnoreCase("") && !params.optString("access_token", "")
				.equalsIgnoreCase("")) {
				String email = params.optString("access_token", "");
				String pwd = params.optString("access_token", "");
				CleverLoginTokenRequest cleverRequest = new CleverLoginTokenRequest();
				cleverRequest.object.email = email;
				cleverRequest.object.password = pwd;
				cleverRequest.object.tenantID = TenantManager.getInstance().getTenant();
				try {
					cleverRequest.object.cleverSo.accessToken = params.getString("access_token");
					cleverRequest.object.cleverSo.scope = params.getString("scope");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cleverRequest = encryptCredentials(cleverRequest);
				WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER_TOKEN, LoginActivity.this).getData(cleverRequest);
			}
		}
	}

	/**
	 * An empty password is first replaced by the stored login password. A random 32-length IV
	 * string is made, a key is derived from it with SHA256, and email and password are encrypted
	 * with that key and IV. If any step throws, the request is returned with only the fields
	 * already replaced.
	 */
	private CleverLoginRequest encryptCredentials(CleverLoginRequest request) {
		if (AppUtil.isStringEmpty(request.object.password)) {
			request.object.password = PersistenceManager.getUserLoginDetails("password");
		}
		try {
			EncryptPassword encryptPassword = new EncryptPassword();
			String key = encryptPassword.generateRandomIV(32);
			String _256AES_secure_key = encryptPassword.SHA256(key, 32);

			request.object.email = encryptPassword.encrypt(request.object.email, _256AES_secure_key, key);
			request.object.password = encryptPassword.encrypt(request.object.password, _256AES_secure_key, key);
			request.object.tenantID = tenant;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return request;
	}

	/**
	 * Needs ClassLink login visible and a non-empty "code" in the stored JSON; the code fills
	 * email, password and classLinkInstantLogin.code. The tenant comes from the persisted
	 * "tenantName" and the device string from the portrait_only resource ("Android-phone" for
	 * phone builds, "android" otherwise).
	 */
	public void doLoginWithClassLink() {

		JSONObject params = PersistenceManager.getClassLinkJSON(this);
		if (params != null && TenantSettingsManager.getInstance().isClassLinkLogInVisible() && !params.optString(
			"code", "").equalsIgnoreCase("")) {
			String email = params.optString("code", "");
			String pwd = params.optString("code", "");
			ClassLinkLoginRequest classLinkLoginRequest = new ClassLinkLoginRequest();
			classLinkLoginRequest.object.email = email;
			classLinkLoginRequest.object.password = pwd;
			classLinkLoginRequest.object.tenantID = PersistenceManager.getAppTenantConfigVal(
				MagicBoxApp.appContext).get("tenantName");
			if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
				classLinkLoginRequest.object.device = "Android-phone";
			} else {
				classLinkLoginRequest.object.device = "android";
			}

			try {
				classLinkLoginRequest.object.classLinkInstantLogin.code = params.getString("code");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			classLinkLoginRequest = encryptCredentials(classLinkLoginRequest);
			WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLASS_LINK, LoginActivity.this).getData(
				classLinkLoginRequest);
		}
	}

	/**
	 * Needs SAML login visible and a non-empty "code". A code equal to 11002 is not sent and shows
	 * dialog type 9 for that code instead. Otherwise email comes from "username", the code fills
	 * password and samlInstantLogin.code, and tenant and device are set as in doLoginWithClassLink
	 * before the request goes to the SAML token service.
	 */
	public void doLoginWithSaml() {

		JSONObject params = PersistenceManager.getSamlJSON(this);
		if (params != null && TenantSettingsManager.getInstance().isSamlLogInVisible() && !params.optString("code",
			"").equalsIgnoreCase("")) {
			if (!params.optString("code", "").equalsIgnoreCase(String.valueOf(11002))) {
				String email = params.optString("username", "");
				String pwd = params.optString("code", "");
				SamlLoginRequest samlLoginRequest = new SamlLoginRequest();
				samlLoginRequest.object.email = email;
				samlLoginRequest.object.password = pwd;
				samlLoginRequest.object.tenantID = PersistenceManager.getAppTenantConfigVal(
					MagicBoxApp.appContext).get("tenantName");
				if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
					samlLoginRequest.object.device = "Android-phone";
				} else {
					samlLoginRequest.object.device = "android";
				}

				try {
					samlLoginRequest.object.samlInstantLogin.code = params.getString("code");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				WebManager.getService(StaticWebConstants.WS_CODE_GET_TOKEN_VIA_SAML, LoginActivity.this).getData(samlLoginRequest);
			} else {
				AppLogs.e("Error Code: " + params.optString("code", ""));
				showDialogMessage(9, 11002);

			}
		}
	}

	/**
	 * Same steps as the CleverLoginRequest overload, except that tenantID is taken from
	 * TenantManager rather than the tenant field.
	 */
	private CleverLoginTokenRequest encryptCredentials(CleverLoginTokenRequest request) {
		if (AppUtil.isStringEmpty(request.object.password)) {
			request.object.password = PersistenceManager.getUserLoginDetails("password");
		}
		try {
			EncryptPassword encryptPassword = new EncryptPassword();
			String key = encryptPassword.generateRandomIV(32);
			String _256AES_secure_key = encryptPassword.SHA256(key, 32);

			request.object.email = encryptPassword.encrypt(request.object.email, _256AES_secure_key, key);
			request.object.password = encryptPassword.encrypt(request.object.password, _256AES_secure_key, key);
			request.object.tenantID = TenantManager.getInstance().getTenant();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return request;
	}

	/**
	 * Same encryption steps, but the derived key is also sent in the request's key field, and
	 * tenantID stays as the caller set it.
	 */
	private ClassLinkLoginRequest encryptCredentials(ClassLinkLoginRequest request) {
		if (AppUtil.isStringEmpty(request.object.password)) {
			request.object.password = PersistenceManager.getUserLoginDetails("password");
		}
		try {
			EncryptPassword encryptPassword = new EncryptPassword();
			String key = encryptPassword.generateRandomIV(32);
			String _256AES_secure_key = encryptPassword.SHA256(key, 32);

			request.object.email = encryptPassword.encrypt(request.object.email, _256AES_secure_key, key);
			request.object.password = encryptPassword.encrypt(request.object.password, _256AES_secure_key, key);
			request.object.key = _256AES_secure_key;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return request;
	}

	private SamlLoginRequest encryptCredentials(SamlLoginRequest request) {
		if (AppUtil.isStringEmpty(request.object.password)) {
			request.object.password = PersistenceManager.getUserLoginDetails("password");
		}
		try {
			EncryptPassword encryptPassword = new EncryptPassword();
			String key = encryptPassword.generateRandomIV(32);
			String _256AES_secure_key = encryptPassword.SHA256(key, 32);

			request.object.email = encryptPassword.encrypt(request.object.email, _256AES_secure_key, key);
			request.object.password = encryptPassword.encrypt(request.object.password, _256AES_secure_key, key);
			request.object.key = _256AES_secure_key;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return request;
	}

	@Override
	public void onServiceBegin(int requestCode) {

	}

	/**
	 * The four token services share one response handler; responses for any other request code are
	 * ignored.
	 */
	@Override
	public void onServiceSuccess(MasterResponse response, int requestCode) {
		switch (requestCode) {

			case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER:
				validateGetTokenResponse((GetTokenResponse) response);
				break;
			case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLEVER_TOKEN:
				validateGetTokenResponse((GetTokenResponse) response);
				break;
			case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_CLASS_LINK:
				validateGetTokenResponse((GetTokenResponse) response);
				break;
			case StaticWebConstants.WS_CODE_GET_TOKEN_VIA_SAML:
				validateGetTokenResponse((GetTokenResponse) response);
				break;
		}

	}

	@Override
	public void onServiceError(String errorMsg, int requestCode, int reason) {

	}

	@Override
	public void onValidationError(ValidationError[] validationErrors, int requestCode) {

	}

	/**
	 * A null or empty response ends processing. Code 200 leads to a presenter login with stored
	 * credentials: when deviceViewName is neither SCREEN_ONE nor SCREEN_TWO, the existing stored
	 * credentials are used and this activity finishes; otherwise the response is persisted and the
	 * user detail id becomes the stored password before logging in. Code 781 wipes stored login
	 * data, 10000 shows dialog type 3, and other codes do nothing.
	 */
	public void validateGetTokenResponse(GetTokenResponse response) {
		if (AppUtil.isObjectEmpty(response)) {
			AppUtil.isInternetAvailableOnDevice();
			return;
		}
		switch (response.objectClass.code) {

			case 200:
				if (!AppUtil.isEqual(response.objectClass.userDetail.userAttribute.deviceViewName,
					"SCREEN_ONE") && !AppUtil.isEqual(
					response.objectClass.userDetail.userAttribute.deviceViewName,
					"SCREEN_TWO")) {
					editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
					editTextPassword.setText(PersistenceManager.getUserLoginDetails("password"));
					loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"),
						PersistenceManager.getUserLoginDetails("password"));
					finish();
				} else {
					PersistenceManager.persistLoginDetails(response);

					// The user detail id is kept in AppConstants.LOGIN_PASSWORD and then stored
					// with the user name, so the getUserLoginDetails reads below return the new
					// pair.
					AppConstants.LOGIN_PASSWORD = response.objectClass.userDetail.id;

					String userName = response.objectClass.userDetail.userName;
					PersistenceManager.setUserLoginDetails(userName, AppConstants.LOGIN_PASSWORD);
					editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
					editTextPassword.setText(PersistenceManager.getUserLoginDetails("password"));
					loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"),
						PersistenceManager.getUserLoginDetails("password"));
				}
				break;
			case 781:
				clearPreferencesData();
				break;
			case 10000:
				showDialogMessage(3, 10000);
				break;

		}

	}

	/**
	 * Resets the in-memory login flag and license code, then removes the stored login details and
	 * the stored AES key from preferences.
	 */
	private void clearPreferencesData() {
		AppConstants.isLoginDetailsPresent = false;
		AppConstants.LICENSE_KEYCODE = 0;
		PersistenceManager.removeLoginDetails(MagicBoxApp.appContext);
		PersistenceManager.resetAESEncryptionKey(MagicBoxApp.appContext);
	}

	@Override
	public void onNotificationSuccess(MasterResponse response) {

	}

	@Override
	public void onPermissionsGranted(int i, List<String> list) {

	}

	@Override
	public void onPermissionsDenied(int i, List<String> list) {

	}
}

/*
 * Hosts product web content in a web view and picks one of four launches in onCreate from the
 * intent extras: an assessment page, an account page, a product launchpad, or a local launch path.
 * The first three post form data built from stored login details; the last loads
 * AppConstants.launchPath directly. ProductLaunchBrowserClient intercepts navigation. In
 * assessment mode a params= URL starts a token validation through WebManager, and its success
 * callback opens a locally stored assessment player in a second web view. Otherwise the client
 * handles js-frame close requests and hands pdf, doc and xls links to other apps. The activity
 * also receives annotation fetch results, stores them offline and moves a reader activity to its
 * last page.
 */
package com.telraria.magicbox.products.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.receivers.ScreenReceiver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.reader.model.GetAnnotationsRequest;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;
import com.telraria.magicbox.reader.model.SyncAnnotationsRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;

/**
 * Serves as the WebServiceListener for both the token-validation and the annotation requests, so
 * each callback branches on the request tag to tell them apart.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductLaunchActivity extends BaseActivity implements
ResponseCodes, WebServiceListener {

	/**
	 * Main web view: every launch branch in onCreate loads into it. Its client is replaced by
	 * ProductLaunchBrowserClient only in the assessment and launch-path branches.
	 */
	private MagicBoxWebView wv;
	/**
	 * Overlay web view, made visible only after a token validation answers with code 200;
	 * closeAssessmentView hides it and loads a blank page into it again.
	 */
	private MagicBoxWebView assessmentWebView;

	private TextView textViewTitle;
	private ImageView backImageView;
	private String title;
	/**
	 * Last id passed to loadAssessment, stored as given, so it is an empty string when no id extra
	 * was supplied.
	 */
	public String assessmentID;
	public String assessmentURL;

	/**
	 * Request codes for the image flow; performImageCrop adds an output file to the crop request
	 * only when its flag is not CAMERA_CODE.
	 */
	private static final int CAMERA_CODE = 101, GALLERY_CODE = 201,
			CROPING_CODE = 301;
	/**
	 * Set when the user chooses to take a picture, and used by performImageCrop as the image to
	 * crop.
	 */
	private Uri mImageCaptureUri;

	/**
	 * Set by selectImageOption to the same external-storage file that the camera option writes to.
	 */
	private File outPutFile = null;

	/**
	 * Created only in the launch-path branch of onCreate, so it stays null for the other launches;
	 * ProductLaunchBrowserClient.onPageFinished checks for null before dismissing it.
	 */
	private ProgressDialog pdBookOpening;

	private Button btn_camera, btn_gallery;

	private List imageResultList;
	private Bitmap roundedBitmapImage;
	private String productID;
	private BroadcastReceiver mReceiver;

	private final int SELECT_PICTURE = 11;
	private final int CAMERA_CAPTURE = 22;
	/**
	 * 2 * 1024 * 1024 gives 2,097,152 bytes.
	 */
	final long FILE_SIZE = 2 * 1024 * 1024;

	/**
	 * Assigned only in the launch-path branch. That is the only non-assessment branch that
	 * installs ProductLaunchBrowserClient, so the client's non-assessment path always finds it
	 * set.
	 */
	private Boolean isGameProduct;

	private ReadOfflineDatabaseHandler mreadOfflineDBHandler;

	/** TO show the progress indicator while launching the book */
	private ProgressBar pageProgressBar;

	WebConstant webConstant;
	/**
	 * Chooses which half of ProductLaunchBrowserClient.shouldOverrideUrlLoading runs.
	 */
	private boolean isAssessment = false;

	ArrayList<Uri> imageUriList;

	private ThreadPoolExecutor executorService = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(1);

	// Dismisses the upload progress dialog once the image upload is handled
	final Handler imageUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built on the thread that constructs the activity; any message, whatever its content,
			// dismisses the shared dialog field when it exists.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Stored by showAssessmentView before the token request goes out, because onServiceSuccess
	 * reads both values to build the player URL and closeAssessmentView reloads with the id.
	 */
	private String mAssessmentID;
	private String mAssessmentPlayerVersion;
	private SyncAnnotationsRequest syncAnnotationsRequest;
	/**
	 * Set by ProductLaunchBrowserClient.getAnnotations. parseGetAnnotationsResponse reads its
	 * content_id to know which stored annotations to clear, so the request must be sent before its
	 * response is parsed.
	 */
	private GetAnnotationsRequest getAnnotationsRequest;
	private ProgressDialog dialog;
	private ReaderLaunchActivity readerActivity;
	public Boolean isBookClosed;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title is read before super.onCreate, and every later branch reads this same bundle,
		// so the launching intent must carry extras.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it after
		// the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_product_launch);
		System.out.println("ProductLaunchActivity");
		webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Joins the assessment base URL, the stored tenant name and the device language as a lang
		// parameter.
		assessmentURL = webConstant.URL_ASSESSMENT
				+ PersistenceManager.getLoginDetails("tenantName") + "&lang="
				+ AppConstants.deviceLanguageCode;
		// Listens for screen on, screen off and user-present broadcasts. onDestroy unregisters the
		// receiver and nulls the field so it is never unregistered twice.
		IntentFilter intentfilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentfilter.addAction(Intent.ACTION_USER_PRESENT);
		mReceiver = new ScreenReceiver(ProductLaunchActivity.this);
		registerReceiver(mReceiver, intentfilter);
		setupToolbar("", true);
		mreadOfflineDBHandler = ReadOfflineDatabaseHandler
				.getInstance(ProductLaunchActivity.this);
		pageProgressBar = (ProgressBar) findViewById(R.id.progressor);
		pageProgressBar.setVisibility(View.INVISIBLE);
		imageUriList = new ArrayList<Uri>();
		assessmentWebView = (MagicBoxWebView) findViewById(R.id.assessmentWebView);
		assessmentWebView
				.setWebInterface(new AssessmentWebInterface(null, this, null));
		backImageView = (ImageView) findViewById(R.id.imageView_back);
		textViewTitle = (TextView) findViewById(R.id.textViewProductLaunchTitle);
		textViewTitle.setText(title);
		wv = (MagicBoxWebView) findViewById(R.id.blogview);

		// Default client: it only logs URLs, lets the web view follow every link and hides the
		// page progress bar when a page finishes. setWebViewClient keeps only the last client, so
		// two branches below replace it.
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLogs.e("URL: " + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					pageProgressBar.setVisibility(View.INVISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// Passing true also clears the disk cache, so content is fetched again on every launch.
		wv.clearCache(true);

		productID = bundle.getString("ProductID");

		// Only the first matching case runs: the assessment flag, then the boolean extra keyed by
		// the isIndAccount string resource, then a non-null ProductID, and otherwise the local
		// launch path.
		isAssessment = bundle.getBoolean("isAssessment");
		if (isAssessment) {
			wv.setWebViewClient(new ProductLaunchBrowserClient());
			// An int extra of 7 becomes "7"; with no id extra the empty string is passed, and
			// loadAssessment then adds no id to the landing page.
			loadAssessment(bundle.containsKey("id") ? bundle.getInt("id") + ""
					: "");
		} else if (bundle.getBoolean(getString(R.string.isIndAccount))) {
			try {
				loadIndAccount();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		} else if (productID != null) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			webConstant = MagicBoxApp.getAppInstance()
					.getWebConstantInstance();

			// For product P1 and tenant T this gives "productId=P1|isNative=true|tenant=T#blog",
			// which is sent as the landingPageParam field of the form below.
			String landingPageParam = "productId="
					+ productID
					+ "|isNative=true|tenant="
					+ PersistenceManager
							.getTenantDetails("tenantName")
					+ "#blog";

			String post_Data = "j_username="
					+ PersistenceManager.getLoginDetails().get("userName")
					+ "&j_password="
					+ PersistenceManager.getLoginDetails().get("password")
					+ "&hideHeaderFooter=true&lang="
					+ AppConstants.deviceLanguageCode
					+ "&landingPage=launchpad/index.html&landingPageParam="
					+ landingPageParam;

			// postUrl sends the form body as a POST to the admin URL, with the tenant name and
			// hideHeaderFooter appended.
			wv.postUrl(
					webConstant.URL_ADMIN
							+ PersistenceManager
									.getUserLoginDetails("tenantName")
							+ "&hideHeaderFooter=true", post_Data.getBytes());
		} else {

			// Launch-path branch: the extras decide whether the screen is locked to landscape and
			// whether the content counts as a game.
			boolean isLandscapeOnly = getIntent().getExtras().getBoolean(
					"IsLandscapeOnly");
			isGameProduct = getIntent().getExtras().getBoolean("IsGame");
			wv.setWebViewClient(new ProductLaunchBrowserClient());

			if (isLandscapeOnly) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				// The action bar is hidden for every launch path except one containing audio.htm;
				// failures while hiding are only logged.
				if (!AppConstants.launchPath.contains("audio.htm"))
					try {
						if (getActionBar() != null)
							getActionBar().hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
			wv.loadUrl(AppConstants.launchPath);

			Resources res = getResources();
			// The opening dialog is dismissed by ProductLaunchBrowserClient.onPageFinished. If the
			// string resources are not found, the field stays null.
			if (pdBookOpening == null) {
				try {
					pdBookOpening = AppUtil.getAppUtilInstance(
							ProductLaunchActivity.this).showProgressDialog(
							res.getString(R.string.app_name),
							res.getString(R.string.ID_OPENING_BOOK));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// A static reference is published once setup is done; onDestroy clears it again.
		AppConstants.productLaunchActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void performImageCrop(int flag) {
		// Looks for apps that answer the crop action. If none exists, it shows a toast and returns
		// without cropping.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		imageResultList = this.getPackageManager().queryIntentActivities(
				intent, 0);
		int listSize = imageResultList.size();

		if (listSize == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.crop_app_not_found),
					Toast.LENGTH_SHORT).show();
			return;
		} else {

			// The crop asks for a 512 x 512 result with a 1:1 aspect ratio and scaling allowed.
			intent.setData(mImageCaptureUri);

			intent.putExtra("outputX", 512);
			intent.putExtra("outputY", 512);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);

			// With GALLERY_CODE the cropped image goes to outPutFile; with CAMERA_CODE no output
			// extra is added.
			if (flag != CAMERA_CODE) {
				intent.putExtra("output", Uri.fromFile(outPutFile));
			}

			Intent i = new Intent(intent);
			// The first matching app is targeted explicitly by package and class name, so no
			// chooser is shown.
			ResolveInfo res = (ResolveInfo) imageResultList.get(0);

			i.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));

			startActivityForResult(i, CROPING_CODE);
		}

	}

	/**
	 * This method is used to load user account related web content withinn
	 * admin page. By using admin url and using post method we are requesting
	 * this page with below mentioned parameters
	 * 
	 * @throws Exception
	 */
	private void loadIndAccount() throws Exception {

		// Posts to PROTOCOL, "://", URL_ADMIN and the stored tenant name joined together, and logs
		// the same URL first. The user name comes from login details and the password from tenant
		// details.
		WebConstant webConstant = MagicBoxApp.getAppInstance()
				.getWebConstantInstance();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		String postData = "j_username="
				+ PersistenceManager.getLoginDetails().get("userName")
				+ "&j_password="
				+ PersistenceManager
						.getTenantDetails("password")
				+ "&hideHeaderFooter=true&lang=" + AppConstants.deviceLanguageCode
				+ "&landingPage=accountdetail.htm";

		Log.d("MagicBox",
				"LoadAccount URL :-"
						+ webConstant.PROTOCOL + "://"
						+ webConstant.URL_ADMIN
						+ (PersistenceManager.getUserLoginDetails("tenantName")));

		wv.postUrl(
				webConstant.PROTOCOL
						+ "://"
						+ webConstant.URL_ADMIN
						+ (PersistenceManager.getUserLoginDetails("tenantName")),
				EncodingUtils.getBytes(postData, "base64"));
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {

		// Added items forward their own title, including the leading space added below, to the
		// page's handleAnnotations script, then close the selection bar.
		MenuItem.OnMenuItemClickListener mListener = new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				CharSequence title = item.getTitle();
				wv.loadUrl("javascript:MG.ScrollViewOperator.prototype.handleAnnotations('"
						+ title.toString() + "')");
				mode.finish();

				return true;
			}
		};

		// super runs first, then two items with ids 100 and 200 are added to the selection menu,
		// both shown at all times with their text.
		super.onActionModeStarted(mode);
		Menu menu = mode.getMenu();
		Resources res = getResources();
		menu.add(0, 100, 0,
				" " + res.getString(R.string.native_reader_activity_submenu1))
				.setOnMenuItemClickListener(mListener)
				.setShowAsActionFlags(
						MenuItem.SHOW_AS_ACTION_ALWAYS
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, 200, 0,
				" " + res.getString(R.string.native_reader_activity_submenu2))
				.setOnMenuItemClickListener(mListener)
				.setShowAsActionFlags(
						MenuItem.SHOW_AS_ACTION_ALWAYS
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	protected void onDestroy() {
		// The static reference and the simulation flag are reset before super.onDestroy.
		AppConstants.productLaunchActivity = null;
		if (AppUtil.getAppUtilInstance(ProductLaunchActivity.this).simulationLaunched)
			AppUtil.getAppUtilInstance(ProductLaunchActivity.this).simulationLaunched = false;
		super.onDestroy();
		// Loading about:blank stops the running page after the activity is torn down.
		wv.loadUrl("about:blank");
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		switch (itemId) {
		case android.R.id.home:
			// The home button closes the activity instead of navigating up.
			finish();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This method is used to show the option dialog while user clicking image
	 * view
	 * 
	 */
	public void selectImageOption() {
		// outPutFile points at the same temp file the camera option writes to, so a capture and a
		// later crop share one path.
		outPutFile = new File(Environment.getExternalStorageDirectory(),
				"temp0001.jpg");

		final CharSequence[] items = {
				getResources().getString(R.string.capture_pic),
				getResources().getString(R.string.select_pic),
				getResources().getString(R.string.cancel) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.change_pic_msg));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The chosen entry is found by comparing its label with the resource strings, not
				// by its index.
				if (items[item].equals(getResources().getString(
						R.string.capture_pic))) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					File f = new File(Environment.getExternalStorageDirectory(),
							"temp0001.jpg");
					// The camera writes straight to this file through EXTRA_OUTPUT, and the URI is
					// kept for cropping.
					mImageCaptureUri = Uri.fromFile(f);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
					startActivityForResult(intent, CAMERA_CODE);
				} else if (items[item].equals(getResources().getString(
						R.string.select_pic))) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					startActivityForResult(intent, GALLERY_CODE);
				} else if (items[item].equals(getResources().getString(
						R.string.cancel))) {
					dialog.dismiss();
				}
			}
		});

		builder.show();
	}

	/**
	 * this method is used to convert bitmap image into byte array
	 * 
	 * @param bitmap
	 * @return byte array
	 */
	public byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
		return byteArray.toByteArray();

	}

	/**
	 * Makes two passes over the file: the first reads only the dimensions, the second decodes at a
	 * power-of-two sample size. A missing file yields null.
	 */
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 512;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves while both halves stay at least 512. For 2048 x 1536: 1024 x 768 passes and
			// scale becomes 2; next 768 / 2 = 384 < 512 stops, so the image decodes at about 1024
			// x 768.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	public void closeAssessmentView() {

		// After a 500 ms delay it reloads the assessment page in the main web view for the stored
		// id, shows the action bar, and hides and blanks the overlay on the UI thread.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						loadAssessment(mAssessmentID);
						getActionBar().show();
						assessmentWebView.setVisibility(View.GONE);
						assessmentWebView.loadUrl("about:blank");
					}
				});
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Load the assessment web content. While loading the content it will
	 * check whether sso key is available or not. If it isn't, the assessment
	 * page is opened passing post data with normal user name and password;
	 * if the user logged in with sso key, the sso assessment launch url is
	 * used without credentials in the post data
	 * 
	 * @param id
	 */
	public void loadAssessment(String id) {
		// The assessment id is stored before any loading, and orientation is freed to follow the
		// sensor.
		assessmentID = id;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		WebConstant webConstant = MagicBoxApp.getAppInstance()
				.getWebConstantInstance();
		// An id of "42" gives "?42" at the end of the landing page; an empty id adds nothing.
		String id_param = String.valueOf(id).equalsIgnoreCase("") ? ""
				: "?" + id;
		String landingPage = "|isNative=true|tenant="
				+ PersistenceManager
						.getLoginDetails("tenantName")
				+ "#assessment" + id_param;
		
		
		// A non-empty SSO key takes the first branch, which posts no user name or password and
		// puts the user name in the URL; otherwise stored credentials are posted to the admin URL.
		if (!"".equals(PersistenceManager.getSsoKey(getApplicationContext()))) {

			String postData = "hideHeaderFooter=true&lang="
					+ AppConstants.deviceLanguageCode
					+ "&landingPage=launchpad/index.html&landingPageParam="
					+ landingPage;
			AppLogs.e("ASSESSMENT : "
					+ webConstant.URL_CAMPION_ASSESSMENT_LAUNCH
					+ PersistenceManager
							.getLoginDetails("userName")
					+ "\n  Post Data :" + postData);

			wv.postUrl(
					webConstant.URL_CAMPION_ASSESSMENT_LAUNCH
							+ PersistenceManager
									.getLoginDetails("userName"),
					EncodingUtils.getBytes(postData, "base64"));

		} else {

			String postData = "j_username="
					+ PersistenceManager
							.getLoginDetails("userName")
					+ "&j_password="
					+ PersistenceManager
							.getLoginDetails("password")
					+ "&hideHeaderFooter=true&lang="
					+ AppConstants.deviceLanguageCode
					+ "&landingPage=launchpad/index.html&landingPageParam="
					+ landingPage;
			AppLogs.e("ASSESSMENT : " + webConstant.URL_ADMIN);
			wv.postUrl(
					webConstant.URL_ADMIN
							+ PersistenceManager
									.getUserLoginDetails("tenantName")
							+ "&hideHeaderFooter=true",
					EncodingUtils.getBytes(postData, "base64"));
		}
	}

	/**
	 * Assessment is loaded on separated web view(assessmentWebView), provided
	 * the assessment player is available and the device is online
	 * 
	 * @param assessmentId
	 * @param playerVersionParam
	 */
	private void loadStandaloneAssessment(String assessmentId,
			String playerVersionParam) {
		// An empty stored player version only shows an alert. Otherwise, when online, the stored
		// version, not the second argument, goes to showAssessmentView.
		String assessmentPlayerVersion = PersistenceManager
				.getAssessmentPlayerVersion();
		if (assessmentPlayerVersion.equals("")) {
			UIUtil.showAlertDialog(getApplicationContext(), -1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.assessment_player_not_available_msg),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
		} else {
			System.out.println("getAssessmentValue id : " + assessmentId);

			if (AppUtil.isInternetAvailableOnDevice()) {
				showAssessmentView(assessmentId, assessmentPlayerVersion);
			} else {
				UIUtil.showAlertDialog(
            getApplicationContext(),
            -1,
            AppUtil.getStringResourceByName(R.string.app_name),
            AppUtil.getStringResourceByName(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG),
            null, null, null, null, null,
            AppUtil.getStringResourceByName(R.string.text_ok), false);

			}
		}
	}

	public void showAssessmentView(String assessmentId,
			String playerVersion) {
		mAssessmentID = assessmentId;
		this.mAssessmentPlayerVersion = playerVersion;
		// The token check result arrives asynchronously in onServiceSuccess, which uses the id and
		// version stored just above.
		if (AppUtil.isInternetAvailableOnDevice()) {
			WebManager.getService(StaticWebConstants.WS_CODE_VALIDATE_TOKEN,
					ProductLaunchActivity.this).getData();
		} else {
			UIUtil.showAlertDialog(
					ProductLaunchActivity.this,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_check_network),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
		}

	}

	@Override
	public void onServiceBegin(int requestTag) {
		// Shows reader progress for any request, but only while a reader activity is attached.
		if (readerActivity != null)
			readerActivity.showProgress();
	}

	@Override
	public void onServiceSuccess(MasterResponse response, int requestTag) {

		// Annotation results are parsed into the offline store; the progress shown in
		// onServiceBegin is hidden first.
		if (requestTag == StaticWebConstants.WS_CODE_GET_ANNOTATIONS) {
			if (readerActivity != null)
				readerActivity.hideProgress();

			GetAnnotationsResponse getAnnotationsResponse = (GetAnnotationsResponse) response;
			parseGetAnnotationsResponse(getAnnotationsResponse);
		}
		if (requestTag == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
			ValidateTokenResponse validateTokenResponse = (ValidateTokenResponse) response;
			if (!AppUtil.isObjectEmpty(validateTokenResponse)) {

				// Only code 200 opens the player; any other code, or an empty response, leaves the
				// overlay hidden and shows nothing.
				if (AppUtil.isEqual(validateTokenResponse.innerObjects.code,
						200)) {
					System.out.println("response is 200");
					WebConstant webConstant = MagicBoxApp.getAppInstance()
							.getWebConstantInstance();

					// Points at the player stored under the app's external Android/data folder,
					// passing the admin domain, assignment id, user name, player version and token
					// as query parameters.
					String p = "file://"
							+ Environment.getExternalStorageDirectory()
									.getPath()
							+ "/Android/data/"
							+ MagicBoxApp.appContext.getPackageName()
							+ "/assessment_player/ARS/index.html?"
							+ "lsType=android&domain=" + webConstant.URL_ADMIN
							+ "&assignmentID=" + mAssessmentID + "&username="
							+ PersistenceManager.getUserLoginDetails("userName")
							+ "&ws=false&integrated=true&showHeader=true&_="
							+ mAssessmentPlayerVersion + "&token="
							+ PersistenceManager.getUserLoginDetails("token")
							+ "&isNativeAudioRecording=true";

					System.out.println("path  " + p);
					assessmentWebView.loadUrl(p);
					assessmentWebView.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	@Override
	public void onServiceError(String errMsg, int requestTag, int errorTag) {
		// Only annotation failures are handled, by hiding reader progress; a failed token check
		// shows no message.
		if (requestTag == StaticWebConstants.WS_CODE_GET_ANNOTATIONS) {
			if (readerActivity != null)
				readerActivity.hideProgress();
		}
	}

	@Override
	public void onValidationError(ValidationError[] error, int requestTag) {

	}

public void parseGetAnnotationsResponse(
GetAnnotationsResponse getAnnotationsResponse) {
// Replaces, rather than merges, the stored annotations for this user and content id with the JSON
// received.
mreadOfflineDBHandler.deleteAnnotations(
MagicBoxApp.loginDetails.getUserName(), 	getAnnotationsRequest.content_id);
mreadOfflineDBHandler
.insertAnnotations(getAnnotationsResponse.annotations.toString());
// The reader is updated only while the book is still open.
if (!isBookClosed) {
	readerActivity.bookmarksDict = mreadOfflineDBHandler
			.getBookMarksDataForProduct(productID,
					MagicBoxApp.loginDetails.getUserName(), 0);

	// Get the Auto Bookmark Value

	readerActivity.rootPageAnno = mreadOfflineDBHandler
			.getAutoBookMarkForProductAndUser(productID,
					MagicBoxApp.loginDetails.getUserName());

	// An auto bookmark object_id of "12" gives page 11. A missing or empty id keeps 0, and a
	// non-numeric one fails to parse and also keeps 0.
	int currentPage = 0;

	if (readerActivity.rootPageAnno != null
			&& !readerActivity.rootPageAnno.optString("object_id", "")
					.equals(""))
		try {
			currentPage = Integer
					.parseInt(readerActivity.rootPageAnno
							.optString("object_id")) - 1;
		} catch (Exception e) {

		}

	// Collaboration launches keep their current page.
	if (!readerActivity.isCollaborationLaunch)
		readerActivity.moveToRecentPage(currentPage);
	}
}

	private class ProductLaunchBrowserClient extends WebViewClient {
		/**
		 * Holds its own handler instance, taken from the application context.
		 */
		private ReadOfflineDatabaseHandler mreadOfflineDBHandler;

		ProductLaunchBrowserClient() {
			mreadOfflineDBHandler = ReadOfflineDatabaseHandler
					.getInstance(getApplicationContext());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// In assessment mode only URLs containing params= are consumed; returning false lets
			// the web view load every other URL.
			if (isAssessment) {
				boolean urlOpeningStatus = true;
				if (url.contains("params=")) {
					String[] urlComponents = url.split("params=");
					// Here the text after params= is "1-2,1-2", which splits into "1-2" and "1-2".
					if (urlComponents.length > 1) {// e.g. "...index.html?mode=0&params=1-2,1-2"
						String assessmentParams = urlComponents[1];

						String[] assessmentParamParts = assessmentParams
								.split(",");
						if (assessmentParamParts.length > 0) {
							// The first part is the assessment id, and the second part, when
							// present, is the player version.
							loadStandaloneAssessment(assessmentParamParts[0],
									(assessmentParamParts.length > 1) ? assessmentParamParts[1]
											: null);
						}
					}
				} else {
					urlOpeningStatus = false;
				}
				return urlOpeningStatus;

			} else {
				// js-frame URLs are always consumed; after URL decoding, one that contains
				// closeContentViewer closes the activity.
				if (url.startsWith("js-frame:")) {

					String jsonStrUrl = null;
					try {
						jsonStrUrl = URLDecoder.decode(url, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					if (jsonStrUrl.contains("closeContentViewer")) {
						finish();

					}

					return true;
				}

				else if (url.contains("index.html")
						|| url.contains("about:blank")
						|| url.contains("?iframe")) {

					// Links to index.html, about:blank or ?iframe are swallowed: returning true
					// keeps the web view from following them.
					return true;
				
				} else {

					try {
						// "pdf" may appear anywhere in the URL, while doc, docx, xls and xlsx must
						// be the suffix; each match opens an ACTION_VIEW intent with its MIME
						// type.
						if (url.contains("pdf") ) {
							Intent pdfIntent = new Intent();
							pdfIntent.setAction(android.content.Intent.ACTION_VIEW);
							pdfIntent.setDataAndType(Uri.parse(url),
									"application/pdf");

							startActivity(pdfIntent);
						} else if (url.endsWith("doc") || url.endsWith("docx")) {
							Intent docIntent = new Intent();
							docIntent.setAction(android.content.Intent.ACTION_VIEW);
							docIntent.setDataAndType(Uri.parse(url),
									"application/msword");

							startActivity(docIntent);
						} else if (url.endsWith("xls") || url.endsWith("xlsx")) {
							Intent xlsIntent = new Intent();
							xlsIntent.setAction(android.content.Intent.ACTION_VIEW);
							xlsIntent.setDataAndType(Uri.parse(url),
									"application/vnd.ms-excel");
							startActivity(xlsIntent);
						} else {
							// Non-file URLs and any URL in a game product load in the web view;
							// other file URLs fall through to return true and are not loaded.
							if (!url.startsWith("file://") || isGameProduct) {
								return false;
							}
						}
					} catch (ActivityNotFoundException ex) {

						// The exception message ends with the intent description, which closes
						// with "pdf }" for the pdf type; that flag is passed to askToDownloadApp.
						boolean pdfFile = ex.getMessage().endsWith("pdf }");
						ProductLaunchActivity context = ProductLaunchActivity.this;
						AppUtil.getAppUtilInstance(context).askToDownloadApp(
								ProductLaunchActivity.this, pdfFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			getIntent();
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {

			// Dismisses the book-opening dialog on the first finished page; later pages find it
			// already gone.
			if (pdBookOpening != null) {
				if (pdBookOpening.isShowing()) {
					try {
						pdBookOpening.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.onPageFinished(view, url);
		}

		/**
		 * Both branches end in getAnnotations: syncAndGet calls it directly, so stored annotation
		 * data only decides which path is taken.
		 */
		private void syncToServerBeforeOpeningBook(final String content_id) {
			{
				JSONArray annotationsData;
				annotationsData = mreadOfflineDBHandler.getAnnotationsData();
				if (annotationsData.length() > 0) {
					syncAndGet(annotationsData.toString(), content_id);
				} else
					getAnnotations(content_id);
			}

		}

		private void syncAndGet(String arrayString, final String content_id) {
			getAnnotations(content_id);
		}

		private void getAnnotations(final String content_id) {
			// The request is kept on the activity so that parseGetAnnotationsResponse can read its
			// content id when the response arrives.
			getAnnotationsRequest = new GetAnnotationsRequest();
			getAnnotationsRequest.content_id = content_id;

			WebManager.getService(StaticWebConstants.WS_CODE_GET_ANNOTATIONS,
					ProductLaunchActivity.this).getData(getAnnotationsRequest);

		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@SuppressWarnings("unused")
		private void setActionBarTitleColor() {
			// To change Action Bar title color
			ActionBar actionBar = getActionBar();
			// The app name is colored across its full length, the action bar gets the primary
			// color, and a custom up arrow is set, which needs API 18.
			Spannable spannableString = new SpannableString(getResources()
					.getString(R.string.app_name));

			spannableString
					.setSpan(
							new ForegroundColorSpan(
									getResources()
											.getColor(
													R.color.actionbar_appname_color)),
							0, spannableString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			actionBar.setTitle(spannableString);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
					.getColor(R.color.colorPrimary)));

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);

		}

	}

}

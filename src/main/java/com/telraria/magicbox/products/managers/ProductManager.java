/*
 * Carries a library product from the first tap to an open viewer. It starts, pauses and restarts
 * downloads, unpacks finished archives, indexes ePub content into the native reader database,
 * fetches missing reader themes, and then launches the viewer that matches the product type.
 * Downloads run as ProductDownloadThread tasks on a ten-thread pool and report to
 * onProductDownloadCompleted, which retries on a redirect, cleans up after an error, or hands a
 * finished file to getAssessmentJsonData and startUnzip on a one-thread pool. State is shared with
 * the rest of the app through AppConstants collections keyed by book ID (bookDataDictionary,
 * productDownloads, connectionPool); every path that ends a download removes the ID from the last
 * two. Worker threads report back to the UI through Handlers, and web service replies come in
 * through the WebServiceListener callbacks, which branch on the service code.
 */
package com.telraria.magicbox.products.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.AESCrypt;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.FileDecryptionManager;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteEncryDecryHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.activities.FolderActivity;
import com.telraria.magicbox.library.activities.PSSXActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;
import com.telraria.magicbox.library.parsers.AssessmentJsonParser;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.notification.activity.NotificationActivity;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.EPubExtractor;
import com.telraria.magicbox.products.epubExtractor.TOCDataBean;
import com.telraria.magicbox.products.model.ProductMetaDataUpdateRequest;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ScormLaunchDataActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.downloader.ThemeDownloadExecutor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.BadPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
Manager class that launches, downloads and unpacks products for the library screens,
and handles the service calls made for them.
 */
public class ProductManager implements ResponseCodes, WebServiceListener
{
	/**
	 * Set by initiatingTINCANForProduct when a tracking WebView is created, and read by
	 * updateTimeTakenOnProduct to get the seconds spent. It is static, so the last value written
	 * by any ProductManager instance is the one used.
	 */
	public static long     startTime;
	/**
	 * Holds the tracking WebView between initiatingTINCANForProduct and updateTimeTakenOnProduct.
	 * The second call sets it back to null after it reports the time.
	 */
	public static WebView  webview;
	/**
	 * Static and overwritten by every constructor call, so all instances route progress, archive
	 * and launch calls to the most recently supplied fragment. Those calls only act when the
	 * fragment is a LibraryFragment.
	 */
	public static Fragment fragment;
	/**
	 * Intent extra keys set on the web reader launch at the end of openProduct.
	 */
	public final static String       BOOK_ID  = "bookid";
    public final static String       IS_BOOK  = "isbook";
	private  Activity             mActivity;
	private	 SqliteHandler 		  dbHelper;
	private  AppUtil              appUtil;
	private  GetUserProviderInfoRequest getUserProviderInfoRequest;
	/**
	 * Reset to an empty value at the start of each access or open. It is filled by DecrData only
	 * when the book has a stored AES key. The value is passed to the reader as the "EncryptionKey"
	 * extra or the "key" query parameter. Dialog click handlers write this same field later, so
	 * the value belongs to whichever launch ran last.
	 */
	private	 String 			  decryptionKEY = "";
	/**
	 * Written on the worker thread in decryptContent. launchDecryptedProductHandler reads
	 * decryptedContentInput's absolute path after a success message arrives.
	 */
	private	 File				  encryptedContentInput,decryptedContentInput;
	private	 FileDecryptionManager decryptionManager;
	/**
	 * Replaced in openProduct before each decryptContent call, because decryptContent posts to
	 * whichever handler this field holds when decryption ends. A message code of 0 means success;
	 * any other code is the book ID of a failed decryption.
	 */
	private  Handler 			  launchDecryptedProductHandler;
	/**
	 * Both handlers are posted from worker threads with the book ID as the message code. The first
	 * opens the unpacked product; the second cleans up after a failed unzip.
	 */
	public Handler 			  unzipAndOpenEbookHandler,unzipFailedHandler;
	private  EPubExtractor        extractor;
	private  boolean              isOPSFolder;
	/**
	 * Remembers the product from onLTIClick so that validateValidateTokenResponse knows which book
	 * to open when the token check returns.
	 */
	private  String               productBookId;
	public ThemeDownloadExecutor downloadExecutor;
	private AppConstants appConstants;
	/**
	 * Runs the download tasks; up to ten can run at once. startDownloadForProduct separately caps
	 * the number of active downloads at 5, or 2 on Chromebook.
	 */
	private ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(10);
	/**
	 * A single worker thread, so archives submitted through startUnzip are unpacked one at a time
	 * in the order they were queued.
	 */
	public ThreadPoolExecutor unzipThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

	/**
	 * The Activity is captured once from the fragment at this point. Handler() with no Looper
	 * argument binds to the constructing thread's Looper, so this must be built on the main thread
	 * for both handlers to run their UI work there.
	 */
	public ProductManager(Fragment _fragment, final SqliteHandler _dbHelper, AppUtil _appUtil, ReadOfflineDatabaseHandler database)
	{
		fragment                = _fragment;
		mActivity               = _fragment.getActivity();
		dbHelper                = _dbHelper;
		appUtil                 = _appUtil;
		unzipAndOpenEbookHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The book ID travels as the int message code and is turned back into a dictionary
				// key with + "". For example, "1042" becomes 1042 and then "1042" again. The round
				// trip only holds for IDs written as plain decimal numbers without leading zeros.
				BookData BD = AppConstants.bookDataDictionary.get(msg.what + "");
				// When the app is in the background the message is dropped and nothing opens,
				// although the worker thread has already unpacked the book and updated its record.
				if(AppConstants.isAppInForeGround){
					openProduct(BD);
				}
			}
		};
		unzipFailedHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				System.out.println("Unzip failed for product ID : " + msg.what);
				if(AppConstants.isAppInForeGround)
				{
					AppLogs.e("unzip", "unzip failed");
					BookData BD = AppConstants.bookDataDictionary.get(msg.what + "");
					// Re-enables the grid item and deletes the partly unpacked folder, whose name
					// is the archive path without ".zip": "/p/1042.zip" gives "/p/1042".
					AppConstants.bookIDGridItemDisable.remove(BD.bookID);
					if(BD.productLocalPath != null) {
						AppUtil.deleteFile(BD.productLocalPath.replace(".zip",""));
					}
					// Archives the broken copy through the fragment and refreshes the home grid.
					// The alert text then depends on whether the user logged in as a student or a
					// teacher.
					archiveCorruptedContent(BD.bookID);
					((HomeActivity)mActivity).refreshAdapter();
					if(MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT){
                            UIUtil.showAlertDialog(mActivity, -1,
                                    mActivity.getString(R.string.app_name),
                                    mActivity.getString(R.string.alert_content_not_found_student),
                                    null, null, null, null, null,
                                    mActivity.getString(R.string.text_ok), false);
					}
					else
                    {//Teacher Version
                            UIUtil.showAlertDialog(mActivity, -1,
                                    mActivity.getString(R.string.app_name),
                                    mActivity.getString(R.string.alert_content_not_found_teacher),
                                    null, null, null, null, null,
                                    mActivity.getString(R.string.text_ok), false);
					}
				}
			}
		};
	}

	/**
	 * Counts a product as present when it has a recorded local path. A null BookData gives false.
	 * The file on disk is not checked.
	 */
	public static boolean checkForBookAvailable(BookData BD)
	{
		if (BD == null) return false;
		return BD.productLocalPath != null;
	}

	/**
	 * Expects the unpacked folder path with a trailing separator. For "/p/1042/", lastIndexOf
	 * finds the final slash, the prefix is "/p/1042", and the file deleted is "/p/1042.zip". A
	 * path without the trailing slash would lose its last segment before ".zip" is added.
	 */
	public void deleteZipFileForDownloadedProduct(BookData BD)
	{
		String unzippedFilePath = BD.productLocalPath.substring(0, BD.productLocalPath.lastIndexOf("/"));
		String zipFile          = unzippedFilePath + ".zip";
		AppUtil.deleteFile(zipFile);
	}

	/**
	 * Used for HTTP 416, after onProductDownloadCompleted has stored the downloaded path in BD.
	 * The grid re-enable and the folder delete (path with ".zip" removed) run only in the
	 * foreground. Archiving, removal from productDownloads and connectionPool, the refresh and the
	 * alert run every time. mActivity is cast to HomeActivity, so the manager must have been built
	 * from a fragment hosted there.
	 */
	public void deleteContentOnDownloadFailError(final BookData BD)
	{
		if(AppConstants.isAppInForeGround)
		{
			AppConstants.bookIDGridItemDisable.remove(BD.bookID);
			AppUtil.deleteFile(BD.productLocalPath.replace(".zip",""));
		}
		archiveCorruptedContent(BD.bookID);
		AppConstants.productDownloads.remove(BD.bookID);
		AppConstants.connectionPool.remove(BD.bookID);
		((HomeActivity)mActivity).refreshAdapter();
		if(MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT){
            UIUtil.showAlertDialog(mActivity, -1,
                    mActivity.getString(R.string.app_name),
                    mActivity.getString(R.string.alert_content_not_found_student),
                    null, null,
                    null, null, null,
                    mActivity.getString(R.string.text_ok), false);
		}
		else
        {//Teacher Version
            UIUtil.showAlertDialog(mActivity, -1,
                    mActivity.getString(R.string.app_name),
                    mActivity.getString(R.string.alert_content_not_found_teacher),
                    null, null,
                    null,
                    null, null,
                    mActivity.getString(R.string.text_ok), false);
		}
	}

	/**
	 * Show Download Mask on Product Description screen opened for particular product
	 * if user has opened Product Description Activity
	 * @param productId
	 */
	private void showProductDownloadProgressBar(String productId)
	{
		if(fragment!=null && !ProductDescriptionActivity.activityOpen)
		{
			AppLogs.e("show progress here");
			if(fragment instanceof LibraryFragment){
				((LibraryFragment)fragment).showProductDownloadProgressBar(productId);
			}
		}
		else if(ProductDescriptionActivity.activityOpen)
		{
			AppLogs.e("show progress there");
			if(fragment instanceof LibraryFragment){
				((LibraryFragment)fragment).showProductDownloadProgressBar(productId);
			}
			ProductDescriptionActivity.showProductDownloadProgressBar(productId);
		}
	}

	/**
	 * Uses the same routing as showProductDownloadProgressBar and passes isDownloaded through. Any
	 * exception from the screens is printed and swallowed, so the download callback that called
	 * this carries on.
	 */
	private void hideProductDownloadProgressBar(String productId, boolean isDownloaded)
	{
		try
		{
			if(fragment!=null && !ProductDescriptionActivity.activityOpen)
			{
				AppLogs.e("unzipping here");
				if(fragment instanceof LibraryFragment){
					((LibraryFragment)fragment).hideProductDownloadProgressBar(productId,isDownloaded);
				}
			}
			else if(ProductDescriptionActivity.activityOpen)
			{
				AppLogs.e("unzipping there");
				if(fragment instanceof LibraryFragment){
					((LibraryFragment)fragment).hideProductDownloadProgressBar(productId,isDownloaded);
				}
				if(ProductDescriptionActivity.activityOpen){
					ProductDescriptionActivity.hideProductDownloadProgressBar(productId,isDownloaded);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The tool ID comes from the local database. Null, empty and the literal text "null" all count
	 * as missing, and the user is alerted. The request is kept in a field because
	 * parseGetUserProviderInfoResponse reads bookID and toolID from it when the reply arrives.
	 */
	public void onPssPssxClick(String bookID)
	{
		String id = SqliteHandler.getInstance(mActivity).getlaunchToolId(bookID);

		if(id == null || id.equals("") || id.equals("null")){
			 UIUtil.showAlertDialog(mActivity, -1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.toolIdMissing),
					null, null,
					null,
					null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);

			return;
		}

		getUserProviderInfoRequest = new GetUserProviderInfoRequest();
		getUserProviderInfoRequest.toolID = id;
		getUserProviderInfoRequest.bookID = bookID;
		// Sent only when online. The reply comes back through onServiceSuccess under
		// WS_CODE_GET_USER_PROVIDER_INFO.
		if(AppUtil.isInternetAvailableOnDevice())
		{
			WebManager.getService(StaticWebConstants.WS_CODE_GET_USER_PROVIDER_INFO, this).getData(getUserProviderInfoRequest);
		}
		else
		{
            UIUtil.showAlertDialog(mActivity, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null,
                    null,
                    null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), true);
		}
	}

	/**
	 * Stores the product ID, then asks the service to validate the session token. onServiceBegin
	 * shows the loader for this service code, and the reply goes to validateValidateTokenResponse.
	 */
	public void onLTIClick(String productId)
	{
		productBookId = productId;
		if(AppUtil.isInternetAvailableOnDevice())
		{
			WebManager.getService(StaticWebConstants.WS_CODE_VALIDATE_TOKEN, this).getData();
		}
		else
		{
            UIUtil.showAlertDialog(mActivity, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null,
                    null,
                    null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
		}
	}

	/**
	 * Hands the URL to any app that can view it. contentName plays no part in the launch.
	 */
	public void onLinkClick(String contentName, String contentURL)
	{
		if(AppUtil.isInternetAvailableOnDevice())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentURL));
            mActivity.startActivity(intent);
		}
		else
		{
            UIUtil.showAlertDialog(mActivity, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null,
                    null,
                    null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
		}
	}

	/**
	 * Opens the folder screen, passing the title and the folder ID under the "title" and "bookID"
	 * extras.
	 */
	public void onFolderClick(String folderTitle, String folderId)
	{
		Intent intent = new Intent(mActivity, FolderActivity.class);
		intent.putExtra("title", folderTitle);
		intent.putExtra("bookID", folderId);
		mActivity.startActivity(intent);
	}

	/**
	 * Acts only on a non-empty response. Code 200 opens the stored product's zipDownloadPath with
	 * a VIEW intent; any other code shows the token-validation alert. The BookData is read fresh
	 * from the database by productBookId, so onLTIClick must have run first.
	 */
	public void validateValidateTokenResponse(ValidateTokenResponse response)
	{
		if(!AppUtil.isObjectEmpty(response))
		{
			if(AppUtil.isEqual(response.innerObjects.code, 200))
			{
				BookData BD = DBConstants.dbHelper.getBookData(productBookId);
				Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(BD.zipDownloadPath));
				 mActivity.startActivity(intent);
			}
			else
			{
                UIUtil.showAlertDialog(mActivity, -1,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.alert_lti_token_validation),
                        null, null,
                        null,
                        null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), false);
			}
		}
	}

	/**
	 * The typed response is serialized back to JSON with Gson so that AssessmentJsonParser can
	 * parse it as server text. The resulting records are written to the offline database.
	 * Responses that are empty or have a code other than 200 are ignored here; service failures go
	 * through onServiceError instead.
	 */
	public void validateAssessmentHotspotDownloadResponse(AssessmentHotspotDownloadResponse response)
	{
		if(!AppUtil.isObjectEmpty(response) && AppUtil.isEqual(response.innerObjects.code, 200))
		{
			String assessmentResponse = new Gson().toJson(response);
			AssessmentJsonParser parser = new AssessmentJsonParser();
			ArrayList<AssessmentVO> assessmentVOs = parser.parseServerResponse(assessmentResponse);
			ReadOfflineDatabaseHandler.getInstance(mActivity).insertAssessmentsHotSpotInfo(assessmentVOs);
		}
	}

	/**
	 * Uses the same serialize, parse and store path for the questions service. Both replies are
	 * stored through insertAssessmentsHotSpotInfo.
	 */
	public void validateAssessmentHotspotDownloadQuestionResponse(AssessmentHotspotDownloadResponse response)
	{
		if(!AppUtil.isObjectEmpty(response) && AppUtil.isEqual(response.innerObjects.code, 200))
		{
			String assessmentResponse = new Gson().toJson(response);
			AssessmentJsonParser parser = new AssessmentJsonParser();
			ArrayList<AssessmentVO> assessmentVOs = parser.parseServerResponse(assessmentResponse);
			ReadOfflineDatabaseHandler.getInstance(mActivity).insertAssessmentsHotSpotInfo(assessmentVOs);
		}
	}

	/**
	 * Deletes only when the path is a regular file. A missing path or a folder is left alone, and
	 * the result of delete is not checked.
	 */
	private void deleteZipFile(String productLocalPath)
	{
		File file = new File(productLocalPath);
		if (file.isFile())
		{
			file.delete();
		}
	}

	/**
	 * Entry point for tapping a product. Without a local path it goes to startDownloadForProduct,
	 * which starts the download or pauses it if it is already running. With a path, object IDs -1
	 * and -2 open the product. eBook and ePub titles not marked "readerseparated" go to
	 * ReaderLaunchActivity with request code 102; everything else is unzipped first if still an
	 * archive, or passed to checkForUpdate.
	 */
	public void productAccessedFor(final BookData BD, int objectId)
	{
		PersistenceManager.setReaderConfigurationDetails();
		// Cleared so that a key decrypted for an earlier product is never passed to this one.
		decryptionKEY = "";
		if (BD.productLocalPath == null || BD.productLocalPath.equals(""))
		{
			startDownloadForProduct(BD);
			return;
		}

		// any other object id offers to archive the product instead of opening it
		if (objectId != -2 && objectId != -1)
		{
			// The archive prompt is suppressed while the description screen is open or finalizing.
			// The method returns in both cases without opening the product.
			if (!ProductDescriptionActivity.activityOpen && !ProductDescriptionActivity.isFinalizingText)
			{
				UIUtil.showAlertDialog(mActivity, -1,
						AppUtil.getStringResourceByName(R.string.text_title_archive),
						AppUtil.getStringResourceByName(R.string.alert_content_archive),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The book is added to the shared selection set without clearing
								// it, and the whole set is passed on, so any IDs already selected
								// are archived with it. The false flag marks this as archive only;
								// acrhiveAndDownloadContent passes true.
								AppConstants.selectionLinkedHashSet.add(BD.bookID);
								if(fragment instanceof LibraryFragment){
									((LibraryFragment)fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
								}
								UIUtil.dismissDialog();
							}
						}, AppUtil.getStringResourceByName(R.string.text_yes),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UIUtil.dismissDialog();
							}
						}, AppUtil.getStringResourceByName(R.string.text_no),
						null, null, true);
			}
			return;
		}

		// productType takes priority and bookType is the fallback, including when reading the
		// field throws.
		String productType = "";
		try{
			if(BD.productType != null){
				productType = BD.productType;
			}else{
				productType = BD.bookType;
			}
		}catch(Exception e){
			e.printStackTrace();
			productType = BD.bookType;
		}

		// The native-reader branch. The type match ignores case, and metaData starting with
		// "readerseparated" sends even an ePub down the other branch, which ends at openProduct.
		if ((productType.equalsIgnoreCase("ePub") || productType.equalsIgnoreCase("eBook"))
				&& !BD.metaData.startsWith("readerseparated"))
		{
			// On Chromebook, a render type of "true" means a reflowable book; setePubExtractor
			// stores "rendertype" as Boolean.toString(isReflowable). That case shows a toast and
			// stops. If the info lookup fails, the exception is printed and the launch continues.
			if (AppUtil.isChromebookEnvironment())
			{
				BookInfoDataBean bookInfoData = NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);
				try
				{
					if (bookInfoData.getRenderType().equalsIgnoreCase("true"))
					{
						Toast.makeText(mActivity, R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// An update is pending only when all three fields are set, the new version is
			// non-empty and it differs from the installed one. For example, contentVersion "3",
			// newContentVersion "4" and forceUpdate "true" gives the forced dialog, which has no
			// option to open the current copy. With forceUpdate "false" the dialog is optional and
			// "not now" opens the current copy. Any other forceUpdate value falls through to a
			// normal open.
			if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null)
			{
				if(!BD.newContentVersion.equals(""))//newContentVersion is not empty
				{
					if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true"))
					{
						// When the description screen is open the dialog is hosted on it so it
						// appears on top. Choosing update also hides that screen's update and
						// archive views.
						if(ProductDescriptionActivity.activityOpen){
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                    AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(AppUtil.isInternetAvailableOnDevice())
                                            {
                                                // Archives this single book with the download flag
                                                // set, through the library fragment. It only runs
                                                // when online; otherwise the network alert is shown.
                                                acrhiveAndDownloadContent(BD.bookID);
                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            }
                                            else
                                            {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                                        mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null,
                                                        null,
                                                        null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now),
                                    null, null, true);
						}
                        else
                        {
                            UIUtil.showAlertDialog(mActivity, -1,
                                    AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(AppUtil.isInternetAvailableOnDevice())
                                            {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                UIUtil.dismissDialog();
                                            }
                                            else
                                            {
                                                UIUtil.showAlertDialog(mActivity, -1,
                                                        mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null,
                                                        null,
                                                        null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now),
                                    null, null, true);
						}
						return;
					}
					else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false"))
					{
						if(ProductDescriptionActivity.activityOpen)
						{
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                    AppUtil.getStringResourceByName(R.string.text_update),
                                    AppUtil.getStringResourceByName(R.string.alert_optional_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(AppUtil.isInternetAvailableOnDevice())
                                            {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            }
                                            else
                                            {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                                        mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null,
                                                        null,
                                                        null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // "Not now" runs the same launch as the normal path:
                                            // the theme must exist, the stored key must decrypt,
                                            // the reader starts with request code 102, and the
                                            // access date is updated.
                                            if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId))
                                            {
                                                showThemeNotAvailableDialog();
                                                return;
                                            }

                                            // An empty stored key means the content is
                                            // unencrypted. A decryption failure shows a toast and
                                            // keeps the user on the current screen.
                                            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
                                                try {
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e)
                                                {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }

                                            Intent intent = new Intent(ProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
                                            intent.putExtra("BookPath", BD.productLocalPath);
                                            intent.putExtra("BookID", BD.bookID);
                                            intent.putExtra("EncryptionKey", decryptionKEY);
                                            intent.putExtra("Object_ID", objectId);
                                            intent.putExtra("BookName", BD.bookName);
                                            intent.putExtra("ReaderThemeID", ""+BD.readerThemeId);
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  "+BD.readerThemeId);
                                            // Records the launched book in shared state before
                                            // starting the reader.
                                            AppConstants.bookDataLaunched = BD;
                                            if(fragment instanceof LibraryFragment){
                                                ((LibraryFragment)fragment).startActivityForResult(intent, 102);
                                            }

                                            dbHelper.updateDate(BD);
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now),
                                    null, null, true);
						}
                        else
                        {
                            // Clears the product-linking flag before the optional-update dialog on
                            // the home screen; the description-screen variant leaves it as it is.
                            AppConstants.isProductLinking = false;
                            UIUtil.showAlertDialog(mActivity, -1,
                                    AppUtil.getStringResourceByName(R.string.text_update),
                                    AppUtil.getStringResourceByName(R.string.alert_optional_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(AppUtil.isInternetAvailableOnDevice())
                                            {
                                                // The selection set is cleared first, so only this
                                                // book is archived and downloaded again. The archive
                                                // prompt above adds to the set without clearing it.
                                                AppConstants.selectionLinkedHashSet.clear();
                                                AppConstants.selectionLinkedHashSet.add(BD.bookID);
                                                archiveSelectionAndDownload();
                                                UIUtil.dismissDialog();
                                            }
                                            else
                                            {
                                                UIUtil.showAlertDialog(mActivity, -1,
                                                        mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null,
                                                        null,
                                                        null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId))
                                            {
                                                showThemeNotAvailableDialog();
                                                return;
                                            }

                                            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
                                                try {
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e)
                                                {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }

                                            Intent intent = new Intent(mActivity,ReaderLaunchActivity.class);
                                            intent.putExtra("BookPath", BD.productLocalPath);
                                            intent.putExtra("BookID", BD.bookID);
                                            intent.putExtra("EncryptionKey", decryptionKEY);
                                            intent.putExtra("Object_ID",objectId);
                                            intent.putExtra("BookName", BD.bookName);
                                            intent.putExtra("ReaderThemeID", ""+BD.readerThemeId);
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  "+BD.readerThemeId);
                                            AppConstants.bookDataLaunched = BD;
                                            if(fragment instanceof LibraryFragment){
                                                ((LibraryFragment)fragment).startActivityForResult(intent, 102);
                                            }
                                            dbHelper.updateDate(BD);
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now),
                                    null, null, true);
						}
						return;
					}
				}
			}

			// The reader needs its theme installed locally. If it is missing, an alert is shown
			// and nothing launches.
			if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId))
			{
				showThemeNotAvailableDialog();
				return;
			}
            // If the stored key cannot be decrypted because of bad padding or a missing algorithm,
            // Android 9 and later get a dialog offering a sync. The sync spins the sync button,
            // re-syncs with the stored credentials and syncs annotations. Older versions, and
            // every other exception, get a toast. In all these cases the method returns without
            // launching.
            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals(""))
            {
                try
                {
                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                }
                catch (BadPaddingException | NoSuchAlgorithmException e)
				{
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
					{
                        UIUtil.showAlertDialog(mActivity, -1,
                                AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.alert_product_reqire_update_pie_changes),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        if(AppUtil.isInternetAvailableOnDevice())
                                        {
                                            if(AppUtil.isInternetAvailableOnDevice())
                                            {
                                                Animation aniRotate = AnimationUtils.loadAnimation(mActivity, R.anim.button_rotate);
                                                aniRotate.setRepeatCount(Animation.INFINITE);
                                                HomeActivity.syncImageButton.startAnimation(aniRotate);
                                                HomeActivity.syncPresenter.sync(PersistenceManager.getUserLoginDetails("userName"),
                                                        PersistenceManager.getUserLoginDetails("password"));
                                                HomeActivity.syncAnnotations();
                                            }
                                            UIUtil.dismissDialog();
                                        }
                                        else
                                        {
                                            UIUtil.showAlertDialog(mActivity, -1,
                                                    mActivity.getString(R.string.app_name),
                                                    mActivity.getString(R.string.alert_check_network),
                                                    null, null,
                                                    null,
                                                    null, null,
                                                    mActivity.getString(R.string.text_ok), false);
                                        }
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_sync),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        UIUtil.dismissDialog();
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_cancel),
                                null, null, true);
					}
                    else
                    {
						Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
					}
					return;
                }
                catch (Exception e) {
					Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
					return;
				}
			}

			// Extras read by ReaderLaunchActivity. The theme ID is sent as a string. Request code
			// 102 returns the result to the library fragment, and nothing launches when the
			// fragment is of another type.
			Intent intent = new Intent(mActivity, ReaderLaunchActivity.class);
			intent.putExtra("BookPath", BD.productLocalPath);
			intent.putExtra("BookID", BD.bookID);
			intent.putExtra("BookName", BD.bookName);
			intent.putExtra("EncryptionKey", decryptionKEY);
			intent.putExtra("Object_ID", objectId);
			intent.putExtra("ReaderThemeID", ""+BD.readerThemeId);
			System.out.println("BD.readerThemeId >>>>>>>>>>  "+BD.readerThemeId);
			AppConstants.bookDataLaunched = BD;
			if (fragment instanceof LibraryFragment) {
				((LibraryFragment) fragment).startActivityForResult(intent, 102);
			}
			dbHelper.updateDate(BD);
		}
		else
		{
			// Non-native products. Both remaining paths require a local path, which was already
			// checked at the top.
			AppConstants.isProductLinking = false;
			if (BD.productLocalPath != null) {
				// The archive is still present, so it is unpacked on a new thread into
				// ProductLocation. The zip is deleted and the path is rewritten, for example
				// "/p/1042.zip" to "/p/1042/". The record is saved on a separate thread, and the
				// book ID is posted so the main thread opens the product. bookID must parse as an
				// int because it is the message code.
				if (BD.productLocalPath.endsWith("zip"))
				{
					new Thread()
					{
						public void run()
						{
							UnZipper unZipper = new UnZipper(BD.productLocalPath,AppConstants.ProductLocation);
							if(unZipper.unzip())
							{
								deleteZipFile(BD.productLocalPath);
								BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", File.separator);
								new Thread()
								{
									public void run() {
									 DBConstants.dbHelper.updateProduct(BD, false);
									};
								}.start();
								unzipAndOpenEbookHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
							}else
							{
								unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
							}
						};
					}.start();
				}
				else
				{
					// Already unpacked, so the update check decides whether to prompt or open
					// directly.
					checkForUpdate(BD);
				}
			}
		}
	}

	/**
	 * Same flow as the two-argument overload, minus the archive prompt for other object IDs: every
	 * objectId reaches the reader. Any decryption failure, whatever the exception type, only shows
	 * a toast.
	 */
	public void productAccessedFor(final BookData BD, int objectId, String isOPS)
	{
		PersistenceManager.setReaderConfigurationDetails();
		decryptionKEY = "";
		if (BD.productLocalPath == null || BD.productLocalPath.equals(""))
		{
			startDownloadForProduct(BD);
			return;
		}

		String productType = "";
		try{
			if(BD.productType != null){
				productType = BD.productType;
			}else{
				productType = BD.bookType;
			}
		}catch(Exception e){
			e.printStackTrace();
			productType = BD.bookType;
		}

		if ((productType.equalsIgnoreCase("eBook") || productType.equalsIgnoreCase("ePub"))
				&& !BD.metaData.startsWith("readerseparated"))
		{
			if (AppUtil.isChromebookEnvironment()) {
				BookInfoDataBean bookInfoData = NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);
				try
				{
					if (bookInfoData.getRenderType().equalsIgnoreCase("true"))
					{
						Toast.makeText(mActivity, R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null)
			{
				if(!BD.newContentVersion.equals(""))
				{
					if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true"))
					{
						if(ProductDescriptionActivity.activityOpen){
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                    AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(AppUtil.isInternetAvailableOnDevice())
                                            {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            }
                                            else
                                            {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                                        mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null,
                                                        null,
                                                        null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now),
                                    null, null, true);
                        }
                        else
                        {
                            UIUtil.showAlertDialog(mActivity, -1,
                                    AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(AppUtil.isInternetAvailableOnDevice())
                                            {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                UIUtil.dismissDialog();
                                            }
                                            else
                                            {
                                                UIUtil.showAlertDialog(mActivity, -1,
                                                        mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null,
                                                        null,
                                                        null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now),
                                    null, null, true);
						}
						return;
					}
					else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false"))
					{
						if(ProductDescriptionActivity.activityOpen)
						{
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                    AppUtil.getStringResourceByName(R.string.text_update),
                                    AppUtil.getStringResourceByName(R.string.alert_optional_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(AppUtil.isInternetAvailableOnDevice())
                                            {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            } else
                                            {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                                        mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null,
                                                        null,
                                                        null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId))
                                            {
                                                showThemeNotAvailableDialog();
                                                return;
                                            }

                                            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals(""))
                                            {
                                                try {
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e)
                                                {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }

                                            Intent intent = new Intent(ProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
                                            intent.putExtra("BookPath", BD.productLocalPath);
                                            intent.putExtra("BookID", BD.bookID);
                                            intent.putExtra("BookName", BD.bookName);
                                            intent.putExtra("EncryptionKey", decryptionKEY);
                                            intent.putExtra("Object_ID", objectId);
                                            intent.putExtra("ReaderThemeID",""+ BD.readerThemeId);
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  "+BD.readerThemeId);
                                            AppConstants.bookDataLaunched = BD;
                                            if(fragment instanceof LibraryFragment){
                                                ((LibraryFragment)fragment).startActivityForResult(intent, 102);
                                            }

                                            dbHelper.updateDate(BD);
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now),
                                    null, null, true);
                        }
                        else
                        {
                            AppConstants.isProductLinking = false;
                            UIUtil.showAlertDialog(mActivity, -1,
                                    AppUtil.getStringResourceByName(R.string.text_update),
                                    AppUtil.getStringResourceByName(R.string.alert_optional_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(AppUtil.isInternetAvailableOnDevice())
                                            {
                                                AppConstants.selectionLinkedHashSet.clear();
                                                AppConstants.selectionLinkedHashSet.add(BD.bookID);
                                                archiveSelectionAndDownload();
                                                UIUtil.dismissDialog();
                                            }
                                            else
                                            {
                                                UIUtil.showAlertDialog(mActivity, -1,
                                                        mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null,
                                                        null,
                                                        null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                                showThemeNotAvailableDialog();
                                                return;
                                            }
                                            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
                                                try {
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e)
                                                {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }

                                            Intent intent = new Intent(mActivity,ReaderLaunchActivity.class);
                                            intent.putExtra("BookPath", BD.productLocalPath);
                                            intent.putExtra("BookID", BD.bookID);
                                            intent.putExtra("BookName", BD.bookName);
                                            intent.putExtra("EncryptionKey", decryptionKEY);
                                            intent.putExtra("Object_ID",objectId);
                                            intent.putExtra("ReaderThemeID",""+BD.readerThemeId);
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  "+BD.readerThemeId);
                                            AppConstants.bookDataLaunched = BD;
                                            if(fragment instanceof LibraryFragment){
                                                ((LibraryFragment)fragment).startActivityForResult(intent, 102);
                                            }
                                            dbHelper.updateDate(BD);
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now),
                                    null, null, true);
						}
						return;
					}
				}
			}
			if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId))
			{
				showThemeNotAvailableDialog();
				return;
			}

            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals(""))
            {
                try
                {
                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                }
                catch (Exception e)
                {
					Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
					return;
				}
            }
			Intent intent = new Intent(mActivity, ReaderLaunchActivity.class);
			intent.putExtra("BookPath", BD.productLocalPath);
			intent.putExtra("BookID", BD.bookID);
			intent.putExtra("BookName", BD.bookName);
			intent.putExtra("EncryptionKey", decryptionKEY);
			intent.putExtra("Object_ID", objectId);
			intent.putExtra("ReaderThemeID", ""+BD.readerThemeId);
			System.out.println("BD.readerThemeId >>>>>>>>>>  "+BD.readerThemeId);
			AppConstants.bookDataLaunched = BD;
			if (fragment instanceof LibraryFragment) {
				((LibraryFragment) fragment).startActivityForResult(intent, 102);
			}

			dbHelper.updateDate(BD);
		}
		else
		{
			AppConstants.isProductLinking = false;
			if (BD.productLocalPath != null) {
				if (BD.productLocalPath.endsWith("zip"))
				{
					new Thread()
					{
						public void run()
						{
							UnZipper unZipper = new UnZipper(BD.productLocalPath,AppConstants.ProductLocation);
							if(unZipper.unzip())
							{
								deleteZipFile(BD.productLocalPath);
								BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", File.separator);
								new Thread()
								{
									public void run() {
									 DBConstants.dbHelper.updateProduct(BD, false);
									};
								}.start();
								unzipAndOpenEbookHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
							}else
							{
								unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
							}
						};
					}.start();
				}
				else
				{
					checkForUpdate(BD);
				}
			}
		}
	}

	/**
	 * Shared alert for a reader theme that is not installed, used before every native reader
	 * launch.
	 */
	private void showThemeNotAvailableDialog() {
		UIUtil.showAlertDialog(mActivity, -1,
				mActivity.getString(R.string.app_name),
				mActivity.getString(R.string.Theme_not_available_message),
				null, null, null,
				null, null,
				mActivity.getString(R.string.text_ok), false);
	}

	/**
	 * Update check for non-native products, using the same rule as productAccessedFor: all three
	 * fields set, new version non-empty and different. In the forced dialog, "not now" only
	 * dismisses. In the optional dialog, "update" archives this book alone and downloads it again,
	 * and "not now" opens the current copy through openProduct. When no update is pending,
	 * openProduct runs straight away.
	 */
	public void checkForUpdate(final BookData BD)
	{
		if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null)
		{
			if(!BD.newContentVersion.equals(""))
			{

				if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true"))
				{
					if (ProductDescriptionActivity.activityOpen)
					{
						UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
								AppUtil.getStringResourceByName(R.string.text_update),
								AppUtil.getStringResourceByName(R.string.alert_force_update),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(AppUtil.isInternetAvailableOnDevice())
										{
											acrhiveAndDownloadContent(BD.bookID);
											ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
											ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
											ProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);
											UIUtil.dismissDialog();

										} else
										{
		                                    UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
				                                    mActivity.getString(R.string.app_name),
				                                    mActivity.getString(R.string.alert_check_network),
				                                    null, null,
				                                    null,
				                                    null, null,
				                                    mActivity.getString(R.string.text_ok), false);
										}
									}

								}, AppUtil.getStringResourceByName(R.string.text_update),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										UIUtil.dismissDialog();
									}

								}, AppUtil.getStringResourceByName(R.string.text_not_now),
								null, null, true);
					}
					else {
						UIUtil.showAlertDialog(mActivity, -1,
								AppUtil.getStringResourceByName(R.string.text_update),
								AppUtil.getStringResourceByName(R.string.alert_force_update),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(AppUtil.isInternetAvailableOnDevice())
										{
											acrhiveAndDownloadContent(BD.bookID);
											UIUtil.dismissDialog();
										}
										else
										{
                                            UIUtil.showAlertDialog(mActivity, -1,
                                                    mActivity.getString(R.string.app_name),
                                                    mActivity.getString(R.string.alert_check_network),
                                                    null, null,
                                                    null,
                                                    null, null,
                                                    mActivity.getString(R.string.text_ok), false);
										}
									}

								}, AppUtil.getStringResourceByName(R.string.text_update),
								new View.OnClickListener() {
									@Override
									public void onClick(View v)
									{
										UIUtil.dismissDialog();
									}

								}, AppUtil.getStringResourceByName(R.string.text_not_now),
								null, null, true);
					}
				} else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false"))
				{
					if (ProductDescriptionActivity.activityOpen) {
						UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
								AppUtil.getStringResourceByName(R.string.text_update),
								AppUtil.getStringResourceByName(R.string.alert_optional_update),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (AppUtil.isInternetAvailableOnDevice()) {
											AppConstants.selectionLinkedHashSet.clear();
											AppConstants.selectionLinkedHashSet.add(BD.bookID);
											archiveSelectionAndDownload();
											ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
											ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
											ProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);
											UIUtil.dismissDialog();

										} else {
                                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                                    mActivity.getString(R.string.app_name),
                                                    mActivity.getString(R.string.alert_check_network),
                                                    null, null,
                                                    null,
                                                    null, null,
                                                    mActivity.getString(R.string.text_ok), false);
										}
									}

								}, AppUtil.getStringResourceByName(R.string.text_update),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openProduct(BD);
										UIUtil.dismissDialog();
									}

								}, AppUtil.getStringResourceByName(R.string.text_not_now),
								null, null, true);

					}
					else
					{
						UIUtil.showAlertDialog(mActivity, -1,
								AppUtil.getStringResourceByName(R.string.text_update),
								AppUtil.getStringResourceByName(R.string.alert_optional_update),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (AppUtil.isInternetAvailableOnDevice()) {
											AppConstants.selectionLinkedHashSet.clear();
											AppConstants.selectionLinkedHashSet.add(BD.bookID);
											archiveSelectionAndDownload();
											UIUtil.dismissDialog();
										}
										else
										{
                                            UIUtil.showAlertDialog(mActivity, -1,
                                                    mActivity.getString(R.string.app_name),
                                                    mActivity.getString(R.string.alert_check_network),
                                                    null, null,
                                                    null,
                                                    null, null,
                                                    mActivity.getString(R.string.text_ok), false);
										}
									}

								}, AppUtil.getStringResourceByName(R.string.text_update),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v) {
										openProduct(BD);
										UIUtil.dismissDialog();
									}
								}, AppUtil.getStringResourceByName(R.string.text_not_now),
								null, null, true);
					}
				}
			}
			else
			{
				openProduct(BD);
			}

		}
		else
		{
			openProduct(BD);
		}

	}

	/**
	 * The downloading IDs are copied first, because pauseDownloadingProduct removes each ID from
	 * productDownloads and the loop must not run over a collection that is changing. An exception
	 * on any entry, such as an ID missing from the dictionary, ends the loop and skips the
	 * refresh.
	 */
	public void pauseAllDownloadingProducts()
	{
		try
		{
			ArrayList<String> items = new ArrayList<>();
			items.addAll(AppConstants.productDownloads);
			for(String id: items)
			{
				pauseDownloadingProduct(AppConstants.bookDataDictionary.get(id));
			}
			((HomeActivity)mActivity).refreshAdapter();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Saves the current record on a background thread, passes the progress to the description
	 * screen, and cancels the task if it is still running. A missing task causes an exception,
	 * which is printed. Removing the ID from both collections afterwards is what lets the next
	 * startDownloadForProduct call treat the book as stopped and free a download slot.
	 */
	public void pauseDownloadingProduct(final BookData  BD)
	{
		new Thread()
		{
			public void run() {
				DBConstants.dbHelper.updateProduct(BD, false);
			};
		}.start();
		ProductDescriptionActivity.updatedValue = BD.progress;
		ProductDownloadThread productDownloadThread = AppConstants.connectionPool.get(BD.bookID);
		if(BD.zipDownloadPath.startsWith("https"))
        	System.out.println("GOING TO REMOVE DOWNLOADER OBJECT  "+productDownloadThread);
		try
		{
			if(!productDownloadThread.isCancelled())
	        {
	        	productDownloadThread.cancelDownload();
	        }
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		AppConstants.productDownloads.remove(BD.bookID);
		AppConstants.connectionPool.remove(BD.bookID);

	}

	public boolean fileExist(String localPath)
	{
		File file =new File(localPath);
		return file.exists();
	}

	/**
	 * Picasso fetches the image and passes the bitmap to the Target from getTarget, which writes
	 * it to path on a background thread.
	 */
	public static void imageDownload(Context ctx, String url, String path)
	{
		Picasso.with(ctx).load(url).into(getTarget(url, path));
	}

	private static Target getTarget(final String url, final String path)
	{
		return  new Target(){
			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from)
			{
				new Thread(new Runnable() {
					@Override
					public void run() {
				         // mkdir creates only the last folder level, so the parent must already
				         // exist. It also returns false when the folder already exists; that
				         // result is only logged.
				         File file = new File(AppConstants.productThumbnailLibraryFolder);
				         try {
							if(file.mkdir())
							{
							  System.out.println("Directory created");
							} else {
							  System.out.println("Directory is not created");
							}
				         } catch (Exception e)
				         {
							e.printStackTrace();
						 }

				        File file2 = new File(path);
				        try
				        {
				           file2.createNewFile();
				           FileOutputStream ostream = new FileOutputStream(file2);
				           // Writes JPEG data at quality 80 whatever extension the target path
				           // has.
				           bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
				           ostream.flush();
				           ostream.close();
				        }
				        catch (IOException e)
				        {
				        	Log.e("IOException", e.getLocalizedMessage());
				        }
					}
				}).start();
			}

			@Override
			public void onPrepareLoad(Drawable arg0) {
			}

			@Override
			public void onBitmapFailed(Drawable arg0) {

			}
		};
		}


	/**
	 * Runs in three stages: register the product if it is new or its thumbnail is missing; pause
	 * it if it is already downloading; otherwise start a download if a slot is free. This is also
	 * how a paused download restarts, since pausing removes the ID from productDownloads.
	 */
	public void startDownloadForProduct(BookData BD)
	{
		// Entered when the book is unknown or its thumbnail file is missing. The thumbnail path is
		// productThumbnailLibraryPath + bookID + pngExtension.
		if((!AppConstants.bookDataDictionary.containsKey(BD.bookID) || !fileExist(AppConstants.productThumbnailLibraryPath + BD.bookID + AppConstants.pngExtension)) && BD != null)
		{
			imageDownload((HomeActivity)mActivity,BD.gridThumbnailPath, (AppConstants.productThumbnailLibraryPath + BD.bookID + AppConstants.pngExtension));

			// A book not yet in the dictionary is inserted into the database, date-stamped, cached
			// in the dictionary and placed at index 0 of viewIds. Its isAvlToTeachers is reset to
			// 0 and its ID is added to the assigned books in both login details and persistence.
			// Failures in that last step are printed.
			if (AppConstants.bookDataDictionary != null && !AppConstants.bookDataDictionary.containsKey(BD.bookID))
			{
				AppLogs.e(BD.bookID + " inside added");
				DBConstants.dbHelper.insertProduct(BD);
				DBConstants.dbHelper.updateDate(BD);
				AppConstants.bookDataDictionary.put(BD.bookID, BD);
				AppConstants.viewIds.add(0,BD.bookID);

				ArrayList<String> booksArrayList = new ArrayList<>();
				try {
					BD.isAvlToTeachers = 0;
					booksArrayList.add(BD.bookID);
					AppLogs.e(BD.toString());
					MagicBoxApp.loginDetails.addAssignedBookIds(booksArrayList);
					PersistenceManager.addAssignedBookIds(booksArrayList);
					AppUtil.getAllBooks();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs each time the registration block is entered, keyed by the current user name,
			// and is followed by a refresh of the library view.
			DBConstants.dbHelper.insertProductUserExtraData(BD,PersistenceManager.getLoginDetails("userName"));

			LibraryPresenter.view.refreshAdapter();
		}

		//product is already downloading, so pause it
		if(AppConstants.productDownloads.contains(BD.bookID))
		{
			pauseDownloadingProduct(BD);
			((HomeActivity) mActivity).refreshAdapter();

            if(ProductDescriptionActivity.activityOpen)
            {
            	ProductDescriptionActivity.progressBarFrameLayout.setVisibility(View.VISIBLE);
    	       	ProductDescriptionActivity.progressBarFrameLayout2.setVisibility(View.GONE);
    	       	ProductDescriptionActivity.progressBarStatusTextview.setVisibility(View.VISIBLE);
    	       	ProductDescriptionActivity.progressBarTextview.setVisibility(View.VISIBLE);
    	       	ProductDescriptionActivity.progressBar.setVisibility(View.VISIBLE);
    	       	ProductDescriptionActivity.progressBar.setProgress(BD.progress);
    	       	// Progress -1 means the download never started, so it is shown as 0% rather than a
    	       	// negative percentage.
    	       	if(BD.progress < 0)
    	       	{
    	       		ProductDescriptionActivity.progressBarStatusTextview.setText("0% "+AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
    	       	}
    	       	else
    	       	{
    	       		ProductDescriptionActivity.progressBarStatusTextview.setText(BD.progress+"% "+AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
    	       	}
            }
		}
		else {
			// The limit counts every ID in productDownloads, including one whose task is being
			// replaced after a redirect. For example, with two active downloads on a Chromebook, a
			// third is refused with the max-download alert.
			int maxConcurrentDownloads = 5;
			if (AppUtil.isChromebookEnvironment()) {
				maxConcurrentDownloads = 2;
			}

			if(AppConstants.productDownloads.size()< maxConcurrentDownloads)
			{
				try {
					// For a first start only (progress -1): most products ask the catalogue
					// service for updated metadata, with the reply handled by
					// parseProductMetaDataUpdateResponse. Products with isAvlToTeachers 2 instead
					// clear newContentVersion and save their metadata on a background thread.
					if (BD.progress == -1)
					{

						if (BD.isAvlToTeachers != 2)
						{
							getProductUpdatedInfo(BD.bookID);
						}
						else
						{
							new Thread()
							{
								public void run()
								{
									BD.newContentVersion = "";
									SqliteHandler.getInstance(mActivity).updateProductMetaData(BD);
								}
							}.start();
						}
					}
                }catch (Exception  e)
				{
					e.printStackTrace();
				}

				if(BD.progress == -1)
				{
					BD.progress = 0;
				}

				showProductDownloadProgressBar(BD.bookID);

				// The ID is added before the task starts, so the capacity and pause checks see the
				// download at once, even if the task finishes quickly.
				AppConstants.productDownloads.add(BD.bookID);
				ProductDescriptionActivity.updatedValue = BD.progress;
				if(BD.isAvlToTeachers != 2)
				{
					// The token is appended with "&", so zipDownloadPath is expected to carry a
					// query string already. The task receives the URL, the destination
					// ProductLocation + bookID + ".zip", the book ID and "Book". It is kept in
					// connectionPool so it can be cancelled later.
					new File(AppConstants.ProductLocation).mkdirs();
					ProductDownloadThread productDownloadThread = (ProductDownloadThread)new
							ProductDownloadThread(this).executeOnExecutor(threadPoolExecutor, BD.zipDownloadPath
							+"&token="+PersistenceManager.getLoginDetails("token"), AppConstants.ProductLocation + BD.bookID + ".zip", BD.bookID, "Book");

					AppConstants.connectionPool.put(BD.bookID, productDownloadThread);
				}
				else
				{
					String zippath[] = BD.zipDownloadPath.split("\\?productid");
					String extension = zippath[0].substring(zippath[0].lastIndexOf('.')+1).trim();
					String path = AppConstants.ProductLocation+File.separator+BD.bookID;
					File userFolderPath = new File(path);
					if (!userFolderPath.exists())
					{
		                userFolderPath.mkdirs();
		            }
					ProductDownloadThread productDownloadThread = (ProductDownloadThread)new
							ProductDownloadThread(this).executeOnExecutor(threadPoolExecutor, BD.zipDownloadPath
							+"&token="+PersistenceManager.getLoginDetails("token"), path+File.separator+BD.bookID+"."+extension, BD.bookID, "Book");
					AppConstants.connectionPool.put(BD.bookID, productDownloadThread);

				}

			} else
			{
	            if(ProductDescriptionActivity.activityOpen)
	            {
	                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
	                        ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
	                        ProductDescriptionActivity.productDescriptionActivity.getString(R.string.alert_max_download_limit),
	                        null, null,
	                        null,
	                        null, null,
	                        ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
	            }
	            else
	            {
	            	UIUtil.showAlertDialog(mActivity, -1,
	                        mActivity.getString(R.string.app_name),
	                        mActivity.getString(R.string.alert_max_download_limit),
	                        null, null,
	                        null,
	                        null, null,
	                        mActivity.getString(R.string.text_ok), false);
	            }

			}
		}

	}


	public void getProductUpdatedInfo(String productId)
	{
		ProductMetaDataUpdateRequest request = new ProductMetaDataUpdateRequest();
		request.productId = productId;
		if(MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
		{
			WebManager.getService(StaticWebConstants.WS_CODE_PRODUCT_UPDATE_CATALOGUE, this).getData(request);
		}
	}

	/**
	 * Routes progress the same way as the progress bars: the fragment alone when the description
	 * screen is closed, and both screens when it is open. Nothing happens without data or an
	 * activity.
	 */
	public void updateProgress(HashMap<String, String> downloadedData)
	{
		if(downloadedData != null && mActivity != null)
		{
			if(fragment !=null && !ProductDescriptionActivity.activityOpen)
			{
				AppLogs.e("working here");
				if(fragment instanceof LibraryFragment){
					((LibraryFragment)fragment).updateProductDownloadProgress(downloadedData);
				}
			}
			else if(ProductDescriptionActivity.activityOpen)
			{
				AppLogs.e("working there");
				if(fragment instanceof LibraryFragment){
					((LibraryFragment)fragment).updateProductDownloadProgress(downloadedData);
				}

				ProductDescriptionActivity.updateProductDownloadProgress(downloadedData);
			}
		}
	}

	/**
	 * Theme progress goes only to a LibraryFragment, never to the description screen.
	 */
	public void updateThemeProgress(HashMap<String, String> downloadedData)
	{
		if(downloadedData != null && mActivity != null)
		{
			if(fragment !=null && fragment instanceof LibraryFragment)
			{
				((LibraryFragment)fragment).updateThemeDownloadProgress(downloadedData);
			}
		}
	}

	/**
	 * Looks up the book by the "BookID" entry and saves its thumbnail version. The ID must be in
	 * the dictionary.
	 */
	public void updateDataForThumbnailDownload(HashMap<String, String> downloadedData)
	{
		BookData BD = AppConstants.bookDataDictionary.get(downloadedData.get("BookID"));
		DBConstants.dbHelper.updateThumbnailVersion(BD);
	}

	/**
	 * Single callback for a finished download task. Cases in order: out of memory; a redirect to a
	 * new URL; error codes; success. Every case except a redirect removes the ID from
	 * productDownloads and connectionPool, and every error case hides the progress bar with false.
	 */
	@SuppressLint("NewApi")
	public void onProductDownloadCompleted(HashMap<String, String> downloadedData)
	{
		if(downloadedData.get("Status").equalsIgnoreCase("Error")
				&& downloadedData.get("ResponseCode").equals("99999"))//not enough memory
		{
            // The task is cancelled and the ID is released, but downloaded files are left on disk.
            UIUtil.showAlertDialog(mActivity, -1,
                    mActivity.getString(R.string.app_name),
                    mActivity.getString(R.string.alert_limited_memory),
                    null, null,
                    null,
                    null, null,
                    mActivity.getString(R.string.text_ok), false);
			BookData BD = AppConstants.bookDataDictionary.get(downloadedData.get("BookID"));
			ProductDownloadThread productDownloadThread = AppConstants.connectionPool.get(BD.bookID);
			if(productDownloadThread != null)
			{
		        if(!productDownloadThread.isCancelled())
		        {
		        	productDownloadThread.cancel(true);
		        }
			}

			AppConstants.productDownloads.remove(BD.bookID);
			AppConstants.connectionPool.remove(BD.bookID);
            hideProductDownloadProgressBar(BD.bookID, false);
            ((HomeActivity)mActivity).refreshAdapter();
			return;
		}

		// The current task is cancelled and a new one started on the redirect URL, writing to the
		// same ProductLocation + bookID + ".zip" destination, without appending the token. The ID
		// stays in productDownloads, so the download keeps its slot and its pause toggle while
		// only connectionPool is swapped.
		if(downloadedData.containsKey("redirectPath") && (downloadedData.get("redirectPath").startsWith("https") || downloadedData.get("redirectPath").startsWith("http")))
		{

			try
			{

			System.out.println(">>>>>>>>>>>> <<<<<<<<<<<<<");
			BookData BD = AppConstants.bookDataDictionary.get(downloadedData.get("BookID"));
			ProductDownloadThread productDownloadThread = AppConstants.connectionPool.get(BD.bookID);
			if(productDownloadThread != null)
			{
		        if(!productDownloadThread.isCancelled())
		        {
		        	productDownloadThread.cancel(true);
		        	productDownloadThread.cancelDownload();
		        }
			}

			AppConstants.connectionPool.remove(BD.bookID);

			ProductDownloadThread pThread = (ProductDownloadThread)new ProductDownloadThread(this).executeOnExecutor(threadPoolExecutor, downloadedData.get("redirectPath"),
					AppConstants.ProductLocation + BD.bookID + ".zip", BD.bookID, "Book");
			AppConstants.connectionPool.put(BD.bookID, pThread);

			System.out.println("PUTTING AMAZON DOWNLOAD THREAD OBJECT  =====  "+pThread);

			}catch(Exception e)
			{
				e.printStackTrace();
			}

			return;
		}


		if (AppConstants.bookDataDictionary == null) {
			System.out.println("-----------AppConstants.bookDataDictionary is null");
		}
		BookData BD = AppConstants.bookDataDictionary.get(downloadedData.get("BookID"));

		if(downloadedData.get("Status").equals("Error")) //Handling error codes.
		{
			if(downloadedData.get("ResponseCode").equals("416"))
			{
				// For 416, the reported path is stored first because
				// deleteContentOnDownloadFailError deletes the folder derived from
				// BD.productLocalPath.
				BD.productLocalPath = downloadedData.get("Path");

				deleteContentOnDownloadFailError(BD);
			}
			else if(downloadedData.get("ResponseCode").equals("Offline") ||
					downloadedData.get("ResponseCode").equals(String.valueOf(HttpURLConnection.HTTP_PARTIAL)) ||
					downloadedData.get("ResponseCode").equals(String.valueOf(HttpURLConnection.HTTP_OK)) ||
					downloadedData.get("ResponseCode").equals("-1")
	            )
            {
				// "Offline", 206, 200 and -1 are treated as interruptions: progress is kept and
				// nothing is archived. An alert is shown only when this was the only active
				// download and the user has not exited. A SERVER_ERROR_CODE, parsed as an int,
				// selects the message; without one, the network alert is shown.
				if(AppConstants.productDownloads.contains(BD.bookID))
	            {
					if(AppConstants.productDownloads.size() == 1 && !AppConstants.isUserExit)
	                {
						String errorCode = downloadedData.get("SERVER_ERROR_CODE");
						if(errorCode != null)
						{
                            UIUtil.showAlertDialog(mActivity, -1,
                                    mActivity.getString(R.string.app_name),
                                    AppUtil.getErrorMessage(Integer.parseInt(errorCode)),
                                    null, null,
                                    null,
                                    null, null,
                                    mActivity.getString(R.string.text_ok), false);
						}
						else
						{
                            UIUtil.showAlertDialog(mActivity, -1,
                                    mActivity.getString(R.string.app_name),
                                    mActivity.getString(R.string.alert_check_network),
                                    null, null,
                                    null,
                                    null, null,
                                    mActivity.getString(R.string.text_ok), false);
						}
	                }

					AppConstants.productDownloads.remove(BD.bookID);
					AppConstants.connectionPool.remove(BD.bookID);
				}

			}
            else
            {
				// Any other code resets progress to 0 and saves it. A book that is still tracked
				// is archived when a response code is present, and the user gets the
				// content-not-found alert for their login type.
				BD.progress = 0;

				new Thread()
				{
					public void run()
					{
						DBConstants.dbHelper.updateProduct(BD, false);
					};
				}.start();

				if(AppConstants.productDownloads.contains(BD.bookID))
	            {

					if(downloadedData.get("ResponseCode") != null)
					{
						archiveCorruptedContent(BD.bookID);
					}
					if(MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT)
					{
                            UIUtil.showAlertDialog(mActivity, -1,
                                    mActivity.getString(R.string.app_name),
                                    mActivity.getString(R.string.alert_content_not_found_student),
                                    null, null,
                                    null,
									null, null,
									mActivity.getString(R.string.text_ok), false);
					}
					else
                    {//Teacher Version
                            UIUtil.showAlertDialog(mActivity, -1,
                                    mActivity.getString(R.string.app_name),
                                    mActivity.getString(R.string.alert_content_not_found_teacher),
                                    null, null,
                                    null,
									null, null,
									mActivity.getString(R.string.text_ok), false);
					}
					AppConstants.productDownloads.remove(BD.bookID);
					AppConstants.connectionPool.remove(BD.bookID);
				}
			}
			hideProductDownloadProgressBar(BD.bookID, false);
		}
		else
		{
			// Success. The server is told the download completed, the final path is stored and
			// progress is set to 100. For isAvlToTeachers 2 the single file already sits in its
			// own folder, so the book is marked extracted, newContentVersion is cleared and the
			// path becomes that folder, ProductLocation + bookID + "/".
			serviceAfterBookDownload(BD.bookID);
			BD.productLocalPath =  downloadedData.get("Path");
			BD.progress = 100;
			if(BD.isAvlToTeachers == 2)
			{
				BD.setProductExtracted("TRUE");
				BD.newContentVersion = "";
				BD.productLocalPath = AppConstants.ProductLocation + BD.bookID + File.separator;
			}
			// Released before the record is saved, so later pause or start calls see the download
			// as finished.
			AppConstants.productDownloads.remove(BD.bookID);
			AppConstants.connectionPool.remove(BD.bookID);
			new Thread()
			{
				public void run()
				{
					DBConstants.dbHelper.updateProduct(BD, false);
				};
			}.start();

			// isAvlToTeachers 2 needs no unpacking, so only the grid is refreshed. Other products
			// go through getAssessmentJsonData, which queues startUnzip.
			if(BD.isAvlToTeachers == 2)
			{
				((HomeActivity)mActivity).refreshAdapter();
			}
			else
			{
			getAssessmentJsonData(BD);

			hideProductExtractProgressor(BD);
			}

			try
			{
				hideProductDownloadProgressBar(BD.bookID, true);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the completion report from persisted tenant and login values plus the device UUID.
	 * The reply has no branch in onServiceSuccess; a failure shows the generic alert from
	 * onServiceError.
	 */
	public void serviceAfterBookDownload(String bookId)
	{
			BookDownloadStatusRequest bookDownloadStatusRequest = new BookDownloadStatusRequest();
			bookDownloadStatusRequest.object.appId = PersistenceManager.getTenantDetails("appId");
			bookDownloadStatusRequest.object.downloadStatus = AppConstants.DOWNLOAD_COMPLETED;
			bookDownloadStatusRequest.object.productId = bookId;
			bookDownloadStatusRequest.object.tenantName = PersistenceManager.getLoginDetails("tenantName");
			bookDownloadStatusRequest.object.token = PersistenceManager.getLoginDetails("token");
			bookDownloadStatusRequest.object.uuid = AppUtil.getDeviceUUID();
			// Phones, where the portrait_only resource is true, report "Android-phone"; other
			// devices report "android".
			if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
			{
				bookDownloadStatusRequest.object.deviceType = "Android-phone";

			}else{
				bookDownloadStatusRequest.object.deviceType = "android";
			}

			WebManager.getService(StaticWebConstants.WS_CODE_BOOK_DOWNLOAD_STATUS, this).
			getData(bookDownloadStatusRequest);
	}

	/**
	 * Builds {"object": {downloadStatus, deviceType, appId, productId, token, uuid, tenantName}}.
	 * Here appId and tenantName come from TenantSettingsManager, not from persistence as in
	 * serviceAfterBookDownload. On a JSONException the partly filled object is still returned.
	 */
	public JSONObject createPostDataForService(String bookId)
	{
		JSONObject object = new JSONObject();
		JSONObject content = new JSONObject();
		try {

			object.put("downloadStatus",AppConstants.DOWNLOAD_COMPLETED);
			if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
			{
				object.put("deviceType", "Android-phone");
			}else{
				object.put("deviceType", "android");
			}
            object.put("appId", TenantSettingsManager.getInstance().getAppID());
			object.put("productId",bookId);
			object.put("token",PersistenceManager.getLoginDetails("token"));
            String uuid = AppUtil.getDeviceUUID();
			object.put("uuid",uuid);
			object.put("tenantName",TenantSettingsManager.getInstance().tenantName());
			content.put("object",object);

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Both branches end in startUnzip. When assessments are visible, the hotspot and question
	 * requests are sent first, each only if a WebConstant instance exists. Their replies are
	 * stored through onServiceSuccess and do not hold up the unzip.
	 */
	public void getAssessmentJsonData(BookData BD) {
		if(TenantSettingsManager.getInstance().isAssessmentVisible()){
			WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
			AssessmentHotspotDownloadRequest request = new AssessmentHotspotDownloadRequest();
			request.bookID = BD.bookID;
			if(webConstant != null)
			{
				WebManager.getService(StaticWebConstants.WS_CODE_ASSESSMENT_HOTSPOT_DOWNLOAD, this)
						.getData(request);
			}
			callAssessmentQuestionsService(BD);
			startUnzip(BD);
		} else {
			startUnzip(BD);
		}
	}

	public void callAssessmentQuestionsService(BookData BD) {
		if(TenantSettingsManager.getInstance().isAssessmentVisible()){
			WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
			AssessmentHotspotDownloadRequest request = new AssessmentHotspotDownloadRequest();
			request.bookID = BD.bookID;
			if(webConstant != null)
			{
				WebManager.getService(StaticWebConstants.WS_CODE_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS, this)
						.getData(request);
			}
		}
	}

	/**
	 * Runs on the one-thread pool, so each book is unpacked after the previous one finishes. A
	 * failed unzip posts the book ID to unzipFailedHandler.
	 */
	public void startUnzip(BookData BD) {
		unzipThreadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				System.out.println("UNZIPPING BOOK >>>>>>>>>>>>>>  "+BD.bookName);
				System.out.println("BD.productLocalPath   "+BD.productLocalPath);
				UnZipper unZipper = new UnZipper(BD.productLocalPath,AppConstants.ProductLocation);

				boolean isUnziped = unZipper.unzip();

				System.out.println("unzipThreadPoolExecutor"+unzipThreadPoolExecutor.getActiveCount());
				if(isUnziped)
				{
					System.out.println("UNZIP DONE >>>>>>>>>>>>>>  "+BD.bookName);

					// Shown right after the unzip, on the UI thread. Everything below, including
					// hiding it again, only runs when DBConstants.dbHelper is set.
					showProgessorAndViewProduct(BD);
					if(DBConstants.dbHelper != null)
					{

						// Turns the archive path into the folder path, for example "/p/1042.zip"
						// to "/p/1042/".
						BD.productLocalPath = BD.productLocalPath.replaceAll(".zip",File.separator);
						try
						{
							// Rebuilds the archive path by dropping the trailing separator and
							// adding ".zip", so "/p/1042/" gives "/p/1042.zip". Indexing failures
							// are printed, and the book is still marked extracted.
							setePubExtractor(BD.productLocalPath.substring(0, BD.productLocalPath.length()-1)+".zip",AppUtil.removeLastOccurrence(BD.productLocalPath, BD.bookID),BD.bookID, BD);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						BD.setProductExtracted("TRUE");
						// Deleted only after indexing, because setePubExtractor was given the
						// archive path.
						deleteZipFileForDownloadedProduct(BD);
						new Thread()
						{
							public void run()
							{
								if(DBConstants.dbHelper != null && BD != null)
								{
									DBConstants.dbHelper.updateProduct(BD, false);
								}

							};
						}.start();

						// A theme is fetched only when online, for eBook or ePub products, when
						// the theme is absent from the downloaded-theme list and not already in
						// readerThemeInfoData.
						int readerThemeId = BD.readerThemeId;
						String productType = BD.productType != null ? BD.productType : BD.bookType;
						if(AppUtil.isInternetAvailableOnDevice()
								&& ((productType.trim().equalsIgnoreCase("eBook") || productType.trim().equalsIgnoreCase("ePub")))
								&& !NativeReaderDatabaseHandler.getInstance(mActivity).checkThemeDownloadStatus().contains(readerThemeId)
								&& !((HomeActivity)mActivity).readerThemeInfoData.containsKey(readerThemeId))
						{
							// The map entry is the one the containsKey test above checks. It is
							// removed in the finally block together with the current-theme marker
							// (-1), so a failed download does not block a later try. The download
							// runs synchronously on this unzip thread.
							try
							{
								((HomeActivity)mActivity).readerThemeInfoData.put(BD.readerThemeId, BD);
								readerThemeDownloadInit(BD);
							}catch(Exception e)
							{
								e.printStackTrace();
							}
							finally {
								((HomeActivity)mActivity).currentThemeDownloadingID = -1;
								((HomeActivity)mActivity).readerThemeInfoData.remove(Integer.valueOf(BD.readerThemeId));
								AppConstants.bookIDGridItemDisable.remove(BD.bookID);
								hideProgessorAndViewProduct(BD);
							}
						}
						else
						{
							AppLogs.e("Reader Theme","Reader Theme Already Exist for this Book or not able to download");
							hideProgessorAndViewProduct(BD);
						}
					}

				}else
				{
					unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));

				}
			}
		});
	}



	/**
	 * Runs synchronously on the caller's thread; startUnzip calls it from the unzip pool. The
	 * theme is downloaded and unpacked into a "_temp" folder, its version.json is read, it is
	 * copied into the real theme folder, and the theme record is saved. The URL is
	 * URL_READER_THEME_DOWNLOAD + id + "&tenantId=" + tenant + "&devicetype=" + density ID.
	 */
	public void readerThemeDownloadInit(BookData bookdata) throws Exception
	{
		AppLogs.e("Reader Theme Download Init","Reader Theme downloading Start");
		showProgessorAndViewProduct(bookdata);
		((HomeActivity)mActivity).currentThemeDownloadingID = bookdata.readerThemeId;
		String themeForlderPath = AppConstants.themeZipPath + bookdata.readerThemeId;
		int bookThemeID = bookdata.readerThemeId;
		File downloadTempDir = new File(themeForlderPath+"_temp");
		if (!downloadTempDir.exists())
		{
			downloadTempDir.mkdirs();
			AppLogs.e("Reader Theme Download Init","Making a temprory directory for new theme download");
		}

		// Taken before the download and passed to insertOrUpdateThemeInfoData once the new files
		// are in place.
		final boolean isNativeThemeAvailable =  NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists((bookThemeID));

		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		String download_url = webConstant.URL_READER_THEME_DOWNLOAD + bookThemeID + "&tenantId=" + PersistenceManager.getLoginDetails("tenantName") + "&devicetype=" + AppUtil.getDeviceDensityId();
		downloadExecutor = new ThemeDownloadExecutor(download_url, ""+bookThemeID, bookThemeID+"_temp",this);
		HashMap<String, String> responseData = downloadExecutor.startThemeDownload(bookdata.bookID);
		// Continues only when the status is "Downloaded" and the code is "200"; both compare
		// without regard to case.
		if (responseData.get("Status").equalsIgnoreCase("Downloaded") && responseData.get("ResponseCode").equalsIgnoreCase("200") )
		{
			// For theme 12, this unpacks themeDownloadFolderPath + "12_temp/12.zip" into
			// themeZipPath + "12_temp/".
			UnZipper unZipper = new UnZipper(AppConstants.themeDownloadFolderPath+bookThemeID+"_temp"+"/"+bookThemeID+".zip", themeForlderPath + "_temp/");
			boolean isUnziped = unZipper.unzip();
			if (isUnziped)
			{
				File jsonFile = new File(themeForlderPath+"_temp/version.json");
				if(jsonFile.exists())
				{
				try
				{

				StringBuilder text = new StringBuilder();
				BufferedReader br = new BufferedReader(new FileReader(jsonFile));
				String line;
				while ((line = br.readLine()) != null) { text.append(line);
			    text.append('\n');
			    }
				br.close();

				JSONObject themeInfo = new JSONObject(text.toString());
				// Values from version.json replace the BookData's theme ID and version. A
				// JSONException or NumberFormatException is not caught here: the finally block
				// still deletes the temp folder and hides the progressor, and the exception then
				// reaches startUnzip's catch.
				bookdata.readerThemeId	= Integer.parseInt(themeInfo.optString("readerThemeId"));
				bookdata.readerThemeVersion = Integer.parseInt(themeInfo.optString("readerThemeVersion"));
				AppLogs.e("Theme Download","Reader Theme unzip successfully");
				// Files are copied before the database write, so a theme is only recorded after
				// its folder is in place.
				copyThemeFolder(themeForlderPath, downloadTempDir, bookThemeID);
				NativeReaderDatabaseHandler.getInstance(mActivity).insertOrUpdateThemeInfoData(bookdata.readerThemeId, bookdata.readerThemeVersion, bookdata.theme, isNativeThemeAvailable);

				}catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (downloadTempDir.exists())
					{
						AppUtil.deleteDirectory(downloadTempDir);
					}
					hideProgessorAndViewProduct(bookdata);
				}

				}
				else
				{
					// Without version.json nothing is copied or recorded, and the temp folder is
					// removed.
					AppLogs.e("Theme Unzip Error","Error while reading version.json Not able to process json");
					AppLogs.e("Theme Unzip Error","Not able to unzip downloaded reader theme");
					if (downloadTempDir.exists())
					{
						AppUtil.deleteDirectory(downloadTempDir);
					}
				}

			}
			else
			{
				AppLogs.e("Theme Unzip Error","Not able to unzip downloaded reader theme");
				if (downloadTempDir.exists())
				{
					AppUtil.deleteDirectory(downloadTempDir);
				}
			}
			hideProgessorAndViewProduct(bookdata);
		}
		else
		{
			AppLogs.e("Theme Download Error","Not able to download reader theme");
			if (downloadTempDir.exists())
			{
				AppUtil.deleteDirectory(downloadTempDir);
			}
			hideProgessorAndViewProduct(bookdata);
		}

	}

	/**
	 * Synchronized on this manager. The downloaded zip is deleted from the temp folder so it is
	 * not copied, and an existing theme folder is wiped and recreated before copying. A copy
	 * IOException is rethrown unchecked, so it escapes readerThemeDownloadInit's IOException
	 * catch.
	 */
	private synchronized void copyThemeFolder(String themeForlderPath, File downloadTempDir, int bookThemeID)
	{
		File deleteZipFile = new File(themeForlderPath+"_temp"+"/"+bookThemeID+".zip");
		if (deleteZipFile.exists())
		{
			AppLogs.e("Theme Download","Deleting zip file after unzipping and befor copy folder");
			deleteZipFile.delete();
		}
		AppLogs.e("Reader Theme Download Init","Making a new directory for theme copy");
		File themeDirectory =  new File(themeForlderPath);
		if (!themeDirectory.exists())
		{
			AppLogs.e("Reader Theme Download Init","Theme downloading for the first time, making directory");
			themeDirectory.mkdirs();
		}
		else
		{
			AppLogs.e("Reader Theme Download Init","Theme already exists but update needed");
			AppUtil.deleteDirectory(themeDirectory);
			themeDirectory.mkdirs();
		}


		try
		{
			AppUtil.copyFromDirectory(downloadTempDir, themeDirectory);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

    /**
     * Posts to the UI thread, so worker threads can call it. Hides the extract progressor,
     * refreshes the home grid and swallows any exception.
     */
    public void hideProgessorAndViewProduct(final BookData BD)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					hideProductExtractProgressor(BD);
					((HomeActivity)mActivity).refreshAdapter();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

    /**
     * UI-thread counterpart that shows the extract progressor. startUnzip and
     * readerThemeDownloadInit call it from worker threads.
     */
    public void showProgessorAndViewProduct(final BookData BD)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					showProductExtractProgressor(BD);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same routing as the download progress bars: the fragment when the description screen is
	 * closed, and both screens when it is open. Exceptions are printed.
	 */
	private void hideProductExtractProgressor(BookData BD)
	{
		try
		{
			if(fragment !=null && !ProductDescriptionActivity.activityOpen)
			{
				AppLogs.e("finalising complete here");
				if(fragment instanceof LibraryFragment)
				{
					((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				}
			}
			else if(ProductDescriptionActivity.activityOpen)
			{
				AppLogs.e("finalising complete there");
				if(fragment instanceof LibraryFragment){
					((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				}
				ProductDescriptionActivity.hideProductDownloadProgressBarAndViewProduct(BD);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showProductExtractProgressor(BookData BD)
	{
		if(fragment !=null && !ProductDescriptionActivity.activityOpen)
		{
			AppLogs.e("finalising here");
			if(fragment instanceof LibraryFragment)
			{
				((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
			}
		}
		else if(ProductDescriptionActivity.activityOpen)
		{
			AppLogs.e("finalising there");
			if(fragment instanceof LibraryFragment){
				((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
			}
			ProductDescriptionActivity.showProductDownloadProgressBarAndViewProduct(BD);
		}
	}

	/**
	 * Indexes an unpacked ePub for the native reader. It collects content entries, spine order, a
	 * two-level table of contents, book display settings and search data from EPubExtractor, then
	 * writes each to NativeReaderDatabaseHandler.
	 */
	public void setePubExtractor(String zipFilePath,String unzipPath,String bookID, BookData BD) throws Exception
	{
		extractor = new EPubExtractor(zipFilePath, unzipPath,bookID);
		// Books whose files sit under an "OPS" folder are read with that layout, for example
		// unzipPath + "1042/OPS".
		isOPSFolder = new File(unzipPath+bookID+"/OPS").exists();
		// The result is positional: 0 content map, 1 spine IDs, 2 reflowable flag, 3 view type, 4
		// orientation, 5 spread property, 6 content image type, 7 SMIL highlight. The casts below
		// depend on that order.
		ArrayList<Object> resultArr = extractor.setContentStructuture(isOPSFolder,BD.contentAesKey);

		HashMap<String, ContentInfo> contentInfoHashMap = (HashMap<String, ContentInfo>) resultArr.get(0);
		ArrayList<String> spineData = (ArrayList<String>) resultArr.get(1);
		boolean isReflowable = (Boolean) resultArr.get(2);
		String viewType = (String) resultArr.get(3);
		String orientation = (String) resultArr.get(4);
		String spreadProperty = (String) resultArr.get(5);
		String contentImageType = (String) resultArr.get(6);
		String smilHighlight = (String) resultArr.get(7);
		ArrayList<ContentInfo> contentArray =  new ArrayList<ContentInfo>() ;
		try
		{
			for(Map.Entry<String, ContentInfo> entry : contentInfoHashMap.entrySet())
			{
				ContentInfo info = entry.getValue();

			    // Only entries with one of these media types are stored as content. All are
			    // compared without regard to case except the last two, which must match exactly.
			    if(info.getType().equalsIgnoreCase("application/xhtml+xml")
			    || info.getType().equalsIgnoreCase("application/smil+xml")
			    || info.getType().equalsIgnoreCase("audio/mpeg")
			    || info.getType().equalsIgnoreCase("video/mp4")
			    || info.getType().equalsIgnoreCase("video/quicktime")
			    || info.getType().equalsIgnoreCase("application/pdf")
			    || info.getType().equalsIgnoreCase("application/doc")
			    || info.getType().equalsIgnoreCase("image/png")
			    || info.getType().equalsIgnoreCase("image/jpeg")
			    || info.getType().equalsIgnoreCase("audio/mp3")
			    || info.getType().equalsIgnoreCase("text/plain")
	            || info.getType().equalsIgnoreCase("application/hta")
	            || info.getType().equalsIgnoreCase("application/msword")
	            || info.getType().equalsIgnoreCase("application/rtf")
	            || info.getType().equalsIgnoreCase("application/vnd.ms-excel")
	            || info.getType().equalsIgnoreCase("application/vnd.ms-powerpoint")
	            || info.getType().equalsIgnoreCase("application/html")
	            || info.getType().equalsIgnoreCase("text/contentnote")
	            || info.getType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
	            || info.getType().equals("application/vnd.openxmlformats-officedocument"))
			    {
			    	contentArray.add(info);
			    }
			}
		}
		catch(Exception e){e.printStackTrace();}

		//TOC Section Start
		ArrayList<TOCDataBean> tocFinalArray=  new ArrayList<TOCDataBean>();
		try
		{
			// Index 0 holds the top-level entries as a JSONArray of objects with HREF and TITLE.
			// Index 1, when present, maps each parent entry to its child array. Both levels get
			// the content ID of the table-of-contents file.
			ArrayList<Object> tocInfoArray = extractor.setTOCforePub(extractor.tocContentInfo);
			if(tocInfoArray.size() > 0)
			{
				JSONArray rootTOCJsonArray = (JSONArray)tocInfoArray.get(0);
				for(int index =0 ; index< rootTOCJsonArray.length() ; index++)
				{
					JSONObject obj = (JSONObject)rootTOCJsonArray.get(index);
					TOCDataBean rootTocDataBean = new TOCDataBean();
					rootTocDataBean.setProductID(bookID);
					rootTocDataBean.setHref(obj.get("HREF").toString());
					rootTocDataBean.setTitle(obj.get("TITLE").toString());
					rootTocDataBean.setParent1(null);
					rootTocDataBean.setParent2(null);
					rootTocDataBean.setContentID((extractor.tocContentInfo.getContentID()));
					tocFinalArray.add(rootTocDataBean);
				}
			}
			if(tocInfoArray.size()>1)
			{
				HashMap<JSONObject, JSONArray> mapDataObject = (HashMap<JSONObject, JSONArray>)tocInfoArray.get(1);

				for(Map.Entry<JSONObject, JSONArray> entry : mapDataObject.entrySet())
				{
					JSONArray arrayData = entry.getValue();
					JSONObject parentTocEntry = entry.getKey();

					for(int index = 0; index < arrayData.length(); index++)
					{
						JSONObject obj = (JSONObject)arrayData.get(index);
						TOCDataBean TOCBean = new TOCDataBean();
						TOCBean.setProductID(bookID);
						TOCBean.setHref(obj.get("HREF").toString());
						TOCBean.setTitle(obj.get("TITLE").toString());
						// A child points to its parent by the parent's TITLE; Parent2 stays null,
						// so only two levels are stored.
						TOCBean.setParent1(parentTocEntry.get("TITLE").toString());
						TOCBean.setParent2(null);
						TOCBean.setContentID((extractor.tocContentInfo.getContentID()));
						tocFinalArray.add(TOCBean);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		//TOC Section End

		HashMap<String, String> BookInfoDataBeanHashMap = new HashMap<String, String>();
		BookInfoDataBeanHashMap.put("productID",bookID);
		BookInfoDataBeanHashMap.put("rendertype",Boolean.toString(isReflowable));
		BookInfoDataBeanHashMap.put("title",BD.bookName);
		BookInfoDataBeanHashMap.put("date",BD.SYSDate);
		BookInfoDataBeanHashMap.put("author",BD.authorName);
		BookInfoDataBeanHashMap.put("language","");
		// Reflowable books are always recorded as portrait; fixed-layout books keep the
		// orientation read from the package.
		if(isReflowable){
			BookInfoDataBeanHashMap.put("orientation","portrait");
		}else{
			BookInfoDataBeanHashMap.put("orientation",orientation);
		}
		BookInfoDataBeanHashMap.put("contentImageType",contentImageType);
		BookInfoDataBeanHashMap.put("viewtype",viewType);
		BookInfoDataBeanHashMap.put("fontstyle","");
		BookInfoDataBeanHashMap.put("fontsize","");
		BookInfoDataBeanHashMap.put("spreadProperty", spreadProperty);
		BookInfoDataBeanHashMap.put("smilHighlight", smilHighlight);

		ArrayList<SearchDATFileDataBean> searchData = extractor.setContentStructureForSearch(isOPSFolder,bookID);

		if (contentArray != null)
		{
			NativeReaderDatabaseHandler.getInstance(mActivity).insertContent(contentArray);
		}
		if (spineData != null)
		{
			NativeReaderDatabaseHandler.getInstance(mActivity).insertSpineData(spineData, bookID);
		}

		if(tocFinalArray != null)
		{
			NativeReaderDatabaseHandler.getInstance(mActivity).insertTOCData(tocFinalArray);
		}

		if(BookInfoDataBeanHashMap != null)
		{
			NativeReaderDatabaseHandler.getInstance(mActivity).insertBookInfo(BookInfoDataBeanHashMap);
		}
		if(searchData != null)
		{
			NativeReaderDatabaseHandler.getInstance(mActivity).insertProductSearchData(searchData,bookID);
		}
	}

	/**
	 * Decrypts a stored AES key with the app key: AESCrypt on Android 9 and later,
	 * SqliteEncryDecryHandler below that. When the app key is null or the input is null or blank,
	 * the input is returned unchanged. Decryption errors are thrown to the caller, which shows a
	 * toast.
	 */
	public String DecrData(String encriptData) throws Exception
	{
		if (AppConstants.AES_ENCRYPTION_DECRYPTION_KEY != null && encriptData != null && !encriptData.trim().equals("")) {
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
			{
				encriptData = AESCrypt.decrypt(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY,encriptData);
			}else{
				encriptData = SqliteEncryDecryHandler.decrypt(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY, encriptData);
			}
		}
		return encriptData;
	}

	/**
	 * Decrypts the media file on a new thread and reports to launchDecryptedProductHandler: 0 for
	 * success, the book ID parsed as an int for any failure. Book IDs must be numeric for the
	 * failure message to be sent.
	 */
	private void decryptContent(final String encryptedContentPath, final String decryptedContentPath, final String decryptionKEY, final String bookID)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					decryptionManager = new FileDecryptionManager();
					encryptedContentInput = new File(encryptedContentPath);
					decryptedContentInput = new File(decryptedContentPath);
					decryptionManager.decrypt(encryptedContentInput, decryptedContentInput, decryptionKEY);

					launchDecryptedProductHandler.sendEmptyMessage(0);
				}
				catch (InvalidKeyException e)
				{
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(bookID));
				}
				catch (GeneralSecurityException e)
				{
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(bookID));
				}
				catch (IOException e)
				{
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(bookID));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(bookID));
				}
			}
		}.start();
	}

	/**
	 * Wraps one ID in a fresh set, leaving the shared selection alone, and archives it with the
	 * download flag false. It does nothing unless the fragment is a LibraryFragment.
	 */
	public void archiveCorruptedContent(String bookID)
	{
		LinkedHashSet<String> selectionSet = new LinkedHashSet<String>();
		selectionSet.add(bookID);
		if(fragment instanceof LibraryFragment){
			((LibraryFragment)fragment).archiveSelectedBooks(selectionSet,false);
		}
	}

	/**
	 * Same as archiveCorruptedContent but with the download flag true. This is the path used by
	 * the update dialogs.
	 */
	public void acrhiveAndDownloadContent(String bookID)
	{
		LinkedHashSet<String> selectionSet = new LinkedHashSet<String>();
		selectionSet.add(bookID);
		if(fragment instanceof LibraryFragment){
			((LibraryFragment)fragment).archiveSelectedBooks(selectionSet,true);
		}
	}

	/**
	 * Passes the shared selection set as it is. Callers clear it and add the one book just before
	 * calling.
	 */
	public void archiveSelectionAndDownload()
	{
		if(fragment instanceof LibraryFragment){
			((LibraryFragment)fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet,true);
		}
	}

	/**
	 * Request code 101 sends the result back to the library fragment. The launch is skipped when
	 * the fragment is of another type.
	 */
	private void loadActivityForResult(Intent intent)
	{
		if(fragment != null && fragment instanceof LibraryFragment)
		{
			((LibraryFragment)fragment).startActivityForResult(intent, 101);
		}
	}
	/**
	 * Shows the no-supported-program alert on the home activity.
	 */
	private void loadActivityForResultForPPTDoc(Intent intent)
	{
        UIUtil.showAlertDialog(mActivity, -1,
                mActivity.getString(R.string.app_name),
                mActivity.getString(R.string.no_supported_program),
                null, null,
                null,
                null, null,
                mActivity.getString(R.string.text_ok), false);
	}

	/**
	 * Plain launch with no result, used when no user name is stored.
	 */
	private void loadActivity(Intent intent)
	{
		if(fragment != null && fragment instanceof LibraryFragment)
		{
			((LibraryFragment)fragment).startActivity(intent);
    	}
	}
	private void loadActivityForPPtDoc(Intent intent)
	{
		//to catch the activity not found exception
		try {

			// resolveActivity checks for a viewer before launching. If none is found, the alert is
			// shown on whichever screen is in front: home when neither the description nor the
			// notification screen is open, otherwise that screen.
			if (intent.resolveActivity(mActivity.getPackageManager()) != null)
			{
				if(fragment != null && fragment instanceof LibraryFragment)
				{
					((LibraryFragment)fragment).startActivity(intent);
				}
			}
			else
			{
		        if(mActivity instanceof HomeActivity
				&& !ProductDescriptionActivity.activityOpen
				&& !NotificationActivity.activityOpen)
		        {
	                UIUtil.showAlertDialog(mActivity, -1,
	                        mActivity.getString(R.string.app_name),
	                        mActivity.getString(R.string.no_supported_program),
	                        null, null,
	                        null,
	                        null, null,
	                        mActivity.getString(R.string.text_ok), false);
		        }
		        else if(ProductDescriptionActivity.activityOpen)
		        {
	                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
	                        ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
	                        ProductDescriptionActivity.productDescriptionActivity.getString(R.string.no_supported_program),
	                        null, null,
	                        null,
	                        null, null,
	                        ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
		        }
		        else if(NotificationActivity.activityOpen)
		        {
                    UIUtil.showAlertDialog(NotificationActivity.notificationActivity, -1,
                            NotificationActivity.notificationActivity.getString(R.string.app_name),
                            NotificationActivity.notificationActivity.getString(R.string.no_supported_program),
                            null, null,
                            null,
                            null, null,
                            NotificationActivity.notificationActivity.getString(R.string.text_ok), false);
		        }
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens an already unpacked product by type: audio, video, game, SCORM, simulation, course,
	 * external resource, ePub, PDF, PowerPoint, Word, Excel, the separated reader, and the web
	 * reader as the default. Branches that launch also record the access date. For logged-in users
	 * most branches post a tracking call to the UI thread first.
	 */
	public void openProduct(BookData BD)
	{
		decryptionKEY = "";
		// An empty stored key means plain files. A failed decryption shows a toast and opens
		// nothing.
		String aesKey = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
        if(!aesKey.equals(""))
        {
        	try
        	{
        		decryptionKEY = DecrData(aesKey);
        	} catch (Exception e)
			{
        		Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
        		return;
        	}
        }

		String productType = "";
		try{
			if(BD.productType != null){
				productType = BD.productType;
			}else{
				productType = BD.bookType;
			}
		}catch(Exception e){
			e.printStackTrace();
			productType = BD.bookType;

		}

		if(productType.equalsIgnoreCase("audio"))
		{
			// Tracking is posted to the UI thread because it creates a WebView, which Android
			// requires on that thread.
			mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                        if(PersistenceManager.getLoginDetails("userName") != null){
						    initiatingTINCANForProduct(BD);
                        }

                }
          });

			// Encrypted audio is decrypted into the cache folder before playing. For path
			// "/p/1042/" the source is "/p/1042/1042.mp3" and the target is cacheDir/1042.mp3. The
			// handler is built on the calling thread's Looper, so this branch must run on a Looper
			// thread.
			if(decryptionKEY != null && !decryptionKEY.equals(""))
			 {
				try
				{
					showProductLaunchingMask();
					launchDecryptedProductHandler = new Handler()
					{
						@Override
						public void handleMessage(Message message)
						{
							hideProductLaunchingMask();

							if (message.what ==0)
                            {
                                Intent intent = new Intent(mActivity, ProductAudioActivity.class);
                                intent.putExtra("audio_path", decryptedContentInput.getAbsolutePath());
                                intent.putExtra("title", BD.bookName);


                                // Logged-in users get request code 101 so the result returns to
                                // the library fragment; others get a plain start.
                                if(PersistenceManager.getLoginDetails("userName") != null){
                                        loadActivityForResult(intent);
                                }else{
                                        loadActivity(intent);
                                }
			                    dbHelper.updateDate(BD);
							}
							else
							{
								// For a failure the message code is the book ID, so the broken
								// copy is archived.
								archiveCorruptedContent(message.what+"");
							}
						}
					};
					decryptContent(BD.productLocalPath+BD.bookID+".mp3", new File(mActivity.getCacheDir(), BD.bookID+".mp3").getAbsolutePath(), decryptionKEY, BD.bookID);
         		}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			else
			{
                Intent intent = new Intent(mActivity, ProductAudioActivity.class);
                intent.putExtra("audio_path", BD.productLocalPath+BD.bookID+".mp3");
                intent.putExtra("title", BD.bookName);

                if(PersistenceManager.getLoginDetails("userName") != null){
                        loadActivityForResult(intent);
                }else{
                        loadActivity(intent);
                }

                dbHelper.updateDate(BD);

			}
			return;
		}
		if(productType.equalsIgnoreCase("video"))
		{
			mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                        if(PersistenceManager.getLoginDetails("userName") != null){
						    initiatingTINCANForProduct(BD);
                        }
                }
          });
			// Same decrypt-then-launch path as audio, with ".mp4" files and the video player.
			if(decryptionKEY != null && !decryptionKEY.equals(""))
			 {
				try
				{
					showProductLaunchingMask();
					launchDecryptedProductHandler = new Handler()
					{
						@Override
						public void handleMessage(Message message)
						{
							hideProductLaunchingMask();
							if (message.what ==0)
                            {
                                Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                                intent.putExtra("video_path", decryptedContentInput.getAbsolutePath());
                                intent.putExtra("title", BD.bookName);

                                if(PersistenceManager.getLoginDetails("userName") != null){
                                        loadActivityForResult(intent);
                                }else{
                                        loadActivity(intent);
                                }

                                dbHelper.updateDate(BD);
							}
							else
							{
								archiveCorruptedContent(message.what+"");
							}
						}
					};
					decryptContent(BD.productLocalPath+BD.bookID+".mp4", new File(mActivity.getCacheDir(), BD.bookID+".mp4").getAbsolutePath(), decryptionKEY, BD.bookID);
         		}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
                    Intent intent1 = new Intent(mActivity, ProductVideoActivity.class);
                    intent1.putExtra("video_path", BD.productLocalPath+BD.bookID+".mp4");
                    intent1.putExtra("title", BD.bookName);


                    if(PersistenceManager.getLoginDetails("userName") != null){
                            loadActivityForResult(intent1);
                    }else{
                            loadActivity(intent1);
                    }


                    dbHelper.updateDate(BD);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return;
		}
		if(productType.equalsIgnoreCase("game"))
		{
			try
			{
				mActivity.runOnUiThread(new Runnable() {

	                @Override
	                public void run() {
		                    if(PersistenceManager.getLoginDetails("userName") != null){
			                    initiatingTINCANForProduct(BD);
		                    }


	                }
	          });

				// The entry page is looked for at the product root and then inside a subfolder
				// named after the book, with index.htm preferred over index.html in each.
				File oldHtml = new File(BD.productLocalPath+"index.html");
				File oldHtm = new File(BD.productLocalPath+"index.htm");

				if (oldHtml.exists()||oldHtm.exists())
                {
					if (oldHtm.exists())
                    {
						AppConstants.launchPath = "file:///"+ BD.productLocalPath+"index.htm";
					}
					else
					{
						AppConstants.launchPath = "file:///"+BD.productLocalPath+"index.html";
					}
				}
				else
				{
					File newHtml = new File(BD.productLocalPath+BD.bookID+"/index.html");
					File newHtm = new File(BD.productLocalPath+BD.bookID+"/index.htm");
					if (newHtml.exists()||newHtm.exists())
					{
						if (newHtm.exists())
                        {
							AppConstants.launchPath = "file:///"+ BD.productLocalPath+BD.bookID+"/index.htm";
						}
						else
						{
							AppConstants.launchPath = "file:///"+BD.productLocalPath+BD.bookID+"/index.html";
						}
					}
					else
					{
						// With no entry page at either level, the product is treated as corrupt,
						// archived, and nothing opens.
						archiveCorruptedContent(BD.bookID);
						return;
					}
				}


				// The entry page goes to ProductLaunchActivity through AppConstants.launchPath,
				// not as an intent extra.
				Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
				intent.putExtra("IsLandscapeOnly", true);
				intent.putExtra("IsGame", true);
				intent.putExtra("title", BD.bookName);
				if(PersistenceManager.getLoginDetails("userName") != null){
					loadActivityForResult(intent);
				}else{
					 loadActivity(intent);
				}
				dbHelper.updateDate(BD);
				return;

			}catch(Exception e)
			{
				// After an exception the method does not return here; it carries on to the
				// remaining type checks.
				e.printStackTrace();
			}

		}
		if(productType.equalsIgnoreCase("scorm_course"))
		{

			// SCORM needs a connection and stored launch data containing "\"code\":200". Without
			// that data an alert is shown instead.
			if(AppUtil.isInternetAvailableOnDevice())
			{
				try
				{
					mActivity.runOnUiThread(new Runnable() {

	                @Override
	                public void run() {
		                    if(PersistenceManager.getLoginDetails("userName") != null){
			                    initiatingTINCANForProduct(BD);
		                    }


	                }
	          });

					File newHtml = new File(BD.productLocalPath+"indexmb.html");
					if (newHtml.exists())
					{
						AppConstants.launchPath = "file:///"+BD.productLocalPath+"indexmb.html";
					}
					else
					{
						// Without indexmb.html the shared launch path is cleared. The "path" extra
						// still names that file.
						AppConstants.launchPath = "";
					}
					if(PersistenceManager.getScormLaunchData().equals("")==false && PersistenceManager.getScormLaunchData().contains("\"code\":200"))
					{
						Intent intent = new Intent(mActivity.getApplicationContext(), ScormLaunchDataActivity.class);
						intent.putExtra("IsLandscapeOnly", true);
						intent.putExtra("IsGame", true);
						intent.putExtra("bookId",BD.bookID);
						intent.putExtra("product_path",BD.productLocalPath);
						intent.putExtra("path", BD.productLocalPath+"indexmb.html");
						intent.putExtra("title", BD.bookName);
						 if(PersistenceManager.getLoginDetails("userName") != null){
	                          loadActivityForResult(intent);
	                     }
						else
						{
							loadActivity(intent);
						}
						dbHelper.updateDate(BD);
					}
					else
					{
                              UIUtil.showAlertDialog(mActivity, -1,
                                      AppUtil.getStringResourceByName(R.string.app_name),
                                      AppUtil.getStringResourceByName(R.string.alert_scorm_type_data),
                                      null, null,
                                      null,
                                      null, null,
                                      AppUtil.getStringResourceByName(R.string.text_ok), false);
					}
					return;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
                UIUtil.showAlertDialog(mActivity, -1,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.alert_check_network),
                        null, null,
                        null,
                        null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), false);
				return;
			}

		}
		if(productType.equalsIgnoreCase("simulation"))
		{
			try
			{
				// The simulationLaunched flag is set before launching and is not cleared in this
				// method, so a repeat call does nothing until the flag is reset elsewhere.
				if(!AppUtil.getAppUtilInstance(mActivity).simulationLaunched)
				{
					AppUtil.getAppUtilInstance(mActivity).simulationLaunched=true;
					mActivity.runOnUiThread(new Runnable() {

		                @Override
		                public void run() {
			                    if(PersistenceManager.getLoginDetails("userName") != null){
				                    initiatingTINCANForProduct(BD);
			                    }


		                }
		          });

					File simulationHtml = new File(BD.productLocalPath+"index.html");
					File simulationHtm = new File(BD.productLocalPath+"index.htm");

					if (simulationHtml.exists()||simulationHtm.exists())
					{
						if (simulationHtm.exists())
						{
							AppConstants.launchPath = "file:///"+BD.productLocalPath+"index.htm";
						}
						else
						{
							AppConstants.launchPath = "file:///"+BD.productLocalPath+"index.html";
						}
					}
					else
					{
						// When no root entry page exists, the bookID subfolder is used: index.htm
						// if present, otherwise index.html without checking that it exists.
						if (new File(BD.productLocalPath+BD.bookID+"/index.htm").exists())
						{
							AppConstants.launchPath = "file:///"+BD.productLocalPath+BD.bookID+"/index.htm";
						}
						else
						{
							AppConstants.launchPath = "file:///"+BD.productLocalPath+BD.bookID+"/index.html";
						}
					}

					Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
					intent.putExtra("IsLandscapeOnly", true);
					intent.putExtra("title", BD.bookName);
					if(PersistenceManager.getLoginDetails("userName") != null){
						 loadActivityForResult(intent);
					}else{
						loadActivity(intent);
					}
					dbHelper.updateDate(BD);
				}
				return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		if(productType.equalsIgnoreCase("course"))
		{
			// Shares the simulationLaunched guard. In the end the launch page is the root
			// index.htm if present, otherwise the root index.html.
			if(!AppUtil.getAppUtilInstance(mActivity).simulationLaunched)
			{
				AppUtil.getAppUtilInstance(mActivity).simulationLaunched=true;
				mActivity.runOnUiThread(new Runnable() {

	                @Override
	                public void run() {
		                    if(PersistenceManager.getLoginDetails("userName") != null){
			                    initiatingTINCANForProduct(BD);
		                    }


	                }
	          });

				File simulationHtml = new File(BD.productLocalPath+"index.html");
				File simulationHtm = new File(BD.productLocalPath+"index.htm");

				if (simulationHtml.exists()||simulationHtm.exists())
                {
					if (simulationHtm.exists())
					{
						AppConstants.launchPath = "file:///"+BD.productLocalPath+"index.htm";
					}
					else
					{
						AppConstants.launchPath = "file:///"+BD.productLocalPath+"index.html";
					}
				}
				else
				{
					if (simulationHtm.exists())
					{
						AppConstants.launchPath = "file:///"+BD.productLocalPath+"index.htm";
					}
					else
					{
						AppConstants.launchPath = "file:///"+BD.productLocalPath+"index.html";
					}
				}

				Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
				intent.putExtra("IsLandscapeOnly", true);
				intent.putExtra("title", BD.bookName);
				if(PersistenceManager.getLoginDetails("userName") != null){
					 loadActivityForResult(intent);
				}else{
					loadActivity(intent);
				}
				dbHelper.updateDate(BD);
			}
			return;
		}
		// True when productType appears inside the quoted literal, comparing case: "EXT_RESOURCE"
		// matches, "ext_resource" does not.
		if("'EXT_RESOURCE'".contains(productType))
		{
			WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
			boolean isNetworkAvailable =  AppUtil.isInternetAvailableOnDevice();
			if(isNetworkAvailable)
			{
				Intent browserIntent = new Intent("android.intent.action.VIEW");
				// Built as EXT_RESOURCE_LAUNCH_PATH + "?token=…&productid=" + ID and opened
				// through a browser chooser.
				browserIntent.setData(Uri.parse(webConstant.EXT_RESOURCE_LAUNCH_PATH + "?token=" + PersistenceManager.getLoginDetails("token") + "&productid=" + BD.bookID));
				mActivity.startActivity(Intent.createChooser(browserIntent, mActivity.getString(R.string.SELECT_BROWSER)));
			}
			else
			{
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.alert_check_network),
                        null, null,
                        null,
                        null, null,
                        mActivity.getString(R.string.text_ok), false);
			}
			return;
		}
		if(productType.equalsIgnoreCase("epub"))
		{
			// ePub titles reaching this method only get their access date updated; the native
			// reader is launched by productAccessedFor.
			dbHelper.updateDate(BD);
			return;
		}
		if(productType.equalsIgnoreCase("pdf"))
		{
			// PDF and Office files are not opened on Chromebook; the PDF message toast is shown
			// for all of them.
			if (AppUtil.isChromebookEnvironment())
			{
				Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
				return;
			}

			mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                        if(PersistenceManager.getLoginDetails("userName") != null){
						    initiatingTINCANForProduct(BD);
                        }

                }
          });
			Intent target = new Intent();
			target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			target.setAction(Intent.ACTION_VIEW);
			File file = new File(BD.productLocalPath + BD.bookID + ".pdf");

			// getUriForFile needs the authority to match a provider declared in the manifest and
			// the file to lie under its configured paths; otherwise it throws
			// IllegalArgumentException. The read grant lets the outside viewer open the content
			// URI.
			target.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName()+".provider", file), "application/pdf");
			try
			{
			    if(PersistenceManager.getLoginDetails("userName") != null){
                    loadActivityForResult(target);
			    }else{
                    loadActivity(target);
			    }
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
				// With no PDF viewer installed, the user is asked to download one.
				appUtil.askToDownloadApp(mActivity, true);
			}
			dbHelper.updateDate(BD);
			return;
		}
		if (productType.equalsIgnoreCase("ppt")
				|| productType.equalsIgnoreCase("pptx"))
		{

			if (AppUtil.isChromebookEnvironment())
			{
				Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
				return;
			}

			mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    	if(PersistenceManager.getLoginDetails("userName") != null){
						    initiatingTINCANForProduct(BD);
                    	}


                }
          });

			// The extension comes from the product folder's first file, so "pptx" or "ppt" is
			// kept. Both are offered with the PowerPoint MIME type.
			String extension = getExtension(BD);
			File file = new File(BD.productLocalPath + BD.bookID + "." + extension);
			Intent target = new Intent();
			target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			target.setAction(android.content.Intent.ACTION_VIEW);

            target.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName()+".provider", file), "application/vnd.ms-powerpoint");
			try
			{
                loadActivityForPPtDoc(target);
				dbHelper.updateDate(BD);
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.install),
                        null, null,
                        null,
                        null, null,
                        mActivity.getString(R.string.text_ok), false);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else if (productType.equalsIgnoreCase("word")
				|| productType.equalsIgnoreCase("docx") || productType.equalsIgnoreCase("doc"))
		{
			if (AppUtil.isChromebookEnvironment())
			{
				Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
				return;
			}

			mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                        if(PersistenceManager.getLoginDetails("userName") != null){
						    initiatingTINCANForProduct(BD);
                        }
                }
          });
			// Word files use the same folder-and-extension rule and are offered as
			// application/msword.
			String extension = getExtension(BD);
			File file = new File(BD.productLocalPath + BD.bookID + "." + extension);
			Intent target = new Intent();
			target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			target.setAction(android.content.Intent.ACTION_VIEW);

			target.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName()+".provider", file), "application/msword");
			try
			{
                loadActivityForPPtDoc(target);
				dbHelper.updateDate(BD);
			}
			catch (ActivityNotFoundException e)
			{

				e.printStackTrace();
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.install),
                        null, null,
                        null,
                        null, null,
                        mActivity.getString(R.string.text_ok), false);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (productType.equalsIgnoreCase("excel"))
		{
			if (AppUtil.isChromebookEnvironment())
			{
				Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
				return;
			}

			mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                        if(PersistenceManager.getLoginDetails("userName") != null){
						    initiatingTINCANForProduct(BD);
                        }

                }
          });
			// Excel files use the same rule and are offered as application/vnd.ms-excel.
			String extension = getExtension(BD);
			File file = new File(BD.productLocalPath + BD.bookID + "." + extension);
			Intent target = new Intent();
			target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			target.setAction(android.content.Intent.ACTION_VIEW);

            target.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName()+".provider", file), "application/vnd.ms-excel");
			try
			{
                loadActivityForPPtDoc(target);
				dbHelper.updateDate(BD);
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.install),
                        null, null,
                        null,
                        null, null,
                        mActivity.getString(R.string.text_ok), false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (BD.metaData.startsWith("readerseparated"))
		{
			if(PersistenceManager.getLoginDetails("userName") != null)
			{
				WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
				String path;
				try
				{

				path = "file:///"+AppConstants.BOOK_SHELF_DATA_PATH+"classicreader/index.html?userName="+PersistenceManager.getLoginDetails("userName")+"&url="+webConstant.URL_ACTIVATE_PRODUCT+"&productType="+"eBook"+"&tenant="+PersistenceManager.getLoginDetails("tenantName")+"&productID="+BD.bookID+"&productTitle="+BD.bookName+"&isNative=true&deviceName="+AppUtil.getDeviceName()+"&OsVersion="+AppUtil.getOSVersion()+"&appVersion="+AppUtil.getAppVersionCode();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				String path = "file:///"+AppConstants.BOOK_SHELF_DATA_PATH+"classicreader/index.html?userName="+""+"&tenant="+""+"&url="+""+"&productType="+""+"&productID="+""+"&productTitle="+"";
			}
			// The separated reader only sets the shared launch path to the product folder.
			AppConstants.launchPath = BD.productLocalPath;

		}
		else
		{
			if(PersistenceManager.getLoginDetails("userName") != null)
			{
				WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
				TenantSettingsManager instance = TenantSettingsManager.getInstance();

				try
				{
					// The web reader reads its settings from the query string: user, activation
					// URL, product ID, type and title, tenant, base domain, TinCan and offline
					// flags, the decrypted key, and device details.
					AppConstants.launchPath ="file:///"+AppConstants.BOOK_SHELF_DATA_PATH+"reader/index.html?isNative=true&userName="+PersistenceManager.getLoginDetails("userName")+"&url="+webConstant.URL_ACTIVATE_PRODUCT+"&productID="+BD.bookID+"&productType="+BD.productType+"&productTitle="+BD.bookName+"&tenant="+PersistenceManager.getLoginDetails("tenantName")+"&id="+BD.bookID+"&domain="+webConstant.getBASE_URL()+"&protocol=normal&isTinCanEnable="+instance.isTinCanEnable()+"&isMReadOfflineEnable="+instance.isMReadOfflineEnable()+"&key="+decryptionKEY+"&deviceName="+AppUtil.getDeviceName()+"&OsVersion="+AppUtil.getOSVersion()+"&appVersion="+AppUtil.getAppVersionCode();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				// Without a stored user name the reader still gets the book ID and key, with the
				// other fields left blank.
				AppConstants.launchPath = "file:///"+AppConstants.BOOK_SHELF_DATA_PATH+"reader/index.html?id="+BD.bookID+"&isNative=true&userName="+""+"&url="+""+"&productID="+""+"&productType="+""+"&productTitle="+""+"&tenant="+""+"&domain="+""+"&protocol=normal&key="+decryptionKEY;
			}

			 Intent intent = new Intent(mActivity,ProductLaunchActivity.class);
			 intent.putExtra("IsLandscapeOnly", false);
	         intent.putExtra(IS_BOOK, true);
	         intent.putExtra(BOOK_ID, BD.bookID);

	         if(fragment instanceof LibraryFragment){
					((LibraryFragment)fragment).startActivityForResult(intent,Integer.parseInt(BD.bookID));
			 }
			 dbHelper.updateDate(BD);
		}
	}

	/**
	 * Returns the text after the last dot of the first name the folder listing gives, for example
	 * "1042.pptx" gives "pptx". File.list has no fixed order, so the folder is expected to hold
	 * the one product file.
	 */
	public String getExtension(BookData BD)
	{
		String zipName = new File(BD.productLocalPath).list()[0];
        String[] ext = zipName.split("\\.");
        return ext[ext.length-1];

	}
	/**
	 * Runs only when isTinCanEnable() returns false. It creates a WebView tagged with the product
	 * type, registers JavaScriptInterface1 as "JS_INTERFACE", stores the start time and loads the
	 * tracking page from AppUtil.getTinCanHTMLURL. If that lookup throws, the URL stays null.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initiatingTINCANForProduct(final BookData BD)
	{
		if(TenantSettingsManager.getInstance().isTinCanEnable()){
			//do nothing
		}
		else
		{
			 webview = new MagicBoxWebView(mActivity, null);
			 webview.setTag(BD.productType);
			 JavaScriptInterface1 jsi = new JavaScriptInterface1();
		     webview.addJavascriptInterface(jsi, "JS_INTERFACE");
		     startTime = System.currentTimeMillis();

		     String type = (String)webview.getTag();
			 System.out.println("-----TINCAN statement-------- type: "+type);
		     String tinCanPath = null;
			 try
			 {
				tinCanPath = AppUtil.getTinCanHTMLURL(type,BD.bookID,BD.bookName, AppUtil.wifiIpAddress(mActivity));
			 } catch (PackageManager.NameNotFoundException e)
			 {
				e.printStackTrace();
			 }
			 webview.loadUrl(tinCanPath);
		}

	}

	/**
	 * Counterpart to initiatingTINCANForProduct, under the same guard. Elapsed time is cut to
	 * whole seconds: 12,500 ms gives 12, which is reported to the page's AnalyticsManager with the
	 * product type tag. If no WebView exists, the null access is caught. The WebView reference is
	 * dropped afterwards.
	 */
	public void updateTimeTakenOnProduct()
	{
		if(TenantSettingsManager.getInstance().isTinCanEnable()){
			//do nothing
		}
		else
		{
			 long stopTime = System.currentTimeMillis();
			 long elapsedTime = stopTime - startTime;
			 int timeSpend =(int)(elapsedTime/1000);

			 if(timeSpend > 4)//4 seconds or less are not counted
			 {
				 try
				 {
					 	if (webview.getTag() !=null)
						{
							 System.out.println("-----TINCAN statement-------- type: "+webview.getTag() + ", start time :"+startTime);
							 webview.loadUrl("javascript:AnalyticsManager.setProductTimeSpentData('" +timeSpend+"', '"+ webview.getTag() + "')");
						}
				 }
				 catch(Exception e)
				 {
					 e.printStackTrace();
				 }
			 }
			 webview = null;
		}
	}

	private void hideProductLaunchingMask() {

	}

	private void showProductLaunchingMask() {

	}

	/**
	 * Only one loader dialog exists at a time; it is null whenever none is showing.
	 */
	private LoaderAnimation dialog = null;
	/**
	 * Creates the dialog only when none is showing, so repeated begins do not stack loaders.
	 */
	public void showProgress()
	{
        if(AppUtil.isObjectEmpty(dialog))
        {
            dialog = new LoaderAnimation(mActivity, "");
            dialog.setCancelable(false);
            dialog.show();
        }
	}

	/**
	 * Must follow showProgress, since it dismisses the current dialog without a null check.
	 */
	public void hideProgress()
	{
        dialog.dismiss();

        dialog = null;
	}

	/**
	 * Only the token validation call shows the blocking loader; the other services run without
	 * one.
	 */
	@Override
	public void onServiceBegin(int serviceId)
	{
        if(serviceId == StaticWebConstants.WS_CODE_VALIDATE_TOKEN)
        {
        	showProgress();
        }
	}

	/**
	 * Routes each reply by service code. Codes with no branch, such as the book download status
	 * report, are ignored. The token branch also closes the loader opened in onServiceBegin.
	 */
	@Override
	public void onServiceSuccess(MasterResponse result, int serviceId)
	{
		if(serviceId == StaticWebConstants.WS_CODE_PRODUCT_UPDATE_CATALOGUE)
		{
			parseProductMetaDataUpdateResponse((ProductCatalogueResponse)result);
		}
		else if(serviceId == StaticWebConstants.WS_CODE_GET_USER_PROVIDER_INFO)
		{
		parseGetUserProviderInfoResponse((GetUserProviderInfoResponse)result);
		}
        else if(serviceId == StaticWebConstants.WS_CODE_VALIDATE_TOKEN)
		{
        	validateValidateTokenResponse((ValidateTokenResponse)result);
        	hideProgress();
		}
        else if(serviceId == StaticWebConstants.WS_CODE_ASSESSMENT_HOTSPOT_DOWNLOAD)
        {
            validateAssessmentHotspotDownloadResponse((AssessmentHotspotDownloadResponse)result);
        }
        else if(serviceId == StaticWebConstants.WS_CODE_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS){
	        validateAssessmentHotspotDownloadQuestionResponse((AssessmentHotspotDownloadResponse) result);
        }
	}

	/**
	 * Any service failure shows the message for code 503; the service ID only decides whether the
	 * loader is closed first.
	 */
	@Override
	public void onServiceError(final String error, int serviceId, final int code)
	{
        if(serviceId == StaticWebConstants.WS_CODE_VALIDATE_TOKEN)
        {
        	hideProgress();
        }

        UIUtil.showAlertDialog(mActivity, -1,
                mActivity.getString(R.string.app_name),
                AppUtil.getErrorMessage(503),
                null, null,
                null,
                null, null,
                mActivity.getString(R.string.text_ok), false);
	}

	@Override
	public void onValidationError(ValidationError[] response, int serviceId)
	{

	}

	/**
	 * Each product in the reply is saved by two independent threads, one keeping the install state
	 * and one updating metadata, with no order between them. Entries that HomePresenter cannot
	 * turn into BookData are skipped.
	 */
	public void parseProductMetaDataUpdateResponse(ProductCatalogueResponse response)
	{
		for(int i= 0; i< response.productDetail.size(); i++)
		{
			final BookData bookData = HomePresenter.getBookDataFromResponse(response, i);
			if(!AppUtil.isObjectEmpty(bookData))
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							AppUtil.updateProductKeepingInstallState(bookData);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}.start();

				new Thread()
				{
					public void run()
					{
						SqliteHandler.getInstance(mActivity).updateProductMetaData(bookData);
					}
				}.start();
			}
		}
	}

	/**
	 * Reads bookID and toolID from the request stored by onPssPssxClick, so the reply always pairs
	 * with the latest click. On code 200 a PSSX tool opens PSSXActivity with the provider
	 * credentials. Other tool types open the external resource in a browser when the provider user
	 * name is empty, and PSSXActivity otherwise. Codes 304, 503 and any other code show the
	 * matching error message.
	 */
	public void parseGetUserProviderInfoResponse(GetUserProviderInfoResponse response)
	{
		if(!AppUtil.isObjectEmpty(response))
		{
			if(response.externalToolValueServiceRes.code == 200)
			{
				if(response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType.equals("PSSX"))
				{
					Intent intent = new Intent(mActivity, PSSXActivity.class);
					intent.putExtra("bookID", getUserProviderInfoRequest.bookID);

					intent.putExtra("providerUserName",
						response.externalToolValueServiceRes.thirdPartyUserInfoVO.
							providerUserName);

					intent.putExtra("providerUserPassword",
						response.externalToolValueServiceRes.thirdPartyUserInfoVO.
							providerUserPassword);

					intent.putExtra("toolId", getUserProviderInfoRequest.toolID);

					intent.putExtra("toolType", response.externalToolValueServiceRes.
						thirdPartyUserInfoVO.toolType);

					intent.putExtra("toolName", response.externalToolValueServiceRes.
						thirdPartyUserInfoVO.toolName);

				    mActivity.startActivity(intent);
				}
				else
				{
				// An empty provider user name opens the external resource in a browser, if online,
				// using the same URL form as openProduct.
				if(response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName.equals(""))
				{
					WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
					if(AppUtil.isInternetAvailableOnDevice())
					{
						Intent browserIntent = new Intent("android.intent.action.VIEW");
						browserIntent.setData(Uri.parse(webConstant.EXT_RESOURCE_LAUNCH_PATH + "?token=" + PersistenceManager.getLoginDetails("token") + "&productid=" + getUserProviderInfoRequest.bookID));
		                mActivity.startActivity(Intent.createChooser(browserIntent, mActivity.getString(R.string.SELECT_BROWSER)));
					}
					else
					{
                        UIUtil.showAlertDialog(mActivity, -1,
                                mActivity.getString(R.string.app_name),
                                mActivity.getString(R.string.alert_check_network),
                                null, null,
                                null,
                                null, null,
                                mActivity.getString(R.string.text_ok), false);
					}
				}
				else
				{
					Intent intent = new Intent(mActivity, PSSXActivity.class);
					intent.putExtra("bookID", getUserProviderInfoRequest.bookID);

					intent.putExtra("providerUserName",
						response.externalToolValueServiceRes.thirdPartyUserInfoVO.
							providerUserName);

					intent.putExtra("providerUserPassword",
						response.externalToolValueServiceRes.thirdPartyUserInfoVO.
							providerUserPassword);

					intent.putExtra("toolId", getUserProviderInfoRequest.toolID);

					intent.putExtra("toolType", response.externalToolValueServiceRes.
						thirdPartyUserInfoVO.toolType);

					intent.putExtra("toolName", response.externalToolValueServiceRes.
						thirdPartyUserInfoVO.toolName);

				    mActivity.startActivity(intent);
				}
				}
			}
			else if(response.externalToolValueServiceRes.code == 304)
			{
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        AppUtil.getErrorMessage(304),
                        null, null,
                        null,
                        null, null,
                        mActivity.getString(R.string.text_ok), false);
			}
			else if(response.externalToolValueServiceRes.code == 503)
			{
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        AppUtil.getErrorMessage(503),
                        null, null,
                        null,
                        null, null,
                        mActivity.getString(R.string.text_ok), false);
			}
			else
			{
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        AppUtil.getErrorMessage(response.externalToolValueServiceRes.code),
                        null, null,
                        null,
                        null, null,
                        mActivity.getString(R.string.text_ok), false);
			}
		}

	}

}

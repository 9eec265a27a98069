/*
 * Downloads, unpacks, indexes and opens the products shown in a library folder. A download starts
 * as a FolderProductDownloadThread task on a ten-thread pool and reports back through
 * updateProgress and onProductDownloadCompleted. On success the archive goes to startUnzip on a
 * one-thread executor, which calls setePubExtractor to write reader tables before the grid is
 * refreshed; openProduct later picks a viewer by product type. Shared state lives in static
 * AppConstants collections (productDownloads, connectionPool1, bookDataDictionary,
 * selectionLinkedHashSet) and static fields of FolderProductDescriptionActivity, so a book id is
 * added to and removed from productDownloads and connectionPool1 together. Server replies arrive
 * through the WebServiceListener callbacks, keyed by service code.
 */
package com.telraria.magicbox.products.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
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
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.activities.FolderActivity;
import com.telraria.magicbox.library.activities.FolderProductDescriptionActivity;
import com.telraria.magicbox.library.activities.PSSXActivity;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.downloader.FolderProductDownloadThread;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.EPubExtractor;
import com.telraria.magicbox.products.epubExtractor.TOCDataBean;
import com.telraria.magicbox.products.managers.JavaScriptInterface1;
import com.telraria.magicbox.products.model.ProductMetaDataUpdateRequest;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.downloader.ThemeDownloadExecutor;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller shared by the folder grid and the product description screen, with no UI of its own.
 * It starts and pauses downloads, reacts to their results, unzips and indexes content, and
 * launches readers, players and external viewers. Results of server calls come back through the
 * WebServiceListener methods at the end of the class. The constructor reads
 * FolderActivity.activity and creates Handlers, so an instance must be built on the main thread
 * after that activity has been set.
 */
@SuppressWarnings("deprecation")
public class FolderProductManager implements ResponseCodes,WebServiceListener{

	/**
	 * Executor for the download tasks. Its ten threads do not cap concurrent downloads;
	 * startDownloadForProduct enforces that cap separately, at 5 or 2 books.
	 */
	private ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(10);

	/**
	 * Intent extra key that the eBook branch of openProduct sets to true when it starts
	 * ProductLaunchActivity.
	 */
	public static final  String IS_BOOK 	= "isbook";

	/**
	 * Intent extra key that carries the book id to ProductLaunchActivity in the eBook branch of
	 * openProduct.
	 */
	public static final  String BOOK_ID 	= "bookid";


	/**
	 * Static, so the most recently built manager's fragment is the one every instance uses.
	 * Progress updates, archiving and reader launches all call through it, so it must be set
	 * before any of those run.
	 */
	public static LibraryFolderFragment fragment;

	/**
	 * Book id saved by onLTIClick and read by validateValidateTokenResponse once the token reply
	 * arrives. A second click before that reply overwrites it.
	 */
	private String productBookId;

	/**
	 * Last provider-info request sent by onPssPssxClick. parseGetUserProviderInfoResponse reads
	 * bookID and toolID from it, so the reply is matched to whichever request was sent most
	 * recently.
	 */
	private GetUserProviderInfoRequest getUserProviderInfoRequest;

	/**
	 * Decrypted content key for the current launch. productAccessedFor and openProduct reset it to
	 * "" first, so a key from an earlier book is not carried over. An empty value means the
	 * content is not encrypted.
	 */
	private String decryptionKEY = "";

	/**
	 * Handler passed in by the caller and used for updateDate after each successful launch.
	 * Product saves on worker threads go through DBConstants.dbHelper instead.
	 */
	private SqliteHandler dbHelper;

	/**
	 * Set by each setePubExtractor call; later code reads its tocContentInfo while building the
	 * table of contents.
	 */
	private EPubExtractor extractor;

	/**
	 * True when the extracted book has an OPS folder; passed to the extractor for both content and
	 * search indexing.
	 */
	private boolean isOPSFolder;

	/**
	 * Hidden web view that runs product-time tracking. initiatingTINCANForProduct sets it and
	 * updateTimeTakenOnProduct clears it to null once the time has been sent.
	 */
	public static WebView  webview;

	/**
	 * Wall-clock milliseconds when tracking started; updateTimeTakenOnProduct subtracts it from
	 * the current time.
	 */
	public static long startTime;

	private AppConstants appConstants;

	/**
	 * Decryption objects written by the worker thread in decryptContent. The launch handler reads
	 * decryptedContentInput only after it receives message 0.
	 */
	private FileDecryptionManager decryptionManager;

	private File decryptedContentInput;

	private File encryptedContentInput;

	/**
	 * Replaced by each encrypted audio or video launch. The decrypt thread posts to whatever
	 * handler this field holds when it finishes.
	 */
	private Handler launchDecryptedProductHandler;

	private AppUtil appUtil;

	/**
	 * Loader shown while a token validation runs; null whenever no loader is on screen.
	 */
	private LoaderAnimation dialog = null;

	public ThemeDownloadExecutor downloadExecutor;

	/**
	 * Taken from FolderActivity.activity at construction. Several methods cast it to
	 * FolderActivity to refresh the adapter, so it is expected to be that activity.
	 */
	private Activity mActivity;


	/**
	 * ThreadpoolExecutor for unzipping the book data
	 */
	public ThreadPoolExecutor unzipThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

	/**
	 * Receives a message from unzip workers when extraction fails; msg.what holds the book id.
	 */
	public Handler unzipFailedHandler;


	/**
	 * Both Handlers use the no-argument constructor, so they bind to the looper of the
	 * constructing thread; worker threads use them to get back to that thread. Workers send the
	 * book id parsed as an int, and handlers look it up again as its decimal string. Book "1234"
	 * travels as what 1234 and comes back as key "1234", while an id with leading zeros such as
	 * "0123" comes back as key "123".
	 */
	public FolderProductManager(LibraryFolderFragment libraryFragment,SqliteHandler dbHandler,AppUtil appUtil, ReadOfflineDatabaseHandler  mReadOfflineDBHandler ) {
		fragment = libraryFragment;
		this.mActivity = FolderActivity.activity;
		dbHelper =dbHandler;

		this.appUtil = appUtil;

		// Opens the freshly unzipped product only while the app is in the foreground. Otherwise
		// the message is dropped; the product stays extracted on disk and opens on the next tap.
		unzipAndOpenEbookHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				BookData BD = AppConstants.bookDataDictionary.get(""+msg.what);
				if (AppConstants.isAppInForeGround) {
					openProduct(BD);
				}
			}
		};


		// On a failed unzip this clears the grid item's disabled state, deletes the partly
		// extracted folder and archives the book on the server so it can be downloaded again. It
		// then refreshes the grid and shows the not-found alert worded for the login type.
		unzipFailedHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				System.out.println("Unzip failed for product ID : "+ msg.what);

				if (AppConstants.isAppInForeGround){

					AppLogs.e("unzip","unzip failed");

					BookData BD = AppConstants.bookDataDictionary.get(""+msg.what);
					AppConstants.bookIDGridItemDisable.remove(BD.bookID);
					if(BD.productLocalPath!=null){
						// Removes the extension to get the extraction folder, e.g.
						// "/d/Products/55.zip" becomes "/d/Products/55".
						AppUtil.deleteFile(BD.productLocalPath.replace(".zip", ""));
					}
					archiveCorruptedContent(BD.bookID);

					((FolderActivity) mActivity).refreshAdapter();
				
					// A student login gets the student wording; every other type gets the teacher
					// wording.
					if(MagicBoxApp.loginDetails.getLoginType()==LoginDetailsManager.LOGINTYPE_STUDENT){
						UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
								mActivity.getString(R.string.alert_content_not_found_student), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
					}else{
						UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
								mActivity.getString(R.string.alert_content_not_found_teacher), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
					}
				}
			}
		};
	}

	/**
	 * checks if the product is already downloaded
	 */
	public static boolean checkForBookAvailable(BookData BD) {

		// A book counts as downloaded only because productLocalPath is set. An empty string still
		// counts here, whereas productAccessedFor treats "" as not downloaded and starts a
		// download.
		boolean isDownloaded = false;

		if(BD ==null){
			return  false;
		}

		if (BD.productLocalPath != null) {
			isDownloaded = true;
		}
		return isDownloaded;
	}


	/**
	 * After successfull download - delete zip file
	 * @param BD
	 */
	public void deleteZipFileForDownloadedProduct(BookData BD){
		// Rebuilds the archive name from the extracted folder path: "/d/Products/123/" is cut at
		// its final slash to "/d/Products/123", and ".zip" is appended.
		AppUtil.deleteFile(BD.productLocalPath.substring(0,BD.productLocalPath.lastIndexOf("/"))+".zip");
	}

	/**
	 * After failed to download because of 416 error - Archive the content on server and delete downloaded files 
	 * @param BD
	 */
	public void deleteContentOnDownloadFailError(BookData BD){

		// Grid and disk cleanup happens only in the foreground. Server archiving, removal from
		// both download maps, the refresh and the alert happen in either case.
		if (AppConstants.isAppInForeGround){

			// Taking the book out of bookIDGridItemDisable lets its grid cell be tapped again.
			AppConstants.bookIDGridItemDisable.remove(BD.bookID);
			AppUtil.deleteFile(BD.productLocalPath.replace(".zip", ""));
		}

		// Archives with the re-download flag false, so the book is marked for a fresh download
		// later rather than fetched now.
		archiveCorruptedContent(BD.bookID);
		AppConstants.productDownloads.remove(BD.bookID);
		AppConstants.connectionPool1.remove(BD.bookID);
		((FolderActivity) mActivity).refreshAdapter();

		if(MagicBoxApp.loginDetails.getLoginType()==LoginDetailsManager.LOGINTYPE_STUDENT){
			UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
					mActivity.getString(R.string.alert_content_not_found_student), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
		}else{
			UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
					mActivity.getString(R.string.alert_content_not_found_teacher), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
		}

	}

	/**
	 * method to show the progress bar on the book cover
	 * @param bookId
	 */
	private void showProductDownloadProgressBar(String bookId) {
		// With the description screen closed, only the grid shows progress. With it open, both the
		// grid and that screen are updated so they show the same state.
		if(fragment!=null && !FolderProductDescriptionActivity.activityOpen){
			AppLogs.e("show progress here");
			fragment.showProductDownloadProgressBar(bookId);
		}else if(FolderProductDescriptionActivity.activityOpen){
			AppLogs.e("show progress FolderProductDescriptionActivity there");

			fragment.showProductDownloadProgressBar(bookId);
			FolderProductDescriptionActivity.showProductDownloadProgressBar(bookId);
		}
	}

	/**
	 * method to update the progress value on the progress bar
	 * @param res
	 */
	public void updateProgress(HashMap<String, String> res) {
		// Ignores updates when there is no result map or no activity, e.g. after the activity has
		// gone away.
		if(null!=res && null != this.mActivity ){
			if(fragment!=null && !FolderProductDescriptionActivity.activityOpen){
				AppLogs.e("working here"); 
				fragment.updateProductDownloadProgress(res);
			}
			else if(FolderProductDescriptionActivity.activityOpen){
				AppLogs.e("working FolderProductDescriptionActivity there"); 
				fragment.updateProductDownloadProgress(res);
				FolderProductDescriptionActivity.updateProductDownloadProgress(res);
			}
		}
	}

	
	/**
	 * method to hide the progress bar and show the finalizing text
	 * @param bookId
	 */
	private void hideProductDownloadProgressBar(String bookId, boolean isDownloaded) {
		// isDownloaded tells the views whether to show the finalizing state or revert to the
		// not-downloaded cover.
		if(fragment!=null && !FolderProductDescriptionActivity.activityOpen){
			AppLogs.e("unzipping here");

			fragment.hideProductDownloadProgressBar(bookId, isDownloaded);
		}else if(FolderProductDescriptionActivity.activityOpen){
			AppLogs.e("unzipping FolderProductDescriptionActivity there");
			fragment.hideProductDownloadProgressBar(bookId, isDownloaded);
			FolderProductDescriptionActivity.hideProductDownloadProgressBar(bookId, isDownloaded);
		}
	}


	/**
	 * method to start PSSX and PSS activity
	 * @param bookID
	 */
	public void onPssPssxClick(String bookID) {

		// A stored tool id of "" or the literal "null" means the book has no launch tool, and the
		// toolIdMissing alert is shown instead of calling the server.
		String toolId = SqliteHandler.getInstance(mActivity).getlaunchToolId(bookID);

		if ((!toolId.equals("")) && (null != toolId) && !toolId.equals("null")) {
			getUserProviderInfoRequest=new GetUserProviderInfoRequest();
			getUserProviderInfoRequest.toolID=toolId;
			getUserProviderInfoRequest.bookID=bookID;
			if (AppUtil.isInternetAvailableOnDevice()) {
				// The reply is handled in onServiceSuccess, which passes it to
				// parseGetUserProviderInfoResponse together with the request kept in the field
				// above.
				WebManager.getService(StaticWebConstants.WS_CODE_GET_USER_PROVIDER_INFO,this).getData(getUserProviderInfoRequest);
			} else {
				UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_check_network), null ,null ,null ,null, null,AppUtil.getStringResourceByName(R.string.text_ok), true);
			}
		} else {
			UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.toolIdMissing), null ,null ,null ,null, null,AppUtil.getStringResourceByName(R.string.text_ok), false);
		}
		}

	/**
	 * method to start External Learning Tool activity
	 * @param bookId
	 */
	public void onLTIClick(String bookId) {

		// The id is saved before the call because the token reply carries no book id.
		// onServiceBegin shows the loader for this service code and onServiceSuccess hides it.
		productBookId = bookId;
		if (AppUtil.isInternetAvailableOnDevice()) {
			WebManager.getService(StaticWebConstants.WS_CODE_VALIDATE_TOKEN,this).getData();
		} else {
			UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_check_network), null ,null ,null ,null, null,AppUtil.getStringResourceByName(R.string.text_ok), false);

		}
	}	

	/**
	 * method to start WebLinksActivity activity
	 * @param title
	 * @param loadUrl
	 */
	public void onLinkClick(String title,String loadUrl) {

		// Web links need a connection; offline, only the network alert is shown and no activity
		// starts.
		if (AppUtil.isInternetAvailableOnDevice()) {
			Intent mIntent = new Intent(mActivity,WebLinksActivity.class);
			mIntent.putExtra("title", title);
			mIntent.putExtra("LoadUrl", loadUrl);
			mActivity.startActivity(mIntent);
		}
		else{
			UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_check_network), null ,null ,null ,null, null,AppUtil.getStringResourceByName(R.string.text_ok), false);
		}
	}	
	
  
	/**
	 * method to start FolderActivity activity
	 * @param title
	 * @param bookId
	 */
	public void onFolderClick(String title, String bookId) {

		// Opens a nested FolderActivity for a sub-folder, passing the title and the folder's book
		// id as extras.
		Intent mIntent = new Intent(mActivity,FolderActivity.class);
		mIntent.putExtra("title",title );
		mIntent.putExtra("bookID", bookId);
		mActivity.startActivity(mIntent);
	}	  

	/**
	 * method to call when response received by the server
	 * @param validateTokenResponse
	 */
	public void validateValidateTokenResponse(ValidateTokenResponse validateTokenResponse) {

		// An empty response does nothing. Code 200 opens the book; any other code shows the
		// token-validation alert.
		if (!AppUtil.isObjectEmpty(validateTokenResponse)) {
			if (AppUtil.isEqual(validateTokenResponse.innerObjects.code, 200)) {
				BookData BD = DBConstants.dbHelper.getBookData(productBookId);
				// For these products the stored zipDownloadPath is a web address and is handed to
				// any app that can view it.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(BD.zipDownloadPath));
				mActivity.startActivity(intent);
			} else {
				UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_lti_token_validation), null ,null ,null ,null, null,AppUtil.getStringResourceByName(R.string.text_ok), false);
			}
		}
	}

	/**
	 * delete zip file after unzipping
	 * @param path
	 */
	private void deleteZipFile(String path){
		// Deletes only a regular file, so a missing path or a directory is left alone without
		// error.
		File file = new File(path);
		if(file.isFile()){
			file.delete();
		}
	}

	/**
	 * method called to open the book
	 * @param BD and object_id
	 */
	public void productAccessedFor(final BookData BD, final int object_id) {

		// Cleared first so a key decrypted for a previous book can never reach this book's reader.
		decryptionKEY = "";
		// A null or empty local path means nothing is on disk yet, so the else branch at the end
		// starts a download instead.
		if (BD.productLocalPath != null && !BD.productLocalPath.equals("")) {

			// An object_id other than -1 and -2 on a downloaded book leads to the archive prompt.
			// The prompt appears only when the description screen is closed; otherwise the tap
			// does nothing here.
			if ((BD.productLocalPath != null)
					&& ((object_id != -2) && (object_id != -1))){

				/**
				 * handeling the click on archived product
				 */

				if(FolderProductDescriptionActivity.activityOpen == false){
					UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.text_title_archive),
							AppUtil.getStringResourceByName(R.string.alert_content_archive), new OnClickListener() {
							@Override
							public void onClick(View v) {
									// The whole shared selection set is passed, so any ids already
									// in it are archived along with this book, without
									// re-download.
									AppConstants.selectionLinkedHashSet.add(BD.bookID);
									fragment.archiveSelectedBooks(AppConstants.selectionLinkedHashSet,false);
									UIUtil.dismissDialog();
							}
						}, AppUtil.getStringResourceByName(R.string.text_yes), new OnClickListener() {
							@Override
							public void onClick(View v) {
								UIUtil.dismissDialog();
							}
						}, AppUtil.getStringResourceByName(R.string.text_no), null,null, true);
				}

			}
			/**
			 * handeling the click on other file type products like pdf, video
			 */
			else if(!(BD.productType.equalsIgnoreCase("eBook") || BD.productType.equalsIgnoreCase("ePub")) || BD.metaData.startsWith("readerseparated")){

				// Non-eBook types, and books whose metaData starts with "readerseparated", end up
				// here. A path still ending in zip is unpacked on a background thread and then
				// opened through unzipAndOpenEbookHandler. An extracted path goes to
				// checkForUpdate, which may offer an update before opening.
				if(BD.productLocalPath!=null){
					if (BD.productLocalPath.endsWith("zip")) {

						Thread thread = new Thread(){
							public void run(){
								if(new UnZipper(BD.productLocalPath,AppConstants.ProductLocation).unzip()){
									deleteZipFile(BD.productLocalPath);
									// Turns the archive path into the folder path, e.g.
									// "/d/Products/77.zip" becomes "/d/Products/77/".
									BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", "/");
									new Thread(){
										public void run(){
											// The new path is saved on its own thread; the open
											// message below is sent without waiting for the save.
											DBConstants.dbHelper.updateProduct(BD,false);
											}
									}.start();
									// Sends the book id as an int; a non-numeric id throws
									// NumberFormatException on this worker thread, and neither
									// handler is told.
									unzipAndOpenEbookHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
								}else{
									unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
								}
							}
						};
						thread.start();				
					} else {					
						checkForUpdate(BD);	
					}
				}
			}
			/**
			 * open eBook and ePub products in the native reader
			 */			
			else {		
				// On Chromebook, a book whose stored render type is "true" is refused;
				// setePubExtractor stores that value from the extractor's reflowable flag. Any
				// exception while reading it, such as a missing row, is logged and the launch
				// continues.
				if( AppUtil.isChromebookEnvironment() ){
					BookInfoDataBean Data;
					Data = NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);
					try {
						if((Data.getRenderType()).equalsIgnoreCase("true")){
							Toast.makeText(mActivity,R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Updates are offered only when all three version fields are set and
				// newContentVersion is not empty. Forced ("true") and optional ("false") updates
				// each show a dialog and return. Equal versions, or any other forceUpdate value,
				// fall through to the launch below.
				if(BD.newContentVersion!=null && BD.contentVersion!=null && BD.forceUpdate!=null && !BD.newContentVersion.equals("")){

				if(!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")){

					// The dialog is attached to the description screen when it is open, so it
					// shows on top of it.
					if(FolderProductDescriptionActivity.activityOpen){
						UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity,-1, AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_force_update), new OnClickListener() {
								@Override
								public void onClick(View v) {

									if(AppUtil.isInternetAvailableOnDevice()){
										// Archives just this book with re-download on.
										acrhiveAndDownloadContent(BD.bookID);
										// Hides the description screen's update and archive
										// controls while the new copy downloads.
										FolderProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
										FolderProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
										FolderProductDescriptionActivity.mArchive.setVisibility(View.GONE);

										UIUtil.dismissDialog();
									}else{
										UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity,-1, mActivity.getString(R.string.app_name),
												mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
									}
								}
							}, AppUtil.getStringResourceByName(R.string.text_update), new OnClickListener() {
								@Override
								public void onClick(View v) {
									UIUtil.dismissDialog();
								}
							}, AppUtil.getStringResourceByName(R.string.text_not_now), null,null, true);
					}else{
						UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_force_update), new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(AppUtil.isInternetAvailableOnDevice()){
										acrhiveAndDownloadContent(BD.bookID);

										UIUtil.dismissDialog();
									}else{
										UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
												mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
									}
								}
							}, AppUtil.getStringResourceByName(R.string.text_update), new OnClickListener() {
								@Override
								public void onClick(View v) {
									UIUtil.dismissDialog();
								}
							}, AppUtil.getStringResourceByName(R.string.text_not_now), null,null, true);
					}
					// With a forced update, "Not now" only closes the dialog; the book does not
					// open until it is updated.
					return;
				}else if(!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")){
					// With an optional update, "Update" archives and re-downloads, and "Not now"
					// opens the current copy. That path repeats the theme, key and launch steps
					// used below, but without the BookName extra.
					if(FolderProductDescriptionActivity.activityOpen){
						UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity,-1, AppUtil.getStringResourceByName(R.string.text_update),
								AppUtil.getStringResourceByName(R.string.alert_optional_update), new OnClickListener() {
								@Override
								public void onClick(View v) {

									if(AppUtil.isInternetAvailableOnDevice()){
										acrhiveAndDownloadContent(BD.bookID);
										FolderProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
										FolderProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
										FolderProductDescriptionActivity.mArchive.setVisibility(View.GONE);
										UIUtil.dismissDialog();

									}else{
										UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity,-1, mActivity.getString(R.string.app_name),
												mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
									}
								}
							}, AppUtil.getStringResourceByName(R.string.text_update), new OnClickListener() {
								@Override
								public void onClick(View v) {
																	
									// The reader needs its theme in the native reader database;
									// without it the theme dialog is shown instead of the reader.
									if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)){
										showThemeNotAvailableDialog();

									}else{
										// The stored AES key is itself encrypted; DecrData
										// decrypts it. On failure a toast appears and the dialog
										// stays open.
										if(!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")){												
											try {
												decryptionKEY= DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
											} catch (Exception e) {
												Toast.makeText( mActivity,R.string.decr_fail, Toast.LENGTH_LONG).show();	
												return;
											}
										}										


										Intent mIntent = new Intent(FolderProductDescriptionActivity.productDescriptionActivity,ReaderLaunchActivity.class);
										mIntent.putExtra("BookPath", BD.productLocalPath);
										mIntent.putExtra("BookID", BD.bookID);
										mIntent.putExtra("EncryptionKey",decryptionKEY);
										mIntent.putExtra("Object_ID",  object_id);
										mIntent.putExtra("ReaderThemeID",BD.readerThemeId+"");
										System.out.println("BD.readerThemeId >>>>>>>>>>  "+BD.readerThemeId);
										AppConstants.bookDataLaunched = BD;
										// The reader result returns to the fragment with request
										// code 102. bookDataLaunched records which book was opened
										// so the result can be matched to it.
										fragment.startActivityForResult(mIntent,102);
										dbHelper.updateDate(BD);
										UIUtil.dismissDialog();
									}
								}
							}, AppUtil.getStringResourceByName(R.string.text_not_now), null,null, true);
					}else{
						UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.text_update),
								AppUtil.getStringResourceByName(R.string.alert_optional_update), new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(AppUtil.isInternetAvailableOnDevice()){
										// The shared selection is cleared first so that only this
										// book is archived and downloaded again.
										AppConstants.selectionLinkedHashSet.clear();
										AppConstants.selectionLinkedHashSet.add(BD.bookID);
										archiveSelectionAndDownload();
										UIUtil.dismissDialog();
									}else{
										UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
												mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
									}
								}
							}, AppUtil.getStringResourceByName(R.string.text_update), new OnClickListener() {
								@Override
								public void onClick(View v) {
																		
									if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)){
										showThemeNotAvailableDialog();

									}else{
										if(!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")){												
											try {
												decryptionKEY= DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
											} catch (Exception e) {
												Toast.makeText( mActivity,R.string.decr_fail, Toast.LENGTH_LONG).show();	
												return;
											}
										}										


										Intent mIntent = new Intent(mActivity,ReaderLaunchActivity.class);
										mIntent.putExtra("BookPath", BD.productLocalPath);
										mIntent.putExtra("BookID", BD.bookID);
										mIntent.putExtra("EncryptionKey",decryptionKEY);
										mIntent.putExtra("Object_ID",  object_id);
										mIntent.putExtra("ReaderThemeID",BD.readerThemeId+"");
										System.out.println("BD.readerThemeId >>>>>>>>>>  "+BD.readerThemeId);
										AppConstants.bookDataLaunched = BD;
										fragment.startActivityForResult(mIntent,102);
										dbHelper.updateDate(BD);  
										UIUtil.dismissDialog();
									}
								}
							}, AppUtil.getStringResourceByName(R.string.text_not_now), null,null, true);
					}
					return;
				}

				}
					
					
				// A missing reader theme blocks the launch; the user sees the theme-not-available
				// alert.
				if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)){
					showThemeNotAvailableDialog();
					return;

				}
				// An empty stored key means unencrypted content; the EncryptionKey extra then
				// stays "".
				if(!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("") ){						
					try {
						decryptionKEY= DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
					} catch (Exception e) {
						Toast.makeText(mActivity,R.string.decr_fail, Toast.LENGTH_LONG).show();
						return;
					}
				}					

				Intent mIntent = new Intent(mActivity,ReaderLaunchActivity.class);
				mIntent.putExtra("BookPath", BD.productLocalPath);
				mIntent.putExtra("BookID", BD.bookID);
				mIntent.putExtra("BookName", BD.bookName);
				mIntent.putExtra("EncryptionKey",decryptionKEY);
				mIntent.putExtra("Object_ID",  object_id);
				mIntent.putExtra("ReaderThemeID",BD.readerThemeId+"");
				System.out.println("BD.readerThemeId >>>>>>>>>>  "+BD.readerThemeId);

				AppConstants.bookDataLaunched = BD;
				fragment.startActivityForResult(mIntent,102);
				// updateDate records the open on this book's row.
				dbHelper.updateDate(BD); 

			}
		}
		else{
			// A book with no local copy is downloaded. If it is already downloading,
			// startDownloadForProduct pauses it instead.
			startDownloadForProduct(BD);
		}
	}

	/**
	 * Single-button alert used whenever a book's reader theme is not in the native reader
	 * database.
	 */
	private void showThemeNotAvailableDialog() {
		UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
				mActivity.getString(R.string.Theme_not_available_message), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
	}

	/**
	 * checks for any update on book opening
	 * @param BD
	 */
	public void checkForUpdate(final BookData BD){

		// Same version gate as productAccessedFor, e.g. contentVersion "3", newContentVersion "4",
		// forceUpdate "false" gives the optional dialog, and "true" gives the forced one. A
		// newContentVersion of "" opens the product at once through openProduct.
		if(BD.newContentVersion!=null && BD.contentVersion!=null && BD.forceUpdate!=null && !BD.newContentVersion.equals("")){

			if(!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")){

				// Forced update from the description screen hides the update controls but leaves
				// the archive control visible.
				if(FolderProductDescriptionActivity.activityOpen){
					UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity,-1, AppUtil.getStringResourceByName(R.string.text_update),
							AppUtil.getStringResourceByName(R.string.alert_force_update), new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(AppUtil.isInternetAvailableOnDevice()){
									acrhiveAndDownloadContent(BD.bookID);
									FolderProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
									FolderProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
									FolderProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);
									UIUtil.dismissDialog();
								}else{
									UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity,-1, mActivity.getString(R.string.app_name),
											mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
								}


							}
						}, AppUtil.getStringResourceByName(R.string.text_update), new OnClickListener() {
							@Override
							public void onClick(View v) {
								UIUtil.dismissDialog();
							}
						}, AppUtil.getStringResourceByName(R.string.text_not_now), null,null, true);
				}else{
					UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.text_update),
							AppUtil.getStringResourceByName(R.string.alert_force_update), new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(AppUtil.isInternetAvailableOnDevice()){
									acrhiveAndDownloadContent(BD.bookID);

									UIUtil.dismissDialog();
								}else{
									UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
											mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
								}
							}
						}, AppUtil.getStringResourceByName(R.string.text_update), new OnClickListener() {
							@Override
							public void onClick(View v) {
								UIUtil.dismissDialog();
							}
						}, AppUtil.getStringResourceByName(R.string.text_not_now), null,null, true);
				}
			}else if(!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")){
				if(FolderProductDescriptionActivity.activityOpen){
					UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity,-1, AppUtil.getStringResourceByName(R.string.text_update),
							AppUtil.getStringResourceByName(R.string.alert_optional_update), new OnClickListener() {
							@Override
							public void onClick(View v) {

								if(AppUtil.isInternetAvailableOnDevice()){
									// Optional update: "Update" replaces the shared selection with
									// this book before archiving and re-downloading, and "Not now"
									// opens the existing copy.
									AppConstants.selectionLinkedHashSet.clear();
									AppConstants.selectionLinkedHashSet.add(BD.bookID);
									archiveSelectionAndDownload();
									FolderProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
									FolderProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
									FolderProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);
									UIUtil.dismissDialog();
								}else{
									UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity,-1, mActivity.getString(R.string.app_name),
											mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
								}


							}
						}, AppUtil.getStringResourceByName(R.string.text_update), new OnClickListener() {
							@Override
							public void onClick(View v) {
								openProduct(BD);
								UIUtil.dismissDialog();
							}
						}, AppUtil.getStringResourceByName(R.string.text_not_now), null,null, true);
				}else{
					UIUtil.showAlertDialog(mActivity,-1, AppUtil.getStringResourceByName(R.string.text_update),
							AppUtil.getStringResourceByName(R.string.alert_optional_update), new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(AppUtil.isInternetAvailableOnDevice()){
									AppConstants.selectionLinkedHashSet.clear();
									AppConstants.selectionLinkedHashSet.add(BD.bookID);
									archiveSelectionAndDownload();
									UIUtil.dismissDialog();
								}else{
									UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
											mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
								}
							}
						}, AppUtil.getStringResourceByName(R.string.text_update), new OnClickListener() {
							@Override
							public void onClick(View v) {
								openProduct(BD);
								UIUtil.dismissDialog();
							}
						}, AppUtil.getStringResourceByName(R.string.text_not_now), null,null, true);
				}
			}
		}else{
			// No pending update, so the product opens directly.
			openProduct(BD);
		}
	}	

	
	
	/**
	 * method to pause all the ongoing book downloads and delete the book progress object
	 */
	public void pauseAllDownloadingProducts(){

		try {

			// Works on a copy because pauseDownloadingProduct removes ids from productDownloads;
			// removing from the set while iterating over it directly could fail. Any exception
			// stops the loop and is only logged.
			ArrayList<String> arr = new ArrayList<String>(AppConstants.productDownloads);
			for(String bookID : arr){
				BookData BD=AppConstants.bookDataDictionary.get(bookID);
				pauseDownloadingProduct(BD);
			}
			((FolderActivity) mActivity).refreshAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * method to pause the ongoing book download and delete the book progress object
	 */
	public void pauseDownloadingProduct(final BookData BD){

		// Saves the current progress on a separate thread so a later start resumes from it.
		// updatedValue lets the description screen show the same figure.
		Thread thread =  new Thread() {
			public void run() {
				DBConstants.dbHelper.updateProduct(BD,false);
				}
		};
		thread.start();

		FolderProductDescriptionActivity.updatedValue = BD.progress;

		// Looks up the running task for this book; cancelDownload is called only if it is not
		// already cancelled. A missing task causes an exception that is logged, and the map
		// entries are still removed.
		FolderProductDownloadThread downloadThread = AppConstants.connectionPool1.get(BD.bookID);

		if(BD.zipDownloadPath.startsWith("https")){

			System.out.println("GOING TO REMOVE DOWNLOADER OBJECT  "+downloadThread);
		}

		try{
			if(!downloadThread.isCancelled()){
				downloadThread.cancelDownload();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// Both shared maps are cleared together so the book no longer counts toward the
		// concurrent-download cap.
		AppConstants.productDownloads.remove(BD.bookID);
		AppConstants.connectionPool1.remove(BD.bookID);
	}

	/**
	 * method to start the book downloading process
	 * @param BD
	 */
	public void startDownloadForProduct(final BookData BD){
		
		// Acts as a toggle: a book that is already downloading is paused, not restarted. If the
		// description screen is open, its progress widgets show the paused value, with negative
		// progress shown as 0, e.g. -1 shows "0% ..." and 40 shows "40% ...".
		if(AppConstants.productDownloads.contains(BD.bookID)){
			pauseDownloadingProduct(BD);

			if(mActivity instanceof FolderActivity){
				((FolderActivity) mActivity).refreshAdapter();
			}else if(mActivity instanceof FolderActivity){
				((FolderActivity) mActivity).refreshAdapter();
			}
			
			if(FolderProductDescriptionActivity.activityOpen){
				
				FolderProductDescriptionActivity.progressBarFrameLayout.setVisibility(View.VISIBLE);
				FolderProductDescriptionActivity.progressBarFrameLayout2.setVisibility(View.GONE);
				FolderProductDescriptionActivity.progressBarStatusTextview.setVisibility(View.VISIBLE);
				FolderProductDescriptionActivity.progressBarTextview.setVisibility(View.VISIBLE);
				FolderProductDescriptionActivity.progressBar.setVisibility(View.VISIBLE);
				FolderProductDescriptionActivity.progressBar.setProgress(BD.progress);
				
					if(BD.progress<0){
						FolderProductDescriptionActivity.progressBarStatusTextview.setText(0+"% "+AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
					}else{
						FolderProductDescriptionActivity.progressBarStatusTextview.setText(BD.progress+"% "+AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));

					}
			}

		}else{
			// Cap on simultaneous downloads: 5 normally, 2 on Chromebook. With five books in
			// productDownloads on a phone, a sixth start shows alert_max_download_limit and
			// nothing is queued.
			int maxConcurrentDownloads = 5;
			if (AppUtil.isChromebookEnvironment()) {
				maxConcurrentDownloads = 2;
			}
			if(AppConstants.productDownloads.size()<maxConcurrentDownloads){

				try {
					// Progress -1 marks a first download. For isAvlToTeachers other than 2 it asks
					// the server for fresh metadata; for value 2 it clears newContentVersion and
					// saves the metadata on a background thread. Errors here are logged and the
					// download still starts.
					if(BD.progress == -1){
						if(BD.isAvlToTeachers != 2)
							getProductUpdatedInfo(BD.bookID);
						else{
							new Thread(){
								public void run(){
									BD.newContentVersion = "";
									SqliteHandler.getInstance(mActivity).updateProductMetaData(BD);
								}
							}.start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sets -1 to 0 so the progress bar starts from zero.
				if(BD.progress == -1){
					BD.progress=0;
				}
				showProductDownloadProgressBar(BD.bookID);
				// Membership in productDownloads is what onProductDownloadCompleted and the pause
				// toggle check, so it is recorded as soon as the task is about to start.
				AppConstants.productDownloads.add(BD.bookID);
				FolderProductDescriptionActivity.updatedValue = BD.progress;

				if(BD.isAvlToTeachers != 2){
				FolderProductDownloadThread downloadThread = new FolderProductDownloadThread(FolderProductManager.this);
				// Task arguments: source URL with the login token added after "&", target file
				// ProductLocation + id + ".zip", the book id, and the label "Book". The task is
				// stored in connectionPool1 so it can be paused or replaced later.
				downloadThread.executeOnExecutor(threadPoolExecutor,new String[]{BD.zipDownloadPath+"&token="+PersistenceManager.getLoginDetails("token"), AppConstants.ProductLocation+BD.bookID+".zip", BD.bookID,"Book"});
				AppConstants.connectionPool1.put(BD.bookID,downloadThread);
				}else{
					String [] arr = BD.zipDownloadPath.split("\\?productid");
					int k=arr[0].lastIndexOf('.');
			        String Ext=arr[0].substring(k+1).trim();
					String localPath = AppConstants.ProductLocation+File.separator+BD.bookID;
					File dir=new File(localPath); 
					if(!dir.exists()){
						dir.mkdirs();
					}
					
					FolderProductDownloadThread downloadThread = new FolderProductDownloadThread(FolderProductManager.this);
					downloadThread.executeOnExecutor(threadPoolExecutor,new String[]{BD.zipDownloadPath+"&token="+PersistenceManager.getLoginDetails("token"), localPath+File.separator+BD.bookID+"."+Ext, BD.bookID,"Book"});
					AppConstants.connectionPool1.put(BD.bookID,downloadThread);
				}
				
				BD.zipDownloadPath.startsWith("https");

			}
			else{

				UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
						mActivity.getString(R.string.alert_max_download_limit), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);

			}
		}
	}


	/**
	 * method to get the book meta data update 
	 * @param productId
	 */
	public void getProductUpdatedInfo(String productId){

		// Sent only when the web constants instance exists. The reply is handled by
		// parseProductMetaDataUpdateResponse through onServiceSuccess.
		ProductMetaDataUpdateRequest request=new ProductMetaDataUpdateRequest();
		request.productId = productId;

		if(MagicBoxApp.getAppInstance().getWebConstantInstance() != null){

			WebManager.getService(StaticWebConstants.WS_CODE_PRODUCT_UPDATE_CATALOGUE,this).getData(request);
		}

	}

	/**
	 * method to update the progress value of the product
	 * @param res
	 */
	public void updateThemeProgress(HashMap<String, String> res) {
		// Forwards theme download progress to the grid fragment only; the description screen is
		// not updated here.
		if(null!=res && null != this.mActivity && null != fragment){

			fragment.updateThemeDownloadProgress(res);
		}
	}


	public void updateDataForThumbnailDownload(HashMap<String, String> res) {
		// Looks the book up by the "BookID" entry of the result map and saves its thumbnail
		// version.
		BookData BD = AppConstants.bookDataDictionary.get(res.get("BookID"));
		DBConstants.dbHelper.updateThumbnailVersion(BD);
	}


	/**
	 * Assigned in the constructor; unzip threads post the book id here to open a product once it
	 * is extracted.
	 */
	public Handler unzipAndOpenEbookHandler;
	/**
	 * method to call when product download completed
	 * @param res
	 */
	@SuppressLint("NewApi")
	public void onProductDownloadCompleted(HashMap<String,String> res) {

		// Result keys used here are Status, ResponseCode, BookID, Path, redirectPath and
		// SERVER_ERROR_CODE. Code "99999" with Status "Error" shows the limited-memory alert,
		// cancels the task and clears both maps. The bar is then hidden in its not-downloaded
		// state.
		if(res.get("Status").equalsIgnoreCase("Error") && res.get("ResponseCode").equals("99999")){

			UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
					mActivity.getString(R.string.alert_limited_memory), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
			BookData BD = AppConstants.bookDataDictionary.get(res.get("BookID"));

			FolderProductDownloadThread downloadThread = AppConstants.connectionPool1.get(BD.bookID);

			if(downloadThread!=null){
				if(!downloadThread.isCancelled())
					downloadThread.cancel(true);
			}

			AppConstants.productDownloads.remove(BD.bookID);
			AppConstants.connectionPool1.remove(BD.bookID);
			hideProductDownloadProgressBar(BD.bookID, false);
			((FolderActivity) mActivity).refreshAdapter();
		}else if(res.containsKey("redirectPath") && (res.get("redirectPath").startsWith("https") || res.get("redirectPath").startsWith("http"))){
			// A result with an http or https redirectPath replaces the running task with one that
			// fetches the redirect into the same zip target. The book stays in productDownloads,
			// so the concurrent count does not change. The login token is not appended to the
			// redirect URL.
			try{
				
				System.out.println(">>>>>>>>>>>> <<<<<<<<<<<<<");

				BookData BD = AppConstants.bookDataDictionary.get(res.get("BookID"));

				FolderProductDownloadThread downloadThread = AppConstants.connectionPool1.get(BD.bookID);


				if(downloadThread!=null){
					if(!downloadThread.isCancelled()){
						downloadThread.cancel(true);
						downloadThread.cancelDownload();
					}
				}

				AppConstants.connectionPool1.remove(BD.bookID);

				FolderProductDownloadThread downloadThread2 = new FolderProductDownloadThread(FolderProductManager.this);
				downloadThread2.executeOnExecutor(threadPoolExecutor,new String[]{res.get("redirectPath"), AppConstants.ProductLocation+BD.bookID+".zip", BD.bookID,"Book"});
				AppConstants.connectionPool1.put(BD.bookID,downloadThread2);

				System.out.println("PUTTING AMAZON DOWNLOAD THREAD OBJECT  ====="+"  "+downloadThread2);

			}catch(Exception e){
				e.printStackTrace();
			}
		}else{

			if(AppConstants.bookDataDictionary==null)
				System.out.println("-----------AppConstants.bookDataDictionary is null");


			BookData BD = AppConstants.bookDataDictionary.get(res.get("BookID"));
			// Error results split three ways. 416 cleans up and archives. "Offline", 206, 200 and
			// "-1" are treated as an interrupted download whose files stay on disk. Any other code
			// resets progress to 0 and reports the content as missing.
			if (res.get("Status").equals("Error")) {
				// 416 is the HTTP "range not satisfiable" status, so the partial file cannot be
				// resumed.
				if (res.get("ResponseCode").equals("416")) {
					//Archive the book on server
					BD.productLocalPath=res.get("Path");
					// Uses the path reported by the task so the partly written files are the ones
					// deleted.
					deleteContentOnDownloadFailError(BD);
				}else if (res.get("ResponseCode").equals("Offline") || res.get("ResponseCode").equals(String.valueOf(HttpURLConnection.HTTP_PARTIAL)) || res.get("ResponseCode").equals(String.valueOf(HttpURLConnection.HTTP_OK)) || res.get("ResponseCode").equals("-1")) {


					// Only a book still being tracked is handled, so a result that arrives after a
					// pause is ignored. An alert appears only when this was the single active
					// download and the user has not exited. With two books downloading and one
					// dropping, the entry is removed silently.
					if(AppConstants.productDownloads.contains(BD.bookID)){
						if(AppConstants.productDownloads.size()==1 && !AppConstants.isUserExit){

							String serverCode = res.get("SERVER_ERROR_CODE");
							
							// A server error code, when present, picks a specific message;
							// otherwise the generic network alert is shown.
							if(serverCode!=null){
								UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
										AppUtil.getErrorMessage(Integer.parseInt(serverCode)), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
								
							}else{
								UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
										mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
								
							}
							
						}
						AppConstants.productDownloads.remove(BD.bookID);
						AppConstants.connectionPool1.remove(BD.bookID);
					}
				}else{

					// Resets stored progress so the next attempt starts from the beginning.
					BD.progress = 0;

					Thread thread =  new Thread() {
						public void run() {
							DBConstants.dbHelper.updateProduct(BD,false);
							}
					};
					thread.start();

					if(AppConstants.productDownloads.contains(BD.bookID)){
						if(res.get("ResponseCode")!=null){
							// The server copy is archived only when a response code came back.
							archiveCorruptedContent(BD.bookID);
						}

						if(MagicBoxApp.loginDetails.getLoginType()==LoginDetailsManager.LOGINTYPE_STUDENT){
							UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
									mActivity.getString(R.string.alert_content_not_found_student), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);

						}else{
							UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
									mActivity.getString(R.string.alert_content_not_found_teacher), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);

						}
						AppConstants.productDownloads.remove(BD.bookID);
						AppConstants.connectionPool1.remove(BD.bookID);
					}
				}

				// Every error outcome ends with the bar hidden in its not-downloaded state.
				hideProductDownloadProgressBar(BD.bookID, false);

			} else {
				// Success: the server is told the download completed, then the book gets its local
				// path and 100% progress.
				serviceAfterBookDownload(BD.bookID);
				BD.productLocalPath=res.get("Path");
				BD.progress = 100;
				
				// Value-2 files are not archives, so the product is marked extracted at once and
				// its path becomes the book's folder under ProductLocation.
				if(BD.isAvlToTeachers == 2){
					BD.setProductExtracted("TRUE");
					BD.newContentVersion = "";
					BD.productLocalPath = AppConstants.ProductLocation+BD.bookID+File.separator;
				}
				
				// Both shared maps are cleared before the bar is hidden, so the book no longer
				// counts toward the cap while it is unzipped.
				AppConstants.productDownloads.remove(BD.bookID);
				AppConstants.connectionPool1.remove(BD.bookID);
				hideProductDownloadProgressBar(BD.bookID, true);

				Thread thread =  new Thread() {
					public void run() {
						DBConstants.dbHelper.updateProduct(BD,false);
						}
				};
				thread.start();
				
				// Value-2 products only refresh the grid. Others switch to the finalizing state
				// and are unzipped by startUnzip.
				if(BD.isAvlToTeachers == 2){
					((FolderActivity) mActivity).refreshAdapter();
				}else{
				hideProductExtractProgressor(BD);
				getAssessmentJsonData(BD);
				}
			}
		}
	}


	public void serviceAfterBookDownload(String productId){
		// Builds the completion report for the download-status service. appId comes from stored
		// tenant details; tenantName and token come from stored login details.
		BookDownloadStatusRequest downloadStatusRequest = new BookDownloadStatusRequest();
		downloadStatusRequest.object.appId=PersistenceManager.getTenantDetails("appId");
		downloadStatusRequest.object.downloadStatus=AppConstants.DOWNLOAD_COMPLETED;
		downloadStatusRequest.object.productId=productId;
		downloadStatusRequest.object.tenantName=PersistenceManager.getLoginDetails("tenantName");
		downloadStatusRequest.object.token=PersistenceManager.getLoginDetails("token");
		downloadStatusRequest.object.uuid=AppUtil.getDeviceUUID();
		// The portrait_only resource flag picks the device type: "Android-phone" when set,
		// "android" otherwise.
		if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
		{
			downloadStatusRequest.object.deviceType = "Android-phone";
		}
		else
		{
			downloadStatusRequest.object.deviceType = "android";
		}
		WebManager.getService(StaticWebConstants.WS_CODE_BOOK_DOWNLOAD_STATUS,this).getData(downloadStatusRequest);
	}

	public JSONObject createPostDataForService(String productId) {
		// Same fields as serviceAfterBookDownload, nested as {"object": {...}}. Here appId and
		// tenantName come from TenantSettingsManager. A JSONException is logged and whatever was
		// filled in is returned.
		JSONObject parameters = new JSONObject();
		JSONObject postData = new JSONObject();
		try{
			postData.put("downloadStatus", AppConstants.DOWNLOAD_COMPLETED);
			if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
			{
				postData.put("deviceType", "Android-phone");
			}
			else
			{
				postData.put("deviceType", "android");
			}
			postData.put("appId", TenantSettingsManager.getInstance().getAppID());
			postData.put("productId", productId);
			postData.put("token",PersistenceManager.getLoginDetails("token"));
			postData.put("uuid", AppUtil.getDeviceUUID());
			postData.put("tenantName", TenantSettingsManager.getInstance().tenantName());
			parameters.put("object", postData);
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return parameters;
	}


	public void getAssessmentJsonData(BookData BD) {
		// Delegates to startUnzip.
		startUnzip(BD);
	}

	public void startUnzip(final BookData  BD){

		// The single-thread executor runs unzips one at a time, in the order downloads finish. A
		// failed unzip is reported to unzipFailedHandler with the book id.
		unzipThreadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				System.out.println("UNZIPPING BOOK >>>>>>>>>>>>>>  "+BD.bookName);
				System.out.println("BD.productLocalPath   "+BD.productLocalPath);

				// Extracts into ProductLocation, so an archive named "<id>.zip" produces a folder
				// named after the book id.
				boolean unzipped = new UnZipper(BD.productLocalPath,AppConstants.ProductLocation).unzip();

				System.out.println("unzipThreadPoolExecutor"+unzipThreadPoolExecutor.getActiveCount());

				if(unzipped){

					System.out.println("UNZIP DONE >>>>>>>>>>>>>>  "+BD.bookName);
					// Posts the finalizing display to the UI thread before the slower indexing
					// starts.
					showProgessorAndViewProduct(BD);

					// The path rewrite, indexing and save below run only while the shared database
					// helper exists.
					if(DBConstants.dbHelper!=null){

						// "/d/Products/123.zip" becomes "/d/Products/123/"; the following steps
						// use this folder form.
						BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", "/");

						try {
							// For a path of "/d/Products/123/" the archive argument becomes
							// "/d/Products/123.zip" and the save folder becomes "/d/Products//",
							// because the last occurrence of the book id is removed from the path.
							// The extractor then looks under saveIn + id. Any exception here is
							// only logged, and the product is still marked extracted below.
							setePubExtractor(BD.productLocalPath.substring(0, BD.productLocalPath.length()-1)+".zip",AppUtil.removeLastOccurrence(BD.productLocalPath, BD.bookID),BD.bookID,BD);
						} catch (Exception e) {
							e.printStackTrace();
						} 

						// Marked extracted even when indexing threw, so the unzip is not repeated.
						BD.setProductExtracted("TRUE");
						// Computes the archive name from the new folder path, e.g.
						// "/d/Products/123/" gives "/d/Products/123.zip", and deletes it.
						deleteZipFileForDownloadedProduct(BD);

						Thread thread =  new Thread() {
							public void run() {
								if(DBConstants.dbHelper!=null){
									if(BD!=null){
										DBConstants.dbHelper.updateProduct(BD,false);
									}
								}
								}
						};
						thread.start();

						int themeId = BD.readerThemeId;

						// Falls back to bookType when productType is missing.
						String productType = BD.productType != null ? BD.productType : BD.bookType;

						// Both branches hide the finalizing state and refresh the grid. When
						// online, with an eBook or ePub whose theme id is not in
						// checkThemeDownloadStatus, the grid item is also re-enabled first.
						if(AppUtil.isInternetAvailableOnDevice()
								&& (productType.trim().equalsIgnoreCase("eBook") || productType.trim().equalsIgnoreCase("ePub"))
								&& !NativeReaderDatabaseHandler.getInstance(mActivity).checkThemeDownloadStatus().contains(themeId)){

							AppConstants.bookIDGridItemDisable.remove(BD.bookID);
							hideProgessorAndViewProduct(BD);

						}else{
							AppLogs.e("Reader Theme","Reader Theme Already Exist for this Book or not able to download");
							hideProgessorAndViewProduct(BD);
						}
					}
				}
				else{  // if unzip failed
					unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
				}
			}
		});
	}


	private synchronized void copyThemeFolder(final String folderPath,File sourceDir, int themeID) {
		// Deletes the theme archive in the sibling "_temp" folder before copying, e.g. folderPath
		// "/t/5" with theme 5 deletes "/t/5_temp/5.zip".
		File finalFile = new File(folderPath+"_temp/"+themeID+".zip");
		if(finalFile.exists()){
			AppLogs.e("Theme Download", "Deleting zip file after unzipping and befor copy folder");
			finalFile.delete();
		}

		AppLogs.e("Reader Theme Download Init","Making a new directory for theme copy");

		File destinationDir = new File(folderPath);

		// An existing theme folder is deleted and recreated, so the copy replaces it completely
		// rather than merging into it.
		if (!destinationDir.exists()) {

			AppLogs.e("Reader Theme Download Init","Theme downloading for the first time, making directory");

			destinationDir.mkdirs();
		} else {

			AppLogs.e("Reader Theme Download Init","Theme already exists but update needed");

			AppUtil.deleteDirectory(destinationDir);
			destinationDir.mkdirs();
		}

		try {
			// A copy IOException is logged only; the destination may be left partly filled.
			AppUtil.copyFromDirectory(sourceDir, destinationDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	public void hideProgessorAndViewProduct(final BookData BD){

		// Called from the unzip worker, so the view changes are posted to the UI thread.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try{
					
					hideProductExtractProgressor(BD);
					((FolderActivity) mActivity).refreshAdapter();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	public void showProgessorAndViewProduct(final BookData BD){

		// Posted to the UI thread for the same reason; any exception is logged.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try{
					showProductExtractProgressor(BD);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * method to hide the progress bar and show the finalize text on book
	 * @param bd
	 */
	private void hideProductExtractProgressor(BookData bd) {
		// Finishes the finalizing state on the grid, and also on the description screen when it is
		// open.
		if(fragment!=null && !FolderProductDescriptionActivity.activityOpen){
		
			AppLogs.e("finalising complete here");
			fragment.hideProductDownloadProgressBarAndViewProduct(bd);
			
		}else if(FolderProductDescriptionActivity.activityOpen){
		
			AppLogs.e("finalising complete there");
			
			fragment.hideProductDownloadProgressBarAndViewProduct(bd);
			FolderProductDescriptionActivity.hideProductDownloadProgressBarAndViewProduct(bd);
			
		}
	}
	
	
	/**
	 * method to show the finalize text on book
	 * @param bd
	 */
	private void showProductExtractProgressor(BookData bd) {
		// Shows the finalizing state on the grid, and on the description screen as well when it is
		// open.
		if(fragment!=null && !FolderProductDescriptionActivity.activityOpen){
			AppLogs.e("finalising here");
			fragment.showProductDownloadProgressBarAndViewProduct(bd);
		}else if(FolderProductDescriptionActivity.activityOpen){
			AppLogs.e("finalising there");
			
			fragment.showProductDownloadProgressBarAndViewProduct(bd);
			FolderProductDescriptionActivity.showProductDownloadProgressBarAndViewProduct(bd); 
		}
	}

	/**
	 * extracting ePub for reader operations
	 * @param ePub
	 * @param saveIn
	 * @param productID
	 * @param BD
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void setePubExtractor(String ePub,String saveIn,String productID, BookData BD) throws Exception{

		// Indexes the extracted book for the native reader. Content, spine, TOC, book info and
		// search rows are written to NativeReaderDatabaseHandler in that order. The extractor
		// receives the archive path, the save folder and the id.
		extractor=new EPubExtractor(ePub, saveIn, productID);

		// The OPS folder is looked for under saveIn + productID, the folder that UnZipper created.
		boolean isOpsFolderExist = new File(saveIn+productID+"/OPS").exists();
		isOPSFolder=isOpsFolderExist;

		// The extractor returns a positional list: 0 is the content map, 1 the spine list, 2 the
		// reflowable flag, 3 the view type, 4 the orientation, 5 the spread property, 6 the content
		// image type and 7 the SMIL highlight. Changing that order breaks the casts below.
		ArrayList<Object> contentInfoListObject=extractor.setContentStructuture(isOPSFolder,BD.contentAesKey);
		HashMap<String, ContentInfo> contentInfoMap=(HashMap<String, ContentInfo>)contentInfoListObject.get(0);
		ArrayList<String> spineIds=(ArrayList<String>)contentInfoListObject.get(1);
		boolean isReflowable=(Boolean)contentInfoListObject.get(2);
		String viewType=(String)contentInfoListObject.get(3);
		String orientation=(String)contentInfoListObject.get(4);
		String spreadProperty=(String)contentInfoListObject.get(5);
		String contentImgType=(String)contentInfoListObject.get(6);
		String smilHighlight=(String)contentInfoListObject.get(7);

		ArrayList<ContentInfo>contentList=new ArrayList<ContentInfo>();

		// Only entries whose MIME type is in this list are stored as content; a type such as
		// "text/css" is skipped. Matching ignores case except for the two OpenXML types, which
		// must match exactly. An exception, such as an entry with a null type, ends the loop;
		// entries already added are kept.
		try {
			for (Map.Entry<String, ContentInfo> entry : contentInfoMap.entrySet()) {
				ContentInfo contentInfo=entry.getValue();

				if(contentInfo.getType().equalsIgnoreCase("application/xhtml+xml") ||
						contentInfo.getType().equalsIgnoreCase("application/smil+xml")||
						contentInfo.getType().equalsIgnoreCase("audio/mpeg") ||
						contentInfo.getType().equalsIgnoreCase("video/mp4") ||
						contentInfo.getType().equalsIgnoreCase("video/quicktime") ||
						contentInfo.getType().equalsIgnoreCase("application/pdf") ||
						contentInfo.getType().equalsIgnoreCase("application/doc") ||
						contentInfo.getType().equalsIgnoreCase("image/png") ||
						contentInfo.getType().equalsIgnoreCase("image/jpeg") ||
						contentInfo.getType().equalsIgnoreCase("audio/mp3") ||
						contentInfo.getType().equalsIgnoreCase("text/plain") ||
						contentInfo.getType().equalsIgnoreCase("application/hta") ||
						contentInfo.getType().equalsIgnoreCase("application/msword")||
						contentInfo.getType().equalsIgnoreCase("application/rtf")||
						contentInfo.getType().equalsIgnoreCase("application/vnd.ms-excel")||
						contentInfo.getType().equalsIgnoreCase("application/vnd.ms-powerpoint")||
						contentInfo.getType().equalsIgnoreCase("application/html")||
						contentInfo.getType().equalsIgnoreCase("text/contentnote")||
						contentInfo.getType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") ||
						contentInfo.getType().equals("application/vnd.openxmlformats-officedocument")){

					contentList.add(contentInfo);
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();

		}

		// TOC data

		ArrayList<TOCDataBean> tocEntries = new ArrayList<TOCDataBean>();

		try {
			// setTOCforePub returns up to two parts. Index 0 is a JSONArray of top-level entries
			// with HREF and TITLE. Index 1 maps each parent entry to its child array. Top-level
			// entries get parent1 null, children get their parent's TITLE, and parent2 is null at
			// both levels.
			ArrayList<Object> data=extractor.setTOCforePub(extractor.tocContentInfo);

			if(data.size()>0){
				JSONArray array=(JSONArray)data.get(0);

				for (int i = 0; i < array.length(); i++) {


					JSONObject obj=(JSONObject)array.get(i);

					TOCDataBean tocbean=new TOCDataBean();

					tocbean.setProductID(productID);
					tocbean.setHref(obj.get("HREF").toString());
					tocbean.setTitle(obj.get("TITLE").toString());
					tocbean.setParent1(null);
					tocbean.setParent2(null);
					// Every TOC row points at the content id of the TOC document, not at the
					// chapter file.
					tocbean.setContentID(extractor.tocContentInfo.getContentID());

					tocEntries.add(tocbean);
				}
			}


			if(data.size()>1){ 
				HashMap<JSONObject, JSONArray> map=(HashMap<JSONObject, JSONArray>)data.get(1);
				for (Map.Entry<JSONObject, JSONArray> entry : map.entrySet()) {
					JSONArray childEntries=entry.getValue();
					JSONObject parentObj=entry.getKey();

					for (int i = 0; i < childEntries.length(); i++) {
						JSONObject childEntry=(JSONObject)childEntries.get(i);

						TOCDataBean tocbean=new TOCDataBean();

						tocbean.setProductID(productID);
						tocbean.setHref(childEntry.get("HREF").toString());
						tocbean.setTitle(childEntry.get("TITLE").toString());
						tocbean.setParent1(parentObj.get("TITLE").toString());
						tocbean.setParent2(null);
						tocbean.setContentID(extractor.tocContentInfo.getContentID());

						tocEntries.add(tocbean);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Book-info row keyed by fixed names. language, fontstyle and fontsize are stored empty,
		// and the date comes from SYSDate.
		HashMap<String,String> bookinfo=new HashMap<String, String>();

		bookinfo.put("productID", productID);
		bookinfo.put("rendertype", Boolean.toString(isReflowable));		
		bookinfo.put("title",BD.bookName);
		bookinfo.put("date",BD.SYSDate );
		bookinfo.put("author", BD.authorName);
		bookinfo.put("language", "");	
		// With isReflowable true the orientation is always stored as portrait. Otherwise the
		// orientation read by the extractor is kept.
		if(isReflowable){
			bookinfo.put("orientation", "portrait");
		}else{
			bookinfo.put("orientation", orientation);
		}
		bookinfo.put("contentImageType", contentImgType);
		bookinfo.put("viewtype", viewType);
		bookinfo.put("fontstyle", "");
		bookinfo.put("fontsize", "");
		bookinfo.put("spreadProperty", spreadProperty);
		bookinfo.put("smilHighlight", smilHighlight);

		// Exceptions here are not caught in this method; startUnzip's catch logs them, and nothing
		// below this call is written for that book.
		ArrayList<SearchDATFileDataBean> searchList = extractor.setContentStructureForSearch(isOPSFolder, productID);

		if(contentList!=null){
			// Content rows are inserted first, then spine, TOC, book info and search data.
			NativeReaderDatabaseHandler.getInstance(mActivity).insertContent(contentList);
		}

		if(spineIds!=null){
			NativeReaderDatabaseHandler.getInstance(mActivity).insertSpineData(spineIds, productID);
		}

		if(tocEntries!=null){
			NativeReaderDatabaseHandler.getInstance(mActivity).insertTOCData(tocEntries);
		}

		if(bookinfo!=null){
			NativeReaderDatabaseHandler.getInstance(mActivity).insertBookInfo(bookinfo);
		}

		if(searchList!=null){
			NativeReaderDatabaseHandler.getInstance(mActivity).insertProductSearchData(searchList, productID);
		}
	}

	/**
	 * method to decrypt key 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public String DecrData(String data) throws Exception {

		// Returns the input unchanged when the master key is null or the data is blank. Otherwise
		// it decrypts with AESCrypt on Android 9 (API 28) and above and with
		// SqliteEncryDecryHandler below that. Decryption errors propagate; callers show the
		// decr_fail toast and abort.
		if(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY!=null)
		{
			if(data!=null && !data.trim().equals(""))
			{
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
					data = AESCrypt.decrypt(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY, data);

				}else{
					data = SqliteEncryDecryHandler.decrypt(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY , data);

				}
			}
		}
		return data;
	}

	/**
	 * decryption product process
	 * @param ProductLocalPath
	 * @param saveTempLocation
	 * @param Key
	 * @param productID
	 */
	private void decryptContent(final String ProductLocalPath, final String saveTempLocation,final String Key,final String productID){

		// Writes a decrypted copy of the file to the app cache directory + saveTempLocation,
		// creating parent folders first. On success it sends message 0 to
		// launchDecryptedProductHandler; on any exception it sends the product id, and the handler
		// archives that product.
		Thread thread = new Thread(){
			@Override
			public void run() {

				try {
					decryptionManager = new FileDecryptionManager();
					encryptedContentInput = new File(ProductLocalPath);
					// The cache-relative path keeps the decrypted copy inside app-private storage,
					// e.g. "/Android/.tempFilesMusic/12.mp3" under the cache folder.
					decryptedContentInput = new File(mActivity.getCacheDir(),saveTempLocation);
					File decryptedParent = decryptedContentInput.getParentFile();
					if(decryptedParent != null && !decryptedParent.exists()){
						decryptedParent.mkdirs();
					}
					decryptionManager.decrypt(encryptedContentInput,decryptedContentInput, Key);


					launchDecryptedProductHandler.sendEmptyMessage(0);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(productID));
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(productID));
				} catch (IOException e) {
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(productID));
				} catch (Exception e) {
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(productID));
				}
			}
		};

		thread.start();
	}

	/**
	 * for server archival of a book
	 * @param productID
	 */
	public void archiveCorruptedContent(String productID) {
		// Archives one book with the re-download flag false.
		LinkedHashSet<String> archiveSet = new LinkedHashSet<String>();
		archiveSet.add(productID);
		fragment.archiveSelectedBooks(archiveSet,false);
	}

	/**
	 * to archive the book and download from server
	 * @param productID
	 */
	public void acrhiveAndDownloadContent(String productID) {

		// Archives one book with the re-download flag true, so it is downloaded again afterwards.
		LinkedHashSet<String> archiveSet = new LinkedHashSet<String>();
		archiveSet.add(productID);
		fragment.archiveSelectedBooks(archiveSet,true);
	}

	public void archiveSelectionAndDownload() {
		// Archives and re-downloads every id currently in the shared selection set; callers clear
		// and refill it first.
		fragment.archiveSelectedBooks(AppConstants.selectionLinkedHashSet,true);
	}


	private void loadActivityForResult(Intent intent){
			 // Started through the fragment with request code 101, so the result returns to the
			 // fragment.
			 fragment.startActivityForResult(intent,101);
	}

	private void loadActivityForResultForPPTDoc(Intent intent){
			// Shows the no_supported_program alert and does not start the intent.
			UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
					mActivity.getString(R.string.no_supported_program), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
	}

	private void loadActivity(Intent intent){
		// Plain start through the fragment, used when no user is logged in.
		fragment.startActivity(intent);
	}

	private void loadActivityForPPtDoc(Intent intent){
		try {
			// Checks that some installed app can handle the intent before starting it, and alerts
			// if none can.
			if (intent.resolveActivity(mActivity.getPackageManager()) == null) {

				UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
						mActivity.getString(R.string.no_supported_program), null ,null ,null ,null,
						null, mActivity.getString(R.string.text_ok), false);

			}else{
				fragment.startActivity(intent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * method to handle different book types
	 * @param BD
	 */
	@SuppressWarnings("deprecation")
	public void openProduct(final BookData BD) {

		// Cleared for each launch. The stored key is decrypted before any type is chosen, so a
		// decryption failure blocks every product type with a toast.
		decryptionKEY= "";

		String encryptData = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
		if(!encryptData.equals("")){				
			try {
				decryptionKEY = DecrData(encryptData);
			} catch (Exception e) {
				Toast.makeText(mActivity,R.string.decr_fail, Toast.LENGTH_LONG).show();	
				return;
			}

		}

		System.out.println("decryptionKEY >>>>>>>>>>  decryptionKEY >>>>>>>>>>  "+decryptionKEY);

		/**
		 * handling for Audio Products like mp3
		 */
		if(BD.productType.equalsIgnoreCase("'audio'".replace("'", ""))){

			// Audio: logged-in users (non-null "userName") get time tracking started on the UI
			// thread. The branch test strips the quotes from "'audio'" and compares without case.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(PersistenceManager.getLoginDetails("userName")!=null){
						initiatingTINCANForProduct(BD);
					}
				}
			});
			// Encrypted audio is decrypted to a cache copy first and played from there. Plain
			// audio plays from productLocalPath + id + ".mp3", e.g. "/d/Products/12/" + "12" +
			// ".mp3".
			if(decryptionKEY!=null && !decryptionKEY.equals("")){
				try {
					showProductLaunchingMask();

					// Assigned before decryptContent starts its thread, because that thread posts
					// to whatever handler this field holds.
					launchDecryptedProductHandler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							hideProductLaunchingMask();

							if(msg.what==0){

								// Message 0 means the decrypted copy is ready; any other value is
								// the book id to archive.
								Intent intent = new Intent(mActivity, ProductAudioActivity.class);
								intent.putExtra("audio_path", decryptedContentInput.getAbsolutePath());
								intent.putExtra("title", BD.bookName);

								// Logged-in users start the player for a result (request 101) so
								// the fragment sees the return; guests get a plain start.
								if(PersistenceManager.getLoginDetails("userName")!=null){
									loadActivityForResult(intent);
								} 
								else{
									loadActivity(intent);	
								}
								dbHelper.updateDate(BD);
							}else{
								archiveCorruptedContent(""+msg.what);
							}
						}
					};
					decryptContent(BD.productLocalPath+BD.bookID+".mp3", "/Android/.tempFilesMusic/"+BD.bookID+".mp3", decryptionKEY, BD.bookID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Intent intent = new Intent(mActivity, ProductAudioActivity.class);
				intent.putExtra("audio_path", BD.productLocalPath+BD.bookID+".mp3");
				intent.putExtra("title", BD.bookName);
				if(PersistenceManager.getLoginDetails("userName")!=null){
					loadActivityForResult(intent);
				}else{
					loadActivity(intent);
				}

				dbHelper.updateDate(BD);
			}
		}

		/**
		 * handling for video products like mp4
		 */
		else if(BD.productType.equalsIgnoreCase("'video'".replace("'", ""))){
			// Video follows the same steps as audio, with the cache copy at "/<id>.mp4" and the
			// plain file at productLocalPath + id + ".mp4".
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(PersistenceManager.getLoginDetails("userName")!=null){
						initiatingTINCANForProduct(BD);
					}
				}
			});
			if(decryptionKEY!=null && !decryptionKEY.equals("")){
				try {
					showProductLaunchingMask();

					launchDecryptedProductHandler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							hideProductLaunchingMask();


							if(msg.what==0){

								Intent intent = new Intent(mActivity, ProductVideoActivity.class);
								intent.putExtra("video_path", decryptedContentInput.getAbsolutePath());
								intent.putExtra("title", BD.bookName);

								if(PersistenceManager.getLoginDetails("userName")!=null){
									loadActivityForResult(intent);
								}else{
									loadActivity(intent);	
								}

								dbHelper.updateDate(BD); 
							}else{
								archiveCorruptedContent(""+msg.what);
							}

						}
					};


					decryptContent(BD.productLocalPath+BD.bookID+".mp4", "/"+BD.bookID+".mp4", decryptionKEY,BD.bookID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Intent intent = new Intent(mActivity, ProductVideoActivity.class);
				intent.putExtra("video_path", BD.productLocalPath+BD.bookID+".mp4");
				intent.putExtra("title", BD.bookName);

				if(PersistenceManager.getLoginDetails("userName")!=null){
					loadActivityForResult(intent);
				}else{
					loadActivity(intent);	
				}

				dbHelper.updateDate(BD); 

			}
		}

		/**
		 * handling for online games-html files
		 */
		else if(BD.productType.equalsIgnoreCase("'game'".replace("'", ""))){

			// Games: time tracking, then the entry page is located before the launch.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(PersistenceManager.getLoginDetails("userName")!=null){
						initiatingTINCANForProduct(BD);
					}
				}
			});

			String htmlFilePath1 = null;

			final File indexPath = new File(BD.productLocalPath+"index.html");
			final File indexPath2 = new File(BD.productLocalPath+"index.htm");

			// index.htm is preferred over index.html, first in the product folder and then in a
			// subfolder named after the book id. If neither has a page, the product is archived
			// and nothing opens.
			if(indexPath.exists() || indexPath2.exists()){
				if(indexPath2.exists()){
					htmlFilePath1="file:///"+BD.productLocalPath+"index.htm";
				}else{

					htmlFilePath1="file:///"+BD.productLocalPath+"index.html";
				}
			}else{
				final File bookID_indexPath = new File(BD.productLocalPath+BD.bookID+"/index.html");
				final File bookID_indexPath2 = new File(BD.productLocalPath+BD.bookID+"/index.htm");

				if(bookID_indexPath.exists() || bookID_indexPath2.exists()){

					if(bookID_indexPath2.exists()){
						htmlFilePath1="file:///"+BD.productLocalPath+BD.bookID+"/index.htm";
					}else{
						htmlFilePath1="file:///"+BD.productLocalPath+BD.bookID+"/index.html";
					}
				}else{
					archiveCorruptedContent(BD.bookID);
					return;
				}
			}

			// ProductLaunchActivity receives the page through the static AppConstants.launchPath,
			// not through the intent.
			AppConstants.launchPath = htmlFilePath1;

			Intent iEpub = new Intent(mActivity,ProductLaunchActivity.class);
			iEpub.putExtra("IsLandscapeOnly", true);
			iEpub.putExtra("IsGame", true);
			iEpub.putExtra("title", BD.bookName);

			if(PersistenceManager.getLoginDetails("userName") != null){
				loadActivityForResult(iEpub);
			}else{
				loadActivity(iEpub);
			}

			dbHelper.updateDate(BD);
		}

		/**
		 * handling for simulation products- html files
		 */
		else if(BD.productType.equalsIgnoreCase("'simulation'".replace("'", ""))){
			// Simulations open only while simulationLaunched is false, and the flag is set first;
			// it is not cleared here, so later taps do nothing until something resets it.
			if(!AppUtil.getAppUtilInstance(mActivity).simulationLaunched){
				AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;


				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if(PersistenceManager.getLoginDetails("userName")!=null){
							initiatingTINCANForProduct(BD);
						}
					}
				});


				String htmlFilePath = null;

				final File indexFilePath = new File(BD.productLocalPath+"index.html");
				final File indexFilePath2 = new File(BD.productLocalPath+"index.htm");

				if(indexFilePath.exists() || indexFilePath2.exists()){
					if(indexFilePath2.exists()){
						htmlFilePath="file:///"+BD.productLocalPath+"index.htm";
					}else{
						htmlFilePath="file:///"+BD.productLocalPath+"index.html";
					}
				}
				else{

					// In the id subfolder, index.htm is used when present; otherwise index.html is
					// used without checking that it exists.
					if(new File(BD.productLocalPath+BD.bookID+"/index.htm").exists()){
						htmlFilePath="file:///"+BD.productLocalPath+BD.bookID+"/index.htm";
					}else{
						htmlFilePath="file:///"+BD.productLocalPath+BD.bookID+"/index.html";
					}
				}

				AppConstants.launchPath = htmlFilePath;

				Intent iEpub=new Intent(mActivity,ProductLaunchActivity.class);
				iEpub.putExtra("IsLandscapeOnly", true);
				iEpub.putExtra("title", BD.bookName);

				if(PersistenceManager.getLoginDetails("userName")!=null){

					loadActivityForResult(iEpub);
				}else{
					loadActivity(iEpub);
				}

				dbHelper.updateDate(BD);
			}
		}

		else if(BD.productType.equalsIgnoreCase("'course'".replace("'", ""))){
			// Courses use the same launch guard as simulations. Both branches of the page check
			// look only in the product folder, choosing index.htm if present and index.html
			// otherwise.
			if(!AppUtil.getAppUtilInstance(mActivity).simulationLaunched){
				AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;


				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if(PersistenceManager.getLoginDetails("userName")!=null){
							initiatingTINCANForProduct(BD);
						}
					}
				});


				String htmlFilePath = null;

				final File indexFilePath = new File(BD.productLocalPath+"index.html");
				final File indexFilePath2 = new File(BD.productLocalPath+"index.htm");

				if(indexFilePath.exists() || indexFilePath2.exists()){
					if(indexFilePath2.exists()){
						htmlFilePath="file:///"+BD.productLocalPath+"index.htm";
					}else{
						htmlFilePath="file:///"+BD.productLocalPath+"index.html";
					}
				}
				else{

					if(indexFilePath2.exists()){
						htmlFilePath="file:///"+BD.productLocalPath+"index.htm";
					}else{
						htmlFilePath="file:///"+BD.productLocalPath+"index.html";
					}
				}

				AppConstants.launchPath = htmlFilePath;

				Intent iEpub=new Intent(mActivity,ProductLaunchActivity.class);
				iEpub.putExtra("IsLandscapeOnly", true);
				iEpub.putExtra("title", BD.bookName);

				if(PersistenceManager.getLoginDetails("userName")!=null){

					loadActivityForResult(iEpub);
				}else{
					loadActivity(iEpub);
				}

				dbHelper.updateDate(BD);
			}
		}

		/**
		 * handling for  EXT_RESOURCE
		 */
		else if("'EXT_RESOURCE'".contains(BD.productType)){
			// Matches when productType is a substring of the quoted literal, such as
			// "EXT_RESOURCE". Online, the resource launch URL with the token and product id opens
			// through a browser chooser; offline, the network alert is shown.
			WebConstant webConst = MagicBoxApp.getAppInstance().getWebConstantInstance();
			if(AppUtil.isInternetAvailableOnDevice()){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(webConst.EXT_RESOURCE_LAUNCH_PATH+"?token="+PersistenceManager.getLoginDetails("token")+"&productid="+BD.bookID));
				mActivity. startActivity(Intent.createChooser(intent, mActivity.getString(R.string.SELECT_BROWSER)));
			}else{
				UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
						mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
			}
		}

		/**
		 * handling for epub book product
		 */
		else if(BD.productType.equalsIgnoreCase("'epub'".replace("'", ""))){

			// ePub products only have their open date recorded here.
			dbHelper.updateDate(BD);
		}

		/**
		 * handling for pdf product
		 */
		else if(BD.productType.equalsIgnoreCase("'pdf'".replace("'", ""))){
			
			// PDF: refused on Chromebook. Otherwise productLocalPath + id + ".pdf" is shared
			// through the FileProvider authority package name + ".provider" with read permission.
			// If no viewer exists, the ActivityNotFoundException leads to askToDownloadApp. The
			// open date is updated either way.
			if (AppUtil.isChromebookEnvironment()) {

				Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
			return;
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(PersistenceManager.getLoginDetails("userName")!=null){
						initiatingTINCANForProduct(BD);
					}
				}
			});

			Intent target = new Intent();
			target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			target.setAction(Intent.ACTION_VIEW);

			File Pdf = new File(BD.productLocalPath+BD.bookID+".pdf");

			Uri pdfUri = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName()+".provider", Pdf);

			target.setDataAndType(pdfUri, "application/pdf");

			try {
				if(PersistenceManager.getLoginDetails("userName")!=null){
					loadActivityForResult(target);
				}else{
					loadActivity(target);
				}

			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
				appUtil.askToDownloadApp(mActivity,true); 
			} 
			dbHelper.updateDate(BD);
		}

		/**
		 * handling for PPT product
		 */
		else if(BD.productType.equalsIgnoreCase("ppt") || BD.productType.equalsIgnoreCase("pptx") ){
			// PowerPoint: refused on Chromebook. The extension comes from the first file listed in
			// the product folder, and the file is offered as application/vnd.ms-powerpoint.
			if (AppUtil.isChromebookEnvironment()) {

				Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
			return;
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(PersistenceManager.getLoginDetails("userName")!=null){
						initiatingTINCANForProduct(BD);
					}
				}
			});

			String ext = getExtension(BD);

			File pptDoc = new File(BD.productLocalPath+BD.bookID+"."+ext);

			Intent target = new Intent();
			target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			target.setAction(Intent.ACTION_VIEW);
			Uri docUri = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName()+".provider", pptDoc);
			target.setDataAndType(docUri,"application/vnd.ms-powerpoint");

			try {
				// loadActivityForPPtDoc alerts instead of starting when nothing can view the file;
				// the open date is still updated.
				loadActivityForPPtDoc(target);
				dbHelper.updateDate(BD); 
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
				UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
						mActivity.getString(R.string.install), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);

			}catch (Exception e) {
				e.printStackTrace();
			} 
		}

		/**
		 * handling for word product
		 */
		else if(BD.productType.equalsIgnoreCase("word") || BD.productType.equalsIgnoreCase("docx") || BD.productType.equalsIgnoreCase("doc")){
			// Word documents take the same route as PowerPoint, with type application/msword.
			if (AppUtil.isChromebookEnvironment()) {

				Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
			return;
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(PersistenceManager.getLoginDetails("userName")!=null){
						initiatingTINCANForProduct(BD);
					}
				}
			});

			String ext = getExtension(BD);

			File docDoc = new File(BD.productLocalPath+BD.bookID+"."+ext);

			Intent target = new Intent();
			target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			target.setAction(Intent.ACTION_VIEW);
			Uri docUri = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName()+".provider", docDoc);

			target.setDataAndType(docUri,"application/msword");

			try {
				loadActivityForPPtDoc(target);
				dbHelper.updateDate(BD);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
				UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
						mActivity.getString(R.string.install), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
			}
			catch (Exception e) {
				e.printStackTrace();
			} 
		}

		/**
		 *  handling for excel product
		 */
		else if(BD.productType.equalsIgnoreCase("excel")){
			// Excel files take the same route, with type application/vnd.ms-excel.
			if (AppUtil.isChromebookEnvironment()) {

				Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
			return;
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if(PersistenceManager.getLoginDetails("userName")!=null){
						initiatingTINCANForProduct(BD);
					}
				}
			});

			String ext = getExtension(BD);

			File docDoc = new File(BD.productLocalPath+BD.bookID+"."+ext);

			Intent target = new Intent();
			target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			target.setAction(Intent.ACTION_VIEW);
			Uri docUri = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName()+".provider", docDoc);

			target.setDataAndType(docUri,"application/vnd.ms-excel");

			try {
				loadActivityForPPtDoc(target);
				dbHelper.updateDate(BD);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
				UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
						mActivity.getString(R.string.install), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * handling for normal ebook product 
		 */
		else {

			// Books whose metaData starts with "readerseparated" only set launchPath to the local
			// folder and return; no activity starts here.
			if(BD.metaData.startsWith("readerseparated")){

				if(PersistenceManager.getLoginDetails("userName")!=null){
				
					String launchPath="";
					WebConstant instance = MagicBoxApp.getAppInstance()
							.getWebConstantInstance();
					try {
						launchPath=(new StringBuilder()).append("file:///").append(AppConstants.BOOK_SHELF_DATA_PATH).append("classicreader/index.html").append("?userName=").append(PersistenceManager.getLoginDetails("userName")).append("&url=").append(instance.URL_ACTIVATE_PRODUCT)
								.append("&productType=").append("eBook")
								.append("&tenant=").append(PersistenceManager.getLoginDetails("tenantName"))
								.append("&productID=").append(BD.bookID)
								.append("&productTitle=").append(BD.bookName)
								.append("&isNative=").append("true").append("&deviceName=").append(AppUtil.getDeviceName())
								.append("&OsVersion=").append(AppUtil.getOSVersion())
								.append("&appVersion=").append(AppUtil.getAppVersionCode()).toString();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else{
					String launchPath="";
					launchPath=(new StringBuilder()).append("file:///").append(AppConstants.BOOK_SHELF_DATA_PATH).append("classicreader/index.html").append("?userName=")
							.append("&tenant=").append("&url=")
							.append("&productType=").append("&productID=")
							.append("&productTitle=").toString();
				}
								
				AppConstants.launchPath = BD.productLocalPath ;

				return;
			}
			
			
			// Logged-in users get a reader URL carrying user, tenant, server URLs, tracking and
			// offline flags, the decrypted key and device details as query parameters. Guests get
			// a minimal URL with only the id, the protocol and the key.
			if(PersistenceManager.getLoginDetails("userName") != null){

				WebConstant instance = MagicBoxApp.getAppInstance().getWebConstantInstance();
				TenantSettingsManager tenantInstance = TenantSettingsManager.getInstance();

				try {
					AppConstants.launchPath=(new StringBuilder()).append("file:///").append(AppConstants.BOOK_SHELF_DATA_PATH).append("reader/index.html")
							.append("?isNative=").append("true").append("&userName=").append(PersistenceManager.getLoginDetails("userName"))
							.append("&url=").append(instance.URL_ACTIVATE_PRODUCT)
							.append("&productID=").append(BD.bookID).append("&productType=").append(BD.productType)
							.append("&productTitle=").append(BD.bookName).append("&tenant=").append(PersistenceManager.getLoginDetails("tenantName"))
							.append("&id=").append(BD.bookID).append("&domain=").append(instance.getBASE_URL())
							.append("&protocol=").append("normal")
							.append("&isTinCanEnable=").append(tenantInstance.isTinCanEnable())
							.append("&isMReadOfflineEnable=").append(tenantInstance.isMReadOfflineEnable())
							.append("&key=").append(decryptionKEY)
							.append("&deviceName=").append(AppUtil.getDeviceName())
							.append("&OsVersion=").append(AppUtil.getOSVersion())
							.append("&appVersion=").append(AppUtil.getAppVersionCode()).toString();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				AppConstants.launchPath = "file:///"+AppConstants.BOOK_SHELF_DATA_PATH+"reader/index.html?id="+BD.bookID+"&isNative=true&userName=&url=&productID=&productType=&productTitle=&tenant=&domain=&protocol=normal"
						+"&key="+decryptionKEY;
			}

			Intent iEpub = new Intent(mActivity,ProductLaunchActivity.class);
			iEpub.putExtra("IsLandscapeOnly", false);
			iEpub.putExtra(IS_BOOK, true);
			iEpub.putExtra(BOOK_ID, BD.bookID);

			// The book id, parsed as an int, is the request code; a non-numeric id throws
			// NumberFormatException before the launch.
			fragment.startActivityForResult(iEpub, Integer.parseInt(BD.bookID));

			dbHelper.updateDate(BD);  
		}		
	}


	public String getExtension(BookData BD){
		// Returns the text after the last dot of the first name in the folder listing, e.g.
		// ["88.pptx"] gives "pptx", and a name without a dot is returned whole. File.list gives no
		// order, and an empty folder makes files[0] throw.
		File directory = new File(BD.productLocalPath);
		String[] files = directory.list();
		String[] ext = files[0].split("\\.");
		return ext[ext.length-1] ;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void  initiatingTINCANForProduct(BookData bd) {
		
		TenantManager.getInstance();
		// Returns without tracking when isTinCanEnable() is true. Otherwise a hidden web view with
		// the "JS_INTERFACE" bridge loads the tracking page, and the start time is recorded for
		// updateTimeTakenOnProduct.
		if(TenantSettingsManager.getInstance().isTinCanEnable()){
			
			return;
		}
		
		webview = new MagicBoxWebView(mActivity,null);
		// The product type is stored as the view's tag so updateTimeTakenOnProduct can report it
		// later.
		webview.setTag(bd.productType);
		JavaScriptInterface1 jsInterface = new JavaScriptInterface1();
		webview.addJavascriptInterface(jsInterface,"JS_INTERFACE");
		startTime = System.currentTimeMillis();
		String productType = (String) webview.getTag();
		System.out.println("-----TINCAN statement-------- type: "+productType);
		String url = null;

		try {
			// If the package name cannot be found, url stays null and that null is passed to
			// loadUrl.
			url = AppUtil.getTinCanHTMLURL(productType,bd.bookID,bd.bookName,AppUtil.wifiIpAddress(mActivity));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		webview.loadUrl(url);
	}

	public  void updateTimeTakenOnProduct() {

		// Uses the same isTinCanEnable() check as initiatingTINCANForProduct, so time is reported
		// only when tracking was started.
		if (TenantSettingsManager.getInstance().isTinCanEnable()) {
			return;
		}
		
		// Whole seconds, by integer division: started at 10 000 ms and ending at 16 500 ms gives
		// 6, which is reported; 4 999 ms elapsed gives 4, which is skipped.
		long timeTakenInSec = ((System.currentTimeMillis() - startTime)/ 1000);

		/**
		 * send the timeSpent stats only if user spent more than 4 seconds on the book
		 */
		if (timeTakenInSec > 4) {
			try {
				if( webview.getTag()!= null ){
					String productType = (String) webview.getTag();
					System.out.println("-----TINCAN statement-------- type: "+productType+", start time :"+startTime);

					// Calls AnalyticsManager.setProductTimeSpentData in the tracking page with the
					// seconds and the product type.
					webview.loadUrl("javascript:AnalyticsManager.setProductTimeSpentData('"+timeTakenInSec+"', '"+productType+"')");


				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleared after each report, so tracking must be started again before the next product is
		// measured.
		webview = null;
	}

	public void showProgress()
	{
		// Creates a non-cancelable loader only when none is showing, so repeated calls do not
		// stack dialogs.
		if(AppUtil.isObjectEmpty(dialog))
		{
			dialog = new LoaderAnimation(mActivity, "");
			dialog.setCancelable(false);

			dialog.show();
		}
	}

	public void hideProgress()
	{
		// Paired with showProgress; it clears the field so the next showProgress creates a fresh
		// loader.
		dialog.dismiss();
		dialog = null;
	}


	@Override
	public void onValidationError(ValidationError[] validationErrors, int taskCode) {

	}

	@Override
	public void onServiceBegin(int serviceId) {
		// The loader is shown only for token validation; the other services run without it.
		if (serviceId == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
			showProgress();
		}	
	}

	@Override
	public void onServiceSuccess(MasterResponse response, int serviceId) {
		// Routes each reply by service code. Replies from other services, such as the
		// download-status report, are ignored.
		if (serviceId == StaticWebConstants.WS_CODE_PRODUCT_UPDATE_CATALOGUE) {
			parseProductMetaDataUpdateResponse((ProductCatalogueResponse) response);
		}
		else if (serviceId == StaticWebConstants.WS_CODE_GET_USER_PROVIDER_INFO) {
			parseGetUserProviderInfoResponse((GetUserProviderInfoResponse) response);
		}
		else if (serviceId == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
			validateValidateTokenResponse((ValidateTokenResponse) response);
			hideProgress();
		}
	}

	@Override
	public void onServiceError(String errorMessage, int taskCode, int errorCode) {
		// Every service error shows the 503 message; only token validation also hides the loader.
		if (taskCode == StaticWebConstants.WS_CODE_VALIDATE_TOKEN) {
			hideProgress();
		}
		UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
				AppUtil.getErrorMessage(503), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
	}


	/**
	 * method to call when response received for meta data update
	 * @param productCatalogueResponse
	 */
	public void parseProductMetaDataUpdateResponse(ProductCatalogueResponse productCatalogueResponse) {

		// Each product detail becomes a BookData. Two separate threads then save it, one keeping
		// the install state and one updating metadata, with no order between them.
		for (int i = 0; i < productCatalogueResponse.productDetail.size(); i++) {
			final BookData bookData=HomePresenter.getBookDataFromResponse(productCatalogueResponse,i);
			if(!AppUtil.isObjectEmpty(bookData)){
				new Thread(){
					public void run(){
						try {
							AppUtil.updateProductKeepingInstallState(bookData);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

				new Thread(){
					public void run(){

						SqliteHandler.getInstance(mActivity).updateProductMetaData(bookData);
					}
				}.start();
			}
		}
	}

	/**
	 * method to call when response received from external player
	 * @param getUserProviderInfoResponse
	 */
	public void parseGetUserProviderInfoResponse(GetUserProviderInfoResponse getUserProviderInfoResponse) {
		// Code 200 launches the tool. A "PSSX" tool always opens PSSXActivity with the provider
		// credentials as extras. Other tool types open the resource launch URL in a browser when
		// providerUserName is empty, and PSSXActivity otherwise. Any other code shows the message
		// for that code.
		if(!AppUtil.isObjectEmpty(getUserProviderInfoResponse)){
			if (getUserProviderInfoResponse.externalToolValueServiceRes.code == 200) {
				if	(getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType.equals("PSSX")) {
					Intent intent=new Intent(mActivity,PSSXActivity.class);
					// Book and tool ids come from the stored request, not from the response.
					intent.putExtra("bookID", getUserProviderInfoRequest.bookID);
					intent.putExtra("providerUserName", getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName);
					intent.putExtra("providerUserPassword", getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserPassword);
					intent.putExtra("toolId", getUserProviderInfoRequest.toolID);
					intent.putExtra("toolType", getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType);
					intent.putExtra("toolName", getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.toolName);

					mActivity.startActivity(intent);
				}else{
					if(getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName.equals("")){
						WebConstant instance = MagicBoxApp.getAppInstance().getWebConstantInstance();
						if(AppUtil.isInternetAvailableOnDevice()){
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(instance.EXT_RESOURCE_LAUNCH_PATH+"?token="+PersistenceManager.getLoginDetails("token")+"&productid="+getUserProviderInfoRequest.bookID));
							mActivity. startActivity(Intent.createChooser(intent, mActivity.getString(R.string.SELECT_BROWSER)));
						}else{
							UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
									mActivity.getString(R.string.alert_check_network), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);

						}
					}else{
						Intent intent=new Intent(mActivity,PSSXActivity.class);
						intent.putExtra("bookID", getUserProviderInfoRequest.bookID);
						intent.putExtra("providerUserName", getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName);
						intent.putExtra("providerUserPassword", getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserPassword);
						intent.putExtra("toolId", getUserProviderInfoRequest.toolID);
						intent.putExtra("toolType", getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType);
						intent.putExtra("toolName", getUserProviderInfoResponse.externalToolValueServiceRes.thirdPartyUserInfoVO.toolName);

						mActivity.startActivity(intent);
					}
				}
			} else if (getUserProviderInfoResponse.externalToolValueServiceRes.code == 304) {
				UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
						AppUtil.getErrorMessage(getUserProviderInfoResponse.externalToolValueServiceRes.code), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
			}else if (getUserProviderInfoResponse.externalToolValueServiceRes.code == 503) {
				UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
						AppUtil.getErrorMessage(503), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
			} else {
				UIUtil.showAlertDialog(mActivity,-1, mActivity.getString(R.string.app_name),
						AppUtil.getErrorMessage(getUserProviderInfoResponse.externalToolValueServiceRes.code), null ,null ,null ,null, null,mActivity.getString(R.string.text_ok), false);
			}
		}
	}

	/**
	 * Called when decryption finishes; the body is empty, so nothing is hidden.
	 */
	private void hideProductLaunchingMask() {

	}

	/**
	 * Called before decryption starts; the body is empty, so no mask appears.
	 */
	private void showProductLaunchingMask() {

	}
}

/*
 * Refreshes the home library by chaining web service calls: the product catalogue first, then,
 * depending on tenant settings, device and user role, the my-resources catalogue, the assessment
 * player check and the collaboration module check, each started from the success or error callback
 * of the step before. Catalogue entries become BookData in tempBookData, and the two thumbnail
 * walks step through the assigned product ids, merging fresh fields into the cached
 * AppConstants.bookDataDictionary and downloading missing thumbnails one at a time; the
 * thumbnailDownloadedDoNext callbacks resume each walk. Background database updates are recorded
 * in the static arrayList, and a Handler polls it until its size stops changing before the library
 * is refreshed and the next service is called. The assessment player and the collaboration modules
 * are compared by version with stored values and then downloaded, or unpacked from a bundled
 * asset.
 */
package com.telraria.magicbox.home.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;
import com.telraria.magicbox.library.model.CollaborationReleaseResponse;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.library.model.SchoolConfigResponse;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.products.downloader.AssessmentPlayerDownloadThread;
import com.telraria.magicbox.products.downloader.ImageDownloadThread;
import com.telraria.magicbox.products.downloader.MyResourceImageDownloadThread;
import com.telraria.magicbox.products.downloader.NucleiPlayerDownloadThread;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.products.model.AssessmentDownloadResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the HomeContract presenter and the WebManager listener, so every
 * WebManager.getService(..., this) call here reports back to onServiceBegin, onServiceSuccess,
 * onServiceError or onValidationError in this class.
 */
public class HomePresenter implements HomeContract.Presenter, WebServiceListener {

    public ProductManager prodAccess;
    /**
     * Static and concurrent because the background update threads write bookIDs into it while the
     * main-thread polling runnable reads its size; both thumbnail walks share it, and it is
     * cleared each time the chain moves on to the next service.
     */
    public static Map<String, String> arrayList = new java.util.concurrent.ConcurrentHashMap<>();
    private HomeContract.View view;
    /**
     * Counts how far startThumbnailDownload has got through the assigned product id list, and
     * lives in a field so the walk can resume where it stopped after each thumbnail callback; in
     * the my-resources walk it instead holds the base offset of that pass.
     */
    private int thumbnailDownloadIndex = 0;
    /**
     * Position within tempBookData during the my-resources walk; it is added to
     * thumbnailDownloadIndex to pick the assigned product id, and it is reset to 0 only when that
     * walk's polling ends.
     */
    private int thumbnailDownloadIndex1 = 0;
    /**
     * Size of the assigned book id list, taken in checkProductExpiryDate and taken again after the
     * my-resources parse; both walks use it as their end bound and in their completion check.
     */
    private int numOfProductsAssigned;
    public String bundledAssessmentPlayerVersion;
    private String assessmentPlayerServerVersion;
    /**
     * arrayList size seen by the previous poll; when the next poll sees the same size, the
     * background updates are treated as finished.
     */
    private int stored_last = 0;
    /**
     * BookData from the most recent catalogue response, keyed by bookID; each parse clears it
     * first, so it holds either the product catalogue or the my-resources products, never both at
     * once.
     */
    private Map<String, BookData>  tempBookData = new HashMap<String, BookData>();
    /**
     * Each file keeps the installed version of one collaboration module under the module's name;
     * onServiceSuccess fills these fields before the collaboration response is parsed.
     */
    private SharedPreferences nucleiClientPreferences, nucleiNativePreferences, nucleiWidgetsPreferences;
    /**
     * Collaboration modules whose server version differs from the stored one, keyed by module
     * name, and then handed to nucleiPlayerDownloadInit.
     */
    private HashMap<String, JSONObject> nucleiHashMap = new HashMap<String, JSONObject>();

    /**
     * Stores the view only; no service is called until the view calls one of the call methods.
     */
    public HomePresenter(HomeContract.View homeView) {
        view = homeView;
    }

    @Override
    public void callProductCatalogueWebService() {
        // The product catalogue is requested only when LICENSE_KEYCODE equals HTTP 200; otherwise
        // the flow jumps straight to my resources if it is visible, and if it is not, nothing is
        // requested and no progress is shown.
        if (AppConstants.LICENSE_KEYCODE == HttpURLConnection.HTTP_OK) {
            WebManager.getService(StaticWebConstants.WS_CODE_PRODUCT_CATALOGUE, this).getData();

        } else if (TenantSettingsManager.getInstance().isMyResourcesVisible() == true) {
            callMyResourcesCatalogueWebService();
            // Resets the polling state so the my-resources pass starts counting background updates
            // from an empty map and a last size of 0.
            arrayList.clear();
            stored_last = 0;
        }

    }

    @Override
    public void callMyResourcesCatalogueWebService() {
        // The response arrives in onServiceSuccess under WS_CODE_MY_RESOURCES, which parses it and
        // starts the my-resources thumbnail walk.
        WebManager.getService(StaticWebConstants.WS_CODE_MY_RESOURCES, this).getData();
    }

    public void callAssessmentWebService() {
        // The progress text is set before the null check, so when no web constant instance exists
        // the message stays on screen and no service callback follows.
        view.updateProgress(AppUtil.getStringResourceByName(R.string.assessment_player_update_check_msg));
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_ASSESSMENT_DOWNLOAD, this).getData();
        }
    }

    public void callCollaborationWebService() {
        // Same pattern as the assessment call: the progress text is set first and the request is
        // made only when web constants are available; the result is handled in onServiceSuccess or
        // onServiceError.
        view.updateProgress(AppUtil.getStringResourceByName(R.string.nuclei_update_check_msg));
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_GET_COLLABORATION_RELEASE, this).getData();
        }
    }

    @Override
    public void onServiceBegin(int serviceId) {
        // These services run without the library progress indicator
        if (serviceId == StaticWebConstants.WS_CODE_GET_NOTIFICATION_COUNT ||
                serviceId == StaticWebConstants.WS_CODE_GET_NOTIFICATION ||
                serviceId == StaticWebConstants.WS_CODE_GET_FILTER ||
                serviceId == StaticWebConstants.WS_CODE_SAVE_USER_PROVIDER_INFO) {
        } else if (serviceId == StaticWebConstants.WS_CODE_GET_ASSESSMENT_DOWNLOAD) {
        } else if (serviceId == StaticWebConstants.WS_CODE_GET_COLLABORATION_RELEASE) {
        } else {
            // Every other service, including the two catalogues and the reader and school config
            // calls, opens the progress overlay with the library-populate text; the assessment and
            // collaboration branches leave it alone because their callers already set their own
            // progress text.
            view.showProgress();
            view.updateProgress(MagicBoxApp.getAppInstance().getResources().getString(R.string.text_library_populate));
        }
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int serviceId) {
        // The order matters: parsing fills tempBookData, and checkProductExpiryDate sets
        // numOfProductsAssigned, which startThumbnailDownload then uses as its loop bound; the
        // reader and school config requests go out afterwards without waiting for the thumbnails.
        if (serviceId == StaticWebConstants.WS_CODE_PRODUCT_CATALOGUE) {
            parseProductCatalogueResponse((ProductCatalogueResponse) response);
            checkProductExpiryDate();
            startThumbnailDownload();
            callReaderConfigService();
            callSchoolConfigService();
        } else if (serviceId == StaticWebConstants.WS_CODE_MY_RESOURCES) {
            parseMyResourcesCatalogueResponse((MyResourcesCatalogueResponse) response);
            // Overwrites the index the parse just adjusted, so the my-resources walk reads the
            // last tempBookData.size() entries of the assigned id list; for example, 10 assigned
            // ids and 3 resources give an offset of 7, and the walk visits ids 7, 8 and 9.
            thumbnailDownloadIndex = numOfProductsAssigned - tempBookData.size();
            startMyResourcesThumbnailDownload();
        } else if (serviceId == StaticWebConstants.WS_CODE_SAVE_USER_PROVIDER_INFO) {
            // Saving user provider info ends in a dialog, and no further service is chained from
            // it.
            view.showDialogMessage(8, 0, false);
        } else if (serviceId == StaticWebConstants.WS_CODE_GET_ASSESSMENT_DOWNLOAD) {
            parseAssessmentDownloadResponse((AssessmentDownloadResponse) response);
        } else if (serviceId == StaticWebConstants.WS_CODE_GET_COLLABORATION_RELEASE) {
            // These three preference files must be loaded before parsing, because
            // parseCollaborationReleaseResponse reads the stored version from each one; without
            // them the lookup would throw inside its try block and the flow would only hide
            // progress.
            nucleiClientPreferences = ((HomeActivity) view).getSharedPreferences("nucleiclient", Context.MODE_PRIVATE);
            nucleiNativePreferences = ((HomeActivity) view).getSharedPreferences("native", Context.MODE_PRIVATE);
            nucleiWidgetsPreferences = ((HomeActivity) view).getSharedPreferences("ncWidgets", Context.MODE_PRIVATE);
            parseCollaborationReleaseResponse((CollaborationReleaseResponse) response);
        } else if (serviceId == StaticWebConstants.WS_CODE_SCHOOL_CONFIG)
        {
            // The school config reply updates the module visibility settings and does not move the
            // chain forward.
            validateSchoolConfigResponse((SchoolConfigResponse) response);
        }
    }

    public void validateSchoolConfigResponse(SchoolConfigResponse schoolConfigResponse)
    {

        // Stores the nuclei visibility only when the response object exists and its embedded code
        // equals HTTP 200; any other code leaves the stored configuration as it was.
        if(!AppUtil.isObjectEmpty(schoolConfigResponse) && AppUtil.isEqual(schoolConfigResponse.getObject().getCode().intValue(),HttpURLConnection.HTTP_OK))
        {
            PersistenceManager.updateTenantModuleConfigurationDetails(schoolConfigResponse.getObject().getNucleiVisibility().getVisibilty());
        }

    }

    @Override
    public void onServiceError(String statusMessage, int taskCode, int errorCode) {
        // A failed step falls through to the next optional step in the fixed order product
        // catalogue, my resources, assessment (tablet only) and collaboration (tablet only, for
        // students, individual learners, teachers and individual teachers); when none applies,
        // progress is hidden and the server message is shown.
        if (taskCode == StaticWebConstants.WS_CODE_PRODUCT_CATALOGUE) {
            // Resets the catalogue walk position so that a later catalogue success starts from the
            // first assigned id.
            thumbnailDownloadIndex = 0;
            if (TenantSettingsManager.getInstance().isMyResourcesVisible() == true) {
                callMyResourcesCatalogueWebService();
                arrayList.clear();
                stored_last = 0;
            } else if (TenantSettingsManager.getInstance().isAssessmentVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                callAssessmentWebService();
                arrayList.clear();
                stored_last = 0;
            } else if (TenantSettingsManager.getInstance().isCollaborationVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                    && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                callCollaborationWebService();
                arrayList.clear();
                stored_last = 0;
            } else {
                view.hideProgress();
                view.showError(statusMessage);
            }
        } else if (taskCode == StaticWebConstants.WS_CODE_MY_RESOURCES) {
            // A my-resources failure skips to the assessment check, then to collaboration, using
            // the same tablet and role conditions as the catalogue error path.
            if (TenantSettingsManager.getInstance().isAssessmentVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                callAssessmentWebService();
                arrayList.clear();
                stored_last = 0;
            } else if (TenantSettingsManager.getInstance().isCollaborationVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                    && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                callCollaborationWebService();
                arrayList.clear();
                stored_last = 0;
            } else {
                view.hideProgress();
                view.showError(statusMessage);
            }
        } else if (taskCode == StaticWebConstants.WS_CODE_GET_ASSESSMENT_DOWNLOAD) {
            // After an assessment failure only collaboration is left to try; the portrait_only
            // test keeps phones out of it.
            if (TenantSettingsManager.getInstance().isCollaborationVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                    && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                callCollaborationWebService();
                arrayList.clear();
                stored_last = 0;
            } else {
                view.hideProgress();
                view.showError(statusMessage);
            }
        } else {
            // Errors from collaboration, reader config, school config and any other service end
            // the chain with the message shown.
            view.hideProgress();
            view.showError(statusMessage);
        }
    }

    @Override
    public void onValidationError(ValidationError[] validationError, int taskCode) {
        // A validation error only closes the progress overlay; no next service is requested, so
        // the chain stops at this step.
        view.hideProgress();
    }

    /*Confirm Reader Configurator Service*/
    private void callReaderConfigService() {
        // onServiceSuccess has no branch for WS_CODE_READER_CONFIG, so a successful reply changes
        // nothing in this class.
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_READER_CONFIG, this).getData();
        }
    }

    private void callSchoolConfigService() {
        // Its reply goes to validateSchoolConfigResponse through onServiceSuccess.
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(StaticWebConstants.WS_CODE_SCHOOL_CONFIG, this).getData();
        }
    }

    public void parseProductCatalogueResponse(ProductCatalogueResponse productCatalogueResponse) {

        // Reads the static ProductCatalogueService.totalResponses instead of the passed response,
        // and clears tempBookData first so that products missing from the new catalogue are not
        // carried over.
        tempBookData.clear();
        AppLogs.e("home presenter called once and size" + ProductCatalogueService.totalResponses.productDetail.size());

        for (int index = 0; index < ProductCatalogueService.totalResponses.productDetail.size(); index++) {
            BookData bookData = getBookDataFromResponse(ProductCatalogueService.totalResponses, index);
            if (!bookData.bookType.equalsIgnoreCase("assessment")) {
                boolean isExternalResource = AppUtil.isExternalResourceProduct(bookData);
                // Keeps a non-assessment product only when its built download path starts with
                // "http" or it is an external resource; a null server downloadPath concatenates to
                // a string starting with "null?productid=", so that product is dropped.
                if((bookData.zipDownloadPath != null && bookData.zipDownloadPath.startsWith("http")) || isExternalResource)
                    tempBookData.put(bookData.bookID, bookData);
            }
        }

        //Set isAssessmentTypeProductAvaliable boolean
        for (int index = 0; index < ProductCatalogueService.totalResponses.productDetail.size(); index++) {
            // Writes false for each non-assessment product until the first assessment product
            // writes true and stops the loop; an empty product list leaves the stored flag
            // unchanged.
            if (getBookDataFromResponse(ProductCatalogueService.totalResponses, index).bookType.equalsIgnoreCase("assessment")) {
                PersistenceManager.setAssessmentTypeProductAvailable(true);
                break;
            } else {
                PersistenceManager.setAssessmentTypeProductAvailable(false);
            }

        }

        // The UI refresh runs after tempBookData is filled, but before any thumbnail is downloaded
        // or any database row is written.
        view.refreshUIElements();
    }

    public void parseMyResourcesCatalogueResponse(MyResourcesCatalogueResponse productCatalogueResponse) {

        // Clears the product catalogue entries, so from here on tempBookData and the thumbnail
        // callbacks refer only to my-resources products.
        tempBookData.clear();
        ArrayList<String> bookIds = new ArrayList<>();
        try {
            // A null products list skips the registering of ids and the reload from the database;
            // numOfProductsAssigned is still recomputed below.
            if (productCatalogueResponse.innerObjects.products != null) {
                for (int index = 0; index < productCatalogueResponse.innerObjects.products.size(); index++) {
                    BookData bookData = getMyResourcesDataFromResponse(productCatalogueResponse, index);
                    // Every my-resources product gets 2 here, which replaces the 0 or 1 that
                    // getMyResourcesDataFromResponse derived from the server flag.
                    bookData.isAvlToTeachers = 2;
                    tempBookData.put(bookData.bookID, bookData);
                    bookIds.add(bookData.bookID);
                    AppLogs.e(bookData.toString());
                }
                // The ids are registered both in memory and in persistence before getAllBooks
                // reloads the dictionary, so the assigned id list already contains them when the
                // walk indexes into it.
                MagicBoxApp.loginDetails.addAssignedBookIds(bookIds);
                PersistenceManager.addAssignedBookIds(bookIds);
                getAllBooks();

            }
        } catch (Exception e) {
            // Any failure while mapping or storing is logged and swallowed; the index adjustment
            // and the recount below still run.
            e.printStackTrace();
        }
        // Decrements and clamps at 0, so 0 stays 0 and 5 becomes 4; onServiceSuccess then
        // overwrites the field with its computed offset.
        thumbnailDownloadIndex--;
        if (thumbnailDownloadIndex < 0)
            thumbnailDownloadIndex = 0;
        // Recounted after the new ids were added, so the completion check in
        // startMyResourcesThumbnailDownload compares against the grown total.
        numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
        Log.e("new noOfProductAssigned", "" + numOfProductsAssigned);

    }

    public void getAllBooks() {

        try {
            // Adds or overwrites dictionary entries by bookID from the logged-in user's database
            // rows but removes none, then reloads the display id order and applies the default
            // sort; a null result leaves the dictionary, the view ids and the order untouched.
            ArrayList<BookData> bookDataArray = DBConstants.dbHelper.getAllProductsForLoginedUser();
            if (bookDataArray != null) {
                for (BookData bookData : bookDataArray) {
                    AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                }
                AppConstants.viewIds = SqliteHandler.getInstance(MagicBoxApp.appContext).getDisplayProductIds();
                SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startMyResourcesThumbnailDownload() {
        AppLogs.e("All keys are: ",tempBookData.keySet().toString());
        // Post-increment compares the old value, so with 3 resources the body sees
        // thumbnailDownloadIndex1 as 1, 2 and 3, and after a normal exit the field holds 4.
        while (thumbnailDownloadIndex1++ < tempBookData.size()) {
            AppLogs.e(thumbnailDownloadIndex);
            // Example: offset 7 and thumbnailDownloadIndex1 equal to 1 read assigned id 7, the
            // first of the my-resources ids.
            String key = (MagicBoxApp.loginDetails.getAssignedProductId(thumbnailDownloadIndex+thumbnailDownloadIndex1 - 1));

            if (AppConstants.bookDataDictionary.containsKey(key)) {
                final BookData bdLatest = tempBookData.get(key); // bd object from latest Response
                BookData cachedBookData = AppConstants.bookDataDictionary.get(key); // bd object from cached map
                // Extraction state, local path and download progress exist only on the device, so
                // they are taken from the cached object instead of from the server data.
                bdLatest.setProductExtracted(String.valueOf(cachedBookData.isProductExtracted()));
                if (cachedBookData.isProductExtracted()) {
                    bdLatest.productLocalPath = (cachedBookData.productLocalPath);
                }
                bdLatest.progress = cachedBookData.progress;

                // update BD for editions
                new Thread() {
                    @Override
                    public void run() {
                        arrayList.put(bdLatest.bookID, bdLatest.bookID);
                        DBConstants.dbHelper.updateProduct(bdLatest, true);
                    }
                }.start();

                // Copies the server fields into the cached object in place, so the object already
                // held in bookDataDictionary shows the latest titles, dates, order and download
                // path, with lastModified set to now.
                cachedBookData.lastModified = (Calendar.getInstance().getTime());
                cachedBookData.bookType = (bdLatest.bookType);
                cachedBookData.metaData = (bdLatest.metaData);
                cachedBookData.bookName = (bdLatest.bookName);
                cachedBookData.isbn10 = (bdLatest.isbn10);
                cachedBookData.isbn13 = (bdLatest.isbn13);
                cachedBookData.readingLevel = (bdLatest.readingLevel);
                cachedBookData.zipDownloadPath = (bdLatest.zipDownloadPath);
                cachedBookData.authorName = (bdLatest.authorName);
                cachedBookData.UDID = (bdLatest.UDID);
                cachedBookData.supportedOrientations = (bdLatest.supportedOrientations);
                cachedBookData.tracker = bdLatest.tracker;
                cachedBookData.SYSDate = bdLatest.SYSDate;
                cachedBookData.SUBStartDate = bdLatest.SUBStartDate;
                cachedBookData.SUBExpiryDate = bdLatest.SUBExpiryDate;
                cachedBookData.productOrder = bdLatest.productOrder;

            /*
                Check for thumbnail version
                 */
                if (bdLatest.ThumbnailVersion.equals(cachedBookData.ThumbnailVersion) == false) {
                    // A changed thumbnail version removes both stored thumbnails and the in-memory
                    // cached image, then downloads again; this branch does not break, so several
                    // such downloads can run while the walk continues.
                    AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + cachedBookData.bookID + AppConstants.pngExtension);
                    AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + cachedBookData.bookID + AppConstants.pngExtension);
                    ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath + cachedBookData.bookID + AppConstants.pngExtension);
                    ProductThumbnailDownloadRequest request = new ProductThumbnailDownloadRequest();
                    request.bookID = bdLatest.bookID;
                    request.gridThumbnailPath = bdLatest.gridThumbnailPath;

                    request.localUrl = AppConstants.productThumbnailLibraryPath + bdLatest.bookID + AppConstants.pngExtension;
                    MyResourceImageDownloadThread thumbnailDownloadThread = new MyResourceImageDownloadThread(bdLatest.ThumbnailVersion,request);
                    thumbnailDownloadThread.execute(bdLatest.gridThumbnailPath, request.localUrl, bdLatest.bookID, "Thumbnails");
                }
                // Saved after the download is scheduled, so the next catalogue run compares
                // against the new version.
                cachedBookData.ThumbnailVersion = (bdLatest.ThumbnailVersion);

            } else {
                // The id is not cached yet: it is skipped when the latest response lacks it,
                // otherwise its thumbnail is downloaded before the product is added.
                BookData temp = tempBookData.get(key);
                if (temp == null)
                    continue;
                ProductThumbnailDownloadRequest request = new ProductThumbnailDownloadRequest();
                request.bookID = temp.bookID;
                request.gridThumbnailPath = temp.gridThumbnailPath;
                request.localUrl = AppConstants.productThumbnailLibraryPath + temp.bookID + AppConstants.pngExtension;
                AppLogs.e(key + " inside");
                File file = new File(AppConstants.productThumbnailLibraryFolder);
                try {
                    // mkdirs also makes the Thumbnails folder and returns false when the folder
                    // already exists, so "not created" is logged on every run after the first.
                    if (file.mkdirs()) {
                        System.out.println("Directory created");
                    } else {
                        System.out.println("Directory is not created");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                MyResourceImageDownloadThread thumbnailDownloadThread = new MyResourceImageDownloadThread("",request);
                thumbnailDownloadThread.execute(temp.gridThumbnailPath, request.localUrl, temp.bookID, "Thumbnails");
                // Only one new product thumbnail is downloaded per pass; the walk resumes from
                // this position when thumbnailDownloadedDoNext1 calls back.
                break;
            }
        }
        // True only after the loop ran out by its condition; example: offset 7 and
        // thumbnailDownloadIndex1 ending at 4 give 7 + 4 - 1 = 10, equal to 10 assigned ids, while
        // a break leaves the sum lower and starts no polling.
        if (thumbnailDownloadIndex + thumbnailDownloadIndex1 - 1 == numOfProductsAssigned) {
            AppLogs.e(" ye chala ", "== mein my resources " + arrayList.size());
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; the first check runs after 4 seconds and any further checks follow
            // every 5 seconds.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty map at the check means no background updates were recorded, so the
                    // library is refreshed and the chain moves on at once.
                    if (arrayList.size() <= 0) {
                        LibraryPresenter.view.refreshAdapter();
                        SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                        LibraryPresenter.view.refreshAdapterAgain();
                        thumbnailDownloadIndex = 0;
                        thumbnailDownloadIndex1 = 0;
                        // Phones stop after my resources; tablets go on to the assessment check or
                        // to collaboration, depending on tenant settings and role.
                        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (TenantSettingsManager.getInstance().isAssessmentVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                            callAssessmentWebService();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (TenantSettingsManager.getInstance().isCollaborationVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                                && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                            callCollaborationWebService();
                            arrayList.clear();
                            stored_last = 0;
                        }
                        else {
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                            AppLogs.d("MagicBox", "------------ Collaboration not download For Mobile ------------");
                            AppLogs.e(" arrayList.size() ", "" + arrayList.size());
                        }
                    } else if (arrayList.size() == stored_last) {
                        LibraryPresenter.view.refreshAdapter();
                        SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                        LibraryPresenter.view.refreshAdapterAgain();
                        thumbnailDownloadIndex = 0;
                        thumbnailDownloadIndex1 = 0;
                        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (TenantSettingsManager.getInstance().isAssessmentVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                            callAssessmentWebService();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (TenantSettingsManager.getInstance().isCollaborationVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                                && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                            callCollaborationWebService();
                            arrayList.clear();
                            stored_last = 0;
                        }
                        else {
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                            AppLogs.d("MagicBox", "------------ Collaboration not download For Mobile ------------");
                        }

                    } else {
                        // The count is still growing, so the size is stored and the check runs
                        // again in 5 seconds.
                        stored_last = arrayList.size();
                        AppLogs.e(" arrayList.size() else ", "" + arrayList.size());
                        handler.postDelayed(this, 5000);
                    }
                }

            }, 4000);
        }
    }

    /**
     * Maps one product catalogue entry to a new BookData; besides copying fields it builds the
     * download path, substitutes defaults, picks the newer reader theme values and marks LTI tools
     * and external resources as already installed.
     */
    public static BookData getBookDataFromResponse(ProductCatalogueResponse productCatalogueResponse, int i) {
        BookData bookData = new BookData();
        TenantManager tenantManager = TenantManager.getInstance();
        // The device type sent in the download query is "Android-phone" on portrait-only builds
        // and "android" otherwise.
        String deviceType = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ? "Android-phone" : "android";
        bookData.bookID = productCatalogueResponse.productDetail.get(i).productId;
        bookData.productType = productCatalogueResponse.productDetail.get(i).productType;
        // Evaluated once bookID and productType are set; the external-resource settings it decides
        // are applied at the very end, so they override the local path set earlier.
        boolean isExternalResource = AppUtil.isExternalResourceProduct(bookData);
        bookData.metaData = productCatalogueResponse.productDetail.get(i).renderMetadata;
        bookData.bookName = productCatalogueResponse.productDetail.get(i).title;
        bookData.contentAesKey = productCatalogueResponse.productDetail.get(i).contentAesKey;
        bookData.isbn10 = productCatalogueResponse.productDetail.get(i).isbn10;
        bookData.isbn13 = productCatalogueResponse.productDetail.get(i).isbn13;
        bookData.readingLevel = productCatalogueResponse.productDetail.get(i).readingLevel;
        bookData.gridThumbnailPath = productCatalogueResponse.productDetail.get(i).thumbnailImage.replaceAll("\\/", "/");
        bookData.listThumbnailPath = productCatalogueResponse.productDetail.get(i).cartImage.replaceAll("\\/", "/");

        // A missing author becomes an empty string, so later string handling of authorName does
        // not meet null.
        if (productCatalogueResponse.productDetail.get(i).author != null)
            bookData.authorName = productCatalogueResponse.productDetail.get(i).author;
        else
            bookData.authorName = "";
        bookData.lastModified = Calendar.getInstance().getTime();

        bookData.contentVersion = productCatalogueResponse.productDetail.get(i).contentVersion;

        bookData.totalContent = productCatalogueResponse.productDetail.get(i).totalContent;
        bookData.SYSDate = productCatalogueResponse.productDetail.get(i).sysDate;

        bookData.ThumbnailVersion = productCatalogueResponse.productDetail.get(i).thumbnailVersion;
        bookData.SUBStartDate = productCatalogueResponse.productDetail.get(i).subStartDate;
        bookData.SUBExpiryDate = productCatalogueResponse.productDetail.get(i).subExpiryDate;
        bookData.UDID = AppUtil.getDeviceUUID();
        // A server order of 0 becomes Integer.MAX_VALUE, giving unordered products the largest
        // possible order value; any other value is kept, so 3 stays 3.
        bookData.productOrder = (productCatalogueResponse.productDetail.get(i).productOrder == 0 ? Integer.MAX_VALUE : productCatalogueResponse.productDetail.get(i).productOrder);
        AppLogs.e("@@@ App ID :" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()));
        // LTI tools are launched rather than downloaded: the path becomes the launch URL with the
        // login token appended, and the book is marked downloaded and extracted with "LTI_TOOL" as
        // its local path.
        if (bookData.productType.equals("LTI_TOOL")) {
            bookData.zipDownloadPath = MagicBoxApp.getAppInstance().getWebConstantInstance().URL_LTI_TOOL_LAUNCH + bookData.bookID + "&token=" + PersistenceManager.getLoginDetails("token");
            bookData.productLocalPath = "LTI_TOOL";
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        } else {
            // Other products get a query string of productid, devicetype, uuid, tenant, appid and
            // version=1.1 added to the server download path; the tenant config appId is used when
            // present, else the TenantManager app id.
            bookData.zipDownloadPath = productCatalogueResponse.productDetail.get(i).downloadPath + "?productid=" + bookData.bookID + "&devicetype=" + deviceType + "&uuid=" + AppUtil.getDeviceUUID() + "&tenant=" + PersistenceManager.getUserLoginDetails("tenantName") + "&appid=" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()) + "&version=1.1";
        }
        bookData.description = productCatalogueResponse.productDetail.get(i).description;
        bookData.abc = productCatalogueResponse.productDetail.get(i).listTagName;
        bookData.filterArray = productCatalogueResponse.productDetail.get(i).filterList;
        // A V2 theme id or version above 0 wins; 0 or below falls back to the older field, so V2
        // id 0 with older id 5 gives 5.
        bookData.readerThemeId = productCatalogueResponse.productDetail.get(i).readerThemeIdV2 > 0 ? productCatalogueResponse.productDetail.get(i).readerThemeIdV2 : productCatalogueResponse.productDetail.get(i).readerThemeId;
        bookData.readerThemeVersion = productCatalogueResponse.productDetail.get(i).readerThemeV2Version > 0 ? productCatalogueResponse.productDetail.get(i).readerThemeV2Version : productCatalogueResponse.productDetail.get(i).readerThemeVersion;
        bookData.launchToolId = productCatalogueResponse.productDetail.get(i).launchToolId;
        bookData.launchToolType = productCatalogueResponse.productDetail.get(i).launchToolType;
        bookData.theme = productCatalogueResponse.productDetail.get(i).theme;

        // A blank or whitespace-only content version is stored as "no_version"; any other value is
        // kept as the server sent it.
        if (bookData.contentVersion.trim().equals(""))
            bookData.contentVersion = "no_version";
        else
            bookData.contentVersion = productCatalogueResponse.productDetail.get(i).contentVersion;
        // The boolean flags are stored as 1/0 or as "true"/"false" text, and catalogue products
        // always get an empty parent.
        bookData.isAvlToTeachers = (productCatalogueResponse.productDetail.get(i).isAvlToTeachers) ? 1 : 0;
        bookData.forceUpdate = Boolean.toString(productCatalogueResponse.productDetail.get(i).forceUpdate);
        bookData.folder = Boolean.toString(productCatalogueResponse.productDetail.get(i).folder);
        bookData.parent = "";
        bookData.ageFrom = Integer.toString(productCatalogueResponse.productDetail.get(i).ageFrom);
        bookData.ageTo = Integer.toString(productCatalogueResponse.productDetail.get(i).ageTo);
        bookData.bookType = productCatalogueResponse.productDetail.get(i).bookType;
        bookData.publisherTitle = productCatalogueResponse.productDetail.get(i).publisherTitle;
        // contentGroupName is filled from publisherTitle as well, so both fields hold the same
        // text.
        bookData.contentGroupName = productCatalogueResponse.productDetail.get(i).publisherTitle;
        bookData.earlyInterventionLevelTitle = productCatalogueResponse.productDetail.get(i).earlyInterventionLevelTitle;
        bookData.draLevelDisplayName = productCatalogueResponse.productDetail.get(i).draLevelDisplayName;
        bookData.gradeFromName = productCatalogueResponse.productDetail.get(i).gradeFromName;
        bookData.gradeToName = productCatalogueResponse.productDetail.get(i).gradeToName;
        bookData.guidedReadingLevelTitle = productCatalogueResponse.productDetail.get(i).guidedReadingLevelTitle;
        bookData.languageTitle = productCatalogueResponse.productDetail.get(i).languageTitle;
        bookData.themeDisplayName = productCatalogueResponse.productDetail.get(i).themeDisplayName;
        bookData.subject = productCatalogueResponse.productDetail.get(i).subject;
        bookData.subject2 = productCatalogueResponse.productDetail.get(i).subject2;
        // genreNames is stored as the collection's toString() text, or as an empty string when the
        // server sends none.
        if (productCatalogueResponse.productDetail.get(i).genreNames != null)
            bookData.genreNames = productCatalogueResponse.productDetail.get(i).genreNames.toString();
        else
            bookData.genreNames = "";

        // Appending "" turns these values into their text form for BookData's string fields.
        bookData.isFavorite = productCatalogueResponse.productDetail.get(i).isFavorite + "";
        bookData.isAssigned = productCatalogueResponse.productDetail.get(i).isAssigned + "";
        bookData.favoriteModifiedTime = productCatalogueResponse.productDetail.get(i).favoriteModifiedTime;
        if (isExternalResource) {
            // The quotes are stripped from the literal, so the local path becomes EXT_RESOURCE;
            // together with the two flags below this treats the product as installed without any
            // zip download.
            bookData.productLocalPath = "'EXT_RESOURCE'".replace("'", "");
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        }
        return bookData;
    }

    /**
     * Same mapping as getBookDataFromResponse for a my-resources product, with these differences:
     * bookType is taken from productType and copied back into productType, the filter list goes to
     * filterArrayMyResources, and parent is read from the server's parent field.
     */
    public static BookData getMyResourcesDataFromResponse(MyResourcesCatalogueResponse productCatalogueResponse, int i) {
        BookData bookData = new BookData();
        TenantManager tenantManager = TenantManager.getInstance();
        String deviceType = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ? "Android-phone" : "android";
        bookData.bookID = productCatalogueResponse.innerObjects.products.get(i).productId;
        bookData.bookType = productCatalogueResponse.innerObjects.products.get(i).productType;
        bookData.productType = bookData.bookType;
        boolean isExternalResource = AppUtil.isExternalResourceProduct(bookData);
        bookData.metaData = productCatalogueResponse.innerObjects.products.get(i).renderMetadata;
        bookData.bookName = productCatalogueResponse.innerObjects.products.get(i).title;
        bookData.contentAesKey = productCatalogueResponse.innerObjects.products.get(i).contentAesKey;
        bookData.isbn10 = productCatalogueResponse.innerObjects.products.get(i).isbn10;
        bookData.isbn13 = productCatalogueResponse.innerObjects.products.get(i).isbn13;
        bookData.readingLevel = productCatalogueResponse.innerObjects.products.get(i).readingLevel;

        bookData.gridThumbnailPath = productCatalogueResponse.innerObjects.products.get(i).thumbnailImage.replaceAll("\\/", "/");
        bookData.listThumbnailPath = productCatalogueResponse.innerObjects.products.get(i).cartImage.replaceAll("\\/", "/");

        if (productCatalogueResponse.innerObjects.products.get(i).author != null)
            bookData.authorName = productCatalogueResponse.innerObjects.products.get(i).author;
        else
            bookData.authorName = "";
        bookData.lastModified = Calendar.getInstance().getTime();
        bookData.contentVersion = productCatalogueResponse.innerObjects.products.get(i).contentVersion;
        bookData.totalContent = productCatalogueResponse.innerObjects.products.get(i).totalContent;
        bookData.SYSDate = productCatalogueResponse.innerObjects.products.get(i).sysDate;
        bookData.ThumbnailVersion = productCatalogueResponse.innerObjects.products.get(i).thumbnailVersion;
        bookData.SUBStartDate = productCatalogueResponse.innerObjects.products.get(i).subStartDate;
        bookData.SUBExpiryDate = productCatalogueResponse.innerObjects.products.get(i).subExpiryDate;
        bookData.UDID = AppUtil.getDeviceUUID();
        bookData.productOrder = (productCatalogueResponse.innerObjects.products.get(i).productOrder == 0 ? Integer.MAX_VALUE : productCatalogueResponse.innerObjects.products.get(i).productOrder);
        AppLogs.e("@@@ App ID :" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()));
        // Tests bookType, which here equals productType, to decide between the LTI launch URL and
        // the download query string.
        if (bookData.bookType.equals("LTI_TOOL")) {
            bookData.zipDownloadPath = MagicBoxApp.getAppInstance().getWebConstantInstance().URL_LTI_TOOL_LAUNCH + bookData.bookID + "&token=" + PersistenceManager.getLoginDetails("token");
            bookData.productLocalPath = "LTI_TOOL";
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        } else {
            bookData.zipDownloadPath = productCatalogueResponse.innerObjects.products.get(i).downloadPath + "?productid=" + bookData.bookID + "&devicetype=" + deviceType + "&uuid=" + AppUtil.getDeviceUUID() + "&tenant=" + PersistenceManager.getUserLoginDetails("tenantName") + "&appid=" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()) + "&version=1.1";
        }

        bookData.description = productCatalogueResponse.innerObjects.products.get(i).description;
        bookData.abc = productCatalogueResponse.innerObjects.products.get(i).listTagName;
        bookData.filterArrayMyResources = productCatalogueResponse.innerObjects.products.get(i).filterList;
        bookData.readerThemeId = productCatalogueResponse.innerObjects.products.get(i).readerThemeIdV2 > 0 ? productCatalogueResponse.innerObjects.products.get(i).readerThemeIdV2 : productCatalogueResponse.innerObjects.products.get(i).readerThemeId;
        bookData.readerThemeVersion = productCatalogueResponse.innerObjects.products.get(i).readerThemeV2Version > 0 ? productCatalogueResponse.innerObjects.products.get(i).readerThemeV2Version : productCatalogueResponse.innerObjects.products.get(i).readerThemeVersion;
        bookData.launchToolId = productCatalogueResponse.innerObjects.products.get(i).launchToolId;
        bookData.launchToolType = productCatalogueResponse.innerObjects.products.get(i).launchToolType;
        bookData.theme = productCatalogueResponse.innerObjects.products.get(i).theme;

        if (bookData.contentVersion.trim().equals(""))
            bookData.contentVersion = "no_version";
        else
            bookData.contentVersion = productCatalogueResponse.innerObjects.products.get(i).contentVersion;
        bookData.isAvlToTeachers = (productCatalogueResponse.innerObjects.products.get(i).isAvlToTeachers) ? 1 : 0;
        bookData.forceUpdate = Boolean.toString(productCatalogueResponse.innerObjects.products.get(i).forceUpdate);
        bookData.folder = Boolean.toString(productCatalogueResponse.innerObjects.products.get(i).folder);
        // A string parent leaves parent empty; a Gson LinkedTreeMap is turned back into text,
        // parsed as JSON, and gives parentId through optInt, which yields "0" when the key is
        // missing; a parse failure empties it; any other type leaves BookData's default value.
        if (productCatalogueResponse.innerObjects.products.get(i).parent != null) {
            Object obj = productCatalogueResponse.innerObjects.products.get(i).parent;
            if (obj instanceof String) {
                // It's a string
                AppLogs.e("type string: " + obj);
                bookData.parent = "";
            } else if (obj instanceof LinkedTreeMap) {
                AppLogs.e("type json object: " + obj);
                try {
                    JSONObject jsonObject = new JSONObject(productCatalogueResponse.innerObjects.products.get(i).parent.toString());
                    bookData.parent = Integer.toString(jsonObject.optInt("parentId"));
                    AppLogs.e("My App ", "" + bookData.parent);
                } catch (Throwable tx) {
                    AppLogs.e("My App", "Could not parse malformed JSON: \"" + productCatalogueResponse.innerObjects.products.get(i).parent.toString() + "\"");
                    bookData.parent = "";
                }
            }
        }

        if (isExternalResource) {
            bookData.productLocalPath = "'EXT_RESOURCE'".replace("'", "");
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        }
        return bookData;
    }

    public void parseAssessmentDownloadResponse(AssessmentDownloadResponse assessmentDownloadResponse) {
        // Reads the server's player path and version, and takes the bundled player version from
        // AppConstants for comparison.
        String assessmentPlayerPath = assessmentDownloadResponse.innerObjects.playerPath;
        String currentAssessmentPlayerVersion = String.valueOf(assessmentDownloadResponse.innerObjects.playerVersion);
        bundledAssessmentPlayerVersion = AppConstants.ASSESSMENT_VERSION;
        // Clears the update-check text set by callAssessmentWebService before any download or
        // unzip message is shown.
        view.updateProgress("");

        try {
            String preferenceSavedVersion = PersistenceManager.getAssessmentPlayerVersion();
            Log.e("preferenceSavedVersion", "preferenceSavedVersion : " + preferenceSavedVersion + " :: currentAssessmentPlayerVersion : " + currentAssessmentPlayerVersion);

            if (preferenceSavedVersion == "") {
                Log.e("preferenceSavedVersion", "null");
                // When the bundled player matches the server version, the bundled asset is
                // unpacked instead of being downloaded; a non-numeric version makes parseInt
                // throw, and the outer catch only logs it, so no next step is chained.
                if (Integer.parseInt(bundledAssessmentPlayerVersion) == Integer.parseInt(currentAssessmentPlayerVersion)) {
                    copyAssessmentPlayerToDirectory(currentAssessmentPlayerVersion, "");
                } else {
                    /*When assessment player version is not yet updated
                    * then need to clear the ARS foleder
                    * */
                    try {
                        // A server version that differs from the bundled one means that both the
                        // temp folder and the extracted folder are removed before a new player is
                        // put in place.
                        File playerTempDirectory = new File(AppConstants.ASSESSMENT_PLAYER_TEMP_PATH);
                        if (playerTempDirectory.exists()) {
                            removeItemFromPath(playerTempDirectory);
                        }
                        /*Removing ARS folder*/
                        File ars = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH);
                        if (ars.exists()) {
                            Log.e("preferenceSavedVersion", "ARS file exists");
                            removeItemFromPath(ars);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("preferenceSavedVersion", "ARS file does not exists");
                    String assessmentPlayerTempFile = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME + "/";

                    File assessmentPlayerTempFile_Path = new File(assessmentPlayerTempFile);
                    // A leftover temp zip is unzipped once more; a failed unzip starts a fresh
                    // download, and a successful one moves on to collaboration or ends the
                    // progress.
                    if (assessmentPlayerTempFile_Path.exists()) {
                        /*assessmentPlayerTempFile already exists. Try to unzip for the last time*/
                        boolean result = new UnZipper(assessmentPlayerTempFile, AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/").unzip();
                        Log.e("unzip", "file exists, try unzip: " + result);
                        if (result == false) {
                            assessmentPlayerDownloadInit(currentAssessmentPlayerVersion, assessmentPlayerPath);
                        } else {
                            // Goes through the static HomeActivity.homePresenter and, unlike
                            // callNow, does not test portrait_only; students, learners and
                            // teachers continue to collaboration, and everyone else sees progress
                            // hidden.
                            if (TenantSettingsManager.getInstance().isCollaborationVisible() == true
                                    && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                                HomeActivity.homePresenter.callCollaborationWebService();
                            } else {
                                view.hideProgress();
                            }
                        }
                    } else {
                        Log.e("preferenceSavedVersion", " assessmentPlayerTempFile dows not exist, Download please");
                        assessmentPlayerDownloadInit(currentAssessmentPlayerVersion, assessmentPlayerPath);
                    }

                }
            } else {
                Log.e("preferenceSavedVersion", "not null");
                // With a saved version, a download happens only when the server version is
                // numerically greater; example: saved 3 and server 4 download, while saved 4 and
                // server 4 skip to collaboration.
                if (Integer.parseInt(currentAssessmentPlayerVersion) > Integer.parseInt(preferenceSavedVersion)) {
                    Log.e("preferenceSavedVersion", "not null if if");
                    assessmentPlayerDownloadInit(currentAssessmentPlayerVersion, assessmentPlayerPath);
                } else {
                    Log.e("preferenceSavedVersion", "not null else");
                    if (TenantSettingsManager.getInstance().isCollaborationVisible() == true
                            && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                        HomeActivity.homePresenter.callCollaborationWebService();
                    } else {
                        view.hideProgress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empties and recreates the temp folder, then starts AssessmentPlayerDownloadThread with the
     * player URL, the temp path and the version; the view must be a HomeActivity, or the cast
     * throws ClassCastException.
     */
    public void assessmentPlayerDownloadInit(String currentAssessmentPlayerVersion, String assessmentPlayerPath) throws Exception {
        Log.e("AP Init", "Players version are different, update for assessment player required");
        String path = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;
        Log.e("path", path);
        Log.e("AP Init", "Assessment Player downloading Start");
        File apTempFile = new File(path);
        if (!apTempFile.exists()) {
            apTempFile.mkdirs();
            Log.e("AP Init", "Creating temp directory for ap download");
        } else {
            removeItemFromPath(apTempFile);
            apTempFile.mkdirs();
        }
        AssessmentPlayerDownloadThread assessmentPlayerDownloadThread = new AssessmentPlayerDownloadThread((HomeActivity) view, view);
        assessmentPlayerDownloadThread.execute(assessmentPlayerPath, path, currentAssessmentPlayerVersion);
    }

    /**
     * A temp folder that already exists sends the flow to unpacking the bundled player; without
     * one, an existing extracted folder skips to collaboration, and a missing one also leads to
     * unpacking.
     */
    public void copyAssessmentPlayerToDirectory(String currentAssessmentPlayerVersion, String assessmentPlayerPath) {

        String assessmentPlayerTempFile = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;
        String assessmentPlayerUnzipFile = AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH;
        File Destinationpathextractedfile = new File(assessmentPlayerUnzipFile);

        File assessmentPlayerTempFile_Path = new File(assessmentPlayerTempFile);
        if (assessmentPlayerTempFile_Path.exists()) {
            assessmentPlayerUnziping(currentAssessmentPlayerVersion);
        } else {
            if (Destinationpathextractedfile.exists()) {
                Log.e("preferenceSavedVersion", "ARS file exists");
                if (TenantSettingsManager.getInstance().isCollaborationVisible() == true
                        && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                    callCollaborationWebService();
                } else {
                    view.hideProgress();
                }
            } else {
                /*Defaultpath does not exist, copy from file to destination path*/
                assessmentPlayerUnziping(currentAssessmentPlayerVersion);
            }
        }
    }

    /**
     * Does the whole unpack on a worker thread: it clears the temp and extracted folders, streams
     * the bundled asset into the temp zip, unzips it, records the version, and posts callNow back
     * to the UI thread.
     */
    public void assessmentPlayerUnziping(String currentAssessmentPlayerVersion) {

        final AssetManager am = MagicBoxApp.appContext.getAssets();
        final String assessmentPlayerTempFile = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;
        final String assessmentPlayerTempZip = assessmentPlayerTempFile + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME;
        final String assessmentPlayerUnzipFile = AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH;
        final String assessmentPlayerVersion = currentAssessmentPlayerVersion;
        view.updateProgress("Please wait while assessment player is unzipping...");

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {

                    File assessmentPlayerTemp_File_Path = new File(assessmentPlayerTempFile);
                    File assessmentPlayerUnzipFile_File_Path = new File(assessmentPlayerUnzipFile);
                    // Both folders are cleared first, so a partial earlier extraction cannot mix
                    // with the new files.
                    if (assessmentPlayerTemp_File_Path.exists()) {
                        removeItemFromPath(assessmentPlayerTemp_File_Path);
                    }
                    if (assessmentPlayerUnzipFile_File_Path.exists()) {
                        removeItemFromPath(assessmentPlayerUnzipFile_File_Path);
                    }
                    inputStream = am.open("assessment_player.zip");
                    /*Create assessment Temp file*/
                    outputStream = new FileOutputStream(assessmentPlayerTempZip);
                    // Copies in 1024-byte chunks and writes only the bytes read; example: a
                    // 2500-byte asset is written as 1024, 1024 and 452 bytes, and the read
                    // returning -1 ends the loop.
                    byte[] buffer = new byte[1024];
                    int size = inputStream.read(buffer);
                    while (size != -1) {
                        outputStream.write(buffer, 0, size);
                        size = inputStream.read(buffer);
                    }

                } catch (Exception e) {
                    // A copy failure is not rethrown; the streams are still closed, and the unzip
                    // step below still runs.
                    e.getMessage();
                } finally {
                    AppUtil.closeQuietly(inputStream);
                    AppUtil.closeQuietly(outputStream);
                }
                String assessmentPlayerUnzipFileForCheckingPath = assessmentPlayerUnzipFile + "/";
                File Destinationpathextractedfile = new File(assessmentPlayerUnzipFileForCheckingPath);
                // The extracted folder was removed above, so normally this branch runs and the
                // player is set up again from the temp folder.
                if (!Destinationpathextractedfile.exists()) {
                    Log.i("check", "checkPath does not exist");
                    String path = assessmentPlayerTempFile;
                    Log.e("copyAPToDirectory", "Assessment Player copying Start");
                    File defaultAPFile = new File(path);
                    if (!defaultAPFile.exists()) {
                        defaultAPFile.mkdirs();
                        Log.e("copyAPToDirectory", "Making a new temp directory for assessment player download");
                    }

                    AppUtil.copyFile(AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME, path + "/");
                    boolean result = new UnZipper(path + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME, AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/").unzip();
                    // The version is saved only after a successful unzip, so later responses
                    // compare against the player that is actually on disk.
                    if (result == true) {
                        AppLogs.e("AP", "Assessment Player unzip successful");

                        try {
                            /*Copy complete*/
                            AppLogs.e("AP", "Assessment Player Copy Successful");
                            PersistenceManager.setAssessmentPlayerVersion(assessmentPlayerVersion);
                            AppLogs.e("saving pref in copy", PersistenceManager.getAssessmentPlayerVersion());
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogs.e("copyAPToDirectory", "error occured while unzip");
                            // If saving the version throws, the extracted folder is removed as
                            // well, so no player is left without a matching stored version.
                            removeItemFromPath(new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH));
                        } finally {
                            AppLogs.e("copyAPToDirectory", "Deleting tempfolder");
                            // The finally block removes the temp folder whether or not the version
                            // was saved, and then continues the chain on the UI thread.
                            removeItemFromPath(new File(path));
                            AppLogs.e("copyAPToDirectory", "Deleting temp successfully");
                            HomeActivity.homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callNow();
                                }
                            });
                        }
                    } else {
                        // A failed unzip keeps the previously saved version and still continues
                        // the chain, so the progress overlay is not left open.
                        AppLogs.e("AP", "Assessment Player unzip failed");
                        HomeActivity.homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callNow();
                            }
                        });
                    }
                }
            }
        });
        t.start();
    }


    /**
     * Copies a file or a whole directory tree; directories are created as needed and their
     * children copied one by one, and for a single file its parent folder is created first; an
     * IOException is thrown when a folder cannot be created.
     */
    public void copyAssessmentDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                if (!targetLocation.mkdirs()) {
                    throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
                }
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyAssessmentDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // make sure the target's parent directory exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            AppUtil.copyFromDirectory(sourceLocation, targetLocation);
        }
    }

    /**
     * Last step after the assessment player: tablets with a student, learner or teacher role go on
     * to collaboration through HomeActivity.homePresenter, and everyone else sees progress hidden.
     */
    public void callNow() {
        if (TenantSettingsManager.getInstance().isCollaborationVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
            HomeActivity.homePresenter.callCollaborationWebService();
        } else {
            view.hideProgress();
        }
    }

    public void parseCollaborationReleaseResponse(CollaborationReleaseResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            // Serialises the response back to JSON with Gson so that the "module" array can be
            // read by key; a missing array throws, and the catch hides progress.
            String nucleiVersionResponse = new Gson().toJson(response);
            try {
                JSONObject jsonObj = new JSONObject(nucleiVersionResponse);
                JSONArray jArray = jsonObj.getJSONArray("module");
                JSONObject json = null;
                // Cleared so that modules queued by an earlier response are not downloaded again.
                nucleiHashMap.clear();
                for (int i = 0; i < jArray.length(); i++) {
                    json = (JSONObject) jArray.get(i);
                    if (json.optString("name").equalsIgnoreCase("nucleiclient")) {
                        // Versions are compared as exact text with a stored default of "";
                        // example: stored "1.2" and server "1.3" queue the module, and module
                        // names other than the three checked here are ignored.
                        if (!nucleiClientPreferences.getString("nucleiclient", "").equals(json.optString("version"))) {
                            nucleiHashMap.put(json.optString("name"), json);
                            Log.e("getNucleiBundleDownload", "nucleiclient version is different, download");
                        } else {
                            Log.e("getNucleiBundleDownload", "nucleiclient version is same, no download");
                        }
                    } else if (json.optString("name").equalsIgnoreCase("native")) {
                        if (!nucleiNativePreferences.getString("native", "").equals(json.optString("version"))) {
                            nucleiHashMap.put(json.optString("name"), json);
                            Log.e("getNucleiBundleDownload", "native version is different, download required");
                        } else {
                            Log.e("getNucleiBundleDownload", "native version is same, no need to download");
                        }
                    } else if (json.optString("name").equalsIgnoreCase("ncWidgets")) {
                        if (!nucleiWidgetsPreferences.getString("ncWidgets", "").equals(json.optString("version"))) {
                            nucleiHashMap.put(json.optString("name"), json);
                            Log.e("getNucleiBundleDownload", "ncWidgets version is different, download required");
                        } else {
                            Log.e("getNucleiBundleDownload", "ncWidgets version is same, no need to download");
                        }
                    }
                }
                //hit download service
                if (nucleiHashMap.size() != 0) {
                    // Only changed modules are downloaded; when none changed, the chain ends here
                    // and progress is hidden.
                    view.updateProgress(AppUtil.getStringResourceByName(R.string.nuclei_download_msg));
                    nucleiPlayerDownloadInit(nucleiHashMap);
                } else {
                    view.hideProgress();
                }

            } catch (Exception e) {
                e.printStackTrace();
                view.hideProgress();
            }
        } else {
            view.hideProgress();
        }
    }

    /**
     * For each queued module it empties and recreates a temp folder under external storage named
     * after the module, then starts a separate NucleiPlayerDownloadThread with the tenant's nuclei
     * domain plus the module path, the module name and its version; the view must be a
     * HomeActivity.
     */
    public void nucleiPlayerDownloadInit(HashMap<String, JSONObject> nucleiHashMap) throws Exception {
        for (Map.Entry<String, JSONObject> entry : nucleiHashMap.entrySet()) {
            String moduleName = entry.getKey();
            JSONObject module = entry.getValue();
            // Example: module "native" uses the folder /Android/data/native_temp under the
            // external storage root.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + moduleName + "_temp";
            Log.e("NucleiPlayer Init", "downloading Start");
            File nucleiPlayerTempFile = new File(path);
            if (!nucleiPlayerTempFile.exists()) {
                nucleiPlayerTempFile.mkdirs();
                Log.e("NucleiPlayer Init", "Making a new temp directory");
            } else {
                removeItemFromPath(nucleiPlayerTempFile);
                nucleiPlayerTempFile.mkdirs();
            }
            NucleiPlayerDownloadThread nucleiPlayerDownloadThread = new NucleiPlayerDownloadThread((HomeActivity) view, view);
            nucleiPlayerDownloadThread.execute(PersistenceManager.getTenantDetails("nucleiDomain") + module.optString("path"), moduleName, module.optString("version"));
        }
    }

    /**
     * Deletes children before their parent because File.delete fails on a non-empty directory;
     * synchronized means calls on this presenter from the UI and worker threads do not interleave,
     * and the recursion re-enters the same lock.
     */
    public synchronized void removeItemFromPath(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (File tempFile : files) {
                removeItemFromPath(tempFile);
            }
        }
        file.delete();

    }

    public void checkProductExpiryDate() {
        // Sets numOfProductsAssigned here, which startThumbnailDownload relies on as its bound, so
        // this must run after the catalogue parse and before the walk.
        numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
        AppLogs.e(" numOfProductsAssigned ", "" + numOfProductsAssigned);
        String serverDate = null;
        int i = 0;
        // Takes the server date from the first assigned id found in tempBookData with a SYSDate; a
        // missing id leaves bookdata null, the access throws, and the catch moves on to the next
        // index; example: ids A, B, C with A missing use B's date.
        while (serverDate == null && i < numOfProductsAssigned) {
            try {
                String key = (MagicBoxApp.loginDetails.getAssignedProductId(i));
                BookData bookdata = tempBookData.get(key);
                serverDate = bookdata.SYSDate;
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                i++;
            }
        }
        // When no assigned product supplies a date, null is passed on; the removal runs on a
        // background thread, and any exception there is only logged.
        final String serverDate2 = serverDate;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    removeExpiredProducts(serverDate2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    protected void removeExpiredProducts(String serverDate) {
        Map<String, String> mapFromDB = DBConstants.dbHelper.getAllNonAssignedProductsFromDB();
        for (String keyFromDB : mapFromDB.keySet()) {
            // Each database value is split on commas: the first part is the date given to
            // isProductExpired, the second a file path to delete unless it is the text "null".
            String[] stringArray = mapFromDB.get(keyFromDB).split(",");

            if (AppUtil.isProductExpired(serverDate, stringArray[0])) {
                // An expired product loses its database row and both thumbnails, and its local
                // file is removed when a path is stored.
                DBConstants.dbHelper.deleteProductFromProductsTable(keyFromDB);
                AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + keyFromDB + AppConstants.pngExtension);
                AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + keyFromDB + AppConstants.pngExtension);
                if (!stringArray[1].equalsIgnoreCase("null"))
                    AppUtil.deleteFile(stringArray[1]);
            }
        }
    }

    protected void removeProductIfConcurrencyExpired(String serverDate) {
        // Same removal as removeExpiredProducts, but it checks all products with an expiry date
        // instead of only the non-assigned ones.
        Map<String, String> mapFromDB = DBConstants.dbHelper.getAllProductAndExpiryDate();
        for (String keyFromDB : mapFromDB.keySet()) {
            String[] stringArray = mapFromDB.get(keyFromDB).split(",");

            if (AppUtil.isProductExpired(serverDate, stringArray[0])) {
                DBConstants.dbHelper.deleteProductFromProductsTable(keyFromDB);
                AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + keyFromDB + AppConstants.pngExtension);
                AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + keyFromDB + AppConstants.pngExtension);
                if (!stringArray[1].equalsIgnoreCase("null"))
                    AppUtil.deleteFile(stringArray[1]);
            }
        }
    }

    public boolean fileExist(String paths) {
        File f = new File(paths);
        // True when anything exists at the path, whether it is a file or a directory.
        return f.exists();
    }

    public void startThumbnailDownload() {
        // Post-increment means the body sees values 1 to numOfProductsAssigned, and the key uses
        // value minus 1; example: 3 assigned ids visit indexes 0, 1 and 2, and the field ends at
        // 4.
        while (thumbnailDownloadIndex++ < numOfProductsAssigned) {
            AppLogs.e(thumbnailDownloadIndex);
            String key = (MagicBoxApp.loginDetails.getAssignedProductId(thumbnailDownloadIndex - 1));

            // A cached product whose thumbnail file is missing takes the else branch, so its
            // thumbnail is downloaded again; one the latest response left out is skipped there.
            if (AppConstants.bookDataDictionary.containsKey(key) && tempBookData.containsKey(key) && fileExist(AppConstants.productThumbnailLibraryPath + tempBookData.get(key).bookID + AppConstants.pngExtension)) {
                final BookData bdLatest = tempBookData.get(key); // bd object from latest Response
                BookData cachedBookData = AppConstants.bookDataDictionary.get(key); // bd object from cached map
                // Device-only state, meaning extraction flag, local path and progress, is carried
                // from the cached object into the fresh one before that object is written to the
                // database.
                bdLatest.setProductExtracted(String.valueOf(cachedBookData.isProductExtracted()));
                if (cachedBookData.isProductExtracted()) {
                    bdLatest.productLocalPath = (cachedBookData.productLocalPath);
                }
                bdLatest.progress = cachedBookData.progress;

                // update BD for editions
                new Thread() {
                    @Override
                    public void run() {
                        arrayList.put(bdLatest.bookID, bdLatest.bookID);
                        DBConstants.dbHelper.updateProduct(bdLatest, true);
                    }
                }.start();
                // Fresh server fields are copied into the cached object in place; unlike the
                // my-resources walk, lastModified is left unchanged here.
                cachedBookData.bookType = (bdLatest.bookType);
                cachedBookData.metaData = (bdLatest.metaData);
                cachedBookData.bookName = (bdLatest.bookName);
                cachedBookData.isbn10 = (bdLatest.isbn10);
                cachedBookData.isbn13 = (bdLatest.isbn13);
                cachedBookData.readingLevel = (bdLatest.readingLevel);
                cachedBookData.zipDownloadPath = (bdLatest.zipDownloadPath);
                cachedBookData.authorName = (bdLatest.authorName);
                cachedBookData.UDID = (bdLatest.UDID);
                cachedBookData.supportedOrientations = (bdLatest.supportedOrientations);
                cachedBookData.tracker = bdLatest.tracker;
                cachedBookData.SYSDate = bdLatest.SYSDate;
                cachedBookData.SUBStartDate = bdLatest.SUBStartDate;
                cachedBookData.SUBExpiryDate = bdLatest.SUBExpiryDate;
                cachedBookData.productOrder = bdLatest.productOrder;

            /*
                Check for thumbnail version
                 */
                if (bdLatest.ThumbnailVersion.equals(cachedBookData.ThumbnailVersion) == false) {
                    // A changed thumbnail version deletes both stored images and the cached image,
                    // then downloads again without stopping the walk.
                    AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + cachedBookData.bookID + AppConstants.pngExtension);
                    AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + cachedBookData.bookID + AppConstants.pngExtension);
                    ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath + cachedBookData.bookID + AppConstants.pngExtension);
                    ProductThumbnailDownloadRequest request = new ProductThumbnailDownloadRequest();
                    request.bookID = bdLatest.bookID;
                    request.gridThumbnailPath = bdLatest.gridThumbnailPath;

                    request.localUrl = AppConstants.productThumbnailLibraryPath + bdLatest.bookID + AppConstants.pngExtension;
                    ImageDownloadThread thumbnailDownloadThread = new ImageDownloadThread(bdLatest.ThumbnailVersion,request);
                    thumbnailDownloadThread.execute(bdLatest.gridThumbnailPath, request.localUrl, bdLatest.bookID, "Thumbnails");
                }
                // Updated after scheduling, so the next run sees the new version and does not
                // download the image again.
                cachedBookData.ThumbnailVersion = (bdLatest.ThumbnailVersion);

            } else {
                // An id missing from the latest response is skipped; otherwise this new product's
                // thumbnail is downloaded before the product is stored.
                BookData temp = tempBookData.get(key);
                if (temp == null)
                    continue;
                ProductThumbnailDownloadRequest request = new ProductThumbnailDownloadRequest();
                request.bookID = temp.bookID;
                request.gridThumbnailPath = temp.gridThumbnailPath;
                request.localUrl = AppConstants.productThumbnailLibraryPath + temp.bookID + AppConstants.pngExtension;
                AppLogs.e(key + " inside");
                // mkdirs returns false when the folder already exists, and that case is only
                // logged.
                File file = new File(AppConstants.productThumbnailLibraryFolder);
                try {
                    if (file.mkdirs()) {
                        System.out.println("Directory created");
                    } else {
                        System.out.println("Directory is not created");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Starts one download and breaks, so new products are handled one at a time;
                // thumbnailDownloadedDoNext continues the walk from the current index.
                ImageDownloadThread thumbnailDownloadThread = new ImageDownloadThread("",request);
                thumbnailDownloadThread.execute(temp.gridThumbnailPath, request.localUrl, temp.bookID, "Thumbnails");
                break;
            }
        }
        // Reached only after the loop ran out by its condition, for example 4 - 1 = 3 with 3
        // assigned ids; after a break the index is lower and no polling starts.
        if (thumbnailDownloadIndex - 1 == numOfProductsAssigned) {
            AppLogs.e(" ye chala ", "== mein " + arrayList.size());
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (arrayList.size() <= 0) {
                        LibraryPresenter.view.refreshAdapter();
                        SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                        LibraryPresenter.view.refreshAdapterAgain();
                        thumbnailDownloadIndex = 0;
                        // After the catalogue walk, my resources comes first, even on phones; the
                        // assessment and collaboration branches hide progress right after making
                        // their request.
                        if (TenantSettingsManager.getInstance().isMyResourcesVisible() == true) {
                            callMyResourcesCatalogueWebService();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (TenantSettingsManager.getInstance().isAssessmentVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                            callAssessmentWebService();
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (TenantSettingsManager.getInstance().isCollaborationVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                                && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                            callCollaborationWebService();
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                        } else {
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                            AppLogs.d("MagicBox", "------------ Collaboration not download For Mobile ------------");
                            AppLogs.e(" arrayList.size() ", "" + arrayList.size());
                        }
                    } else if (arrayList.size() == stored_last) {
                        LibraryPresenter.view.refreshAdapter();
                        SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                        LibraryPresenter.view.refreshAdapterAgain();
                        thumbnailDownloadIndex = 0;
                        if (TenantSettingsManager.getInstance().isMyResourcesVisible() == true) {
                            callMyResourcesCatalogueWebService();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (TenantSettingsManager.getInstance().isAssessmentVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                            callAssessmentWebService();
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                        } else if (TenantSettingsManager.getInstance().isCollaborationVisible() == true && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                                && (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner() || MagicBoxApp.loginDetails.isTeacher() || MagicBoxApp.loginDetails.isIndividualTeacher())) {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                            callCollaborationWebService();
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                        } else {
                            view.hideProgress();
                            arrayList.clear();
                            stored_last = 0;
                            AppLogs.d("MagicBox", "------------ Collaboration not download For Mobile ------------");
                        }

                    } else {
                        // The count is still rising, so it is stored and checked again in 5
                        // seconds.
                        stored_last = arrayList.size();
                        AppLogs.e(" arrayList.size() else ", "" + arrayList.size());
                        handler.postDelayed(this, 5000);
                    }
                }
            }, 4000);
        }
    }

    public void thumbnailDownloadedDoNext(ProductThumbnailDownloadRequest response) {
        try {
            // A product not yet cached is inserted into the database, dated, added to the
            // dictionary and placed first in viewIds so it shows at the top; cached products are
            // only refreshed, and then the walk resumes.
            BookData bookData = tempBookData.get(response.bookID);
            if (AppConstants.bookDataDictionary != null && !AppConstants.bookDataDictionary.containsKey(bookData.bookID)) {
                DBConstants.dbHelper.insertProduct(bookData);
                DBConstants.dbHelper.updateDate(bookData);
                AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                AppConstants.viewIds.add(0, bookData.bookID);
            }
            LibraryPresenter.view.refreshAdapter();
            startThumbnailDownload();
        } catch (Exception e) {
            // A bookID missing from tempBookData makes the lookup fail; the exception is logged,
            // and the walk is not resumed from this callback.
            e.printStackTrace();
        }

    }

    public void thumbnailDownloadedDoNext1(ProductThumbnailDownloadRequest response) {
        try {
            // Mirrors thumbnailDownloadedDoNext for my-resources products and resumes
            // startMyResourcesThumbnailDownload instead of the catalogue walk.
            BookData bookData = tempBookData.get(response.bookID);
            if (AppConstants.bookDataDictionary != null && !AppConstants.bookDataDictionary.containsKey(bookData.bookID)) {
                DBConstants.dbHelper.insertProduct(bookData);
                DBConstants.dbHelper.updateDate(bookData);
                AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                AppConstants.viewIds.add(0, bookData.bookID);
            }
            LibraryPresenter.view.refreshAdapter();
            startMyResourcesThumbnailDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

/*
 * Binds each library grid tile to a book: an adapter position is looked up in the shared
 * AppConstants.viewIds list, then in AppConstants.bookDataDictionary, and the resulting BookData
 * decides the tile's size, labels, thumbnail, button state, expiry text and update badge.
 * onCreateViewHolder must run before binding, because it builds the ProductManager and loads the
 * button bitmaps that onBindViewHolder and its click listeners use. Clicks are routed to
 * ProductManager by product type, or open ProductDescriptionActivity. The search view state in
 * HomeActivity and the ProductDescriptionActivity.libraryFragment static field are shared with
 * other screens. daysUntilExpiry turns the book's server and expiry dates into the day count
 * behind the expiry label.
 */
package com.telraria.magicbox.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The Library Screen Recycler View Adapter. It binds the Library tiles with the View Holder.
 */
public class LibraryRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders> {
    /**
     * Only downloadImage, archiveImage and cancelImage are assigned here, in onCreateViewHolder,
     * and onBindViewHolder shows them on the tile's download button to match the book's download
     * state.
     */
    private Bitmap downloadImage,updateImage,cancelImage, pssx,downloadRunningImage,archiveImage, selectionImage,selectDownloadImage,selectedDownloadRunningImage,
            unforceUpdateImage;
    /**
     * It is cast to HomeActivity in the constructor and to Activity in onCreateViewHolder, so it
     * must be a HomeActivity or those casts throw.
     */
    private final Context context;
    /**
     * This field is replaced on every onCreateViewHolder call. The click listeners read it when a
     * click happens, so every tile uses the most recently created ProductManager.
     */
    private ProductManager prodAccess;
    private LibraryFragment libraryFragment;
    /**
     * The singleton handler is fetched in onCreateViewHolder and handed to each new
     * ProductManager.
     */
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    /**
     * Holds only the most recently inflated item view, because each onCreateViewHolder call
     * overwrites it.
     */
    private View layoutView;
    private boolean flagVisibility;

    int pStatus = 0;
    /**
     * The Handler has no explicit Looper, so it runs posted tasks on the thread that built the
     * adapter; binding uses it to post the delayed accessibility focus event.
     */
    private Handler handler = new Handler();

    /**
     * The constructor replaces this map with HomeActivity's own map, so both share one object.
     * Binding checks it for a book's readerThemeId when deciding whether to leave the processing
     * overlay alone.
     */
    public HashMap<Integer,BookData> readerThemeInfoData = new HashMap<>();

    /**
     * One timestamp is shared by every tile, so the 1000 ms debounce on the PSS button applies
     * across tiles. For example, a click at 5000 ms elapsed is accepted, one at 5600 ms is
     * dropped, and one at 6100 ms is accepted.
     */
    private long mLastClickTime = 0;

    /**
     * Constructor that will initialise the variables and the data that needs to be displayed.
     *
     * @param libraryFragment The library fragment that displays this grid.
     * @param context       The context (a HomeActivity) where this grid is displayed.
     */
    public LibraryRecyclerViewAdapter(LibraryFragment libraryFragment, Context context) {
        this.context = context;
        this.libraryFragment = libraryFragment;
        // The map is taken from the hosting HomeActivity, so both objects see the same entries.
        readerThemeInfoData = ((HomeActivity)context).readerThemeInfoData;
        // Crashlytics is registered through Fabric here, so the Crashlytics.log call made during
        // binding has a running instance to report to.
        Fabric.with(context, new Crashlytics());
    }

    /**
     * To get the view it will create a view and then define the view holder type too.
     *
     * @param parent   The parent view group the item view is inflated for.
     * @param viewType The view type of the item.
     * @return The Holder that will have the UI view element defined for the grid.
     */
    @Override
    public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the item layout's root layout_ attributes are not
        // applied; RecyclerView supplies default layout params when the view is attached.
        layoutView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fragment_library_item, null);
        LibraryRecyclerViewHolders rcv = new LibraryRecyclerViewHolders(layoutView);
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(context.getApplicationContext());
        // The context is cast to Activity here, so the adapter only works when it is hosted by an
        // activity.
        AppUtil auInstance = AppUtil.getAppUtilInstance((Activity) context);
        // A new ProductManager is built for each holder created and replaces the shared field that
        // all click listeners read.
        prodAccess = new ProductManager(libraryFragment, DBConstants.dbHelper, auInstance,mreadOfflineDBHandler);
        // ProductDescriptionActivity reads this static field to reach the library fragment; the
        // click handlers set it again after starting that activity.
        ProductDescriptionActivity.libraryFragment = this.libraryFragment;
        Resources res = context.getResources();
        // The button bitmaps are fetched from ImageCache again on every holder creation and stored
        // in the shared fields used by binding.
        downloadImage = ImageCache.getImage(
                R.drawable.ic_book_download_normal, res);
        archiveImage = ImageCache.getImage(R.drawable.ic_book_archive_normal, res);
        cancelImage = ImageCache.getImage(R.drawable.ic_book_cancel_normal, res);

        return rcv;
    }

    /**
     * To bind the data with the View Holder.
     *
     * @param holder   The holder that has all the UI view element defined for the grid.
     * @param position The position of the item to be bound.
     */
    @Override
    public void onBindViewHolder(final LibraryRecyclerViewHolders holder, int position) {
        // Any exception thrown while binding is caught by the outer catch and printed, which can
        // leave the holder partly updated with a previous book's state.
        try {

            // The adapter position is mapped to a book through viewIds and then
            // bookDataDictionary. A missing entry hides the holder's view and returns before any
            // other state or listener is set on the holder.
            final BookData bd = AppConstants.bookDataDictionary.get(AppConstants.viewIds.get(position));

            if (bd == null) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }
            // A recycled holder may have been hidden by an earlier bind that found no BookData, so
            // visibility is restored here.
            holder.itemView.setVisibility(View.VISIBLE);
            // Builds a comma-prefixed list of every dictionary key on every bind, for example keys
            // A and B give ",A,B", which is then written to the app log and to Crashlytics.
            String bookLog = "";
            for(String key : AppConstants.bookDataDictionary.keySet()) {
                bookLog = bookLog +","+key;
            }

            AppLogs.d("------->", "we are inside getAllBooks() Apputils. "+bookLog);
            Crashlytics.log("we are inside getAllBooks() Apputils. "+bookLog);

            AppLogs.e(AppConstants.bookDataDictionary.size() + ": size");

            final String productType;
            // An empty or null bookType falls back to productType. In every other case bookType
            // is used as is.
            if (bd.bookType == null || bd.bookType.equalsIgnoreCase("")) {
                // For example, bookType "" with productType "folder" gives "folder", and bookType
                // "link" wins over any productType.
                productType = bd.productType;
            } else {
                productType = bd.bookType;
            }


            // The orientation is read from the application context. Landscape sets heights of 210,
            // 215 and 210 dp and portrait sets 190, 195 and 190 dp; any other orientation value
            // leaves the holder's params as they were.
            if (MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(210));
                // These margins are raw pixels, not dp, unlike the heights converted through
                // dpToPx.
                textParams.setMargins(5, 5, 5, 5);
                holder.llimageLayout.setLayoutParams(textParams);

                RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(215));
                holder.bookThumbnailLayout.setLayoutParams(tParams);


                // The thumbnail image gets the same height as the image layout, while its
                // container is 5 dp taller.
                LinearLayout.LayoutParams tParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(210));

                holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
                holder.bookThumbnailImageView.setLayoutParams(tParams1);

            } else if (MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(190));
                textParams.setMargins(5, 5, 5, 5);
                holder.llimageLayout.setLayoutParams(textParams);


                RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(195));
                holder.bookThumbnailLayout.setLayoutParams(tParams);

                LinearLayout.LayoutParams tParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(190));

                holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
                holder.bookThumbnailImageView.setLayoutParams(tParams1);
            }
            // Requests a new layout pass so the layout params set above take effect on this bind.
            holder.rootLayout.requestLayout();

            // Returning false leaves the touch unconsumed, so the rootLayout click listener set
            // further down still receives it. The search view is closed only when it is open with
            // no text; otherwise it just loses focus.
            holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    UIUtil.hideSoftKeyboard(view);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }
                    return false;
                }
            });
            // View.OnScrollChangeListener is only available from API 23
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                holder.rootLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        UIUtil.hideSoftKeyboard(v);
                        if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                            HomeActivity.searchView.closeSearch();
                        } else {
                            HomeActivity.searchView.setFocusableInTouchMode(false);
                            HomeActivity.searchView.clearFocus();
                        }
                    }
                });
            }
            try {
                // An empty name leaves the holder's previous title in place. A null name or author
                // throws inside this try and is caught below, leaving both text views as they
                // were.
                if (!bd.bookName.equals("")) {
                    holder.bookTitleTextView.setText(AppUtil.printAllCharacters(bd.bookName));
                }

                if (!bd.authorName.equals("")) {
                    holder.bookAuthorTextView.setVisibility(View.VISIBLE);
                    // For example, author "Ann Lee" becomes "By Ann Lee" after
                    // AppUtil.printAllCharacters processes the name.
                    holder.bookAuthorTextView.setText("By " + AppUtil.printAllCharacters(bd.authorName));
                } else {
                    holder.bookAuthorTextView.setVisibility(View.GONE);
                    holder.bookAuthorTextView.setText(AppUtil.printAllCharacters(bd.authorName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null bookID leaves whatever thumbnail the recycled holder last showed. The cached
            // thumbnail path is productThumbnailLibraryPath + bookID + pngExtension; on a cache
            // miss the default book icon is decoded again on every bind.
            if (bd.bookID != null) {
                Bitmap bitmap = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
                if (bitmap != null) {

                    holder.bookThumbnailImageView.setImageBitmap(bitmap);
                } else {
                    Bitmap icon = BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(), R.drawable.ic_book_default);
                    holder.bookThumbnailImageView.setImageBitmap(icon);
                }
            }
            // To read more information of the content contentDescription is set.
            holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_MORE_INFO_LABEL));


            if (bd.productLocalPath == null) {
                // set the PSS, PSSX, LTI text and Folder in case the product local path is blank.
                holder.PssPssxContainer.setVisibility(View.GONE);
                holder.DownloadInfoContainer.setVisibility(View.VISIBLE);
                // A book whose ID is in productDownloads is downloading now, so the tile shows the
                // progress bar, the percentage and the cancel bitmap.
                if (AppConstants.productDownloads.contains(bd.bookID)) {
                    holder.progressTextView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(cancelImage);
                    // To read more information of the content contentDescription is set.(Cancel download label)
                    holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                    holder.mProgressBar.setContentDescription(bd.progress + "% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));

                    holder.mProgressBar.setProgress(bd.progress);
                    // The bar gets the raw value, but the text never shows a negative number; for
                    // example a progress of -1 is shown as "0%".
                    if (bd.progress >= 0) {
                        holder.progressTextView.setText(bd.progress + "%");
                    } else {
                        holder.progressTextView.setText("0%");
                    }
                } else if (bd.progress == -1) {
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));


                    holder.mProgressBar.setProgress(bd.progress);
                    holder.progressTextView.setText("");

                    if (productType.equalsIgnoreCase("link")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        // To read more information of the content contentDescription is set.(For LTI tile label)
                        holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_LTI_TYPE_LABEL));
                        // To perform click action on LTI button contentDescription is set for it
                        holder.mPssPssxTextView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.text_lti_tool) + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_LTI_TOOL_BTN_HINT));
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    } else if (productType.equalsIgnoreCase("folder")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        holder.mPssPssxTextView.setText(R.string.text_open_folder);
                        // To read more information of the content contentDescription is set.(Folder Tile label)
                        holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_FOLDER_LABEL));
                        // To perform click action on folder button contentDescription is set for it
                        holder.mPssPssxTextView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.text_open_folder) + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_OPEN_FOLDER_BTN_HINT));
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    } else if (productType.equals("LTI_TOOL")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        // To read more information of the content contentDescription is set.(For LTI tile label)
                        holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_LTI_TYPE_LABEL));
                        // To perform click action on LTI button contentDescription is set for it
                        holder.mPssPssxTextView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.text_lti_tool) + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_LTI_TOOL_BTN_HINT));
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    }
                } else {

                    // This branch covers a book without a local path that is not downloading and
                    // has a progress other than -1, such as 0 or a stopped download. It shows the
                    // download bitmap together with the last known percentage.
                    holder.DownloadInfoContainer.setVisibility(View.VISIBLE);

                    holder.progressTextView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);

                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    // To read more information of the content contentDescription is set.(Download Tile label)
                    holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));

                    // For the Talkback contentDescription is set.(set for the Progressbar)
                    holder.mProgressBar.setContentDescription(bd.progress + "% downloaded");

                    // A focus accessibility event for the download button is sent one second after
                    // the bind, through the adapter's handler.
                    Runnable accessTask = new Runnable() {
                        public void run() {

                            holder.bookDownloadImageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    };
                    // A new runnable is posted on every bind. It holds the holder, so a second
                    // later it fires on whatever book that holder shows by then.
                    handler.postDelayed(accessTask, TimeUnit.SECONDS.toMillis(1));
                    holder.mProgressBar.setProgress(bd.progress);
                    if (bd.progress >= 0) {
                        holder.progressTextView.setText(bd.progress + "%");
                    } else {
                        holder.progressTextView.setText("0%");
                    }
                }

            } else {
                // A non-null productLocalPath means the product is on the device, so the tile
                // starts from the download area and type-specific branches below may replace it.
                holder.PssPssxContainer.setVisibility(View.GONE);
                holder.DownloadInfoContainer.setVisibility(View.VISIBLE);
                if (AppConstants.selectionLinkedHashSet.contains(bd.bookID)) {

                } else {
                    // EXT_RESOURCE is matched exactly. Its launch tool type is read from SQLite on
                    // each bind: PSSX shows the ID and password setup label at textSize_14, "SSO
                    // Tile" in any case shows the LTI label, and any other value shows the
                    // password setup label.
                    if (productType.equals("EXT_RESOURCE")) {
                        String launch_tool_type = SqliteHandler.getInstance(context).getlaunchToolIype(bd.bookID);
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        // A null launch tool type fails this test and falls to the default
                        // password setup label below.
                        if (launch_tool_type != "" && launch_tool_type != null) {
                            if (launch_tool_type.equals("PSSX")) {
                                holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_14));
                                holder.mPssPssxTextView.setText(R.string.text_id_password_setup);
                                holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
                                holder.mPssPssxTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
                                // To read more information of the content contentDescription is set.(For PSSX tile label)
                                holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_PSSX_LABEL));
                                // To perform click action on PSSX button contentDescription is set for it
                                holder.mPssPssxTextView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.text_id_password_setup) + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PSSX_UPDATE_BTN_HINT));
                            } else if (launch_tool_type.equalsIgnoreCase("SSO Tile")) {
                                // This branch leaves the header content description as the generic
                                // more-info text set earlier in the bind.
                                holder.PssPssxContainer.setVisibility(View.VISIBLE);
                                holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                                holder.progressTextView.setVisibility(View.INVISIBLE);
                                holder.mProgressBar.setVisibility(View.INVISIBLE);
                                holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                                holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                                holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                                holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                            } else {
                                holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                                holder.mPssPssxTextView.setText(R.string.text_password_setup);
                                holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
                                holder.mPssPssxTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
                                // To read more information of the content contentDescription is set.(For PSS tile label)
                                holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_PSS_LABEL));
                                // To perform click action on PSS button contentDescription is set for it
                                holder.mPssPssxTextView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.text_password_setup) + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PSS_UPDATE_BTN_HINT));
                            }
                        } else {
                            holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                            holder.mPssPssxTextView.setText(R.string.text_password_setup);
                            holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
                            holder.mPssPssxTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
                            // To read more information of the content contentDescription is set.(For PSS tile label)
                            holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_PSS_LABEL));
                            // To perform click action on PSS button contentDescription is set for it
                            holder.mPssPssxTextView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.text_password_setup) + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PSS_UPDATE_BTN_HINT));
                        }
                        // Every EXT_RESOURCE variant hides the progress bar, the percentage and
                        // the thumbnail overlay, whichever label was chosen above.
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);


                    } else if (productType.equalsIgnoreCase("link")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);

                        // To read more information of the content contentDescription is set.(For LTI tile label)
                        holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_LTI_TYPE_LABEL));
                        // To perform click action on LTI button contentDescription is set for it
                        holder.mPssPssxTextView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.text_lti_tool) + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_LTI_TOOL_BTN_HINT));

                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    } else if (productType.equalsIgnoreCase("folder")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        holder.mPssPssxTextView.setText(R.string.text_open_folder);
                        // To read more information of the content contentDescription is set.(Folder Tile label)
                        holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_FOLDER_LABEL));
                        // To perform click action on folder button contentDescription is set for it
                        holder.mPssPssxTextView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.text_open_folder) + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_OPEN_FOLDER_BTN_HINT));
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    } else if (productType.equals("LTI_TOOL")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        // To read more information of the content contentDescription is set.(For LTI Tile label)
                        holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_LTI_TYPE_LABEL));
                        // To perform click action on LTI button contentDescription is set for it
                        holder.mPssPssxTextView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.text_lti_tool) + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_LTI_TOOL_BTN_HINT));
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    } else {
                        // Any other downloaded product type shows the archive bitmap on the
                        // download button. That button's click handler then calls
                        // productAccessedFor with -3 when the product is extracted.
                        holder.PssPssxContainer.setVisibility(View.GONE);
                        holder.DownloadInfoContainer.setVisibility(View.VISIBLE);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.bookDownloadImageView.setImageBitmap(archiveImage);
                        // To read more information of the content contentDescription is set.(For Launch button label on the tile)
                        holder.headerViewRLayout.setContentDescription(bd.bookName + "\n\n by " + bd.authorName + "\n\n" + MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_LAUNCH_LABEL));
                        // To perform click action on archive button contentDescription is set for it
                        holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));
                    }
                }


            }
            // A single global flag shows or hides the title and author block on every tile.
            if (AppConstants.showTitle) {
                holder.relativeLayoutTextViewInfo.setVisibility(View.VISIBLE);
            } else {
                holder.relativeLayoutTextViewInfo.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isProductExpiryTextVisible()) {
                // The long day count is cast to int. Results from 1 to 30 show "expires in N
                // days", -9000 hides the label, any other value up to 0 shows the expired text,
                // and anything above 30 is INVISIBLE so the space is kept. For example, 12 gives
                // the expires-in text with 12.
                int remainingDays = (int) daysUntilExpiry(bd.SUBExpiryDate, bd.SYSDate);

                if (remainingDays <= 30 && remainingDays > 0) {
                    holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                    holder.bookExpiryDateTextView.setText(AppUtil.getStringResourceByName(R.string.text_expires_in) + " " + remainingDays + " "
                            + AppUtil.getStringResourceByName(R.string.text_expires_day));

                } else if (remainingDays <= 0) {
                    // -9000 means the dates could not be parsed
                    if (remainingDays == -9000) {
                        holder.bookExpiryDateTextView.setVisibility(View.GONE);
                    } else {
                        holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                        holder.bookExpiryDateTextView.setText(AppUtil.getStringResourceByName(R.string.text_license_expired));
                    }
                } else {
                    holder.bookExpiryDateTextView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.bookExpiryDateTextView.setVisibility(View.GONE);
            }

            // This condition is for processing
            if (AppConstants.bookIDGridItemDisable.contains(bd.bookID) || ( bd.isProductExtracted() && readerThemeInfoData != null && readerThemeInfoData.containsKey(bd.readerThemeId))) {
                Log.e("position", position+"");
            } else {
                holder.mProcessingFrameLayout.setVisibility(View.GONE);
                holder.dotView.clearAnimation();
                AppLogs.e("clear animation - onBindViewHolder");

            }

            // This condition is for the update indicator
            if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
                // The badge shows only when an extracted book's stored and new versions differ as
                // strings. For example, contentVersion "3", newContentVersion "4" and forceUpdate
                // "TRUE" give the forced-update drawable; any other forceUpdate value gives the
                // optional one.
                if(!bd.contentVersion.equals(bd.newContentVersion)){
                    System.out.println("============== values not equal ==============");
                    if(bd.forceUpdate.equalsIgnoreCase("true")) {

                        holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                        holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                        holder.bookThumbnailLayout.setVisibility(View.VISIBLE);

                    }else {

                        holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_optional);
                        holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.mUpdateFrameLayout.setVisibility(View.GONE);
                }
            } else {
                holder.mUpdateFrameLayout.setVisibility(View.GONE);
            }
            //setting Listener to PSS Button
            holder.mPssPssxTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SystemClock.elapsedRealtime()
                            - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // Routing here uses productType, matched as the labels above match it. Any
                    // value other than LTI_TOOL, link or folder goes to the PSS/PSSX handler.
                    if (productType
                            .equals("LTI_TOOL")) {
                        prodAccess.onLTIClick(bd.bookID);
                    } else if (productType
                            .equalsIgnoreCase("link")) {
                        // A link tile passes the book's zipDownloadPath as the target together
                        // with its name.
                        prodAccess.onLinkClick(bd.bookName,
                                bd.zipDownloadPath);
                    } else if (productType
                            .equalsIgnoreCase("folder")) {
                        prodAccess.onFolderClick(
                                bd.bookName, bd.bookID);
                    } else {
                        prodAccess.onPssPssxClick(bd.bookID);
                    }
                }
            });

            //setting listener to Info Icon
            holder.bookInfoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    UIUtil.hideSoftKeyboard(view);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }
                    // The "position" extra carries the bookID, not the adapter position, and
                    // "text" carries the progress label as it reads at click time, for example
                    // "45%".
                    Intent intent = new Intent(view.getContext(), ProductDescriptionActivity.class);
                    intent.putExtra("position", bd.bookID);
                    AppLogs.e("holder.progressTextView ", "" + holder.progressTextView.getText().toString());
                    intent.putExtra("text", holder.progressTextView.getText().toString());
                    view.getContext().startActivity(intent);
                    ProductDescriptionActivity.libraryFragment = libraryFragment;
                }
            });

            //setting listener to like Icon
            holder.bookLikeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Under development", Toast.LENGTH_SHORT).show();
                }
            });

            //setting listener to Download image
            holder.bookDownloadImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Books listed in bookIDGridItemDisable ignore the download button entirely.
                    if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
                        return;
                    }

                    // Online, a book with no local path calls productAccessedFor with -1 and an
                    // extracted local book calls it with -3; a local but unextracted book does
                    // nothing. Offline, only an extracted local book proceeds, and every other
                    // book gets the network alert.
                    if (AppUtil.isInternetAvailableOnDevice()) {
                        if (bd.productLocalPath == null) {
                            prodAccess.productAccessedFor(bd,
                                    -1);
                        } else if (bd.productLocalPath != null && bd.isProductExtracted()) {
                            prodAccess
                                    .productAccessedFor(
                                            bd,
                                            -3);
                        }

                    } else {
                        if (bd.productLocalPath != null && bd.isProductExtracted()) {
                            prodAccess
                                    .productAccessedFor(
                                            bd,
                                            -3);
                        } else {
                            UIUtil.showAlertDialog(view.getContext(),
                                    -1,
                                    AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                                    null, null, null, null, null,
                                    AppUtil.getStringResourceByName(R.string.text_ok), false);
                        }
                    }
                }
            });
            // Tile taps route link, folder and LTI_TOOL the same way as the PSS button but without
            // its 1000 ms debounce. Every other type is chosen by its extract and version state
            // below.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    UIUtil.hideSoftKeyboard(view);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }

                    if (productType
                            .equals("LTI_TOOL")) {
                        prodAccess.onLTIClick(bd.bookID);
                    } else if (productType
                            .equalsIgnoreCase("link")) {
                        prodAccess.onLinkClick(bd.bookName,
                                bd.zipDownloadPath);
                    } else if (productType
                            .equalsIgnoreCase("folder")) {
                        prodAccess.onFolderClick(
                                bd.bookName, bd.bookID);
                    } else {

                        // An extracted book whose versions differ calls productAccessedFor with -2
                        // whatever forceUpdate holds, and one whose versions match calls it with
                        // -1. An extracted book with a local path but missing version data also
                        // gets -1, and anything else opens the description screen.
                        if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
                            if(!bd.contentVersion.equals(bd.newContentVersion)){
                                System.out.println("============== values not equal ==============");
                                if(bd.forceUpdate.equalsIgnoreCase("true")) {
                                    prodAccess.productAccessedFor(bd,-2);

                                }   else {
                                    prodAccess.productAccessedFor(bd,-2);

                                }
                            }   else {

                                prodAccess.productAccessedFor(bd,
                                        -1);
                            }
                        }   else if (bd.isProductExtracted() && bd.productLocalPath != null) {
                            prodAccess.productAccessedFor(bd,
                                    -1);
                        }else {

                            Intent intent = new Intent(view.getContext(), ProductDescriptionActivity.class);
                            intent.putExtra("position", bd.bookID);
                            AppLogs.e("holder.progressTextView ", "" + holder.progressTextView.getText().toString());
                            intent.putExtra("text", holder.progressTextView.getText().toString());
                            view.getContext().startActivity(intent);
                            ProductDescriptionActivity.libraryFragment = libraryFragment;
                        }

                    }

                }
            });


        } catch (Exception e) {

            // Exceptions from any part of binding end up here and are only printed, so the tile
            // keeps whatever state was set before the failure.
            e.printStackTrace();

        }

    }

    /**
     * Converts with the display's horizontal dots per inch divided by DENSITY_DEFAULT (160). For
     * example, xdpi 320 gives a factor of 2, so 210 dp becomes 420 px; xdpi 264 gives 1.65, so 190
     * dp becomes 313.5, rounded to 314.
     */
    public int dpToPx(int dp) {
        float d = MagicBoxApp.appContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * d);
    }

    /**
     * Overrides the getItemId method.
     *
     * @param i the position in the grid.
     * @return the item id from the superclass.
     */
    @Override
    public long getItemId(int i) {
        // Returns the RecyclerView base class result, which is RecyclerView.NO_ID.
        return super.getItemId(i);
    }

    /**
     * To get the total count of data added to the grid like total tiles count for Library etc.
     *
     * @return The int count of total number of data items added into the grid.
     */
    @Override
    public int getItemCount() {
        // A null viewIds list reports zero items, so onBindViewHolder is never called with an
        // index into it.
        if (AppConstants.viewIds == null)
            return 0;
        else
            return AppConstants.viewIds.size();
    }

    /**
     * Unlike getItemCount, this reads viewIds.size() directly, so viewIds must be non-null when it
     * is called; the whole grid is then rebound.
     */
    public void notifyData() {

        AppLogs.e("notifyData ", "" + AppConstants.viewIds.size());
        this.notifyDataSetChanged();
    }

    /**
     * Both strings are parsed with DATE_FORMAT_9 in the default locale. If the device time is
     * before the server date, days are counted from the server date to expiry; if it is before
     * expiry, from now to expiry; each count is truncated and then increased by 1. For example,
     * 9.5 days gives 9 and then 10. An expiry that has passed gives 0, and an expiry equal to now
     * gives 1.
     */
    private long daysUntilExpiry(String subExpiryDateStr, String SysDate) {

        SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.getDefault());
        Date todayDate;
        Date sysDateDate;
        Date subExpiryDate;
        boolean isFirstDateAfterSecond;

        try {
            todayDate = new Date();
            sysDateDate = sdf.parse(SysDate);
            subExpiryDate = sdf.parse(subExpiryDateStr);
            // If the expiry is earlier than the server date, the difference here is negative, for
            // example -3 days plus 1 gives -2, which binding shows as an expired license.
            if (todayDate.before(sysDateDate)) {
                long diff = subExpiryDate.getTime() - sysDateDate.getTime();
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
            } else if (todayDate.before(subExpiryDate)) {
                long diff = subExpiryDate.getTime() - todayDate.getTime();
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
            } else {
                isFirstDateAfterSecond = todayDate.after(subExpiryDate);
                if (isFirstDateAfterSecond) {
                    return 0;
                } else {
                    return TimeUnit.DAYS.convert(0, TimeUnit.MILLISECONDS) + 1;
                }

            }

        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure, or a null date string, which SimpleDateFormat.parse rejects with a
            // NullPointerException, returns -9000, the value onBindViewHolder treats as unknown
            // and hides.
            return -9000;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -9000;
        }
    }

}

/*
 * Shows the child products of one library folder as rows in a RecyclerView, reading them from
 * DBConstants.dbHelper by parentId. Each bind re-reads that list and sets the row from the
 * product's local path, download state, progress and type, showing either the download area or an
 * action-text area. It also sets an expiry label and an update badge. Taps are handed to a
 * FolderProductManager, built when a holder is created, or open FolderProductDescriptionActivity.
 * Rows also read and write static state shared with other screens: AppConstants id sets and flags,
 * HomeActivity's search view, and the description activity's fragment reference.
 */
package com.telraria.magicbox.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.telraria.magicbox.library.activities.FolderProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.activities.FolderProductManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Binds folder rows to LibraryRecyclerViewHolders. Bitmaps and the FolderProductManager are set up
 * in onCreateViewHolder, which RecyclerView always calls before the first onBindViewHolder, so
 * binds and click handlers can rely on them.
 */
public class LibraryFolderRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders> {
    /**
     * Must be an Activity, because onCreateViewHolder casts it to Activity to get the AppUtil
     * instance.
     */
    private final Context context;
    /**
     * Folder key passed to getMyResourcesNestedProducts; every bind queries with the value it
     * holds at that moment.
     */
    public String parentId;
    int pStatus = 0;
    /**
     * Replaced each time a holder is created; click listeners read this field when tapped, so they
     * use the newest instance.
     */
    private FolderProductManager prodAccess;
    private Handler handler = new Handler();
    private View layoutView;
    /**
     * Action icon for rows with no local copy that are not downloading; loaded from ImageCache in
     * onCreateViewHolder.
     */
    private Bitmap downloadImage;
    private Bitmap updateImage;
    private Bitmap downloadRunningImage;
    private Bitmap cancelImage;
    private Bitmap unforceUpdateImage;
    private Bitmap archiveImage;
    private Bitmap selectionImage;
    private Bitmap selectDownloadImage;
    private Bitmap selectedDownloadRunningImage;
    private boolean flagVisibility;
    private Bitmap pssx;
    /**
     * One timestamp shared by the action-text listeners of all rows, so a second accepted tap
     * anywhere must come at least 1000 ms after the previous one.
     */
    private long mLastClickTime = 0;
    /**
     * Replaced by the query in the constructor and again on every bind; getItemCount reports its
     * current size.
     */
    private ArrayList<BookData> bookDatas = new ArrayList<>();
    private LibraryFolderFragment libraryFragment;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;

//==================================================================================================================

    public LibraryFolderRecyclerViewAdapter(LibraryFolderFragment fragment, Context context, String stParentId) {
        // Loads the rows here so getItemCount has a real size before the first bind happens.
        this.context = context;
        this.libraryFragment = fragment;
        parentId = stParentId;
        bookDatas = DBConstants.dbHelper.getMyResourcesNestedProducts(parentId);
    }

//==================================================================================================================

    @Override
    public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_library_item, null);
        LibraryRecyclerViewHolders holder = new LibraryRecyclerViewHolders(layoutView);
        // Uses the application context so the singleton does not hold on to the Activity.
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(context
                .getApplicationContext());

        //Instance of the product access class along with the DB Helper, Utility class and respective offline DB Handler
        AppUtil appUtilInstance = AppUtil.getAppUtilInstance((Activity) context);
        // Each new holder gets a fresh manager built from the shared DB helper, the Activity's
        // AppUtil and the offline DB handler; the (Activity) cast above fails if context is not an
        // Activity.
        prodAccess = new FolderProductManager(libraryFragment, DBConstants.dbHelper,
                appUtilInstance, mreadOfflineDBHandler);
        // Static hand-off so the description activity, once started from a row, can reach this
        // fragment.
        FolderProductDescriptionActivity.libraryFragment = libraryFragment;


        Resources res = context.getResources();
        // The status icons are fetched again for every holder created.
        downloadImage = ImageCache.getImage(R.drawable.ic_book_download_normal, res);
        archiveImage = ImageCache.getImage(R.drawable.ic_book_archive_normal, res);
        cancelImage = ImageCache.getImage(R.drawable.ic_book_cancel_normal, res);

        // The icons loaded above stay in fields and are used by all later binds, not only by this
        // holder.
        return holder;
    }

//==================================================================================================================

    @Override
    public void onBindViewHolder(final LibraryRecyclerViewHolders holder, final int pos) {
        // Re-querying on every bind means progress, paths and versions come from the database at
        // bind time, not from the list loaded by the constructor.
        bookDatas = DBConstants.dbHelper.getMyResourcesNestedProducts(parentId);

        // Final so every listener below captures this row's snapshot; taps act on it until the
        // view is bound again.
        final BookData bd = bookDatas.get(pos);

        AppLogs.e(bookDatas.size() + ": size");
        AppLogs.e((bd.progress + " progress : position " + pos));
        //SEARCH START
        holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the row hides the keyboard and either closes an open, empty search
                // or just drops its focus.
                UIUtil.hideSoftKeyboard(v);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }

                // Returning false leaves the touch unconsumed, so the rootLayout click listener
                // set further down still fires.
                return false;
            }
        });

        // View.setOnScrollChangeListener exists only from API 23, so older devices get no scroll
        // handling here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.rootLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    UIUtil.hideSoftKeyboard(view);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }

                }
            });
        }
        //SEARCH END

        //Show title for Library Grid Item
        holder.bookTitleTextView.setText(bd.bookName);

        // authorName must not be null; a non-empty name is shown with a "By " prefix, an empty one
        // hides the field.
        if (!bd.authorName.equals("")) {
            holder.bookAuthorTextView.setVisibility(View.VISIBLE);
            holder.bookAuthorTextView.setText("By " + bd.authorName);
        } else {
            holder.bookAuthorTextView.setVisibility(View.GONE);
            holder.bookAuthorTextView.setText(bd.authorName);
        }

        // The cache key is productThumbnailLibraryPath + bookID + pngExtension; when the cache
        // returns null, the bundled default cover is decoded instead.
        Bitmap thumbnailBitmap = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
        if (thumbnailBitmap != null) {
            holder.bookThumbnailImageView.setImageBitmap(thumbnailBitmap);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(), R.drawable.ic_book_default);
            holder.bookThumbnailImageView.setImageBitmap(bitmap);
        }

        // No local copy: the download area is shown and the action text hidden, unless a type
        // branch below swaps them.
        if (bd.productLocalPath == null) {
            holder.DownloadInfoContainer.setVisibility(View.VISIBLE);
            holder.PssPssxContainer.setVisibility(View.GONE);

            // A product in productDownloads shows the cancel icon and live progress; a negative
            // progress shows as "0%" while the bar is still given the raw value.
            if (AppConstants.productDownloads.contains(bd.bookID)) {
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                holder.bookDownloadImageView.setImageBitmap(cancelImage);
                holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                holder.mProgressBar.setProgress(bd.progress);
                if (bd.progress >= 0) {
                    holder.progressTextView.setText(bd.progress + "%");
                } else {
                    holder.progressTextView.setText("0%");
                }
            } else {
                // Not downloading and progress is -1: progress views are hidden and the download
                // icon is shown. "link" and "folder" match in any case, but "LTI_TOOL" must match
                // exactly, so "lti_tool" keeps the download icon.
                if (bd.progress == -1) {
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
                    holder.mProgressBar.setProgress(bd.progress);
                    holder.progressTextView.setText("");

                    //Hide the download container and set text to launch LTI/folder
                    if (bd.bookType.equalsIgnoreCase("link")) {
                        // Link rows replace the download area with the LTI label in dark text on
                        // white, size textSize_15.
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                    } else if (bd.bookType.equalsIgnoreCase("folder")) {
                        // Folders use the same styling as links but with the open-folder label.
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        holder.mPssPssxTextView.setText(R.string.text_open_folder);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                    } else if (bd.bookType.equals("LTI_TOOL")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.DownloadInfoContainer.setVisibility(View.GONE);
                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                    }
                } else {
                    // Any other progress while not in productDownloads keeps the bar and text
                    // visible with the download icon; for example, progress 40 shows "40%".
                    holder.DownloadInfoContainer.setVisibility(View.VISIBLE);
                    holder.progressTextView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
                    holder.mProgressBar.setProgress(bd.progress);
                    if (bd.progress >= 0) {
                        holder.progressTextView.setText(bd.progress + "%");
                    } else {
                        holder.progressTextView.setText("0%");
                    }
                }
            }
        } else {
            // A local copy exists; the download area is the default here and the type branches
            // below may switch to action text.
            holder.DownloadInfoContainer.setVisibility(View.VISIBLE);
            holder.PssPssxContainer.setVisibility(View.GONE);
            // When the id is in selectionLinkedHashSet, none of the branches below run, so apart
            // from the two container visibilities just set, the row keeps its earlier state.
            if (!AppConstants.selectionLinkedHashSet.contains(bd.bookID)) {

                if (bd.bookType.equals("EXT_RESOURCE")) {
                    //Fetching value of Type for the same bookID

                    String launchToolType = SqliteHandler.getInstance(context).getlaunchToolIype(bd.bookID);
                    // External resources always show the action text and hide the download area,
                    // whatever launch type the database returns.
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.DownloadInfoContainer.setVisibility(View.GONE);

                    // "PSSX" gets the smaller textSize_14 and the ID-and-password label; any other
                    // value, including null, gets the password-setup label at textSize_15.
                    if (launchToolType != "" && launchToolType != null) {
                        if (launchToolType.equals("PSSX")) {
                            holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_14));
                            holder.mPssPssxTextView.setText(R.string.text_id_password_setup);
                        } else {
                            holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                            holder.mPssPssxTextView.setText(R.string.text_password_setup);
                        }
                    } else {
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                        holder.mPssPssxTextView.setText(R.string.text_password_setup);

                    }
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    // Unlike link and folder rows, this text is white on the primary-dark color.
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
                    holder.mPssPssxTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
                }
                //Hide the download container and set text to launch LTI/folder
                else if (bd.bookType.equalsIgnoreCase("link")) {
                    // Same link styling as the no-local-copy branch, because the choice here
                    // depends only on the type.
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.DownloadInfoContainer.setVisibility(View.GONE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                } else if (bd.bookType.equalsIgnoreCase("folder")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.DownloadInfoContainer.setVisibility(View.GONE);
                    holder.mPssPssxTextView.setText(R.string.text_open_folder);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                } else if (bd.bookType.equals("LTI_TOOL")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.DownloadInfoContainer.setVisibility(View.GONE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                } else {
                    // Any other type with a local copy shows the archive icon with progress and
                    // thumbnail overlay hidden.
                    holder.DownloadInfoContainer.setVisibility(View.VISIBLE);
                    holder.PssPssxContainer.setVisibility(View.GONE);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(archiveImage);
                    holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));
                }
            }
        }
        // The title and author block follows one app-wide flag, not a per-row setting.
        if (AppConstants.showTitle) {
            holder.relativeLayoutTextViewInfo.setVisibility(View.VISIBLE);
        } else {
            holder.relativeLayoutTextViewInfo.setVisibility(View.GONE);
        }

        //Add Expiry Date
        if (TenantSettingsManager.getInstance().isProductExpiryTextVisible()) {
            // The long day count is narrowed to int before the range checks.
            int days = (int) daysUntilExpiry(bd.SUBExpiryDate, bd.SYSDate);

            // From 1 to 30 days shows the countdown; for example, 12 gives the "expires in" text,
            // then 12, then the day text.
            if (days <= 30 && days > 0) {
                holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                holder.bookExpiryDateTextView.setText(AppUtil.getStringResourceByName(R.string.text_expires_in) + " " + days + " " + AppUtil.getStringResourceByName(R.string.text_expires_day));
            } else if (days <= 0)//if expired
            {
                // -9000 is the parse-failure value from daysUntilExpiry, so nothing is shown
                // rather than an expired label.
                if (days == -9000) {
                    holder.bookExpiryDateTextView.setVisibility(View.GONE);
                } else {
                    // 0 or a negative count, such as -1, shows the license-expired text.
                    holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                    holder.bookExpiryDateTextView.setText(AppUtil.getStringResourceByName(R.string.text_license_expired));
                }
            } else {
                // Over 30 days uses INVISIBLE, so the label keeps its space; the tenant-off case
                // below uses GONE.
                holder.bookExpiryDateTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.bookExpiryDateTextView.setVisibility(View.GONE);
        }

        // For ids in bookIDGridItemDisable the processing overlay is left as it is; otherwise it
        // is hidden and its dot animation cleared, since recycled views may still carry it.
        if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
            Log.e("position", pos + "");
        } else {
            holder.mProcessingFrameLayout.setVisibility(View.GONE);
            holder.dotView.clearAnimation();
        }

        // The badge needs an extracted product, non-null versions and flag, and a non-empty
        // newContentVersion that differs from contentVersion. For example, "3" vs "4" with
        // forceUpdate "TRUE" shows the forced badge; any other flag value shows the optional one.
        if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null
                && !bd.newContentVersion.equals("")) {
            if (!bd.contentVersion.equals(bd.newContentVersion)) {
                System.out.println("============== values not equal ==============");
                if (bd.forceUpdate.equalsIgnoreCase("true")) {
                    holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                    holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                    // The thumbnail overlay is made visible so the badge shows even where a branch
                    // above hid it.
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                } else {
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

        // The action text sends the tap to the manager by type, using the row captured at bind
        // time.
        holder.mPssPssxTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap less than 1000 ms after the last accepted one, using
                // elapsedRealtime, which does not jump when the wall clock changes.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Checked in this order: exact "LTI_TOOL", then "link" and "folder" in any case;
                // anything else, for example "EXT_RESOURCE", goes to onPssPssxClick with the book
                // id.
                if (bd.bookType.equals("LTI_TOOL")) {
                    prodAccess.onLTIClick(bd.bookID);
                } else if (bd.bookType.equalsIgnoreCase("link")) {
                    prodAccess.onLinkClick(bd.bookName, bd.zipDownloadPath);
                } else if (bd.bookType.equalsIgnoreCase("folder")) {
                    prodAccess.onFolderClick(bd.bookName, bd.bookID);
                } else {
                    prodAccess.onPssPssxClick(bd.bookID);
                }
            }
        });

        // The info icon always opens the description screen, after the same search-view handling
        // as the row touch.
        holder.bookInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SEARCH START

                UIUtil.hideSoftKeyboard(v);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }

                Intent i = new Intent(v.getContext(), FolderProductDescriptionActivity.class);
                // The "position" extra holds the bookID string, not the adapter position.
                i.putExtra("position", (bd.bookID));
                AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                // Passes the progress text as currently shown, for example "40%", or "" for rows
                // whose progress was cleared.
                i.putExtra("text", holder.progressTextView.getText().toString());
                v.getContext().startActivity(i);
                // Set again after starting the activity so it points at this adapter's fragment.
                FolderProductDescriptionActivity.libraryFragment = libraryFragment;
            }
        });

        holder.bookLikeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows only a fixed toast; no product action is taken.
                Toast.makeText(context, "Under development", Toast.LENGTH_SHORT).show();
            }
        });

        holder.bookDownloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on rows whose id is in bookIDGridItemDisable are ignored.
                if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
                    return;
                }

                // Online: no local path calls productAccessedFor with -1, and an extracted local
                // copy calls it with -3; a local path that is not extracted does nothing.
                if (AppUtil.isInternetAvailableOnDevice()) {
                    if (bd.productLocalPath == null) {
                        prodAccess.productAccessedFor(bd, -1);
                    } else if (bd.productLocalPath != null && bd.isProductExtracted()) {
                        prodAccess.productAccessedFor(bd, -3);
                    }
                } else {
                    // Offline: only an extracted local copy goes ahead with -3; anything else
                    // shows the network alert with a single OK button.
                    if (bd.productLocalPath != null && bd.isProductExtracted())
                        prodAccess.productAccessedFor(bd, -3);
                    else
                        UIUtil.showAlertDialog(v.getContext(), -1, AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null,
                                AppUtil.getStringResourceByName(R.string.text_ok), false);
                }
            }
        });

//=====================================================================================
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            // A row tap first handles the search view, then dispatches by type in the same order
            // as the action-text listener but with no 1000 ms guard.
            @Override
            public void onClick(View v) {
                //SEARCH START
                UIUtil.hideSoftKeyboard(v);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }
                //SEARCH END
                if (bd.bookType.equals("LTI_TOOL")) {
                    prodAccess.onLTIClick(bd.bookID);
                } else if (bd.bookType.equalsIgnoreCase("link")) {
                    prodAccess.onLinkClick(bd.bookName, bd.zipDownloadPath);
                } else if (bd.bookType.equalsIgnoreCase("folder")) {
                    prodAccess.onFolderClick(bd.bookName, bd.bookID);
                } else {


                    // Uses the same update test as the badge: differing versions call
                    // productAccessedFor with -2 whatever forceUpdate holds, and equal versions
                    // call it with -1.
                    if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null
                            && !bd.newContentVersion.equals("")) {
                        if (!bd.contentVersion.equals(bd.newContentVersion)) {
                            System.out.println("============== values not equal ==============");
                            if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                prodAccess.productAccessedFor(bd, -2);
                            } else {
                                prodAccess.productAccessedFor(bd, -2);
                            }
                        } else {
                            //Open product
                            prodAccess.productAccessedFor(bd, -1);
                        }
                    } else if (bd.isProductExtracted() && bd.productLocalPath != null) {
                        // An extracted product with a local path and no pending update is passed
                        // with -1.
                        prodAccess.productAccessedFor(bd, -1);
                    } else {
                        // Otherwise the description screen opens with the same extras as the info
                        // icon.
                        Intent i = new Intent(v.getContext(), FolderProductDescriptionActivity.class);
                        i.putExtra("position", (bd.bookID));
                        AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                        i.putExtra("text", holder.progressTextView.getText().toString());
                        v.getContext().startActivity(i);
                        FolderProductDescriptionActivity.libraryFragment = libraryFragment;
                    }
                }
            }
        });
//=====================================================================================
    }

//==================================================================================================================

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView.Adapter, which returns RecyclerView.NO_ID, so rows have no stable
        // ids.
        return super.getItemId(position);
    }

//==================================================================================================================

    @Override
    public int getItemCount() {
        // Size of the list from the latest query, made either by the constructor or by a bind.
        return bookDatas.size();
    }

    public void notifyData() {
        // Does not re-query, so the logged size is from the last load; the rebinds triggered below
        // reload the rows themselves.
        AppLogs.e("notifyData ", bookDatas.size() + "");
        notifyDataSetChanged();
    }

    /**
     * Returns whole days left, counting from SysDate while the device clock is earlier than it and
     * from the device clock otherwise. For example, a SysDate in the future and an expiry 9.5 days
     * after it give 9 + 1 = 10. The days conversion truncates toward zero.
     */
    private long daysUntilExpiry(String subExpDate, String SysDate) {
        // Both strings are parsed with DATE_FORMAT_9 in the device's default locale.
        SimpleDateFormat myFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.getDefault());
        Date currentExpiryDate;
        try {
            Date currentDate = new Date();
            Date SysDateConv = myFormat.parse(SysDate);
            currentExpiryDate = myFormat.parse(subExpDate);
            // A device clock behind SysDate would shorten nothing, since SysDate is used as the
            // start; if the expiry falls 2.5 days before SysDate, the result is -2 + 1 = -1.
            if (currentDate.before(SysDateConv)) {
                long diff = currentExpiryDate.getTime() - SysDateConv.getTime();
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
            } else if (currentDate.before(currentExpiryDate)) {
                long diff = currentExpiryDate.getTime() - currentDate.getTime();
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
            } else if (currentDate.after(currentExpiryDate)) {
                // Past the expiry the result is 0, which the caller shows as expired.
                return TimeUnit.DAYS.convert(0, TimeUnit.MILLISECONDS);
            } else {
                // Reached only when now equals the expiry to the millisecond, giving 1.
                long diff = 0;
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return -9000;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -9000;
        }
    }
}

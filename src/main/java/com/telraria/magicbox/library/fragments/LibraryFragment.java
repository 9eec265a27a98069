/*
 * Shows the user's books as a grid of tiles in a RecyclerView and keeps that grid in step with
 * shared state in AppConstants: viewIds (the ordered ids on screen), bookDataDictionary (id to
 * BookData), SORTING and RESOURCE. Sort buttons, filter results and the class/teacher toggles
 * change that state, re-sort through SortingUtils, then rebind through refreshAdapter or
 * refreshAdapterAgain. Download and extraction callbacks update single tiles by finding the view
 * holder at the book's index in viewIds. Archiving deletes local files on a worker thread and
 * reports back through archiveRefreshHandler, which clears selection and refreshes. Many widgets
 * are static and are reassigned each time a view is created, so init must run before any of them
 * is used.
 */
package com.telraria.magicbox.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.adapters.LibraryRecyclerViewAdapter;
import com.telraria.magicbox.library.contract.LibraryContract;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.library.utils.GridAutofitLayoutManager;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LibraryFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, LibraryContract.View {
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Static so other screens can restyle the library bar. Each is reassigned in init whenever a
     * view is created, so callers always reach the most recently inflated buttons.
     */
    public static RadioButton mFilterButton, mTitleButton, mRecentbutton, mThemeButton;
    public static LibraryFragment fragment = null;
    public static RecyclerView recyclerView;
    private TextView noContentavailableTextview;
    public static LinearLayout mResourcesTabs;
    public static ToggleButton mClass;
    public static ToggleButton mTeacher;
    private AppUtil launchpadUtils;
    public static ProductManager prodAccess;
    public LibraryRecyclerViewAdapter rcAdapter;
    public GridAutofitLayoutManager gridLayoutManager;
    private View view, separator;
    /**
     * Last progress value seen by updateProductDownloadProgress. It is one field shared by every
     * book, not one per book, and it limits the database writes to changes of a 10% step.
     */
    private int previous;
    /**
     * mColumnCount comes from the arguments. mColumnWidth is replaced in init by dpToPx(180).
     * mColumnHeight is handed unchanged to GridAutofitLayoutManager.
     */
    private int mColumnCount = 1, mColumnWidth = 400, mColumnHeight = 600;
    /**
     * Null whenever no loader is showing. showProgress creates a loader only in that state, and
     * hideProgress puts it back.
     */
    private LoaderAnimation dialog;
    private LibraryPresenter libraryPresenter;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    public static RelativeLayout relativeLayout_noData;
    /**
     * Created with no Looper argument, so it runs on the thread that builds the fragment. msg.what
     * 0 means refresh only. Any other value is the id of the last book archived by
     * archiveSelectedBooks, and its access is recorded before the refresh.
     */
    Handler archiveRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Selection is cleared before the refresh, so tiles picked for archiving are drawn
            // unselected again.
            AppConstants.isSelectionMode = false;
            AppConstants.selectionLinkedHashSet.clear();
            if (msg.what != 0) {
                // The integer id is turned back into the string key used by bookDataDictionary,
                // for example what 12 becomes "12".
                final BookData BD = AppConstants.bookDataDictionary.get(String.valueOf(msg.what));
                prodAccess.productAccessedFor(BD, -1);
                // Points the open description screen at the same BookData object, so it sees the
                // archived state.
                if (ProductDescriptionActivity.activityOpen) {
                    ProductDescriptionActivity.bd = BD;
                }
            }
            refreshAdapter();
        }
    };

    /**
     * Android needs a public no-argument constructor to recreate the fragment; arguments travel in
     * the Bundle set by newInstance.
     */
    public LibraryFragment() {
        dialog = null;
    }

    @SuppressWarnings("unused")
    public static LibraryFragment newInstance(int columnCount) {
        // The instance is also kept in the static fragment field and handed on to the description screen,
        // which can be opened (from a notification) before any tile is bound.
        fragment = new LibraryFragment();
        ProductDescriptionActivity.libraryFragment = fragment;
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Keeps this instance across configuration changes. onCreateView still runs again, so init
        // rebuilds the adapter and rebinds the static widgets.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_library_list, container, false);
        // init must run right after inflation because it reads view, and it assigns mClass and
        // mTeacher, which are used below.
        init();
        launchpadUtils = AppUtil.getAppUtilInstance(getActivity());
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        // Replaced on every view creation. getProdAccess returns whichever manager was built last.
        prodAccess = new ProductManager(this, DBConstants.dbHelper, launchpadUtils, mreadOfflineDBHandler);
        // Restores the toggle styling from the shared RESOURCE value. Only the values 0 and 2 are
        // handled here; any other value keeps the inflated look.
        if (AppConstants.RESOURCE == 0) {
            mTeacher.setChecked(false);
            mClass.setBackgroundResource(R.drawable.class_resources_on);
            mClass.setTextColor(getResources().getColor(R.color.colorWhite));
            mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
            mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (AppConstants.RESOURCE == 2) {
            mClass.setChecked(false);
            mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_on);
            mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
            mClass.setBackgroundResource(R.drawable.class_resources_off);
            mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // Choosing class resources stores RESOURCE 0, then refreshAdapterAgain reloads the ids
        // from the database and restyles both toggles to match.
        mClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTeacher.setChecked(false);
                mClass.setBackgroundResource(R.drawable.class_resources_on);
                mClass.setTextColor(getResources().getColor(R.color.colorWhite));
                mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
                mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.RESOURCE = 0;
                AppConstants.resourcesTab = true;
                refreshAdapterAgain();
            }
        });
        // Mirror of the class toggle: it stores RESOURCE 2 and reloads the same way.
        mTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClass.setChecked(false);
                mClass.setBackgroundResource(R.drawable.class_resources_off);
                mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
                mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_on);
                mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
                AppConstants.RESOURCE = 2;
                AppConstants.resourcesTab = true;
                refreshAdapterAgain();
            }
        });
        // Returns false so the RecyclerView still gets the touch for scrolling and tile clicks. An
        // open search with no typed text is closed; otherwise the search only loses focus.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        item.getItemId();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MagicBoxApp.loginDetails.getAssignedBookIds() != null && MagicBoxApp.loginDetails.getAssignedBookIds().size()>0) {
            relativeLayout_noData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        }
        if (AppConstants.viewIds != null && AppConstants.viewIds.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            relativeLayout_noData.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            AppConstants.selectedFiltersList.clear();
            FilterListActivity.selectedFiltersList.clear();
            AppConstants.showTitle = AppConstants.defaultTitle;
            // Only indices 0 and 1 are set to false and index 2 gets the default title before the
            // loop stops. With size 5, entries 3 and 4 are left as they were; with size 2 or less,
            // index 2 is never written.
            for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                if (i == 2) {
                    AppConstants.displayMainDataMap.put(i, AppConstants.showTitle);
                    break;
                } else {
                    AppConstants.displayMainDataMap.put(i, false);
                }
            }
            // The ids are reloaded before sorting because SortingUtils.sortBooks orders the
            // current viewIds. refreshAdapter only notifies and does not reload.
            AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
            SortingUtils.sortBooks(AppConstants.SORTING);
            if (AppConstants.viewIds.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                relativeLayout_noData.setVisibility(View.GONE);
            }
            refreshAdapter();
            HomeActivity.initializeFilterListData();
            mFilterButton.setChecked(false);
            mFilterButton.setTextColor(getResources().getColor(R.color.color_black_bottom));
            // The filter icon is set only on layouts that are not portrait-only, matching the
            // selected-state branch below.
            if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_filter_selector, 0, 0, 0);
            }
        } else if (requestCode == 101) {
            prodAccess.updateTimeTakenOnProduct();
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
        } else if (resultCode == Activity.RESULT_CANCELED || requestCode != 102) {
            if (resultCode == Activity.RESULT_OK && requestCode == 2) {

                // The list is sorted, reloaded, then sorted again. The sort after the reload is
                // the one that orders the list shown.
                SortingUtils.sortBooks(AppConstants.SORTING);

                AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();

                SortingUtils.sortBooks(AppConstants.SORTING);
                if (AppConstants.viewIds.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    relativeLayout_noData.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    relativeLayout_noData.setVisibility(View.GONE);
                }

                refreshAdapter();

                // After filters are applied with RESULT_OK, the filter button stays checked and
                // takes the primary colour until a reset arrives with result 2.
                mFilterButton.setChecked(true);
                mFilterButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                    mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_icon_filter_selected, 0, 0, 0);
                }
            }
        } else if (resultCode == 1000) {
            UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name), getString(R.string.no_supported_program), null, null, null, null, null, getString(R.string.text_ok), false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.lib_bar_sort_title:
                mRecentbutton.setTextColor(getResources().getColor(R.color.black));
                mThemeButton.setTextColor(getResources().getColor(R.color.black));
                mTitleButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.SORTING = SortingUtils.SORT_BY_TITLE;
                SortingUtils.sortBooks(SortingUtils.SORT_BY_TITLE);
                refreshAdapter();
                break;
            case R.id.lib_bar_sort_theme:
                mTitleButton.setTextColor(getResources().getColor(R.color.black));
                mRecentbutton.setTextColor(getResources().getColor(R.color.black));
                mThemeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.SORTING = SortingUtils.SORT_BY_THEME;
                SortingUtils.sortBooks(SortingUtils.SORT_BY_THEME);
                refreshAdapter();
                break;
            case R.id.lib_bar_sort_time:
                mTitleButton.setTextColor(getResources().getColor(R.color.black));
                mThemeButton.setTextColor(getResources().getColor(R.color.black));
                mRecentbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.SORTING = SortingUtils.SORT_BY_RECENT;
                SortingUtils.sortBooks(SortingUtils.SORT_BY_RECENT);
                refreshAdapter();
                break;
            case R.id.lib_bar_filter_btn:
                Intent intent = new Intent(getActivity(), FilterListActivity.class);
                // Request code 2 is the one onActivityResult checks for both the apply path and
                // the reset path.
                startActivityForResult(intent, 2);
                break;
        }
    }


    @Override
    public void showError(String error) {

    }

    @Override
    public void showProgress() {
        // The check stops repeated calls from stacking a second loader over the first.
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(getActivity(), "");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void hideProgress() {
        dialog.dismiss();
        dialog = null;
    }

    @Override
    public void showDialogMessage(int msgId, int sourceMsgId) {

    }

    @Override
    public synchronized void refreshAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLogs.e("called in library with altest size " + AppConstants.viewIds.size());
                    rcAdapter.notifyData();
                }
            });
        }
        try {
            // The cast assumes a LinearLayout parent. A failed cast, or a null activity, is caught
            // and only printed.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) LibraryFragment.recyclerView.getLayoutParams();
            if (HomeActivity.visibleBottomMenu) {
                // When the bottom menu is visible, the bottom margin equals the action bar height
                // so the last row of tiles stays above the menu.
                params.bottomMargin = (int) getActivity().getApplicationContext().getResources().getDimension(R.dimen.action_bar_size);
            } else {
                params.bottomMargin = 0;
            }
            LibraryFragment.recyclerView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void refreshAdapterAgain() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
                    // SORTING 0 is treated as unset, so the default sort from SortingUtils is used
                    // instead.
                    SortingUtils.sortBooks(AppConstants.SORTING != 0 ? AppConstants.SORTING : SortingUtils.getDefaultSortFilter());
                    AppLogs.e("refreshAdapterAgain " + AppConstants.viewIds.size());
                    rcAdapter.notifyData();
                    // Repeats the toggle styling from onCreateView so the toggles match RESOURCE
                    // after a change from any caller.
                    if (AppConstants.RESOURCE == 0) {
                        mTeacher.setChecked(false);
                        mClass.setBackgroundResource(R.drawable.class_resources_on);
                        mClass.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
                        mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else if (AppConstants.RESOURCE == 2) {
                        mClass.setChecked(false);
                        mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_on);
                        mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
                        mClass.setBackgroundResource(R.drawable.class_resources_off);
                        mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }

                    if (AppConstants.viewIds.size() > 0) {
                        relativeLayout_noData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        relativeLayout_noData.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    @Override
    public void updateProductDownloadProgress(final HashMap<String, String> progressMap) {
        final String bookId = progressMap.get("BookID");
        final BookData BD = AppConstants.bookDataDictionary.get(bookId);
        try {
            if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                BD.progress = Integer.parseInt(progressMap.get("Progress"));
                ProductDescriptionActivity.updatedValue = Integer.parseInt(progressMap.get("Progress"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Writes to the database on a new thread only when the value moves onto a multiple of
            // 10. Example: previous 30 with progress 30 writes nothing, 40 writes once, and 45
            // writes nothing.
            if (previous != BD.progress && BD.progress % 10 == 0) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        DBConstants.dbHelper.updateProduct(BD, false);
                    }
                };
                thread.start();
            }
            previous = BD.progress;
            if (AppConstants.viewIds.contains(bookId)) {
                // The holder is found by the book's index in viewIds. It is null for a tile that
                // is off screen, and then only BD and updatedValue carry the new value.
                LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookId));
                if (holder != null && progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                    // Zero or a negative value such as -1 shows "0%" instead of the raw number.
                    if (BD.progress > 0) {
                        holder.progressTextView.setText(BD.progress + "%");
                    } else {
                        holder.progressTextView.setText("0%");
                    }
                    holder.mProgressBar.setProgress(BD.progress);
                    ProductDescriptionActivity.updatedValue = BD.progress;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same tile update as updateProductDownloadProgress, but posted to the UI thread and with no
     * database write and no change to updatedValue. getActivity must be non-null when this is
     * called.
     */
    public void updateThemeDownloadProgress(final HashMap<String, String> progressMap) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLogs.e("coming here again and again");
                final String bookId = progressMap.get("BookID");
                final BookData BD = AppConstants.bookDataDictionary.get(bookId);
                try {
                    if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                        BD.progress = Integer.parseInt(progressMap.get("Progress"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    if (AppConstants.viewIds.contains(bookId)) {
                        LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookId));
                        if (holder != null && progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                            if (BD.progress > 0) {
                                holder.progressTextView.setText(BD.progress + "%");
                            } else {
                                holder.progressTextView.setText("0%");
                            }
                            holder.mProgressBar.setProgress(BD.progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void showProductDownloadProgressBar(String bookID) {
        final BookData BD = AppConstants.bookDataDictionary.get(bookID);

        if (AppConstants.viewIds.contains(bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));

                holder.mUpdateFrameLayout.setVisibility(View.GONE);

                holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setProgress(BD.progress);

                // Here 0 takes the first branch, but both branches print "0%" for it. A negative
                // value such as -1 left by archiving also shows "0%".
                if (BD.progress >= 0) {
                    holder.progressTextView.setText(BD.progress + "%");
                } else {
                    holder.progressTextView.setText("0%");
                }
            }
        }
    }

    /**
     * Resets a tile to the download icon. With isDownloaded, the progress views are hidden; unless
     * isAvlToTeachers is 2, the processing overlay shows the extracting text and its dot
     * animation.
     */
    public void hideProductDownloadProgressBar(String bookID, boolean isDownloaded) {
        final BookData BD;
        try {
            BD = AppConstants.bookDataDictionary.get(bookID);
            if (AppConstants.viewIds.contains(bookID)) {
                LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
                if (holder != null) {
                    holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_download_normal, getResources()));
                    holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));

                    // Progress views are refreshed with the current value first; the isDownloaded
                    // branch below then hides them.
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setProgress(BD.progress);
                    if (BD.progress > 0) {
                        holder.progressTextView.setText(BD.progress + "%");
                    } else {
                        holder.progressTextView.setText("0%");
                    }
                    if (isDownloaded) {
                        holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                        holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                        holder.mProgressBar.setVisibility(View.GONE);
                        holder.bookThumbnailLayout.setVisibility(View.GONE);
                        holder.progressTextView.setVisibility(View.GONE);
                        // Only books whose isAvlToTeachers is not 2 enter the extracting state,
                        // with the matching flag raised on the description screen.
                        if (BD.isAvlToTeachers != 2) {
                            ProductDescriptionActivity.isExtractingText = true;
                            holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                            holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                            holder.dotView.startAnimation();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves a tile from extracting to finalizing. The description screen flags are switched
     * together, so only one of the two states is set. The dots start only when isStop() reports
     * false.
     */
    public void showProductDownloadProgressBarAndViewProduct(BookData bd) {
        if (AppConstants.viewIds.contains(bd.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bd.bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                ProductDescriptionActivity.isExtractingText = false;
                ProductDescriptionActivity.isFinalizingText = true;
                holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                if (!holder.dotView.isStop()) {
                    holder.dotView.startAnimation();
                }
            }
        }
    }

    public void hideProductDownloadProgressBarAndViewProduct(final BookData bd) {
        // bookIDGridItemDisable lists books that are not yet extracted. archiveSelectedBooks skips
        // every id in it, so this set must be kept current even when the tile is off screen.
        if (AppConstants.viewIds.contains(bd.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bd.bookID));
            if (holder == null) {
                if (!bd.isProductExtracted()) {
                    AppConstants.bookIDGridItemDisable.add(bd.bookID);
                } else {
                    AppConstants.bookIDGridItemDisable.remove(bd.bookID);
                }
                return;
            }
            if (!bd.isProductExtracted()) {
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                AppConstants.bookIDGridItemDisable.add(bd.bookID);
            } else {
                // Extraction is done: the flags are cleared, the icon becomes the archive action,
                // the book leaves the disabled set and the processing overlay is removed.
                ProductDescriptionActivity.isFinalizingText = false;
                ProductDescriptionActivity.themeDownloaded = true;
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_archive_normal, getResources()));
                holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));
                AppConstants.bookIDGridItemDisable.remove(bd.bookID);
                holder.mProcessingFrameLayout.setVisibility(View.GONE);
                holder.dotView.clearAnimation();
                AppLogs.e("Clear1 animation Fragment");
                // Looks the holder up again after the delay because the row may have been rebound
                // in the meantime. Runs on the UI thread one second later.
                Runnable task = new Runnable() {

                    @Override
                    public void run() {
                        LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bd.bookID));
                        if (holder != null) {
                            holder.headerViewRLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                };
                // Posting through the RecyclerView runs the task on its UI thread. TimeUnit turns
                // one second into 1000 ms.
                recyclerView.postDelayed(task, TimeUnit.SECONDS.toMillis(1));
            }
        }
    }

    public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet, final boolean startBookDownload) {

        if (booksIDHashSet == null) {
            return;
        }
        if (booksIDHashSet.size() <= 0) {
            archiveRefreshHandler.sendEmptyMessage(0);
            return;
        }
        // The loop runs over a copy so ids can be removed from the caller's set. The caller's set
        // is changed: books with no local path are dropped from it.
        LinkedHashSet<String> tempHashSet = new LinkedHashSet<>(booksIDHashSet);
        for (String id : tempHashSet) {
            final BookData bookData = AppConstants.bookDataDictionary.get(id);
            if (bookData.productLocalPath == null) {
                booksIDHashSet.remove(id);
            }
        }
        if (booksIDHashSet.size() <= 0) {
            archiveRefreshHandler.sendEmptyMessage(0);
            return;
        }
        // The activity is captured on the calling thread, before the worker thread starts, for the
        // audio database calls below.
        final android.app.Activity activity = getActivity();
        Thread thread = new Thread() {
            @Override
            public void run() {

                // Holds the last id actually archived. It stays 0 when every id is skipped, and
                // the handler then only refreshes. Example: {"12","15"} with 15 disabled sends 12.
                int bookID = 0;

                System.out.println("booksIDHashSet size " + booksIDHashSet.size());

                for (String id : booksIDHashSet) {
                    boolean isExclude = false;
                    if (AppConstants.bookIDGridItemDisable.contains(id)) {
                        isExclude = true;
                    }
                    if (isExclude) {
                        continue;
                    }
                    bookID = Integer.parseInt(id);
                    System.out.println("archiving book id" + id);
                    final BookData bookData = AppConstants.bookDataDictionary.get(id);
                    // Paths ending in ".htm" and external resource products are skipped, so their
                    // files and database rows stay as they are.
                    if (bookData.productLocalPath != null && !bookData.productLocalPath.endsWith(".htm")) {
                        if (!AppUtil.isExternalResourceProduct(bookData)) {
                            AppUtil.deleteFile(bookData.productLocalPath);
                            // Also deletes a zip named after the parent folder. Example:
                            // ".../books/123/content" also removes ".../books/123.zip".
                            AppUtil.deleteFile(bookData.productLocalPath.substring(0, bookData.productLocalPath.lastIndexOf("/")) + ".zip");
                            // Marks the book as not downloaded: no path, progress -1, not
                            // extracted, and no pending content update.
                            bookData.productLocalPath = null;
                            bookData.progress = -1;
                            bookData.setProductExtracted("FALSE");
                            bookData.newContentVersion = "";
                            bookData.forceUpdate = "false";
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    DBConstants.dbHelper.updateProduct(bookData, false);
                                    if (ProductDescriptionActivity.activityOpen) {
                                        ProductDescriptionActivity.bd = bookData;
                                    }
                                }

                            };

                            thread.start();
                            // The native reader data is cleared on the handler's thread, while the
                            // audio and assessment data below are cleared on this worker thread.
                            archiveRefreshHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NativeReaderDatabaseHandler.getInstance(MagicBoxApp.appContext).clearData(bookData.bookID);
                                }
                            });

                            AudioAnnotationsDBHandler.getInstance(activity).clearData(bookData.bookID);
                            AudioAnnotationsDBHandler.getInstance(activity).clearTeacherAudioData(bookData.bookID);
                            mreadOfflineDBHandler.deleteAssessmentsData(bookData.bookID);
                        }
                    }
                }
                // One message is sent per call, after the loop. It carries a book id only when
                // startBookDownload is set.
                if (startBookDownload) {
                    archiveRefreshHandler.sendEmptyMessage(bookID);
                } else {
                    archiveRefreshHandler.sendEmptyMessage(0);
                }
            }
        };
        thread.start();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The card grid is re-measured after the next layout so the column count fits the new
        // width.
        super.onConfigurationChanged(newConfig);
        refreshView();

    }

    public void refreshView() {

        // The listener removes itself, so it runs once, after the next layout pass when the width
        // is known.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rcAdapter.notifyDataSetChanged();
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The thumbnail sizes below are only logged. The span count depends on the
                // RecyclerView width alone.
                int width = recyclerView.getMeasuredWidth();
                LibraryRecyclerViewHolders holders = new LibraryRecyclerViewHolders(recyclerView);
                int viewWidth = holders.bookThumbnailImageView.getMeasuredWidth();
                int viewHeight = holders.bookThumbnailImageView.getMeasuredHeight();
                AppLogs.e("new viewWidth" + viewWidth);
                AppLogs.e("new viewHeight" + viewHeight);
                float cardViewWidth = dpToPx(180);
                AppLogs.e("new cardViewWidth" + cardViewWidth);
                // Example: width 1080 px on a screen with xdpi 320 gives a card width of 360 px
                // and 3 columns. A width smaller than one card, including an unmeasured 0, gives
                // 0, and the old count is kept.
                int newSpanCount = (int) Math.floor(width / cardViewWidth);
                AppLogs.e("new span count" + newSpanCount);
                if (newSpanCount > 0) {
                    gridLayoutManager.setSpanCount(newSpanCount);
                }
                gridLayoutManager.requestLayout();
            }
        });


    }

    public static ProductManager getProdAccess() {
        // Null until onCreateView has run once; after that it is the manager from the most recent
        // view.
        return prodAccess;
    }

    public void init() {
        // Must run after view is assigned, since every lookup below reads from it. The grid is
        // built with the card width in pixels from dpToPx.
        mColumnWidth = dpToPx(180);
        AppLogs.e("cardViewWidth " + mColumnWidth);
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth, mColumnHeight);
        recyclerView = view.findViewById(R.id.recycler_view_library);
        noContentavailableTextview = view.findViewById(R.id.no_content_available);
        relativeLayout_noData = view.findViewById(R.id.relativeLayout_no_data);
        //This setting improves recycler view performance
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(gridLayoutManager);

        mResourcesTabs = (LinearLayout) view.findViewById(R.id.view_resources_tabs);
        mClass = view.findViewById(R.id.button_class);
        mTeacher = view.findViewById(R.id.button_teacher);
        if (HomeActivity.visibleBottomMenu) {
            setMargins(recyclerView, 0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_size));
        } else {
            setMargins(recyclerView, 0, 0, 0, 0);
        }
        int spanCount = gridLayoutManager.getSpanCount();
        AppLogs.e("spanCount " + spanCount);
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        // Gets the starting span count, but the decoration reads the live count from
        // gridLayoutManager on every call, so span changes from refreshView carry over.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
        try {
            // A null assigned-id list is caught here and leaves the visibility as inflated;
            // onResume sets it again later.
            if (MagicBoxApp.loginDetails.getAssignedBookIds().size() > 0) {
                relativeLayout_noData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rcAdapter = new LibraryRecyclerViewAdapter(this, getActivity());
        // Published in AppConstants so code outside this fragment can reach the adapter that is on
        // screen.
        AppConstants.libraryRecyclerViewAdapter = rcAdapter;
        recyclerView.setAdapter(rcAdapter);
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        separator = view.findViewById(R.id.view_separator);

        mFilterButton = view.findViewById(R.id.lib_bar_filter_btn);
        mFilterButton.setContentDescription("Filter button \n\n" + getResources().getString(R.string.ACCESSIBILITY_LIBRARY_FILTER_BUTTON_HINT));
        mFilterButton.setOnClickListener(this);

        mTitleButton = view.findViewById(R.id.lib_bar_sort_title);
        mTitleButton.setContentDescription("Title Sort button \n\n" + getResources().getString(R.string.ACCESSIBILITY_LIBRARY_TITLE_SORT_BUTTON_HINT));

        mThemeButton = view.findViewById(R.id.lib_bar_sort_theme);
        mThemeButton.setContentDescription("Theme Sort button \n\n" + getResources().getString(R.string.ACCESSIBILITY_LIBRARY_THEME_SORT_BUTTON_HINT));

        mRecentbutton = view.findViewById(R.id.lib_bar_sort_time);
        mRecentbutton.setContentDescription("Recent Sort button \n\n" + getResources().getString(R.string.ACCESSIBILITY_LIBRARY_RECENT_SORT_BUTTON_HINT));

        // Theme sort is hidden for one tenant name. getLoginDetails must return a non-null name
        // for this comparison.
        if (PersistenceManager.getLoginDetails("tenantName").equalsIgnoreCase("sampletenantone")) {
            mThemeButton.setVisibility(View.GONE);
        } else {
            mThemeButton.setVisibility(View.VISIBLE);

        }
        // Title sort starts highlighted on every new view, whatever value AppConstants.SORTING
        // holds.
        mTitleButton.setChecked(true);
        mTitleButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        mTitleButton.setOnClickListener(this);
        mThemeButton.setOnClickListener(this);
        mRecentbutton.setOnClickListener(this);
        libraryPresenter = new LibraryPresenter(this);

        // Called last because it changes the visibility of the separator and of buttons assigned
        // just above.
        refreshUIElements();
    }

    @Override
    public void refreshUIElements() {
        if (TenantSettingsManager.getInstance().isFiltersVisible()) {
            separator.setVisibility(View.VISIBLE);
            mFilterButton.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
            mFilterButton.setVisibility(View.GONE);
        }

        if (TenantSettingsManager.getInstance().isTitleSortVisible()) {
            mTitleButton.setVisibility(View.VISIBLE);
        } else {
            mTitleButton.setVisibility(View.GONE);
        }

        if (TenantSettingsManager.getInstance().isRecentSortVisible()) {
            mRecentbutton.setVisibility(View.VISIBLE);
        } else {
            mRecentbutton.setVisibility(View.GONE);
        }
    }


    public int dpToPx(int dp) {
        // Uses the physical horizontal density xdpi rather than the logical density. Example: xdpi
        // 320 turns 180 dp into 180 × 2 = 360 px, and the result is rounded.
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    private void setMargins(View v, int l, int t, int r, int b) {
        // Does nothing when the view's params do not support margins.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Splits the gap between columns so every tile gets equal width and every gap is the same
     * size. Example with spacing 30 and 3 columns, edges included: left/right is 30/10, 20/20 and
     * 10/30, so each inner gap is 10 + 20 = 30.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The live span count is read on every call, so the offsets stay right after
            // refreshView changes the columns.
            spanCount = gridLayoutManager.getSpanCount();
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                // Layout position 0 loses its top spacing even though the first-row check above
                // gave it one.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = 0;
                }


                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing. Example with spacing 30 and 3
                // columns: left/right is 0/20, 10/10 and 20/0, which still leaves gaps of 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

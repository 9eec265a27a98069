/*
 * Shows the products of one folder in an auto-fitting grid and keeps each tile in step with
 * downloads, extraction and archiving. The folder id arrives in the arguments set by newInstance;
 * onCreateView reads it, fills the static bookIds from the database and hands the same id to the
 * adapter. Every tile lookup goes through a product's index in bookIds, and refreshAdapter reloads
 * that list before notifying the adapter. Archiving runs on a worker thread and comes back to the
 * main thread through archiveRefreshHandler, which can start a new download through a fresh
 * FolderProductManager before the grid is redrawn.
 */
package com.telraria.magicbox.library.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.library.adapters.LibraryFolderRecyclerViewAdapter;
import com.telraria.magicbox.library.utils.GridAutofitLayoutManager;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.activities.FolderProductManager;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The grid of the products inside one My Resources folder. Its rows come from the database
 * (products whose parent is the folder); downloads and launches go through FolderProductManager,
 * which reports back through the methods below, as the shelf's do.
 */
public class LibraryFolderFragment extends Fragment {

    /**
     * Key under which newInstance stores the folder id and onCreateView reads it back.
     */
    private static final String ARG_PARENT_ID = "bookID";

    /** Ids of the folder's products in grid order. */
    public static ArrayList<String> bookIds = new ArrayList<String>();

    private RecyclerView recyclerView;
    private LibraryFolderRecyclerViewAdapter rcAdapter;
    private String parentId;
    /**
     * Last progress value seen by updateProductDownloadProgress. It is one value for the whole
     * fragment, not one per product.
     */
    private int previous;

    /** Posted to by the archive thread: clears the selection, re-downloads if asked, refreshes. */
    private Handler archiveRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppConstants.isSelectionMode = false;
            AppConstants.selectionLinkedHashSet.clear();
            // what is 0 for a plain refresh, or the id of the last archived product when a
            // re-download was asked. For example, archiving "42" with startBookDownload sends 42,
            // which is looked up here as the key "42".
            if (msg.what != 0) {
                BookData BD = AppConstants.bookDataDictionary.get(String.valueOf(msg.what));
                new FolderProductManager(LibraryFolderFragment.this, DBConstants.dbHelper,
                        AppUtil.getAppUtilInstance(getActivity()),
                        ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext)).productAccessedFor(BD, -1);
            }
            // Runs in both cases, so after a re-download starts the grid is redrawn as well.
            refreshAdapter();
        }
    };

    public static LibraryFolderFragment newInstance(String parentId) {
        LibraryFolderFragment folderFragment = new LibraryFolderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARENT_ID, parentId);
        folderFragment.setArguments(args);
        return folderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_folder, container, false);
        // Arguments exist only when the fragment was made through newInstance.
        parentId = getArguments().getString(ARG_PARENT_ID);
        // Filled before the adapter is created, so the static list names this folder's products
        // rather than those of a folder shown earlier.
        loadBookIds();
        recyclerView = view.findViewById(R.id.recycler_view_library_folder);
        // Column width is 180 scaled by xdpi over the default density of 160; at an xdpi of 320
        // that is 360 px.
        int columnWidth = Math.round(180 * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(), columnWidth, 600));
        rcAdapter = new LibraryFolderRecyclerViewAdapter(this, getActivity(), parentId);
        recyclerView.setAdapter(rcAdapter);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 records the time spent in the launched product and clears
        // simulationLaunched. Any other result only refreshes the grid.
        if (requestCode == 101) {
            new FolderProductManager(this, DBConstants.dbHelper, AppUtil.getAppUtilInstance(getActivity()),
                    ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext)).updateTimeTakenOnProduct();
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
        }
        refreshAdapter();
    }

    private void loadBookIds() {
        ArrayList<String> ids = new ArrayList<String>();
        // A new list is built and then assigned, so bookIds is replaced whole instead of being
        // filled in place.
        for (BookData bookData : DBConstants.dbHelper.getMyResourcesNestedProducts(parentId)) {
            ids.add(bookData.bookID);
        }
        bookIds = ids;
    }

    public void refreshAdapter() {
        // Before onCreateView, or once the fragment has no activity, the call does nothing.
        if (getActivity() != null && rcAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadBookIds();
                    rcAdapter.notifyData();
                }
            });
        }
    }

    private LibraryRecyclerViewHolders getHolder(String bookID) {
        // Gives null when the product is not in this folder or its tile has no view holder at that
        // position, for example because it is off screen. Every caller checks for null.
        int position = bookIds.indexOf(bookID);
        if (position < 0 || recyclerView == null) {
            return null;
        }
        return (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(position);
    }

    private void showProgress(LibraryRecyclerViewHolders holder, int progress) {
        // The text never goes below 0%, while the bar gets the raw value; a progress of -1, as set
        // by archiving, shows "0%".
        holder.progressTextView.setText((progress > 0 ? progress : 0) + "%");
        holder.mProgressBar.setProgress(progress);
    }

    /** The product that a progress message names, with its progress set; null when either is missing. */
    private static BookData withProgress(HashMap<String, String> progressMap) {
        BookData BD = AppConstants.bookDataDictionary.get(progressMap.get("BookID"));
        // A missing key and the text "null" are both skipped. On success the shared BookData in
        // bookDataDictionary is changed in place.
        if (BD == null || progressMap.get("Progress") == null || progressMap.get("Progress").equals("null")) {
            return null;
        }
        try {
            BD.progress = Integer.parseInt(progressMap.get("Progress"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return BD;
    }

    public void updateProductDownloadProgress(HashMap<String, String> progressMap) {
        final BookData BD = withProgress(progressMap);
        if (BD == null) {
            return;
        }
        // The progress is written to the database at each new multiple of 10, as on the shelf.
        if (previous != BD.progress && BD.progress % 10 == 0) {
            new Thread() {
                @Override
                public void run() {
                    DBConstants.dbHelper.updateProduct(BD, false);
                }
            }.start();
        }
        previous = BD.progress;
        LibraryRecyclerViewHolders holder = getHolder(BD.bookID);
        if (holder != null) {
            showProgress(holder, BD.progress);
        }
    }

    public void updateThemeDownloadProgress(final HashMap<String, String> progressMap) {
        // Unlike updateProductDownloadProgress, this method posts to the UI thread itself. It
        // needs an attached activity, since getActivity() is used without a check.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BookData BD = withProgress(progressMap);
                if (BD == null) {
                    return;
                }
                LibraryRecyclerViewHolders holder = getHolder(BD.bookID);
                if (holder != null) {
                    showProgress(holder, BD.progress);
                }
            }
        });
    }

    public void showProductDownloadProgressBar(String bookID) {
        BookData BD = AppConstants.bookDataDictionary.get(bookID);
        LibraryRecyclerViewHolders holder = getHolder(bookID);
        if (holder != null && BD != null) {
            // While a download runs, the icon offers a cancel.
            holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
            holder.bookDownloadImageView.setContentDescription(getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
            holder.mUpdateFrameLayout.setVisibility(View.GONE);
            holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.progressTextView.setVisibility(View.VISIBLE);
            showProgress(holder, BD.progress);
        }
    }

    /** Back to the download icon; when the download ended, the extracting overlay is shown. */
    public void hideProductDownloadProgressBar(String bookID, boolean isDownloaded) {
        BookData BD = AppConstants.bookDataDictionary.get(bookID);
        LibraryRecyclerViewHolders holder = getHolder(bookID);
        if (holder == null || BD == null) {
            return;
        }
        holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_download_normal, getResources()));
        holder.bookDownloadImageView.setContentDescription(getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
        holder.mProgressBar.setVisibility(View.VISIBLE);
        showProgress(holder, BD.progress);
        // A finished download swaps the download icon set just above for the cancel icon and hides
        // the progress views. The extracting overlay is skipped when isAvlToTeachers is 2.
        if (isDownloaded) {
            holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
            holder.mProgressBar.setVisibility(View.GONE);
            holder.bookThumbnailLayout.setVisibility(View.GONE);
            holder.progressTextView.setVisibility(View.GONE);
            if (BD.isAvlToTeachers != 2) {
                holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                holder.dotView.startAnimation();
            }
        }
    }

    public void showProductDownloadProgressBarAndViewProduct(BookData bd) {
        LibraryRecyclerViewHolders holder = getHolder(bd.bookID);
        if (holder != null) {
            holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
            holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
            // The animation is started only when isStop() is false.
            if (!holder.dotView.isStop()) {
                holder.dotView.startAnimation();
            }
        }
    }

    /** Unextracted products stay busy (bookIDGridItemDisable); extracted ones get the archive icon. */
    public void hideProductDownloadProgressBarAndViewProduct(BookData bd) {
        // A product in bookIDGridItemDisable is also skipped by archiveSelectedBooks.
        if (!bd.isProductExtracted()) {
            AppConstants.bookIDGridItemDisable.add(bd.bookID);
        } else {
            AppConstants.bookIDGridItemDisable.remove(bd.bookID);
        }
        LibraryRecyclerViewHolders holder = getHolder(bd.bookID);
        if (holder != null && bd.isProductExtracted()) {
            holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_archive_normal, getResources()));
            holder.bookDownloadImageView.setContentDescription(getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));
            holder.mProcessingFrameLayout.setVisibility(View.GONE);
            holder.dotView.clearAnimation();
        }
    }

    /**
     * Deletes the local copies of the given products and resets them to "not downloaded", as the
     * shelf does; with startBookDownload the last one is downloaded again afterwards.
     */
    public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet, final boolean startBookDownload) {
        if (booksIDHashSet == null) {
            return;
        }
        // The handler and getActivity() are read once here, on the calling thread, and the worker
        // uses these copies.
        final Handler handler = archiveRefreshHandler;
        final android.app.Activity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                int bookID = 0;
                // Iterating a copy means changes made to the set after the copy is taken do not
                // affect the loop.
                for (String id : new ArrayList<String>(booksIDHashSet)) {
                    final BookData bookData = AppConstants.bookDataDictionary.get(id);
                    if (bookData == null || bookData.productLocalPath == null
                            || AppConstants.bookIDGridItemDisable.contains(id)) {
                        continue;
                    }
                    // bookID ends as the id of the last product that gets this far. An id that is
                    // not a number throws here and ends the thread, so no message is sent.
                    bookID = Integer.parseInt(id);
                    // Paths ending in .htm and external resource products keep their files and
                    // rows, but they still count as the last id for a re-download.
                    if (!bookData.productLocalPath.endsWith(".htm") && !AppUtil.isExternalResourceProduct(bookData)) {
                        AppUtil.deleteFile(bookData.productLocalPath);
                        // The archive lies beside the content folder: a path such as
                        // /data/books/42/content gives /data/books/42.zip.
                        AppUtil.deleteFile(bookData.productLocalPath.substring(0, bookData.productLocalPath.lastIndexOf("/")) + ".zip");
                        // These reset values make the tile read as not downloaded; progress -1
                        // shows as 0%.
                        bookData.productLocalPath = null;
                        bookData.progress = -1;
                        bookData.setProductExtracted("FALSE");
                        bookData.newContentVersion = "";
                        bookData.forceUpdate = "false";
                        DBConstants.dbHelper.updateProduct(bookData, false);
                        NativeReaderDatabaseHandler.getInstance(activity).clearData(bookData.bookID);
                        AudioAnnotationsDBHandler.getInstance(activity).clearData(bookData.bookID);
                        AudioAnnotationsDBHandler.getInstance(activity).clearTeacherAudioData(bookData.bookID);
                        ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext).deleteAssessmentsData(bookData.bookID);
                    }
                }
                // Exactly one message is sent after the loop, even when nothing was archived, so
                // the selection is always cleared and the grid refreshed.
                handler.sendEmptyMessage(startBookDownload ? bookID : 0);
            }
        }.start();
    }
}

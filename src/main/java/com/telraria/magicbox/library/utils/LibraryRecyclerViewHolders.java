/*
 * Looks up every view of a product tile once, when the holder is created. The views are exposed as
 * public fields that the shelf and folder adapters set while binding. Because the lookups happen
 * only here, rebinding a recycled tile reuses these references without calling findViewById again.
 */
package com.telraria.magicbox.library.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AnimatedDotsView;

/**
 * The views of one product tile (layout fragment_library_item), shared by the shelf and the
 * folder grids.
 */
public class LibraryRecyclerViewHolders extends RecyclerView.ViewHolder {

    public LinearLayout rootLayout;
    public RelativeLayout headerViewRLayout;
    public RelativeLayout llimageLayout;
    public RelativeLayout bookThumbnailLayout;
    public ImageView bookThumbnailImageView;
    public TextView bookTitleTextView;
    public TextView bookAuthorTextView;
    public TextView bookExpiryDateTextView;
    public TextView progressTextView;
    public TextView processingTextView;
    public TextView mPssPssxTextView;
    public ImageView bookDownloadImageView;
    public ImageView bookInfoImageView;
    public ImageView bookLikeImageView;
    public ProgressBar mProgressBar;
    public FrameLayout mUpdateFrameLayout;
    public FrameLayout mProcessingFrameLayout;
    public LinearLayout PssPssxContainer;
    public LinearLayout DownloadInfoContainer;
    public RelativeLayout relativeLayoutTextViewInfo;
    public AnimatedDotsView dotView;

    /**
     * Each field takes the view with its library_item_ id. The generic findViewById result is
     * assigned without a cast, so a layout view of another type fails here with a
     * ClassCastException, and an id missing from the layout leaves the field null.
     */
    public LibraryRecyclerViewHolders(View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.library_item_root);
        headerViewRLayout = itemView.findViewById(R.id.library_item_header);
        llimageLayout = itemView.findViewById(R.id.library_item_image_layout);
        // bookThumbnailLayout is bound to the id library_item_progress_layout, so a change to that
        // id in the layout must be matched on this line.
        bookThumbnailLayout = itemView.findViewById(R.id.library_item_progress_layout);
        bookThumbnailImageView = itemView.findViewById(R.id.library_item_thumbnail);
        bookTitleTextView = itemView.findViewById(R.id.library_item_title);
        bookAuthorTextView = itemView.findViewById(R.id.library_item_author);
        bookExpiryDateTextView = itemView.findViewById(R.id.library_item_expiry);
        // The progress and processing labels are separate views; processingTextView is looked up
        // apart from its frame at library_item_processing.
        progressTextView = itemView.findViewById(R.id.library_item_progress_text);
        processingTextView = itemView.findViewById(R.id.library_item_processing_text);
        mPssPssxTextView = itemView.findViewById(R.id.library_item_pss_text);
        bookDownloadImageView = itemView.findViewById(R.id.library_item_download);
        bookInfoImageView = itemView.findViewById(R.id.library_item_info);
        bookLikeImageView = itemView.findViewById(R.id.library_item_like);
        mProgressBar = itemView.findViewById(R.id.library_item_progress_bar);
        // The update and processing frames are FrameLayouts here, so the matching layout views
        // must be FrameLayouts too.
        mUpdateFrameLayout = itemView.findViewById(R.id.library_item_update);
        mProcessingFrameLayout = itemView.findViewById(R.id.library_item_processing);
        // The PSS label container and the download container are LinearLayouts that hold the label
        // view and the download and info icons looked up above.
        PssPssxContainer = itemView.findViewById(R.id.library_item_pss_container);
        DownloadInfoContainer = itemView.findViewById(R.id.library_item_download_container);
        relativeLayoutTextViewInfo = itemView.findViewById(R.id.library_item_text_info);
        // AnimatedDotsView is a project class, so the view with this id must be declared with that
        // type in the layout.
        dotView = itemView.findViewById(R.id.library_item_dots);
    }
}

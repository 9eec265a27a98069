/*
 * Shows the reader's pages as a grid of thumbnails inside a RecyclerView. onCreate styles the
 * toolbar and takes the reader from the static ReaderLaunchActivity.readerLaunchActivity. It
 * chooses a column width from the reader's page view mode and orientation, then calls
 * resetThumbnails to attach the layout manager, spacing and adapter. On a configuration change,
 * refreshView waits for the next layout and recomputes the span count from the measured width. The
 * grid manager, the column width and the reader reference are shared state between these steps.
 */
package com.telraria.magicbox.reader.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.utils.GridAutofitLayoutManager;
import com.telraria.magicbox.reader.adapters.AllPagesRecyclerViewAdapter;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Activity which displays the book's pages as thumbnails in a grid view.
 */
public class AllPagesActivity extends BaseActivity {
    /**
     * Built in onCreate from mColumnWidth. refreshView later changes its span count.
     */
    public GridAutofitLayoutManager gridLayoutManager;
    private AllPagesRecyclerViewAdapter rcAdapter;
    private RecyclerView recyclerView;
    private int mColumnCount = 1;
    /**
     * Pixel width per column. Page view modes 0 to 2 replace it with a dp-converted value, and
     * other modes keep this 400.
     */
    private int mColumnWidth = 400;
    /**
     * Whatever the constructor stores here is replaced in onCreate by the static reader instance.
     */
    ReaderLaunchActivity readerAct;


    public AllPagesActivity() {
    }

    public AllPagesActivity(ReaderLaunchActivity readerAct) {
        this.readerAct = readerAct;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_pages);
        setupToolbar(AppUtil.getStringResourceByName(R.string.title_activity_all_pages), true);

        // The toolbar's child at index 1 is assumed to be its title text view, and child 0 to be
        // the home button.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                AppCompatTextView view = (AppCompatTextView) toolbar.getChildAt(1);
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        };

        // Focus is sent one second later on the UI thread. Calling shutdown right after scheduling
        // still lets the delayed task run, which is the executor's default policy.
        ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker.schedule(() -> runOnUiThread(runnable), 1, TimeUnit.SECONDS);
        worker.shutdown();

        AppCompatImageButton homeButton = (AppCompatImageButton) toolbar.getChildAt(0);
        homeButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));

        // If the Header entry is missing or its color does not parse, the catch falls back to the
        // temporarytheme color.
        ThemeItem themeItem = ReaderThemeParser.themeDict.get("Header");

        try {
            String mThemeColor = themeItem.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(mThemeColor)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }
        // The reader activity must already be set up. Otherwise the switch below throws.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_library);

        // Mode 0 depends on orientation: landscape gives 270 dp, other orientations give 180 dp.
        // Mode 1 uses 180 dp, mode 2 uses 270 dp, and other values keep the previous width.
        switch (readerAct.pageViewMode) {
            case 0:
                if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mColumnWidth = dpToPx(270);
                } else {
                    mColumnWidth = dpToPx(180);
                }
                break;
            case 1:
                mColumnWidth = dpToPx(180);
                break;
            case 2:
                mColumnWidth = dpToPx(270);
                break;
            default:
                break;
        }

        AppLogs.e("mColumnWidth " + mColumnWidth);
        gridLayoutManager = new GridAutofitLayoutManager(this, mColumnWidth, mColumnWidth);

        // This needs gridLayoutManager, which is why it runs after the manager is built.
        resetThumbnails();
    }


    /**
     * Applies the Thumbnail_View background color to the grid. Any missing theme entry or
     * unparseable color is caught and leaves the background unchanged.
     */
    void setUpReaderTheme() {
        try {
            String mThumbnailToggleIconSelected = readerAct.readerThemeParser.themeDict.get("Thumbnail_View_Toggle_Btn").getElementImage().getSelectedImage();
            String mThumbnailViewColor = readerAct.readerThemeParser.themeDict.get("Thumbnail_View").getBackgroundColor().getNormalColor();
            recyclerView.setBackgroundColor(Color.parseColor(mThumbnailViewColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The spacing decoration keeps the span count read here, and each call adds another decoration
     * to the view.
     */
    public void resetThumbnails() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spanCount = gridLayoutManager.getSpanCount();
        AppLogs.e("spanCount " + spanCount);
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        // Detaching first makes the view drop its old adapter before a fresh adapter is bound to
        // the current reader.
        recyclerView.setAdapter(null);
        rcAdapter = new AllPagesRecyclerViewAdapter(readerAct, this);
        recyclerView.setAdapter(rcAdapter);
        // Scrolls the grid to the page the reader's pager currently shows.
        recyclerView.smoothScrollToPosition(readerAct.pager.getCurrentItem());


    }

    /**
     * Converts using the screen's horizontal physical density over 160. For example, xdpi 320
     * gives 180 dp = 360 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshView();
    }


    /**
     * A one-shot layout listener, removed on its first call, reads the width only after the view
     * has been laid out again.
     */
    public void refreshView() {
        ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int viewWidth = recyclerView.getMeasuredWidth();
                AppLogs.e("new viewWidth" + viewWidth);
                // The target width is a float, so the division below is fractional. For example,
                // 1000 px over 360 px gives floor(2.78) = 2 columns.
                float targetWidthInPx = dpToPx(180);
                switch (readerAct.pageViewMode) {
                    case 0:
                        if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            targetWidthInPx = dpToPx(270);
                        } else {
                            targetWidthInPx = dpToPx(180);
                        }
                        break;
                    case 1:
                        targetWidthInPx = dpToPx(180);
                        break;
                    case 2:
                        targetWidthInPx = dpToPx(270);
                        break;
                    default:
                        break;
                }
                // At least one column, also when the view is narrower than one column
                int columnsCount = Math.max(1, (int) Math.floor(viewWidth / targetWidthInPx));
                AppLogs.e("new span count" + columnsCount);
                gridLayoutManager.setSpanCount(columnsCount);
                gridLayoutManager.requestLayout();
            }
        });
    }

    /**
     * Splits the spacing so that every item gets the same total horizontal inset and gaps between
     * columns equal the spacing. With edges, spacing 30 and 3 columns give (left, right) of
     * (30,10), (20,20) and (10,30).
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
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Items in the first row get top spacing, but the item at layout position 0 is
                // reset to zero top spacing just below.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }

                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = 0;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 30 and 3 columns give (0,20), (10,10) and (20,0), and
                // only rows after the first get top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}

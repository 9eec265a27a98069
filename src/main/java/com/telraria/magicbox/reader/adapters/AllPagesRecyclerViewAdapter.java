/*
 * Turns the reader's spine list into a grid of page thumbnails and moves the reader to a page when
 * its cell is tapped. A cell shows one page, or in pair mode a left-right pair, with the cover
 * alone in the first cell. Binding maps the cell position to a spine index, loads each page's
 * screenshot file off the main thread and labels the cell with printed page numbers. The cell
 * holding the reader's current page is highlighted. The adapter keeps that cell's container and
 * label so a tap can reset them to normal colours before highlighting the new cell. Every tap then
 * finishes the hosting activity.
 */
package com.telraria.magicbox.reader.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.io.File;
import java.util.HashMap;

public class AllPagesRecyclerViewAdapter extends RecyclerView.Adapter<AllPagesRecyclerViewHolders>{

    private long mLastClickTime = 0;
    ReaderLaunchActivity readerAct;
    Context context;
    private View layoutView;
    HashMap<String, LinearLayout> thumbDict;
    /**
     * Theme entries for the cell background and for the page thumbnail and label; either may be
     * null, and each use checks for that before reading colours.
     */
    ThemeItem bgItem, cellItem;
    /**
     * Container and label of the highlighted cell, set when the current page is bound or a cell is
     * tapped, so the next tap can restore their normal colours.
     */
    RelativeLayout currentLayout;
    TextView currentTextView;


    public AllPagesRecyclerViewAdapter(ReaderLaunchActivity act, Context cntx) {
        readerAct = act;
        context = cntx;
        thumbDict = new HashMap<>();

        // A failed lookup is only logged, which leaves the item null, so no theme colour is
        // applied from it.
        try {
            bgItem = ReaderThemeParser.themeDict.get("Thumbnail_View_Cell_Background_View");
            cellItem = ReaderThemeParser.themeDict.get("Thumbnail_View_Cell");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public AllPagesRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        AllPagesRecyclerViewHolders rcv = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        layoutView = layoutInflater.inflate(R.layout.thumbnail_reader, null);

        rcv = new AllPagesRecyclerViewHolders(layoutView);

        return rcv;
    }

    @Override
    public void onBindViewHolder(final AllPagesRecyclerViewHolders holder, int position) {

        // Normal colours are applied on every bind because holders are recycled and may still
        // carry the selected colours of another page.
        if (bgItem != null) {
            try {
                String stringColor = bgItem.getBackgroundColor().getNormalColor();
                holder.twoPageThumbContainer.setBackgroundColor(Color.parseColor(stringColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cellItem != null) {
            try {
                String stringColor = cellItem.getTextColor().getNormalColor();
                holder.pageNumber.setTextColor(Color.parseColor(stringColor));
                stringColor = cellItem.getBackgroundColor().getNormalColor();
                holder.page1Thumb.setBackgroundColor(Color.parseColor(stringColor));
                holder.page2Thumb.setBackgroundColor(Color.parseColor(stringColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ContentInfo rightPageInfo = null, leftPageInfo = null;
        boolean isTwoPageView = HTMLPageCreator.isTwoPageView(readerAct);
        int pageIndex = position;
        // In pair mode, cell position p covers spine indices 2p-1 and 2p, except position 0, which
        // holds the cover alone. For a six-item spine the cells are 0, 1-2, 3-4 and 5; the right
        // page is skipped when 2p runs past the end.
        if (isTwoPageView) {
            int updatedIndex = (pageIndex * 2) - 1;
            if (updatedIndex < 0) {
                updatedIndex = 0;
                String spine = readerAct.spineArrayList.get(updatedIndex);
                leftPageInfo = readerAct.contentDict.get(spine);
            } else {
                String leftSpineId = readerAct.spineArrayList.get(updatedIndex);
                leftPageInfo = readerAct.contentDict.get(leftSpineId);
                if (updatedIndex + 1 < readerAct.spineArrayList.size()) {
                    String rightSpineId = readerAct.spineArrayList.get(updatedIndex + 1);
                    rightPageInfo = readerAct.contentDict.get(rightSpineId);
                }
            }
            // From here on position is a spine index, not a cell position; the tag, the labels and
            // the current-page check all use it.
            position = updatedIndex;
        } else {
            String spine = readerAct.spineArrayList.get(pageIndex);
            leftPageInfo = readerAct.contentDict.get(spine);
            holder.page2Thumb.setVisibility(View.GONE);
        }
        // The tag carries the spine index as a string, and the click listener parses it back.
        holder.twoPageThumbContainer.setTag("" + position);

        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            // The cover goes in the right-hand slot and the left slot is emptied.
            if (position == 0) {
                // this is cover page
                clearScreenShot(holder.page1Thumb);
                if (leftPageInfo != null) {
                    String leftScreenShotName = HTMLPageCreator.getScreenShotName(leftPageInfo.getHref(), readerAct);
                    setScreenShot(leftScreenShotName, holder.page2Thumb);
                    holder.pageNumber.setText(getPageNumberForIndex(position));
                    holder.pageNumber.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_READER_ALL_PAGES_LABEL) +
                            "\n" + getPageNumberForIndex(position) + " of " + readerAct.spineArrayList.size());
                }
            } else {
                if (leftPageInfo != null) {
                    String leftScreenShotName = HTMLPageCreator.getScreenShotName(leftPageInfo.getHref(), readerAct);
                    setScreenShot(leftScreenShotName, holder.page1Thumb);
                    holder.pageNumber.setText(getPageNumberForIndex(position));
                    holder.pageNumber.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_READER_ALL_PAGES_LABEL) +
                            "\n" + getPageNumberForIndex(position) + " of " + readerAct.spineArrayList.size());
                }

                // The right slot is cleared first so a recycled holder shows no stale image when
                // this cell holds the last, unpaired page.
                clearScreenShot(holder.page2Thumb);
                if (rightPageInfo != null) {
                    String rightScreenShotName = HTMLPageCreator.getScreenShotName(rightPageInfo.getHref(), readerAct);
                    setScreenShot(rightScreenShotName, holder.page2Thumb);
                    // Turns the label into a range; spine indices 1 and 2 with no printed labels
                    // read 2 - 3, and the accessibility text reuses that range.
                    holder.pageNumber.setText(holder.pageNumber.getText() + " - " + getPageNumberForIndex(position + 1));
                    holder.pageNumber.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_READER_ALL_PAGES_LABEL) +
                            "\n" + holder.pageNumber.getText() + " of " + readerAct.spineArrayList.size());
                }
            }
        } else {
            if (leftPageInfo != null) {
                String leftScreenShotName = HTMLPageCreator.getScreenShotName(leftPageInfo.getHref(), readerAct);
                setScreenShot(leftScreenShotName, holder.page1Thumb);
                holder.pageNumber.setText(getPageNumberForIndex(position));
                holder.pageNumber.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_READER_ALL_PAGES_LABEL) +
                        "\n" + getPageNumberForIndex(position) + " of " + readerAct.spineArrayList.size());
            }
        }

        // Only the selected colours are set here; cells that are not current keep the normal
        // colours set at the top of this method.
        Boolean isCurrentPage = isCurrentPage(position);
        if (isCurrentPage) {
            currentLayout = holder.twoPageThumbContainer;
            currentTextView = holder.pageNumber;
            if (bgItem != null) {
                try {
                    String stringColor = bgItem.getBackgroundColor().getSelectedColor();
                    holder.twoPageThumbContainer.setBackgroundColor(Color.parseColor(stringColor));
                    if (cellItem != null) {
                        stringColor = cellItem.getTextColor().getSelectedColor();
                        currentTextView.setTextColor(Color.parseColor(stringColor));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A tap on a cell that is not current moves the normal colours back onto the previous
        // highlight, highlights this cell and moves the reader; a tap on the current page skips
        // all of that.
        holder.twoPageThumbContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = Integer.parseInt((String) v.getTag());
                if (!isCurrentPage(index)) {
                    if (bgItem != null) {
                        try {
                            String stringColor = bgItem.getBackgroundColor().getNormalColor();
                            currentLayout.setBackgroundColor(Color.parseColor(stringColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (cellItem != null) {
                        try {
                            String stringColor = cellItem.getTextColor().getNormalColor();
                            currentTextView.setTextColor(Color.parseColor(stringColor));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    // v is the container itself, and View.findViewById returns the view itself
                    // when its own id matches, so rl is v and tv is its label.
                    TextView tv = (TextView) v.findViewById(R.id.pageNumber);
                    RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.twoPageThumbContainer);
                    currentLayout = rl;
                    currentTextView = tv;
                    if (bgItem != null) {
                        try {
                            rl.setBackgroundColor(Color.parseColor(bgItem.getBackgroundColor().getSelectedColor()));
                            if (cellItem != null) {
                                tv.setTextColor(Color.parseColor(cellItem.getTextColor().getSelectedColor()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After this branch, or straight away for the current page, the activity
                    // behind context is finished, so context must be an Activity.
                    readerAct.moveToPage(index);
                }
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Pair modes need size / 2 + 1 cells: with 5 spine items that is 3 cells, 0, 1-2 and 3-4.
        // Mode 0 pairs only in landscape, and a mode not listed gives 0 cells.
        int count = 0;
        // page view mode decides whether thumbnails are shown in pairs
        switch (readerAct.pageViewMode) {
            case 0:
                if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    count = (readerAct.spineArrayList.size() / 2) + 1;
                else
                    count = readerAct.spineArrayList.size();
                break;

            case 1:
                count = readerAct.spineArrayList.size();
                break;

            case 2:
                count = (readerAct.spineArrayList.size() / 2) + 1;
                break;
        }
        return count;
    }

    /**
     * Maps a spine index to its printed page label from annotationsSpineHashMap, keyed by the
     * index as a string; without an entry it falls back to the 1-based index, so index 4 gives 5.
     */
    private String getPageNumberForIndex(int index) {
        String pdfIndex = readerAct.annotationsSpineHashMap.get(String.valueOf(index));
        if (pdfIndex == null) {
            return "" + (index + 1);
        }
        return pdfIndex;
    }

    private Boolean isCurrentPage(int index) {
        Boolean isCurrentPage = false;

        // The spine index goes through readerAct.getCorrectedPageIndex before it is compared with
        // the pager's current item.
        if (readerAct.pager.getCurrentItem() == readerAct.getCorrectedPageIndex(index))
            isCurrentPage = true;
        else isCurrentPage = false;

        return isCurrentPage;
    }

    /**
     * Loads the screenshot at path into imageView off the main thread. The path is stored as the
     * view tag first; onPostExecute sets the bitmap only if the tag still matches, so a slow load
     * for a recycled or cleared view does not overwrite its newer image.
     */
    private void setScreenShot(final String path, final ImageView imageView) {
        imageView.setTag(path);
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = null;
                File file = new File(path);
                // A missing file yields null, which onPostExecute still sets, leaving the slot
                // empty.
                if (file.exists()) {
                    Pair<Integer, Integer> dimens = getActualImageDimens(path);
                    // The factor is the smaller of the width and height ratios to the thumbnail
                    // size in pixels; a 1536 x 2048 shot with a 192 x 256 thumbnail gives 8.
                    // BitmapFactory treats values below 1 as 1 and rounds others down to a power
                    // of 2.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Calculate inSampleSize
                    options.inSampleSize = Math.min(dimens.first / (int) readerAct.getResources().getDimension(R.dimen.thumbnail_width),
                            dimens.second / (int) readerAct.getResources().getDimension(R.dimen.thumbnail_height));

                    // Decode bitmap with inSampleSize set
                    bitmap = BitmapFactory.decodeFile(path, options);
                }

                return bitmap;
            }

            /**
             * Get the size in pixels of the bitmap in the given filename.
             * @param imagePath the path to an image file
             * @return a Pair where the first value is the width of the bitmap and the
             * second its height.
             */
            private Pair<Integer, Integer> getActualImageDimens(String imagePath) {
                // Get the dimensions of the bitmap
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // Bounds-only decoding reads just the header, returns no bitmap and fills outWidth
                // and outHeight, which stay -1 if the file cannot be decoded.
                bmpFactoryOptions.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);

                int width = bmpFactoryOptions.outWidth;
                int height = bmpFactoryOptions.outHeight;
                return new Pair<Integer, Integer>(width, height);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Also drops results that arrive after clearScreenShot, which sets the tag to
                // null.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    /**
     * Empties the slot and nulls its tag so any pending load for this view is discarded.
     */
    private void clearScreenShot(ImageView imageView) {
        imageView.setTag(null);
        imageView.setImageBitmap(null);
    }
}

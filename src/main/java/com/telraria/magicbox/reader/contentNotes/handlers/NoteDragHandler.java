/*
 * Drives the note menu icon and the views it is attached to. A plain tap places a tap-note icon
 * near the right edge of the current page and opens ReaderAddNoteActivity with that position; a
 * long press on the menu icon starts a drag of it. isLongClicked links the two listeners so that
 * the ACTION_UP ending a long press doesn't also create a note. setImageViewNoteMenuItem must be
 * called first, because long-click and drag handling only act on that view, and onTouch and
 * onLongClick do nothing while the activity has tap notes disabled.
 */
package com.telraria.magicbox.reader.contentNotes.handlers;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;

public class NoteDragHandler implements View.OnLongClickListener, View.OnTouchListener, View.OnDragListener {

    private ReaderLaunchActivity activity;

    /**
     * Set by onLongClick and cleared by the next ACTION_UP or ACTION_CANCEL.
     */
    private boolean isLongClicked;

    private ImageView imageViewNoteMenuItem;

    public NoteDragHandler(ReaderLaunchActivity activity) {

        this.activity = activity;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(activity.isOnTapNoteEnabled() == false) {

            return false;

        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                System.out.println("image view note menu item--------ACTION_UP");
                // Example: a page width of 1200px at density 2 gives a 100px inset, so noteX is
                // 1100, halfPageNoteX is 500, and noteY is 240px.
                if (isLongClicked == false) {
                    final ReaderFragment fragment = activity.getCurrentFragment();
                    fragment.setInitialZoomForPage();
                    ImageView imageViewTapNote = new ImageView(activity.getApplicationContext());
                    activity.getCurrentFragment().onTapUtils.setTapNoteImageFor(imageViewTapNote, true);

                    double[] widthHeight = fragment.setPageHeightWidth();

                    float rightInsetPx = AppUtil.convertDpToPixel(50, activity);
                    float noteY = AppUtil.convertDpToPixel(120, activity);

                    float noteX = (float) (widthHeight[0] - rightInsetPx);
                    float halfPageNoteX = (float) (widthHeight[0] / 2 - rightInsetPx);

                    int pageIndex = 1;

                    // In two-page view without a second page, the icon goes near the right edge of
                    // the left half. In fixed-layout two-page view with a second page, it stays at
                    // the far right and is counted on page 2.
                    if(HTMLPageCreator.isTwoPageView(fragment.readerAct) == true && fragment.contentInfo2 == null) {

                        noteX = halfPageNoteX;
                        pageIndex = 1;

                    }

                    else if(HTMLPageCreator.isTwoPageView(fragment.readerAct) == true && activity.isReflowable == false){

                        pageIndex = 2;

                    }

                    if(activity.isReflowable == true) {

                        // Reflowable pages scroll sideways, so the current scroll offset is added
                        // to place the icon in page coordinates.
                        noteX = noteX + fragment.readerWebView.getScrollX();

                    }

                    fragment.onTapUtils.addOnTapNoteImageView(imageViewTapNote, noteX, noteY,fragment.pageIndex+pageIndex, true);

                    float x_coordinate = noteX;

                    // The note activity gets an x relative to the second page: 1100 - 1200/2 = 500
                    // in the example above. page_index carries only 1 or 2, not the fragment's
                    // absolute pageIndex.
                    if(HTMLPageCreator.isTwoPageView(fragment.readerAct) == true && activity.isReflowable == false && fragment.contentInfo2 != null) {

                        x_coordinate = (float) (noteX - widthHeight[0] / 2);

                    }

                    Intent intent = new Intent(activity.getApplicationContext(), ReaderAddNoteActivity.class);

                    Bundle extras = new Bundle();

                    extras.putBoolean("ontapnote",true);

                    extras.putFloat("coord_x",x_coordinate);

                    extras.putFloat("coord_y",noteY);

                    extras.putInt("page_index", pageIndex);

                    intent.putExtras(extras);

                    activity.startActivity(intent);

                } else {

                    isLongClicked = false;

                }
                break;

            case MotionEvent.ACTION_CANCEL:
                isLongClicked = false;
                break;

            default:

                break;

        }

        // Returning false leaves the touch to the view, which still needs it to detect the long
        // click.
        return false;

    }

    @Override
    public boolean onLongClick(View v) {

        if(activity.isOnTapNoteEnabled() == false) {

            return false;

        }

        if (v.equals(imageViewNoteMenuItem) == true) {

            isLongClicked = true;

            // The drag starts 10 ms after the long press is consumed, and "notemenuitem" travels
            // with it as local state.
            imageViewNoteMenuItem.postDelayed(new Runnable() {


                @Override
                public void run() {

                    // Create a new DragShadowBuilder
                    View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(imageViewNoteMenuItem);

                    ClipData data = ClipData.newPlainText("", "");

                    imageViewNoteMenuItem.startDrag(data, dragShadowBuilder, "notemenuitem", 0);

                }
            }, 10);

            return true;

        }

        return false;

    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        if (v.equals(imageViewNoteMenuItem)) {

            if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {

                ReaderFragment fragment = activity.getCurrentFragment();
                fragment.setInitialZoomForPage();

            }

        } else {

            return false;

        }

        // Returning true for the menu icon keeps it receiving the drag's later events; other views
        // decline them.
        return true;

    }

    public void setImageViewNoteMenuItem(ImageView imageViewNoteMenuItem) {

        this.imageViewNoteMenuItem = imageViewNoteMenuItem;

    }

}

/*
 * Lets the user drag a PopupWindow by touch. It is set as the touch listener on a view inside the
 * popup. On each move event it computes a new screen position from the raw finger coordinates. It
 * calls PopupWindow.update only when that position keeps the popup inside a host view. The host is
 * the reader activity's layout or the assignment fragment's web view, depending on which
 * constructor built the instance. The host's orientation decides how much of the touched view's
 * width is taken off the finger's x.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class PopupDragUtility implements View.OnTouchListener {

    /**
     * Set only by the first constructor; the move branch uses its deviceOrientation and
     * assignmentWebView only when readerAct is null.
     */
    AssignmentFragment mAssignmentFragment;
    /**
     * Set only by the second constructor; when non-null it takes priority on every move event, and
     * its readerLayout gives the bounds.
     */
    ReaderLaunchActivity readerAct;
    private float dX = 0;
    private float dY = 0;

    PopupWindow targetWindow;
    /**
     * Leaves readerAct null, so every move is checked against the assignment web view's size.
     */
    public PopupDragUtility(AssignmentFragment assignmentFragment, PopupWindow popupWindow){
        mAssignmentFragment = assignmentFragment;
        targetWindow = popupWindow;
    }

    /**
     * Leaves mAssignmentFragment null, so the reader branch must handle every move; the fragment
     * branch would dereference null.
     */
    public PopupDragUtility(ReaderLaunchActivity readerLaunchActivity, PopupWindow popupWindow){
        readerAct = readerLaunchActivity;
        targetWindow = popupWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        System.out.print("dX final location  "+ dX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                dX = event.getRawX();
                dY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Move the popup with the finger, keeping it inside the host view
                if(readerAct!= null){
                    if(readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {

                        // Landscape subtracts the full view width, e.g. raw x 500 and view width
                        // 100 give newX 400, and raw y 300 with view height 40 gives newY 340.
                        float newX = event.getRawX() - v.getWidth();
                        float newY = event.getRawY() + v.getHeight();
                        System.out.println("newX    " + newX);
                        System.out.println("newY   " + newY);
                        // Lower bounds: x may go negative down to minus the offset, so a finger at
                        // raw x 0 still passes, while y must be zero or more.
                        if (newX >= -(v.getWidth()) && newY >= 0) {
                            // Upper bounds are strict: with popup width 300 and layout width 1000,
                            // newX 700 gives 1000, which is rejected, and the popup stays where it
                            // was.
                            if (targetWindow.getWidth() + newX < readerAct.readerLayout.getWidth()
                                    && targetWindow.getHeight() + newY < readerAct.readerLayout.getHeight()) {
                                // Width and height of -1 keep the popup's current size, and
                                // force=true repositions it even if the layout params already seem
                                // to match.
                                targetWindow.update((int) newX, (int) newY, -1, -1, true);
                            }
                        }
                    }
                    else{
                        // Portrait subtracts a quarter of the view width using integer division,
                        // e.g. width 101 gives 25, so raw x 500 yields newX 475.
                        float newX = event.getRawX() - v.getWidth()/4;
                        float newY = event.getRawY() + v.getHeight();
                        System.out.println("newX    " + newX);
                        System.out.println("newY   " + newY);
                        if (newX >= -(v.getWidth()/4) && newY >= 0) {
                            if (targetWindow.getWidth() + newX < readerAct.readerLayout.getWidth()
                                    && targetWindow.getHeight() + newY < readerAct.readerLayout.getHeight()) {
                                targetWindow.update((int) newX, (int) newY, -1, -1, true);
                            }
                        }
                    }
                }
                else {
                    // Same geometry as the reader branch, but bounded by the assignment web view
                    // instead of the reader layout.
                    if (mAssignmentFragment.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        float newX = event.getRawX() - v.getWidth();
                        float newY = event.getRawY() + v.getHeight();
                        System.out.println("newX    " + newX);
                        System.out.println("newY   " + newY);
                        if (newX >= -(v.getWidth()) && newY >= 0) {
                            if (targetWindow.getWidth() + newX < mAssignmentFragment.assignmentWebView.getWidth()
                                    && targetWindow.getHeight() + newY < mAssignmentFragment.assignmentWebView.getHeight()) {
                                targetWindow.update((int) newX, (int) newY, -1, -1, true);
                            }
                        }
                    } else {
                        float newX = event.getRawX() - v.getWidth() / 4;
                        float newY = event.getRawY() + v.getHeight();
                        System.out.println("newX    " + newX);
                        System.out.println("newY   " + newY);
                        if (newX >= -(v.getWidth() / 4) && newY >= 0) {
                            if (targetWindow.getWidth() + newX < mAssignmentFragment.assignmentWebView.getWidth()
                                    && targetWindow.getHeight() + newY < mAssignmentFragment.assignmentWebView.getHeight()) {
                                targetWindow.update((int) newX, (int) newY, -1, -1, true);
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

        // Consuming every event, including ACTION_DOWN, keeps this view receiving the rest of the
        // gesture's move events.
        return true;
    }

}

/*
 * Places, moves, shows, hides and removes note icons laid over the reader's web view, one icon per
 * note object in the fragment's two note arrays: the first for the main page, the second for the
 * extra right-hand page in two-page view. Each icon carries its note JSON object as its view tag,
 * so every lookup finds a view through the object that was tagged. populateOntapNotes scales each
 * note's stored coord_x/coord_y from the screen size it was saved on to the current page size,
 * then hands it to addOnTapNoteImageView, which shifts second-page icons right by half the width.
 * resetAllOnTapNotesOnZoom repeats that scaling with the web view's zoom. updateOnTapNoteLocation
 * runs the scaling in reverse and saves the result through the activity's database handler. All
 * state lives on the fragment and activity.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only the fragment and activity references given to the constructor. Every method reads and
 * changes their fields directly: the note arrays, the web view, the page size and the view mode.
 */
public class OnTapNoteUtils {

    ReaderFragment readerFrag=null;
    ReaderLaunchActivity readerAct=null;

    public OnTapNoteUtils(ReaderFragment readerFrag,ReaderLaunchActivity readerAct){
        this.readerAct=readerAct;
        this.readerFrag=readerFrag;
    }

    /**
     * Does nothing for reflowable books. For each array that exists, it reads the length now and
     * posts one UI-thread pass that makes every tagged icon invisible. The views stay attached, so
     * showAllOnTapNotes can bring them back. Notes appended after the length is read are not
     * covered by that pass.
     */
    public void hideAllOnTapNotes(){
        if(readerAct.isReflowable){
            return;
        }
        if(readerFrag.onTapNotesArray!=null){
            final int len=readerFrag.onTapNotesArray.length();
            readerAct.runOnUiThread(new Runnable() {
                public void run() {
                    for(int i=0; i<len; i++){
                        try {
                            View  view = readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotesArray.get(i));
                            // Notes with no view are skipped, and the loop goes on with the
                            // rest.
                            if (view == null)
                                continue;

                            view.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            // JSONArray.get throws when the index holds no value, for example if
                            // the array shrank before the posted pass ran; that note is logged and
                            // the loop moves to the next.
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        // Same pass for the second-page notes; in single-page view this array is null and the
        // block is skipped.
        if(readerFrag.onTapNotes2Array!=null) {
            final int len = readerFrag.onTapNotes2Array.length();
            readerAct.runOnUiThread(new Runnable() {
                public void run() {
                    for (int i = 0; i < len; i++) {
                        try {
                            View view = readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotes2Array.get(i));
                            if (view == null)
                                continue;

                            view.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Counterpart of hideAllOnTapNotes. It has the same reflowable early return and the same
     * UI-thread passes, but sets each found icon VISIBLE; notes whose view is missing are skipped.
     */
    public void showAllOnTapNotes(){
        if(readerAct.isReflowable){
            return;
        }
        if(readerFrag.onTapNotesArray!=null){
            final int len=readerFrag.onTapNotesArray.length();
            readerAct.runOnUiThread(new Runnable() {
                public void run() {
                    for(int i=0; i<len; i++){
                        try {
                            View  view = readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotesArray.get(i));
                            if (view == null)
                                continue;
                            view.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        if(readerFrag.onTapNotes2Array!=null) {
            final int len = readerFrag.onTapNotes2Array.length();
            readerAct.runOnUiThread(new Runnable() {
                public void run() {
                    for (int i = 0; i < len; i++) {
                        try {
                            View view = readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotes2Array.get(i));
                            if (view == null)
                                continue;

                            view.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Recomputes every icon's position for the current zoom. It scales the stored coordinate to
     * the current page size, multiplies by the web view scale and divides by the fragment's
     * currScaleFactor. It changes layout params directly rather than posting, so callers must be
     * on the UI thread. Unlike show and hide, it does not check for reflowable books.
     */
    public void resetAllOnTapNotesOnZoom(){
        float scale = readerFrag.readerWebView.getScale();
        boolean isTowPageView = HTMLPageCreator.isTwoPageView(readerAct);
        // Index 0 is used as the width and index 1 as the height of the page area.
        double screenDimensions[]=readerFrag.setPageHeightWidth();
        int screenWidth=(int)screenDimensions[0];
        // In two-page view each page gets half the width, so notes are scaled into one half.
        if (isTowPageView) {
            screenWidth = (int)(screenDimensions[0] / 2);
        }
        System.out.println("----------NotesOnZoom-------readerFrag.readerWebView.getScale()"+scale);
        if(readerFrag.onTapNotesArray!=null){
            int len=readerFrag.onTapNotesArray.length();
            for(int i=0;i<len;i++){
                try {
                    JSONObject onTapObj=(JSONObject)readerFrag.onTapNotesArray.get(i);
                    // optDouble returns NaN for a missing key, and (int)NaN is 0 in Java. A
                    // missing, zero or sub-one stored width therefore falls back to the fragment's
                    // page width, which also keeps the division in recorrectOnTapCoordX from using
                    // zero.
                    double screenWidthOfOldDevice=onTapObj.optDouble("screenWidth");
                    if((int)screenWidthOfOldDevice==0){
                        screenWidthOfOldDevice=readerFrag.pageWidth;
                    }
                    double screenHeightOfOldDevice=onTapObj.optDouble("screenHeight");
                    if((int)screenHeightOfOldDevice==0){
                        screenHeightOfOldDevice=readerFrag.pageHeight;
                    }
                    // Stored coordinates may carry a "px" suffix, which is stripped so
                    // Double.parseDouble can read them.
                    String coordX=onTapObj.optString("coord_x","").replace("px","");
                    String coordY=onTapObj.optString("coord_y","").replace("px","");
                    // findViewWithTag compares tags with equals, and JSONObject does not override
                    // it, so only the very object that was tagged matches. An equal copy loaded
                    // elsewhere would find nothing.
                    View onTapImageView = readerFrag.readerWebView.findViewWithTag(onTapObj);
                    if (onTapImageView == null)
                        continue;
                    // The cast holds for icons added by addOnTapNoteImageView, which always uses
                    // AbsoluteLayout params.
                    AbsoluteLayout.LayoutParams onTapParam = (AbsoluteLayout.LayoutParams) onTapImageView.getLayoutParams();
                    double correctedX=recorrectOnTapCoordX(Double.parseDouble(coordX), screenWidthOfOldDevice, screenWidth);
                    // Worked case: coord_x 400 saved on an 800-wide screen, page half-width 600,
                    // scale 2, currScaleFactor 1. recorrect gives 300, then (int)(300*2)=600,
                    // divided by 1 gives x=600. The product is truncated to int before the
                    // division.
                    int tempIntX=(int)((int)(correctedX*scale)/readerFrag.currScaleFactor);
                    onTapParam.x = tempIntX;
                    double correctedY=recorrectOnTapCoordY(Double.parseDouble(coordY), screenHeightOfOldDevice, screenDimensions[1]);
                    int tempIntY=(int)((int)(correctedY*scale)/readerFrag.currScaleFactor);
                    onTapParam.y = tempIntY;
                    onTapImageView.setLayoutParams(onTapParam);
                    // While the shared video flag is set, icons are hidden even though their
                    // positions are still updated.
                    if(!ReaderWebInterface.isVideoPlayFlag){
                        onTapImageView.setVisibility(View.VISIBLE);
                    }else{
                        onTapImageView.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Same computation for second-page notes, plus a left offset that puts them on the right
        // half.
        if(readerFrag.onTapNotes2Array!=null) {
            int len = readerFrag.onTapNotes2Array.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject onTapObj=(JSONObject)readerFrag.onTapNotes2Array.get(i);
                    double screenWidthOfOldDevice=onTapObj.optDouble("screenWidth");
                    if((int)screenWidthOfOldDevice==0){
                        screenWidthOfOldDevice=readerFrag.pageWidth;
                    }
                    double screenHeightOfOldDevice=onTapObj.optDouble("screenHeight");
                    if((int)screenHeightOfOldDevice==0){
                        screenHeightOfOldDevice=readerFrag.pageHeight;
                    }
                    String coordX=onTapObj.optString("coord_x","").replace("px","");
                    String coordY=onTapObj.optString("coord_y","").replace("px","");
                    View onTapImageView = readerFrag.readerWebView.findViewWithTag(onTapObj);
                    if (onTapImageView == null)
                        continue;
                    AbsoluteLayout.LayoutParams onTapParam = (AbsoluteLayout.LayoutParams) onTapImageView.getLayoutParams();

                    // the second page starts after the first page's scaled width
                    float fullLeftMargin=screenWidth * scale/readerFrag.currScaleFactor;

                    double correctedX=recorrectOnTapCoordX(Double.parseDouble(coordX), screenWidthOfOldDevice, screenWidth);
                    // With screenWidth 600, scale 2 and factor 1, the margin is 1200. A corrected
                    // x of 300 becomes 1200+600 = 1800.
                    int tempIntX=(int)(fullLeftMargin+(int)((int)(correctedX*scale)/readerFrag.currScaleFactor));
                    onTapParam.x = tempIntX;
                    double correctedY=recorrectOnTapCoordY(Double.parseDouble(coordY), screenHeightOfOldDevice, screenDimensions[1]);
                    int tempIntY=(int)((int)(correctedY*scale)/readerFrag.currScaleFactor);
                    onTapParam.y = tempIntY;
                    onTapImageView.setLayoutParams(onTapParam);
                    if(!ReaderWebInterface.isVideoPlayFlag){
                        onTapImageView.setVisibility(View.VISIBLE);
                    }else{
                        // Second-page icons are set GONE during video rather than INVISIBLE.
                        onTapImageView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only acts for reflowable books, where it calls a page script with the note id and raw
     * coordinates inserted as quoted string arguments. For fixed layouts it does nothing.
     */
    public void createSpanTagForOnTapNote(String transactionId,String X,String Y){
        if(readerAct.isReflowable){
            readerFrag.readerWebView.loadUrl("javascript:createSpanTapNoteReflowable('"+transactionId+"','"+X+"','"+Y+"')");
        }
    }

    /**
     * Records the note data only; no icon is created here. Page index 1 goes to the first array.
     * Any other index goes to the second array, or is dropped when no second array exists.
     */
    public void addOnTapNote(int pageIndex,JSONObject createNoteObj){
        if(pageIndex==1){
            readerFrag.onTapNotesArray.put(createNoteObj);
        }else{
            if(readerFrag.onTapNotes2Array!=null){
                readerFrag.onTapNotes2Array.put(createNoteObj);
            }
        }
    }

    /**
     * Removes every icon from the web view but leaves both note arrays intact, so
     * populateOntapNotes can rebuild the icons later from the same objects.
     */
    public void deleteAllOnTapNotes(){
        if(readerFrag.onTapNotesArray!=null){
            int len=readerFrag.onTapNotesArray.length();
            for(int i=0;i<len;i++){
                try {
                    System.out.println("-------deleteAllOnTapNotes at index----"+i);
                    View originalimageView=readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotesArray.getJSONObject(i));
                    readerFrag.readerWebView.removeView(originalimageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!readerAct.isReflowable){
            }
        }
        if(readerFrag.onTapNotes2Array!=null){
            int len=readerFrag.onTapNotes2Array.length();
            for(int i=0;i<len;i++){
                try {
                    System.out.println("-------deleteAllOnTapNotes at index----"+i);
                    View originalimageView=readerFrag.readerWebView.findViewWithTag(readerFrag.onTapNotes2Array.getJSONObject(i));
                    readerFrag.readerWebView.removeView(originalimageView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Turns a dragged icon's screen position back into page coordinates, stored as plain number
     * strings with no "px" suffix; the readers strip "px" only when it is present. Worked case:
     * screen half-width 600, page width 800, new x 300 gives 300*800/600 = 400. Both sizes are
     * cast to int first, so fractional sizes are truncated. Any exception, including a failed
     * save, is logged and swallowed.
     */
    public void updateOnTapNoteLocation(JSONObject editObj,float newLocX,float newLocY,float oldLocX,float oldLocY){
        try {
            double screenDimensions[]=readerFrag.setPageHeightWidth();
            // Under this condition two pages are on screen, so the old resolution is half the
            // screen width; otherwise it is the full width.
            if(readerAct.pageViewMode==2 || (readerAct.pageViewMode==0 && readerAct.deviceOrientation==2) ){
                //two pages view
                editObj.put("coord_x",String.valueOf(recorrectOnTapCoordX(newLocX,(int)screenDimensions[0]/2,(int)readerFrag.pageWidth)));
                editObj.put("coord_y",String.valueOf(recorrectOnTapCoordY(newLocY,(int)screenDimensions[1],(int)readerFrag.pageHeight)));
            }else{
                editObj.put("coord_x",String.valueOf(recorrectOnTapCoordX(newLocX,(int)screenDimensions[0],(int)readerFrag.pageWidth)));
                editObj.put("coord_y",String.valueOf(recorrectOnTapCoordY(newLocY,(int)screenDimensions[1],(int)readerFrag.pageHeight)));
            }
            // editObj was changed in place above, so the in-memory note, and the icon tag if it is
            // the same object, already hold the new coordinates even if this save fails.
            readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(editObj);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the one icon tagged with this note, if it is present.
     */
    public void removeOnTapImageView(Object onTapObj){
        View tapNote = readerFrag.readerWebView.findViewWithTag(onTapObj);
        if(tapNote!=null){
            readerFrag.readerWebView.removeView(tapNote);
        }
    }

    /**
     * Puts the normal image back on the icon last marked as highlighted. The reference itself is
     * left set.
     */
    public void unhighlighImageView(){
        if(readerFrag.currImageViewHighLighted!=null){
            setTapNoteImageFor(readerFrag.currImageViewHighLighted,false);
        }
    }

    /**
     * Loads the icon image asynchronously from the theme image folder plus an image name.
     * Highlighting takes the name from tapNoteTransitionItem and the normal state takes it from
     * tapNoteItem. Nothing happens when tapNoteItem is null, even for a highlight request, and
     * load errors are only logged.
     */
    public void setTapNoteImageFor(ImageView noteImage,boolean highlightImage){
        if(readerFrag.tapNoteItem!=null){
            try{
                if(highlightImage){
                    String noteImageName=readerFrag.tapNoteTransitionItem.getElementImage().getNormalImage();
                    AppUtil.loadBitmapAsynchronously(noteImage,null,readerAct.readerThemeParser.imagesPath+noteImageName);
                }else{
                    String noteImageName = readerFrag.tapNoteItem.getElementImage().getNormalImage();
                    AppUtil.loadBitmapAsynchronously(noteImage,null,readerAct.readerThemeParser.imagesPath+noteImageName);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes a newly added icon. It finds the icon by the placeholder "imageview" tag, which
     * addOnTapNoteImageView gives untagged images, sets its normal image and label, and retags it
     * with the note object. It then schedules accessibility focus on it.
     */
    public void setNoteCompletedImage(JSONObject noteObj){
        final ImageView imageView=(ImageView)readerFrag.readerWebView.findViewWithTag("imageview");
        imageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d("=====>NoteFocus","test");
                imageView.requestFocus();
            }
        }, 100);
        //apply TalkBack
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        setTapNoteImageFor(imageView,false);
        // After this retag the "imageview" lookup no longer finds this icon, which is why the
        // delayed task below looks it up by the note object.
        imageView.setTag(noteObj);
        imageView.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_NOTES_CREATED_IMAGE_BTN_LABEL));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ImageView imageView=(ImageView)readerFrag.readerWebView.findViewWithTag(noteObj);
                imageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        };
        // The scheduler thread only waits the second; the lookup and event run on the UI thread
        // through post. Calling shutdown right after scheduling still lets the delayed task run,
        // since by default a ScheduledThreadPoolExecutor keeps running delayed tasks after
        // shutdown.
        ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker.schedule(() -> readerFrag.readerWebView.post(runnable), 1, TimeUnit.SECONDS);
        worker.shutdown();
    }

    /**
     * Proportional rescale, origPos * new / old. For example 400 at old 800 and new 600 gives 300.
     * With an old resolution of 0, double division yields infinity or NaN rather than throwing,
     * which is why callers swap zero sizes for page sizes.
     */
    public double recorrectOnTapCoordX(double origPos,double resolutionOld,double resolutionNew){
        System.out.println("----origPos X---"+origPos);
        System.out.println("----resolutionOld---"+resolutionOld);
        System.out.println("----resolutionNew---"+resolutionNew);
        double correctedX=(origPos*resolutionNew)/resolutionOld;
        System.out.println("----correctedX---"+correctedX);
        return correctedX;
    }

    /**
     * Same rescale for the vertical axis.
     */
    public double recorrectOnTapCoordY(double origPos,double resolutionOld,double resolutionNew){
        System.out.println("----origPos Y---"+origPos);
        System.out.println("----resolutionOld---"+resolutionOld);
        System.out.println("----resolutionNew---"+resolutionNew);
        double correctedY=(origPos*resolutionNew)/resolutionOld;
        System.out.println("----correctedY---"+correctedY);
        return correctedY;
    }

    /**
     * Creates icons for notes that have none yet, so repeated calls do not duplicate icons.
     * First-page notes are handled only when contentInfo is set, and second-page notes only when
     * contentInfo2 is set. First-page positions are clamped so an icon, taken as 50dp wide and
     * 75dp tall, stays inside its page.
     */
    public void populateOntapNotes(){
        if(readerFrag.contentInfo!= null){
            int perPageLen=readerFrag.onTapNotesArray.length();
            for(int i=0;i<perPageLen;i++){
                try {
                    JSONObject onTapObj = readerFrag.onTapNotesArray.getJSONObject(i);
                    View onTapNote = readerFrag.readerWebView.findViewWithTag(onTapObj);
                    if(onTapNote!=null){
                        continue;
                    }
                    // Each icon is tagged with its note object before it is added, so
                    // addOnTapNoteImageView keeps that tag rather than giving it the "imageview"
                    // placeholder.
                    ImageView noteImage=new ImageView(readerAct.getApplicationContext());
                    setTapNoteImageFor(noteImage,false);
                    noteImage.setTag(onTapObj);
                    double[] pageHeightWidth=readerFrag.setPageHeightWidth();
                    //here get and check for Xcord in pixel and convert and set x and y cord
                    //and differenciate it between two page view and one page view of Portrait
                    System.out.println("---------populateOntapNotes------------"+onTapObj);
                    double screenWidth_old=onTapObj.optDouble("screenWidth");
                    if((int)screenWidth_old==0){
                        //no stored screen width, fall back to the page width
                        screenWidth_old=readerFrag.pageWidth;
                    }
                    double screenHeight_old=onTapObj.optDouble("screenHeight");
                    if((int)screenHeight_old==0){
                        //no stored screen height, fall back to the page height
                        screenHeight_old=readerFrag.pageHeight;
                    }
                    String on_tap_coord_x=onTapObj.optString("coord_x","");
                    String on_tap_coord_y=onTapObj.optString("coord_y","");
                    // In two-page view the first page fills the left half, so x is scaled to half
                    // the width and clamped to that half.
                    if(HTMLPageCreator.isTwoPageView(readerAct)){
                        float f_pos_x=(float)recorrectOnTapCoordX(Double.parseDouble(on_tap_coord_x.replace("px","")), screenWidth_old, pageHeightWidth[0]/2);
                        float f_pos_y=(float)recorrectOnTapCoordY(Double.parseDouble(on_tap_coord_y.replace("px","")), screenHeight_old, pageHeightWidth[1]);
                        float imageHeightNotes = AppUtil.convertDpToPixel(75, readerAct.getApplicationContext());
                        float noteImageWidth = AppUtil.convertDpToPixel(50, readerAct.getApplicationContext());
                        if((int)f_pos_y>=(int)pageHeightWidth[1]-imageHeightNotes){
                            f_pos_y=(float)(pageHeightWidth[1]-imageHeightNotes);
                        }
                        //here check for portrait and differentiate it between two page view and one page view
                        //two pages view
                        if((int)f_pos_x>=(int)pageHeightWidth[0]/2 -noteImageWidth){
                            //Make sure that notes wont go out of half screen.
                            f_pos_x=(float)(pageHeightWidth[0]/2 -noteImageWidth);
                        }
                        // pageIndex+1 marks the main page, so addOnTapNoteImageView adds no
                        // horizontal offset.
                        addOnTapNoteImageView(noteImage,f_pos_x,f_pos_y,readerFrag.pageIndex+1,false);
                    }else{
                        //one page view
                        float f_pos_x=(float)recorrectOnTapCoordX(Double.parseDouble(on_tap_coord_x.replace("px","")), screenWidth_old, pageHeightWidth[0]);
                        float f_pos_y=(float)recorrectOnTapCoordY(Double.parseDouble(on_tap_coord_y.replace("px","")), screenHeight_old, pageHeightWidth[1]);
                        float imageHeightNotes = AppUtil.convertDpToPixel(75, readerAct.getApplicationContext());
                        float noteImageWidth = AppUtil.convertDpToPixel(50, readerAct.getApplicationContext());
                        if((int)f_pos_y>=(int)(pageHeightWidth[1]-imageHeightNotes)){
                            f_pos_y=(float)(pageHeightWidth[1]-imageHeightNotes);
                        }
                        // Make sure that notes wont go out of screen
                        if((int)f_pos_x>=(int)pageHeightWidth[0]-noteImageWidth ){
                            f_pos_x=(float)(pageHeightWidth[0]-noteImageWidth);
                        }
                        addOnTapNoteImageView(noteImage,f_pos_x,f_pos_y,readerFrag.pageIndex+1,false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Second-page notes are scaled to half the width but not clamped. They are placed at
        // pageIndex+2 so the half-width shift is applied, and createSpanTagForOnTapNote is also
        // called, which only acts for reflowable books.
        if(readerFrag.contentInfo2!= null){
            int pageLen2=readerFrag.onTapNotes2Array.length();
            for(int i=0;i<pageLen2;i++){
                try {
                    JSONObject onTapObj2 = readerFrag.onTapNotes2Array.getJSONObject(i);
                    View onTapNote = readerFrag.readerWebView.findViewWithTag(onTapObj2);
                    if(onTapNote!=null){
                        continue;
                    }
                    ImageView noteImage=new ImageView(readerAct.getApplicationContext());
                    setTapNoteImageFor(noteImage,false);
                    noteImage.setTag(onTapObj2);
                    double[] pageHeightWidth=readerFrag.setPageHeightWidth();
                    //here get and check for Xcord in pixel and convert and set x and y cord
                    //and differentiate it between two page view and one page view of Portrait
                    double screenWidth_old=onTapObj2.optDouble("screenWidth");
                    if((int)screenWidth_old==0){
                        //no stored screen width, fall back to the page width
                        screenWidth_old=readerFrag.pageWidth;
                    }
                    double screenHeight_old=onTapObj2.optDouble("screenHeight");
                    if((int)screenHeight_old==0){
                        //no stored screen height, fall back to the page height
                        screenHeight_old=readerFrag.pageHeight;
                    }
                    String on_tap_coord_x=onTapObj2.optString("coord_x","");
                    String on_tap_coord_y=onTapObj2.optString("coord_y","");
                    float f_pos_x_second_page=(float)recorrectOnTapCoordX(Double.parseDouble(on_tap_coord_x.replace("px","")), screenWidth_old, pageHeightWidth[0]/2);
                    float f_pos_y_second_page=(float)recorrectOnTapCoordY(Double.parseDouble(on_tap_coord_y.replace("px","")), screenHeight_old, pageHeightWidth[1]);
                    addOnTapNoteImageView(noteImage,f_pos_x_second_page,f_pos_y_second_page,readerFrag.pageIndex+2,false);
                    createSpanTagForOnTapNote(onTapObj2.optString("transactionId"), onTapObj2.optString("coord_x"), onTapObj2.optString("coord_y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds an icon to the web view at an absolute position, applying the half-page shift only in
     * two-page view, when ignoreHalfWidth is false and the target is pageIndex+2. The fragment
     * handles touch, long-click and drag for the icon. Because it calls addView, it must run on
     * the UI thread.
     */
    public void addOnTapNoteImageView(ImageView noteImage, float pos_x,float pos_y,int whichPageToPlace,boolean ignoreHalfWidth){
        //here check for portrait and differentiate it between two page view and one page view
        double[] pageHeightWidth=readerFrag.setPageHeightWidth();
        float adjustedPos_x=pos_x;
        if(HTMLPageCreator.isTwoPageView(readerAct) && !ignoreHalfWidth && whichPageToPlace==(readerFrag.pageIndex+2)){
            //two pages view
            if(whichPageToPlace==readerFrag.pageIndex+2){
                //Additional page is at right side
                adjustedPos_x=pos_x+(int)(pageHeightWidth[0]/2);
            }

        }
        // The icon is exposed to TalkBack with a fixed label before the delayed focus event is
        // scheduled.
        noteImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        //Provide a image button name
        noteImage.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_NOTES_CREATED_IMAGE_BTN_LABEL));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                noteImage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        };
        // A TalkBack focus event is sent one second later, timed on a separate scheduler thread.
        ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        worker.schedule(() -> noteImage.post(runnable), 1, TimeUnit.SECONDS);
        worker.shutdown();
        AbsoluteLayout.LayoutParams params = new android.widget.AbsoluteLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,(int)adjustedPos_x,(int)pos_y);

        // Only x is shifted, so both pages share the same vertical origin.
        readerFrag.readerWebView.addView(noteImage, params);
        noteImage.setOnTouchListener(readerFrag);
        noteImage.setOnLongClickListener(readerFrag);
        noteImage.setOnDragListener(readerFrag);
        noteImage.setLongClickable(true);
        // Untagged icons get the placeholder tag that setNoteCompletedImage later searches for,
        // then replaces with the note object.
        if(noteImage.getTag() == null){
            noteImage.setTag("imageview");
        }
    }
}

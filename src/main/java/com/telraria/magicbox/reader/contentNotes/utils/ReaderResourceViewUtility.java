/*
 * Opens a resource picked from the reader's resource drawer. getInstance returns one shared
 * instance and replaces the static host activity on every call. loadResourceDrawerView then maps
 * the drawer group to a category title and looks up the resource. It jumps the reader to the
 * resource's page. Depending on the category and page, it either launches a viewer activity or
 * posts a delayed content-note event to the current reader fragment. The resource's content id is
 * kept in an instance field that those delayed events read when they run.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.WebViewPopUp;
import com.telraria.magicbox.library.sort.TeacherResourcesData;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import java.io.File;

public class ReaderResourceViewUtility {

    /**
     * Created lazily on the first getInstance call and reused after that; the check-then-create
     * has no locking.
     */
    private static ReaderResourceViewUtility readerResourceViewUtility;
    /**
     * Static and overwritten on every getInstance call, so all work goes through whichever
     * activity was passed last.
     */
    public static ReaderLaunchActivity mActivity;
    public static ContentNoteDataBean contentNoteDataBean;
    private MediaPlayer mpAudio;
    /**
     * Overwritten on each load; delayed runnables read it through the outer instance when they
     * fire, so a second load within the delay changes the id an earlier runnable sends.
     */
    String contentId;

    private ReaderResourceViewUtility() {
    }

    /**
     * Always replaces mActivity before returning, even when the instance already exists.
     */
    public static ReaderResourceViewUtility getInstance(ReaderLaunchActivity readerLaunchActivity) {
        mActivity = readerLaunchActivity;
        if(readerResourceViewUtility == null) {
            readerResourceViewUtility = new ReaderResourceViewUtility();
        }
        return readerResourceViewUtility;
    }

    /**
     * groupPosition arrives as a fixed ReaderConstants category code (TEXT, IMAGE, AUDIO, VIDEO,
     * DOCUMENT, ANIMATION or WEBLINK). The loop turns it into the index of the matching title
     * in the activity's title list. If no title matches, the code itself is used as the index.
     * childPosition indexes within that category.
     */
    public void loadResourceDrawerView(int groupPosition, int childPosition, boolean isTeacher) {

        TeacherResourcesData teacherResourcesData = null;
        if(isTeacher){
            // The loop is bounded by the child map's size but indexes the title list; each title
            // doubles as the key into that map.
            for (int i = 0; i < mActivity.teacherListDataChild.size(); i++)
            {
                if ((mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Audio") && groupPosition == ReaderConstants.AUDIO) ||
                        (mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Video") && groupPosition == ReaderConstants.VIDEO) ||
                        (mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Text") && groupPosition == ReaderConstants.TEXT) ||
                        (mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Image") && groupPosition == ReaderConstants.IMAGE) ||
                        (mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Document") && groupPosition == ReaderConstants.DOCUMENT) ||
                        (mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Animation") && groupPosition == ReaderConstants.ANIMATION)  ||
                        (mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Web Link") && groupPosition == ReaderConstants.WEBLINK))
                {
                    // From here on groupPosition is an index into the title list, not a category
                    // code.
                    groupPosition = i;
                    break;
                }
            }
            // The title at the index is the map key, and childPosition indexes that key's list. A
            // missing key makes get return null and fail on the next call, and an index out of
            // range throws.
            teacherResourcesData = mActivity.teacherListDataChild.get(mActivity.teacherListTitleData.get(groupPosition)).get(childPosition);
        }
        else {
            for (int i = 0; i < mActivity.listDataChild.size(); i++)
            {
                if ((mActivity.listTitleData.get(i).equalsIgnoreCase("Audio") && groupPosition == ReaderConstants.AUDIO) ||
                        (mActivity.listTitleData.get(i).equalsIgnoreCase("Video") && groupPosition == ReaderConstants.VIDEO) ||
                        (mActivity.listTitleData.get(i).equalsIgnoreCase("Text") && groupPosition == ReaderConstants.TEXT) ||
                        (mActivity.listTitleData.get(i).equalsIgnoreCase("Image") && groupPosition == ReaderConstants.IMAGE) ||
                        (mActivity.listTitleData.get(i).equalsIgnoreCase("Document") && groupPosition == ReaderConstants.DOCUMENT) ||
                        (mActivity.listTitleData.get(i).equalsIgnoreCase("Animation") && groupPosition == ReaderConstants.ANIMATION) ||
                        (mActivity.listTitleData.get(i).equalsIgnoreCase("Web Link") && groupPosition == ReaderConstants.WEBLINK))
                {
                    groupPosition = i;
                    break;
                }
            }
            teacherResourcesData = mActivity.listDataChild.get(mActivity.listTitleData.get(groupPosition)).get(childPosition);
        }
        String resourceTitle = teacherResourcesData.getTitle();
        String resourceName = teacherResourcesData.getHrefPath();
        contentId = teacherResourcesData.getContentId();
        String spineId = teacherResourcesData.getSpineId();
        // The page comes back as a string. The code treats "-1" as having no page, so it skips the
        // page jump and, in most categories, the delayed event.
        String pageNumber = NativeReaderDatabaseHandler.getInstance(mActivity).
                getPageNumberForResources(mActivity.productID, spineId);


        String mimeType = teacherResourcesData.getMimeType();
        String title;
        // Both branches read the title at the resolved index itself. Index 0 reads the first
        // title in both branches.
        if(isTeacher) {
            if (groupPosition > 0)
                title = mActivity.teacherListTitleData.get(groupPosition);
            else
                title = mActivity.teacherListTitleData.get(0);
        }
        else{
            if(groupPosition > 0)
                title = mActivity.listTitleData.get(groupPosition);
            else
                title = mActivity.listTitleData.get(0);
        }

        // In the Chromebook environment it shows only a centered long toast; neither the page jump
        // nor any resource opening happens.
        if (AppUtil.isChromebookEnvironment()) {
            Toast toast = Toast.makeText(mActivity, mActivity.getResources().getString(R.string.resource_feature_not_available), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // Integer.parseInt throws on a non-numeric page string. The jump runs before the
            // category dispatch, so the delayed events below fire after the reader has been asked
            // to move.
            if (!pageNumber.equalsIgnoreCase("-1")) {
                mActivity.moveToPage(Integer.parseInt(pageNumber));
            }
            if (title.equalsIgnoreCase("Document")) {
                Intent target = new Intent();
                // NO_HISTORY keeps the external viewer off the back stack once the user leaves it.
                target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                target.setAction(Intent.ACTION_VIEW);
                String uri = mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + resourceName;
                // The regex matches a single backslash, so a path such as "notes\_1.pdf" becomes
                // "notes_1.pdf" before the File is built.
                File file = new File(uri.replaceAll("\\\\", ""));
                try {
                    // The authority is the app package plus ".provider"; a file outside the
                    // provider's configured paths makes getUriForFile throw, which lands in the
                    // generic catch and the same download prompt.
                    Uri uri1 = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file);
                    target.setDataAndType(uri1, mimeType);
                    // The attempt is recorded before startActivity, so it is logged even when no
                    // app can open the document.
                    mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("document", resourceName);
                    mActivity.startActivity(target);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppUtil.getAppUtilInstance(mActivity).askToDownloadApp(mActivity, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtil.getAppUtilInstance(mActivity).askToDownloadApp(mActivity, false);
                }
            } else if (title.equalsIgnoreCase("Video")) {
                // A real page, neither "-1" nor "0", sends the content-note event for contentId
                // after 3000 ms; otherwise the video opens in its own activity.
                if(!pageNumber.equalsIgnoreCase("-1") && !pageNumber.equalsIgnoreCase("0")){
                    // The no-argument Handler binds to the calling thread's Looper, so this method
                    // must run on a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(ReaderResourceViewUtility.this.contentId);
                        }
                    }, 3000);
                }
                else {
                    Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                    intent.putExtra("video_path", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + resourceName);
                    intent.putExtra("title", resourceTitle);
                    if (mActivity.nativeReaderTinCanHandler != null)
                        mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("video", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + resourceName);
                    // Request code 103 marks video, and audio below uses 102, so the host's
                    // onActivityResult can tell them apart.
                    mActivity.startActivityForResult(intent, 103);
                }
            } else if (title.equalsIgnoreCase("Audio")) {
                if(!pageNumber.equalsIgnoreCase("-1") && !pageNumber.equalsIgnoreCase("0")){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(ReaderResourceViewUtility.this.contentId);
                        }
                    }, 3000);
                }
                else {
                    Intent intent = new Intent(mActivity, ProductAudioActivity.class);
                    intent.putExtra("audio_path", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + resourceName);
                    try {
                        // Both extras share the try, so if formatName throws, the title extra is
                        // skipped as well and the audio still starts.
                        intent.putExtra("audio_name", mActivity.formatName(resourceName));
                        intent.putExtra("title", resourceTitle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mActivity.nativeReaderTinCanHandler != null)
                        mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("audio", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + resourceName);
                    mActivity.startActivityForResult(intent, 102);
                }
            } else if (title.equalsIgnoreCase("Image")) {
                // Unlike video and audio, page "0" counts as a page here; only "-1" opens the
                // image in the web popup.
                if(!pageNumber.equalsIgnoreCase("-1")){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(ReaderResourceViewUtility.this.contentId);
                        }
                    }, 3000);
                }
                else {
                    Intent intent = new Intent(mActivity, WebViewPopUp.class);
                    intent.putExtra("LoadUrl", "file://" + mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + resourceName);
                    intent.putExtra("resourceTitle", resourceTitle);
                    mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("image", "file://" + mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + resourceName);
                    mActivity.startActivity(intent);
                }
            } else if (title.equalsIgnoreCase("Web Link")) {
                if(!pageNumber.equalsIgnoreCase("-1")){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(ReaderResourceViewUtility.this.contentId);
                        }
                    }, 3000);
                }
                else if (resourceName.startsWith("http") || resourceName.startsWith("www")) {
                    Intent intent = new Intent(mActivity, WebViewPopUp.class);
                    intent.putExtra("LoadUrl", resourceName);
                    intent.putExtra("resourceTitle", resourceTitle);
                    mActivity.startActivity(intent);
                    mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("link", resourceName);
                }
            } else if (title.equalsIgnoreCase("Animation")) {
                // Animation ignores the page and always opens in the web popup, using a
                // three-slash file URL and no attempt tracking.
                Intent intent = new Intent(mActivity, WebViewPopUp.class);
                intent.putExtra("LoadUrl", "file:///" + mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + resourceName);
                intent.putExtra("resourceTitle", resourceTitle);
                mActivity.startActivity(intent);
            } else {
                // This branch covers Text and any unmatched title. If the fragment already holds a
                // transaction for this content id, the event fires at once and is tracked as
                // "animation". Otherwise it fires after 5000 ms without tracking. With page "-1",
                // nothing happens either way.
                if(mActivity.getCurrentFragment().isTransactionPresent(contentId)){
                    if(!pageNumber.equalsIgnoreCase("-1")){
                        new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(contentId);
                        mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("animation",resourceName);
                    }
                }
                else {
                    if(!pageNumber.equalsIgnoreCase("-1")) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(ReaderResourceViewUtility.this.contentId);
                            }
                        }, 5000);
                    }
                }
            }
        }
    }
}

/*
 * Routes link taps from the reader's WebView to the right handler. A magicboxtext link toggles the
 * reader's toolbars. An http link opens a media player, a document viewer, an in-app web page or
 * an external app. A file link either jumps to a page of the book or opens a viewer for the local
 * file. Most launches first record the resource through the tin-can handler, and several set the
 * activity's isURLOpened flag, which the web-document and web-link paths check so a second one is
 * not opened. The static openFlagWindowPopup switches off all routing except the toolbar toggle.
 * moveToPage maps a file name to a page index, and recorrectPath rewrites a file link into the
 * book's folder in external storage.
 */
package com.telraria.magicbox.reader.clients;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.DocumentsWebViewActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.activities.WebViewPopUp;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;

import java.io.File;

public class ReaderLaunchBrowserClient extends WebViewClient {

    /**
     * Static, so every client instance shares it. While it is true, shouldOverrideUrlLoading skips
     * all routing after the magicboxtext check and returns the default WebViewClient result.
     */
    public  static  boolean openFlagWindowPopup;
    private  ReaderFragment readerFragment;
    /**
     * readerAct and activity hold the same activity reference, both set in the constructor.
     */
    private ReaderLaunchActivity readerAct;
    private ReaderLaunchActivity activity;
    /**
     * Taken from the activity at construction; each launch below reports its resource type and URL
     * to it through setProductResourceAttempt.
     */
    private NativeReaderTinCanHandler nativeReaderTinCanHandler;

    /**
     * The fragment must already be attached to a ReaderLaunchActivity, because its activity is
     * cast to that type and asked for the tin-can handler.
     */
    public ReaderLaunchBrowserClient(ReaderFragment readerFragment) {
        this.readerFragment = readerFragment;
        // The flag is static, so creating any new client turns link routing back on for every
        // instance.
        openFlagWindowPopup = false;
        activity = (ReaderLaunchActivity) readerFragment.getActivity();
        readerAct = activity;
        nativeReaderTinCanHandler=((ReaderLaunchActivity) readerFragment.getActivity()).getNativeReaderTinCanHandler();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Asks the runtime to collect garbage as each page starts, and again when it finishes;
        // these are only hints that the runtime may ignore.
        System.gc();
        System.gc();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        System.gc();
        System.gc();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The default returns null, so the WebView loads every resource itself.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The result of super is discarded; the method's own return values decide whether the
        // WebView navigates.
        super.shouldOverrideUrlLoading(view, url);
        Log.e("shouldOverrideUrl", url);
        System.out.println("=========== url =============  "+url);

        // Consumed with true so the WebView never tries to load this scheme. The two bars toggle
        // independently, and a null bar is skipped.
        if (url.startsWith("magicboxtext")) {
            System.out.println("=========== magicboxText URL =============  "+url);
         if (readerAct.toolbar != null) {
            if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
                readerAct.toolbar.setVisibility(View.GONE);
                // Hiding or showing the toolbar also tells the current fragment to hide or show
                // its page bookmark along with it.
                readerAct.getCurrentFragment().inVisibleToolBarWithPageBookMark();
            } else {
                readerAct.toolbar.setVisibility(View.VISIBLE);
                readerAct.getCurrentFragment().visibleToolBarWithPageBookMark();
            }
        }
        if (readerAct.bottomBar != null) {
            if (readerAct.bottomBar.getVisibility() == View.VISIBLE)
                readerAct.bottomBar.setVisibility(View.GONE);
            else
                readerAct.bottomBar.setVisibility(View.VISIBLE);
        }
        return true;
         }
         else {
             System.out.println("=========== interactivity Link URL =============  "+url);
         }
        if (!openFlagWindowPopup){
            // Every http case except stylesheets and scripts returns true, so the WebView never
            // navigates to the page itself.
            if (url.startsWith("http")) {
                // Stylesheet and script URLs fall back to the default handling, which lets the
                // WebView load them normally.
                if (url.endsWith("css") || url.endsWith("js"))
                    return super.shouldOverrideUrlLoading(view, url);
                // When the device is offline, a centred toast is shown and the link is consumed
                // without opening anything.
                if (!AppUtil.isInternetAvailableOnDevice()) {
                    Toast toast =
                            Toast.makeText(activity, activity.getResources().getString(R.string.check_internet_message), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return true;
                }
                if (url.contains(".mp4")||url.contains(".mov")) {
                    AppConstants.isInteractivityLink = true;
                    Intent intent = new Intent(activity, ProductVideoActivity.class);
                    intent.putExtra("video_path", url);
                    intent.putExtra("title", url);
                    intent.putExtra("discription", "");
                    nativeReaderTinCanHandler.setProductResourceAttempt("video", url);
                    activity.startActivityForResult(intent,103);
                } else if (url.contains(".mp3")||url.contains(".wav")||url.contains(".ogg")) {
                    AppConstants.isInteractivityLink = true;
                    Intent intent = new Intent(activity, ProductVideoActivity.class);
                    intent.putExtra("video_path", url);
                    nativeReaderTinCanHandler.setProductResourceAttempt("audio", url);
                    activity.startActivityForResult(intent,102);
                } else if (url.contains(".txt")|| url.contains(".xls")|| url.contains(".xlsx")||url.contains(".pdf")||url.contains(".doc")||url.contains(".docx")||url.contains(".ppt")||url.contains(".pptx")||url.contains(".pot")) {
                    if (url.endsWith(".pdf")){
                        openWebDocument(url);
                    }
                    else{
                        // While a web link is already open, the tap is consumed and no second
                        // activity starts.
                        if (readerFragment.readerAct.isURLOpened) {
                            return true;
                        }
                        AppConstants.isInteractivityLink = true;
                        Intent intent = new Intent(activity, WebLinksActivity.class);
                        intent.putExtra("LoadUrl", url);
                        nativeReaderTinCanHandler.setProductResourceAttempt("link", url);
                        readerFragment.readerAct.isURLOpened = true;
                        activity.startActivityForResult(intent, 104);
                        activity.pageLoadedAfterFragment(readerFragment);
                    }
                } else {
                    // Any other http URL is handed to an external app through an ACTION_VIEW
                    // intent.
                    Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
                return true;
            }
            else if(url.startsWith("file")){
                // index.html, about:blank and iframe URLs skip this chain. Of these, only
                // index.html with "?simulation=true" is handled below; the rest reach the default
                // handling at the end.
                if (!url.contains("index.html") && !url.contains("about:blank") && !url.contains("?iframe")) {
                    try{
                        if(url.contains(".html") || url.contains(".htm") || url.contains(".xhtm") || url.contains(".xhtml")){
                            String [] parts=url.split("/");
                            // A URL with fewer than two segments counts as not found.
                            boolean notInSpine=true;
                            int count=parts.length;
                            if (count>=2){
                                notInSpine=!moveToPage(parts[parts.length-1]);
                            }
                            // A page not found in the book opens as an animation popup with
                            // request code 106 if its name ends in activity.html, launch.html or
                            // main.html, ignoring case. Any other page returns false, so the
                            // WebView loads it in place.
                            if(notInSpine){
                                if (url.toLowerCase().endsWith("activity.html".toLowerCase()) ||url.toLowerCase().endsWith("launch.html".toLowerCase())|| url.toLowerCase().endsWith("main.html".toLowerCase())) {
                                    AppConstants.isInteractivityLink = true;
                                    Intent intent=new Intent(activity,WebViewPopUp.class);
                                    intent.putExtra("LoadUrl", url);
                                    nativeReaderTinCanHandler.setProductResourceAttempt("animation",url);
                                    readerFragment.readerAct.isURLOpened = true;
                                    activity.startActivityForResult(intent, 106);
                                    activity.pageLoadedAfterFragment(readerFragment);
                                } else
                                    return false;
                            }
                        }
                        else if (url.contains(".pdf")){
                            try {
                                Intent pdfIntent = new Intent();
                                pdfIntent.setAction(Intent.ACTION_VIEW);
                                String filename = recorrectPath(url);
                                pdfIntent.setDataAndType(Uri.parse(filename), "application/pdf");
                                nativeReaderTinCanHandler.setProductResourceAttempt("document", filename);
                                readerFragment.readerAct.isURLOpened = true;
                                activity.startActivity(pdfIntent);
                            }
                            catch (ActivityNotFoundException e){
                                AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, true);
                            }
                        }
                        else if (url.contains(".doc") || url.contains(".docx")){
                            try {
                                Intent docIntent = new Intent();
                                docIntent.setAction(Intent.ACTION_VIEW);
                                String filename = recorrectPath(url);
                                docIntent.setDataAndType(Uri.parse(filename), "application/msword");
                                nativeReaderTinCanHandler.setProductResourceAttempt("document", filename);
                                activity.startActivity(docIntent);
                            }
                            catch (ActivityNotFoundException e){
                                AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
                            }
                        }
                        else if (url.contains(".ppt") || url.contains(".pptx") || url.contains(".pot")){
                            try {
                                Intent pptIntent = new Intent();
                                pptIntent.setAction(Intent.ACTION_VIEW);
                                String filename = recorrectPath(url);
                                pptIntent.setDataAndType(Uri.parse(filename), "application/vnd.ms-powerpoint");
                                nativeReaderTinCanHandler.setProductResourceAttempt("document", filename);
                                activity.startActivity(pptIntent);
                            }
                            catch (ActivityNotFoundException e){
                                AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
                            }
                        }
                        else if (url.contains(".xls") || url.contains(".xlsx")){
                            try {
                                Intent excelIntent = new Intent();
                                excelIntent.setAction(Intent.ACTION_VIEW);
                                String filename = recorrectPath(url);
                                excelIntent.setDataAndType(Uri.parse(filename), "application/vnd.ms-excel");
                                nativeReaderTinCanHandler.setProductResourceAttempt("document", filename);
                                activity.startActivity(excelIntent);
                            }
                            catch (ActivityNotFoundException e){
                                AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
                            }
                        }
                        else if (url.contains(".txt")){
                            try {
                                Intent textIntent = new Intent();
                                textIntent.setAction(Intent.ACTION_VIEW);
                                String filename = recorrectPath(url);
                                textIntent.setDataAndType(Uri.parse(filename), "text/plain");
                                if (nativeReaderTinCanHandler!=null){
                                    nativeReaderTinCanHandler.setProductResourceAttempt("document", filename);
                                }
                                activity.startActivity(textIntent);
                            }
                            catch (ActivityNotFoundException e){
                                AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
                            }
                        }
                        else if (url.contains(".mp4") || url.contains(".mov")){
                            // Local video and audio keep the URL as given rather than the
                            // rewritten path. Unlike the http branch, audio here goes to
                            // ProductAudioActivity under the "audio_path" extra.
                            Intent intent = new Intent(activity, ProductVideoActivity.class);
                            intent.putExtra("video_path", url);
                            if (nativeReaderTinCanHandler!=null){
                                nativeReaderTinCanHandler.setProductResourceAttempt("video", url);
                            }
                            activity.startActivityForResult(intent, 103);
                        }
                        else if (url.contains(".mp3") || url.contains(".wav") || url.contains(".ogg")) {
                            Intent intent = new Intent(activity, ProductAudioActivity.class);
                            intent.putExtra("audio_path", url);
                            if (nativeReaderTinCanHandler != null) {
                                nativeReaderTinCanHandler.setProductResourceAttempt("audio", url);
                            }
                            activity.startActivityForResult(intent, 102);
                        }
                        else if (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg")) {
                            // Images open the rewritten path in WebLinksActivity without a result,
                            // and are recorded as "animation".
                            Intent intent = new Intent(activity, WebLinksActivity.class);
                            intent.putExtra("LoadUrl", recorrectPath(url));
                            if (nativeReaderTinCanHandler!=null){
                                nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);
                            }
                            activity.startActivity(intent);
                        }
                        else if (!url.startsWith("android://")) {
                            Toast toast =
                                    Toast.makeText(activity, activity.getString(R.string.unsupported_file_format), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // Simulation pages open in WebViewPopUp with request code 104, the same code used
                // for web links.
                if (url.contains("index.html")&&url.contains("?simulation=true")){
                    AppConstants.isInteractivityLink = true;
                    Intent intent=new Intent(activity,WebViewPopUp.class);
                    intent.putExtra("LoadUrl", url);
                    if (nativeReaderTinCanHandler!=null){
                        nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);
                    }
                    readerFragment.readerAct.isURLOpened = true;
                    activity.startActivityForResult(intent,104);
                    activity.pageLoadedAfterFragment(readerFragment);
                    return true;
                }
            }
            else {
                // Other schemes, such as mailto:, go to an external app; a missing handler is only
                // printed. Control then falls through to the default return below.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached for file URLs not handled above, for other schemes, and for every link while
        // openFlagWindowPopup is set. The default returns false, so the WebView loads the URL
        // itself.
        return super.shouldOverrideUrlLoading(view, url);
    }

    private void openWebDocument(String url) {
        try{
            if (readerFragment.readerAct.isURLOpened) {
                return ;
            }
            AppConstants.isInteractivityLink = true;
            String DOC_VIEWER_URL = "http://docs.google.com/gview?url=";
            String docURL = DOC_VIEWER_URL + url;
            Intent docViewIntent=new Intent(activity, DocumentsWebViewActivity.class);
            docViewIntent.putExtra("docpath", docURL);
            readerFragment.readerAct.isURLOpened = true;
            activity.startActivityForResult(docViewIntent,1000);
            activity.pageLoadedAfterFragment(readerFragment);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the activity reports a negative index, meaning the file name is not
     * a page of the book. Otherwise it moves the activity to the adjusted index and returns true.
     */
    public boolean moveToPage(String pageName) {
        int pageNo=activity.getContentInfoForFileName(pageName);
        if (pageNo<0){
            return false;
        }
        // In two-page view, an even index other than 0 drops by one. For example, 4 becomes 3,
        // while 3 and 0 stay as they are.
        if(HTMLPageCreator.isTwoPageView(activity)){
            if(pageNo == 0)
                pageNo = 0;
            else {
                if(pageNo%2 == 0)
                    pageNo-=1;
            }
        }
        // For right-to-left books, the index is mirrored after the two-page adjustment. For
        // example, with 10 spine entries, index 3 becomes 10 − 1 − 3 = 6.
        if (activity.bookNavigationDirectionType.equals("rtl")) {
            int mirroredPageIndex = (activity.spineArrayList.size()-1) - pageNo;
            activity.moveToPage(mirroredPageIndex);
        }
        else {
            activity.moveToPage(pageNo);
        }
        return true;
    }

    private String recorrectPath(String url) {
        if(url.startsWith("http")){
            return url;
        }
        File storageDir = Environment.getExternalStorageDirectory();
        String storagePath = storageDir.getPath();
        String filename = "file://"+storagePath+"/Android/data/"+ MagicBoxApp.appContext.getPackageName()+"/content/en/"+
                readerFragment.getArguments().getString("id")+url.substring(url.indexOf("/OPS"),url.length());
        return  filename;
    }
}

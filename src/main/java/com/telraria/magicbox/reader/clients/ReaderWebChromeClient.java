/*
 * Handles browser-chrome events for the reader's WebView. It forwards new-window requests to the
 * current fragment's link routing and swallows console messages after printing them. It runs
 * file-upload pickers, storing the callbacks and camera paths on the activity before starting a
 * chooser. It shows fullscreen custom views such as video on the window's decor view. The show and
 * hide calls must pair up: show saves the system UI visibility, orientation and callback, and hide
 * restores and clears them.
 */
package com.telraria.magicbox.reader.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.io.File;
import java.io.IOException;

public class ReaderWebChromeClient extends WebChromeClient {

    /**
     * Besides hosting the views, the activity holds the picker state this class sets: the upload
     * callbacks, camera paths and captured-image URI.
     */
    ReaderLaunchActivity readerAct;
    /**
     * Non-null exactly while a fullscreen custom view is attached to the decor view.
     */
    View mCustomView;
    protected FrameLayout mFullscreenContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Saved in onShowCustomView and restored in onHideCustomView.
     */
    private int mOriginalSystemUiVisibility;
    private int mOriginalOrientation;

    public ReaderWebChromeClient(ReaderLaunchActivity readerAct) {
        this.readerAct = readerAct;
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        // The new window gets a WebView that is never attached to the screen. Its page-start hook
        // hands each URL to the current fragment's web client, so links opened in a new window are
        // routed like ordinary taps. The routing result is ignored.
        WebView newWebView = new WebView(readerAct);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ReaderFragment currentFragment = readerAct.getCurrentFragment();
                currentFragment.webClient.shouldOverrideUrlLoading(view,url);
                super.onPageStarted(view, url, favicon);
            }
        });
        // Giving the new WebView to the transport and sending the message completes the
        // window-creation handshake; returning true confirms a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        // Returning true marks the message as handled, so it is only printed here.
        System.out.println("consoleMessage1" + consoleMessage.message() + " : " + consoleMessage.lineNumber() + " : " + consoleMessage.sourceId());

        return true;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        Log.e("MagicBox","onReceivedIcon :"+view.getUrl());
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        Log.e("MagicBox","onReceivedTouchIconUrl "+url);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
        // Double check that we don't have any existing callbacks
        if (readerAct.mFilePathCallback != null) {
            // Answering the old callback with null ends its pending request before the new
            // callback replaces it.
            readerAct.mFilePathCallback.onReceiveValue(null);
        }
        readerAct.mFilePathCallback = filePath;

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is offered only if some app handles image capture. If the photo file cannot
        // be created, the camera intent is dropped and only the content picker remains.
        if (takePhotoIntent.resolveActivity(readerAct.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = readerAct.createImageFile();


            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }

            takePhotoIntent.putExtra("PhotoPath", readerAct.mCameraPhotoPath);
            if (photoFile != null) {
                // The path is stored with a "file:" prefix, next to the file URI passed as the
                // capture output.
                readerAct.mCameraPhotoPath = "file:"+photoFile.getAbsolutePath();

                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                takePhotoIntent = null;
            }
        }
        // The content picker accepts any type and is the chooser's main target; the camera, if
        // present, is an extra initial choice. Request code 10001 keeps this result apart from the
        // 10002 used below.
        Intent contentSelectionIntent =  new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        Intent[] intentArray;
        if (takePhotoIntent != null) {
            intentArray = new Intent[]{takePhotoIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose an action");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        readerAct.startActivityForResult(chooserIntent, 10001);

        // Returning true tells the WebView that the activity now owns the callback and will answer
        // it.
        return true;
    }


    /**
     * Stores the single-URI callback on the activity, creates the pictures subfolder if needed,
     * and names the capture file "IMG_<current millis>.jpg" there.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType){
        readerAct.mUploadMessage = uploadMsg;
        // Create AndroidExampleFolder at sdcard
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                , "AndroidExampleFolder");

        if (!imageStorageDir.exists()) {
            // Create AndroidExampleFolder at sdcard
            imageStorageDir.mkdirs();
        }

        // Create camera captured image file path and name
        File file = new File(
                imageStorageDir + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis())
                        + ".jpg");

        // Camera capture image intent
        final Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Above API 23, the file is shared as a content URI through the FileProvider with
        // authority "<package>.provider", because from API 24 passing a file URI to another app
        // throws FileUriExposedException. Older versions use a plain file URI.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            Uri photoURI = FileProvider.getUriForFile(readerAct,   MagicBoxApp.appContext.getPackageName() + ".provider",file);
            readerAct.mCapturedImageURI = photoURI;
        }
        else
        {
            readerAct.mCapturedImageURI = Uri.fromFile(file);
        }
        // Create ImagePath File
        readerAct.imagePath = file.getAbsolutePath();

        captureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                readerAct.mCapturedImageURI);

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        // Create file chooser intent
        Intent chooserIntent = null;

        // Set camera intent to file chooser
        chooserIntent = Intent.createChooser(contentSelectionIntent, "Choose an action");
        // The camera capture intent is added as an initial choice beside the content picker, and
        // the chooser starts with request code 10002.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
                , new Parcelable[] { captureIntent });

        // On select image call onActivityResult method of activity
        readerAct.startActivityForResult(
                chooserIntent,
                10002);
    }

    /**
     * Both shorter and longer overloads delegate to the two-argument form; this one passes an
     * empty accept type.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // Returns null while no custom view is shown; otherwise decodes a bitmap from the app's
        // resources.
        if (mCustomView == null) {
            return null;
        }
        return BitmapFactory.decodeResource(readerAct.getApplicationContext().getResources(), 2130837573);
    }

    @Override
    public void onHideCustomView() {
        ((FrameLayout) readerAct.getWindow().getDecorView()).removeView(this.mCustomView);
        this.mCustomView = null;
        readerAct.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
        readerAct.setRequestedOrientation(this.mOriginalOrientation);
        this.mCustomViewCallback.onCustomViewHidden();
        this.mCustomViewCallback = null;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // If a custom view is already showing, a second request hides it and returns without
        // showing the new view.
        if (mCustomView != null) {
            onHideCustomView();
            return;
        }

        this.mCustomView = view;
        this.mOriginalSystemUiVisibility = readerAct.getWindow().getDecorView().getSystemUiVisibility();
        this.mOriginalOrientation = readerAct.getRequestedOrientation();
        this.mCustomViewCallback = callback;
        ((FrameLayout) readerAct.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        readerAct.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}

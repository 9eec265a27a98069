/*
 * Bridges JavaScript in an assessment or quiz web page to the native reader. The
 * @JavascriptInterface methods receive string commands and route them to a ReaderLaunchActivity,
 * an AssignmentFragment or a WebViewPopUp, depending on which constructor built the object. Close
 * and audio-recording commands go to the reader when readerAct is set and otherwise to the
 * fragment. Minimize and maximize act only on the reader: each runs a 50 ms zero-distance
 * animation on its assessment web view, resizes that view when the animation ends, and toggles the
 * toolbar and bottom bar 100 ms later. View work started from a bridge call is posted with
 * runOnUiThread, because WebView invokes these methods on a background thread.
 */
package com.telraria.magicbox.reader.interfaces;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.WebViewPopUp;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class AssessmentWebInterface {
    /**
     * Set only by the single-Activity constructor and read only by dismissQuiz, which casts it to
     * WebViewPopUp.
     */
    Activity mActivity;
    /**
     * Set only by the fragment constructor; executeCommand falls back to it whenever readerAct is
     * null.
     */
    AssignmentFragment assessmentFrag;
    ReaderLaunchActivity readerAct;
    ProductLaunchActivity assessmentAct;

    /**
     * The Activity argument is not stored, so mActivity stays null for objects built this way.
     */
    public AssessmentWebInterface(ReaderLaunchActivity readerAct,ProductLaunchActivity assessmentAct,Activity c) {
        this.readerAct = readerAct;
        this.assessmentAct= assessmentAct;
    }

    public AssessmentWebInterface(AssignmentFragment assessmentFrag) {
        this.assessmentFrag = assessmentFrag;
    }

    public AssessmentWebInterface(Activity c) {
        mActivity = c;
    }

    /**
     * Execute Command
     * @param command
     */
    @android.webkit.JavascriptInterface
    public void executeCommand(String command) {
        // close, minimize and maximize match ignoring case, while the audio command is matched by
        // a case-sensitive prefix so that parameters can follow AUDIO_RECORDING.
        if(command.equalsIgnoreCase("close")) {
            if(readerAct != null) {
                readerAct.closeAssessmentView();

            } else {
                assessmentFrag.closeAssessmentView();
            }

        } else if(command.equalsIgnoreCase("minimize")) {
            // Minimize and maximize are ignored unless readerAct is set; a fragment-only object
            // drops them.
            if(readerAct != null) {
                onAssessmentMinimize();
            }
        }
        else if(command.equalsIgnoreCase("maximize")) {
            if(readerAct != null) {
                onAssessmentMaximize();
            }
        } else if(command.startsWith("AUDIO_RECORDING")) {
            // Together the two branches start the permission-then-record flow unless a recording
            // popup exists and is showing. Trace: player popup open and recording popup null goes
            // to the else branch, where the null check passes and the flow starts; a showing
            // recording popup means nothing happens. The time limit passed is whatever
            // AppUtil.getQueryParamter returns for the key timlimt in the full command string.
            if(readerAct != null) {
                if(readerAct.audioPlayerPopupWindow == null && readerAct.audioRecPopupWindow == null){
                    readerAct.runTimePermissionsForPageLevelAudioRecording(true,  AppUtil.getQueryParamter(command, "timlimt"));
                }else {
                    if(readerAct.audioRecPopupWindow == null || !readerAct.audioRecPopupWindow.isShowing()) {
                        readerAct.runTimePermissionsForPageLevelAudioRecording(true,  AppUtil.getQueryParamter(command, "timlimt"));
                    }
                }
            } else {
                // Same rule as the reader branch, applied to the fragment's popups; with neither
                // target set the command is dropped.
                if(assessmentFrag != null) {
                    if(assessmentFrag.audioPlayerPopupWindow == null && assessmentFrag.audioRecPopupWindow == null){
                        assessmentFrag.runTimePermissionsForPageLevelAudioRecording(true,  AppUtil.getQueryParamter(command, "timlimt"));
                    }else {
                        if(assessmentFrag.audioRecPopupWindow == null || !assessmentFrag.audioRecPopupWindow.isShowing()) {
                            assessmentFrag.runTimePermissionsForPageLevelAudioRecording(true,  AppUtil.getQueryParamter(command, "timlimt"));
                        }
                    }
                }
            }

        }
    }

    @android.webkit.JavascriptInterface
    public void receiveCommandFromExternalSystems(String command) {
        // Only logs the command under the tag Command; no other action is taken.
        Log.d("Command",command);

    }

    @android.webkit.JavascriptInterface
    public void dismissQuiz(String data){
        System.out.println("================ dismissQuiz =================  "+ data);
        // Requires mActivity to be a WebViewPopUp; any other Activity type throws
        // ClassCastException here, and a null mActivity fails on runOnUiThread.
        final WebViewPopUp webViewPopUp = (WebViewPopUp) mActivity;
        webViewPopUp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The web view is cleared, emptied and destroyed before finish, all on the UI
                // thread because WebView methods must run there.
                webViewPopUp.webView.clearView();
                webViewPopUp. webView.removeAllViews();
                webViewPopUp.webView.destroy();
                webViewPopUp.finish();

            }
        });


    }
    @android.webkit.JavascriptInterface
    public void selectAndUploadFile(String  fileName){
        if(fileName.equals("image")) {

        }else {

        }
    }

    private void onAssessmentMinimize() {
        // AnimationSet(true) makes its children share the set's interpolator; the set is what gets
        // started, while the listener sits on the child translate.
        final AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animate = setAnimationEffects(animationSet);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg) {
            }
            @Override
            public void onAnimationEnd(Animation arg) {
                // The bars are shown again 100 ms after the end, and only if they are GONE, so
                // repeated minimizes leave them visible.
                new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        readerAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(readerAct.toolbar != null && readerAct.toolbar.getVisibility() == View.GONE){
                                    readerAct.toolbar.setVisibility(View.VISIBLE);
                                }
                                if(readerAct.bottomBar != null && readerAct.bottomBar.getVisibility() == View.GONE){
                                    readerAct.bottomBar.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                    }

                }.sendEmptyMessageDelayed(0,100);
                // The web view shrinks at once to full width and 65 pixels tall, since layout
                // params are in pixels.
                FrameLayout.LayoutParams newLp = (FrameLayout.LayoutParams) readerAct.assessmentWebView.getLayoutParams();
                newLp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                newLp.height = 65;
                readerAct.assessmentWebView.setLayoutParams(newLp);

            }
            @Override
            public void onAnimationRepeat(Animation arg) {
            }
        });
        // Started through runOnUiThread because this method is reached from a bridge call.
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerAct.assessmentWebView.startAnimation(animationSet);
            }
        });
    }

    /**
     * All four offsets are 0, so the view never moves; the 50 ms run only delays onAnimationEnd,
     * and fillAfter keeps the end state. The child is returned so callers can attach their
     * listener to it.
     */
    private TranslateAnimation setAnimationEffects(AnimationSet animationSet) {
        TranslateAnimation animate = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0);
        animate.setDuration(50);
        animate.setFillAfter(true);
        animationSet.addAnimation(animate);
        return animate;
    }

    private void onAssessmentMaximize() {

        // The view is made visible before the animation starts, so a hidden assessment view
        // reappears before it is resized.
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerAct.assessmentWebView.setVisibility(View.VISIBLE);
            }
        });
        final AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animate = setAnimationEffects(animationSet);

        animate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg) {
            }
            @Override
            public void onAnimationEnd(Animation arg) {
                new  Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        readerAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                   // Mirror of minimize: bars that are VISIBLE become GONE 100 ms
                                   // after the end, and the web view is set to fill its parent in
                                   // both directions.
                                   if(readerAct.toolbar != null && readerAct.toolbar.getVisibility() == View.VISIBLE){
                                       readerAct.toolbar.setVisibility(View.GONE);
                                   }
                                    if(readerAct.bottomBar != null && readerAct.bottomBar.getVisibility() == View.VISIBLE){
                                           readerAct.bottomBar.setVisibility(View.GONE);
                                      }

                            }
                        });
                    }

                }.sendEmptyMessageDelayed(0,100);
                FrameLayout.LayoutParams newLp = (FrameLayout.LayoutParams) readerAct.assessmentWebView.getLayoutParams();
                newLp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                newLp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                readerAct.assessmentWebView.setLayoutParams(newLp);
            }
            @Override
            public void onAnimationRepeat(Animation arg) {
            }
        });
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerAct.assessmentWebView.startAnimation(animationSet);
            }
        });
    }
}

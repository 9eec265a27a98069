/*
 * Full-screen transparent loading dialog that plays a looping Lottie animation read from an asset
 * file, with an optional message. Creating the dialog runs init, which finds the views, and then
 * startLoader, which loads and starts the animation, so updateText works only once the dialog has
 * been shown. updateText shares the last announced message through a static field, so an
 * accessibility event is sent only when the text changes.
 */
package com.telraria.magicbox.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoaderAnimation extends Dialog implements Animation.AnimationListener {
    public Dialog dialog;
    public Context mContext;
    private FrameLayout screenFrameLayout;
    private LottieAnimationView animationView;
    public TextView textMessage;
    public String message;

    public boolean cancelable;

    /**
     * Only stores the message; the views are created later in onCreate, when the dialog is shown.
     */
    public LoaderAnimation(Context context, String message) {
        super(context, R.style.Theme_Transparent);
        this.message = message;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loader_layout);
        init();
        startLoader();
    }

    //InitView
    public void init() {
        textMessage = this.findViewById(R.id.textViewLoader);
        animationView = this.findViewById(R.id.animation_view);
        // Renders the animation at half its natural size.
        animationView.setScale(0.5f);
    }

    public void startLoader() {
        String jsonString ="";
        //Load Json file from assets
        try {

            AssetManager manager = MagicBoxApp.appContext.getAssets();

            InputStream inputStream = manager.open("preloader.json");

            int size = inputStream.available();

            byte[] buffer = new byte[size];

            inputStream.read(buffer);

            inputStream.close();

            jsonString = new String(buffer,"UTF-8");


        }
        catch (IOException e){

            //If any IO Exception happens file wont be parsed.
            e.printStackTrace();
        }
        //Convert String to JsonObject
        JSONObject jsonObject =null;
        // On a read or parse failure the exception is printed and the animation calls below still
        // run.
        try {
            jsonObject =new JSONObject(jsonString);
        }
        catch (JSONException e){

            e.printStackTrace();
        }
        animationView.setAnimation(jsonObject);
        animationView.loop(true);
        animationView.playAnimation();

        String msg1 = message;
        if (!AppUtil.isStringEmpty(msg1)) {
            textMessage.setVisibility(View.VISIBLE);
            AppLogs.e("previousMessage1 :" + AppConstants.previousMessage + " ,message1 :" + msg1);

            textMessage.setText(msg1);
        }
    }

    public void updateText(String textDetail) {
        textMessage.setText(textDetail);

        // Announces only new text: if the shown string contains the previous one, no event is
        // sent. With previous "Loading", "Loading 50%" stays silent, while "Saving" is stored as
        // the new previous message and sends a view-focused accessibility event from the frame.
        if (!textDetail.contains(AppConstants.previousMessage)) {
            AppLogs.e("previousMessage :" + AppConstants.previousMessage + " ,message :" + textDetail);

            AppConstants.previousMessage = textDetail;
            screenFrameLayout = findViewById(R.id.framlayoutLoader);

            screenFrameLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        }

    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}

/*
 * Displays a content note's title and caption. When the portrait_only flag is false it appears as
 * a 450 by 450 dp dialog with a close button; when the flag is true it is a full-screen page with
 * a back arrow. onCreate applies the matching theme before inflating the layout. init reads the
 * intent extras, positions and colors the title, and makes the visible control finish the
 * activity.
 */
package com.telraria.magicbox.reader.contentNotes.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppUtil;

public class ContentNotesTextActivity extends BaseActivity {

    private TextView titleTextview;
    private TextView captionTextview;
    private ImageView backImageView;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

       // The theme and window feature must be set before super.onCreate and setContentView, or
       // they do not take effect.
       if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {

            setTheme(R.style.DialogActivityTheme);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
       else {
           setTheme(R.style.AppTheme);
       }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_text);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        init();
    }

    public void init() {
        titleTextview = (TextView) findViewById(R.id.textviewTitle);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        closeButton = (ImageView) findViewById(R.id.closeButton);
        captionTextview = (TextView) findViewById(R.id.textView_no_caption);

        String captionData = getIntent().getStringExtra("caption");
        String title = getIntent().getStringExtra("title");

        // The same portrait_only flag drives the gravity, window size and colors below, so all
        // three always agree on one layout mode.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
        {
            titleTextview.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else {
            titleTextview.setGravity(Gravity.LEFT);
        }
        titleTextview.setText(title);

        // Only the second setText stays visible, so the caption shows the getDBOptimizedString
        // form of the trimmed text. The caption extra must be present, since trim() on null
        // throws.
        captionTextview.setText(AppUtil.getXMLUnescapedString(captionData.trim()));
        captionTextview.setText(AppUtil.getDBOptimizedString(captionData.trim()));




        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
        {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // 450 dp on both sides makes a square window; at a density of 1.5, each side is 675
            // px.
            layoutParams.height=(int) dipToPixels(450);
            layoutParams.width=(int) dipToPixels(450);
            getWindow().setAttributes(layoutParams);

            closeButton.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.black));
        }
        else {
            backImageView.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.white));
        }

        // Only one of the close and back controls is made visible in each mode, but both get a
        // listener, so either one ends the activity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentNotesTextActivity.this.finish();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentNotesTextActivity.this.finish();
            }
        });
    }

    /**
     * Same dp-to-pixel conversion as the recording screen: dipValue times the display density,
     * with the fraction dropped by the caller's int cast.
     */
    public float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

}

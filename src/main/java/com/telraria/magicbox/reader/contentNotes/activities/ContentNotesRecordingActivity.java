/*
 * Presents a content-note recording prompt, either as a fixed-size dialog or as a full-screen
 * page, depending on the portrait_only resource flag. onCreate picks the theme; init then reads
 * the caption, title and time limit from the intent, sizes the window and wires the buttons.
 * Starting a recording hands off to the shared ReaderLaunchActivity instance and the static
 * ReaderWebInterface.contentNoteDataBean, then closes this screen; every other button only
 * finishes it. Both shared objects must be set before this activity opens.
 */
package com.telraria.magicbox.reader.contentNotes.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

public class ContentNotesRecordingActivity extends BaseActivity {


    private Button startRecordingButton;
    private ImageView backImageView;
    private Button cancelRecordingButton;
    private ImageView closeButton;
    /**
     * Copied from the static ReaderLaunchActivity.readerLaunchActivity in init. Both onResume and
     * the start button dereference it, so a null there fails as soon as the screen resumes.
     */
    public ReaderLaunchActivity readerLaunchActivity;
    private TextView titleTextview;
    private TextView captionTextview;
    private TextView recordLimitTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme and supportRequestWindowFeature must come before super.onCreate and
        // setContentView to take effect, which is why this branch runs first.
        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            setTheme(R.style.DialogActivityTheme);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_recording);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, after onCreate has assigned
        // readerLaunchActivity through init.
        readerLaunchActivity.runTimePermissions();
    }

    public void init() {
        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;
        titleTextview = (TextView) findViewById(R.id.textviewTitle);
        captionTextview = (TextView) findViewById(R.id.textView_no_caption);
        recordLimitTextView = (TextView) findViewById(R.id.recording_limit);

        backImageView = (ImageView) findViewById(R.id.backImageView);
        closeButton = (ImageView) findViewById(R.id.closeButton);
        startRecordingButton = (Button) findViewById(R.id.recording_start);
        cancelRecordingButton = (Button) findViewById(R.id.recording_cancel);

        String captionData = getIntent().getStringExtra("caption");
        String title = getIntent().getStringExtra("title");
        String recording_limit = getIntent().getStringExtra("record_limit");

        titleTextview.setText(title);
        // The second setText replaces the first, so the caption shows the getDBOptimizedString
        // result for the trimmed text. A missing caption extra makes trim() throw.
        captionTextview.setText(AppUtil.getXMLUnescapedString(captionData.trim()));
        captionTextview.setText(AppUtil.getDBOptimizedString(captionData.trim()));
        // Joins the rec_time_limit text, the record_limit extra and the minutes text with spaces.
        // For a limit of "5", the text " 5 " appears between the two resource strings. A missing
        // extra is printed as "null".
        recordLimitTextView.setText(getResources().getString(R.string.rec_time_limit) + " " + recording_limit+" " + getResources().getString(R.string.minutes));

        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Height and width are given in dp and converted to pixels here; dipToPixels below has
            // a worked value.
            layoutParams.height = (int) dipToPixels(350);
            layoutParams.width = (int) dipToPixels(450);
            getWindow().setAttributes(layoutParams);
            closeButton.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.black));
        }
        else {
            backImageView.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.white));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentNotesRecordingActivity.this.finish();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentNotesRecordingActivity.this.finish();
            }
        });

        cancelRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentNotesRecordingActivity.this.finish();
            }
        });

        startRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The recorder receives AppConstants.defaultMaxAudioLimit, not the
                    // record_limit extra shown on screen. finish only runs if this call returns
                    // normally, so an exception leaves the screen open.
                    readerLaunchActivity.showAudioRecorderDialog(ReaderWebInterface.contentNoteDataBean, false, AppConstants.defaultMaxAudioLimit);
                    ContentNotesRecordingActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Converts dp to pixels by scaling with the display density. At a density of 2.0, 450 dp
     * becomes 900 px and 350 dp becomes 700 px. Callers cast the float to int, which drops any
     * fraction.
     */
    public float dipToPixels(float  dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


}

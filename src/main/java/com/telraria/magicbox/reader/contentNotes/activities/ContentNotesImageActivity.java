/*
 * Shows one image file full screen with an optional caption that the user can show or hide by
 * tapping the image. onCreate reads the title, caption and image path from the launching intent.
 * It calls init, which looks up the views and schedules an accessibility focus move to the toolbar
 * title. onResume then makes the caption visible and attaches the tap handler, which flips
 * descriptionVisibilty and the caption's visibility together.
 */
package com.telraria.magicbox.reader.contentNotes.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppUtil;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ContentNotesImageActivity extends BaseActivity {
    private FrameLayout frameLayout;
    private TextView descriptionTextview;
    /**
     * Tracks whether the caption should be shown; the tap handler reads and flips it, so it must
     * stay in step with the view's real visibility.
     */
    private boolean descriptionVisibilty = false;
    private ImageView fullScreenImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_image);

        setupToolbar(getIntent().getStringExtra("title"), true);
        // init must run before the caption and image code below, because it assigns the view
        // fields that code uses.
        init();


        // The extra key is spelled "discription"; callers must use that exact key or this branch
        // is skipped.
        if (getIntent().hasExtra("discription")) {
            descriptionTextview.setText(getIntent().getExtras().getString("discription"));
            // The spoken description puts a localized resource label before the caption, so screen
            // readers announce context before the text.
            descriptionTextview.setContentDescription(
                    AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_LAUNCH_IMAGE_DESCRIPTION) + " " + getIntent().getExtras().getString("discription"));
            descriptionVisibilty = true;
        } else {
            descriptionVisibilty = false;
            descriptionTextview.setVisibility(View.INVISIBLE);
        }
        // The image_path extra must be present, because a null path makes the File constructor
        // throw. A missing file leaves the view empty. decodeFile returns null for an unreadable
        // file, which also leaves the view blank.
        File imageFile = new File(getIntent().getStringExtra("image_path"));
        if (imageFile.exists()) {
            // The file is decoded at full resolution with no sampling, so memory use grows with
            // the image's pixel count.
            Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            fullScreenImageView.setImageBitmap(myBitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        descriptionTextview.setVisibility(View.VISIBLE);
        // This runs on every resume, but setOnClickListener replaces the earlier listener, so a
        // tap never toggles twice.
        fullScreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (descriptionVisibilty == true) {
                    descriptionVisibilty = false;
                    descriptionTextview.setVisibility(View.GONE);
                } else {
                    descriptionVisibilty = true;
                    descriptionTextview.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void init() {
        fullScreenImageView = (ImageView) findViewById(R.id.imageView_contentNotes_image);
        frameLayout = (FrameLayout) findViewById(R.id.framLayout_audioDescription);
        descriptionTextview = (TextView) findViewById(R.id.textView_audioDescription);

        try {
            Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
            // Move accessibility focus to the toolbar title once the layout is shown
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Checks the first two toolbar children in turn and focuses the first text
                    // view it finds; if neither is one, no event is sent.
                    if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
                        ((AppCompatTextView) toolbar.getChildAt(0)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (toolbar.getChildAt(1) instanceof AppCompatTextView) {
                        ((AppCompatTextView) toolbar.getChildAt(1)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                }
            };
            // The 500 ms delay gives the layout time to show. The task is posted back through
            // runOnUiThread because views may only be touched on the main thread. Under the
            // default policy, shutdown() does not cancel the task already scheduled, and it lets
            // the executor's thread end after that task runs.
            ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.schedule(() -> runOnUiThread(mRunnable), 500, TimeUnit.MILLISECONDS);
            mExecutorService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
